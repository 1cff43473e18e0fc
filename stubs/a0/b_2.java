// Stand-in for the maker's satellite-modem helper under its obfuscated name a0.b_2 (the same
// helper as a0.SatelliteHelper, with the obfuscated member names the SatComHardWare screens call).
package a0;

import android.content.Context;

public class b_2 {
    private final SatelliteHelper mHelper = SatelliteHelper.INSTANCE;

    /** sendAtCommand */
    public String i(String cmd) {
        return mHelper.sendAtCommand(cmd);
    }

    /** isEnabled */
    public boolean d() {
        return mHelper.isEnabled();
    }

    /** powerUp */
    public void f(Context context) {
        mHelper.powerUp(context);
    }

    /** stopTest */
    public void l() {
        mHelper.stopTest();
    }

    /** powerDown */
    public void b(Context context) {
        mHelper.powerDown(context);
    }

    /** readCalibrationBin */
    public byte[] h() {
        return mHelper.readCalibrationBin();
    }

    /** toHex */
    public String a(byte[] data) {
        return mHelper.toHex(data);
    }
}
