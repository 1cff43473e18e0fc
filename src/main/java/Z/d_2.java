package Z;

import com.miui.cit.hardware.LocalUtil.LocalLockscreenCredential;

/**
 * Holds the single LocalLockscreenCredential, made on first use.
 */
public final class d_2 {
    public static final LocalLockscreenCredential a = new LocalLockscreenCredential((c_2) null);

    private d_2() {
    }
}
