/*
 * With no members and only a private constructor, this class exists as a name and is never
 * instantiated.
 */
package Z;

/**
 * Marks the constructor of com.miui.cit.hardware.LocalUtil.LocalLockscreenCredential that its singleton holder uses.
 */
public final class LocalLockscreenCredentialMarker {
    private LocalLockscreenCredentialMarker() {
    }
}
