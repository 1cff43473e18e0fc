package Z;

/**
 * Marks the constructor of com.miui.cit.hardware.LocalUtil.LocalVerifyCredentialResponse that its singleton holder uses.
 */
public final class e_2 {
    private e_2() {
    }
}
