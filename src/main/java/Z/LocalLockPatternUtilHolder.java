/*
 * The static final field is built during class initialization, which the JVM runs once and
 * thread-safely on first access; the private constructor blocks other instances.
 */
package Z;

import com.miui.cit.hardware.LocalUtil.LocalLockPatternUtil;

/**
 * Holds the single LocalLockPatternUtil, made on first use.
 */
public final class LocalLockPatternUtilHolder {
    public static final LocalLockPatternUtil INSTANCE = new LocalLockPatternUtil(null);

    private LocalLockPatternUtilHolder() {
    }
}
