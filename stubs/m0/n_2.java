// Stand-in for the NXP UWB SDK's byte utilities (obfuscated m0.n_2): UCI values are little endian.
package m0;

public class n_2 {
    /** Upper-case hex text of the bytes; "null" for none. */
    public static String k(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The int as four little-endian bytes. */
    public static byte[] d(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Whether the value fits its kind: 1 one byte, 2 two bytes, 3 four bytes. */
    public static boolean b(byte kind, byte[] value) {
        int size = kind == 3 ? 4 : kind;
        return value != null && value.length <= size;
    }

    /** Writes the session id into the first four bytes of the command, little endian. */
    public static void c(int sessionId, byte[] command) {
        System.arraycopy(d(sessionId), 0, command, 0, 4);
    }

    /** The name of an application configuration id that a response may carry, or null. */
    public static String i(byte configId) {
        switch (configId) {
            case 0: return "MAC_PAYLOAD_ENCRYPTION";
            case 2: return "ANTENNAS_CONFIG_TX";
            case 3: return "ANTENNAS_CONFIG_RX";
            case -122: return "SESSION_INFO_NTF_FILTER_NUM";
            default: return null;
        }
    }
}
