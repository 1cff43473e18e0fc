package Z;

import com.miui.cit.hardware.LocalUtil.LocalLockPatternUtil;

/**
 * Holds the single LocalLockPatternUtil, made on first use.
 */
public final class b_2 {
    public static final LocalLockPatternUtil a = new LocalLockPatternUtil((a_2) null);

    private b_2() {
    }
}
