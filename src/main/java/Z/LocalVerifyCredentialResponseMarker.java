/*
 * It has no members, and its private constructor means it can be referenced by name but never
 * instantiated.
 */
package Z;

/**
 * Marks the constructor of com.miui.cit.hardware.LocalUtil.LocalVerifyCredentialResponse that its singleton holder uses.
 */
public final class LocalVerifyCredentialResponseMarker {
    private LocalVerifyCredentialResponseMarker() {
    }
}
