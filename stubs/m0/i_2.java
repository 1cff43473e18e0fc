// Stand-in for the NXP UWB SDK's parameter TLV (obfuscated m0.i_2): a named parameter with its
// length and value, or, in a response, with the status the chip gave it.
package m0;

public class i_2 {
    public final String a;
    public final int b;
    public final byte[] c;

    public i_2(String name, int length, byte[] value) {
        a = name;
        b = length;
        c = value;
    }

    public i_2(String name, int status) {
        this(name, status, null);
    }

    @Override
    public String toString() {
        return a + ":" + b;
    }
}
