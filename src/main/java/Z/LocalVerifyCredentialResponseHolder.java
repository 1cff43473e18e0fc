/*
 * The JVM builds INSTANCE once during class initialization, on first access, and that is
 * thread-safe; the private constructor allows no other instances.
 */
package Z;

import com.miui.cit.hardware.LocalUtil.LocalVerifyCredentialResponse;

/**
 * Holds the single LocalVerifyCredentialResponse, made on first use.
 */
public final class LocalVerifyCredentialResponseHolder {
    public static final LocalVerifyCredentialResponse INSTANCE = new LocalVerifyCredentialResponse(null);

    private LocalVerifyCredentialResponseHolder() {
    }
}
