/*
 * Runnable with a selector and an untyped target; run casts the target according to the selector,
 * so the two must match.
 */
package androidx.appcompat.app;

import com.miui.cit.auxiliary.uwb.CitUWBHardwareCheck;

/**
 * A small UI task of a test screen, chosen by its selector:
 * 12: UWB hardware check, the RF test of the current check (TRA1 or TRA2) could not start, so
 * that check shows its failure.
 */
public class UiTask implements Runnable {
    private final int mSelector;
    private final Object mTarget;

    public UiTask(int selector, Object target) {
        mSelector = selector;
        mTarget = target;
    }

    @Override
    public void run() {
        // Any other selector does nothing.
        if (mSelector == 12) {
            // curCheckItem 2 writes to the TRA2 view, and every other value, including 1, goes to
            // TRA1; the number is shown as is, for example "TRA1 check failed".
            CitUWBHardwareCheck check = (CitUWBHardwareCheck) mTarget;
            (check.curCheckItem == 2 ? check.mTra2tv : check.mTra1tv)
                    .setText("TRA" + check.curCheckItem + " check failed");
        }
    }
}
