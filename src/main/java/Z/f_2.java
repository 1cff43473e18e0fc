package Z;

import com.miui.cit.hardware.LocalUtil.LocalVerifyCredentialResponse;

/**
 * Holds the single LocalVerifyCredentialResponse, made on first use.
 */
public final class f_2 {
    public static final LocalVerifyCredentialResponse a = new LocalVerifyCredentialResponse((e_2) null);

    private f_2() {
    }
}
