/*
 * Class initialization builds the field once, thread-safely, on first access to the holder; the
 * private constructor rules out instances.
 */
package Z;

import com.miui.cit.hardware.LocalUtil.LocalLockscreenCredential;

/**
 * Holds the single LocalLockscreenCredential, made on first use.
 */
public final class LocalLockscreenCredentialHolder {
    public static final LocalLockscreenCredential INSTANCE = new LocalLockscreenCredential(null);

    private LocalLockscreenCredentialHolder() {
    }
}
