/*
 * No members and a private constructor, so the class can be named but never created.
 */
package Z;

/**
 * Marks the constructor of com.miui.cit.hardware.LocalUtil.LocalLockPatternUtil that its singleton holder uses.
 */
public final class LocalLockPatternUtilMarker {
    private LocalLockPatternUtilMarker() {
    }
}
