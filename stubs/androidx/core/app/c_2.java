// Stand-in for the NXP UWB SDK's raw UCI transceiver (obfuscated androidx.core.app.c_2, not an
// androidx class): b is the manager it sends through. Without a UWB chip no response comes.
package androidx.core.app;

public class c_2 {
    public final Object b;

    public c_2(Object manager) {
        b = manager;
    }

    /** Sends a raw UCI packet; the response, null without a chip. */
    public byte[] F(byte[] uci) {
        return null;
    }
}
