// Stand-in for the maker's satellite-modem helper (com.xiaomi satellite service client, here under
// the obfuscated package a0), which no registry serves. It answers as a device without a
// satellite modem: satellite communication is off, AT commands get no reply, there is no
// calibration file.
package a0;

import android.content.Context;

public class SatelliteHelper {
    public static final SatelliteHelper INSTANCE = new SatelliteHelper();

    /** Whether satellite communication is switched on in the system settings. */
    public boolean isEnabled() {
        return false;
    }

    /** Sends one AT command to the satellite modem and returns its reply; no modem, no reply. */
    public String sendAtCommand(String cmd) {
        return "";
    }

    /** Ends the modem's test mode. */
    public void stopTest() {
    }

    /** Powers the satellite protocol stack up for a test. */
    public void powerUp(Context context) {
    }

    /** Powers the satellite protocol stack down. */
    public void powerDown(Context context) {
    }

    /** The modem's calibration bin file; null when it cannot be read. */
    public byte[] readCalibrationBin() {
        return null;
    }

    /** Upper-case hex text of the bytes, two digits a byte. */
    public String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
