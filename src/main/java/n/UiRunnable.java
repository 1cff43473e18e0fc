/*
 * Runnable for the UI thread. For selector 13 only, it copies the satellite screen's accumulated
 * resultSb into its panel and may enable Pass; any other selector does nothing.
 */
package n;

import android.text.TextUtils;

import com.miui.cit.hardware.SateliteComHardwareForO1.CitSateliteCommunicationBasicInfoActivity;

/**
 * UI-thread step of a test screen, chosen by the selector:
 * 13: the satellite basic-info screen shows its report; Pass is offered when every AT command
 * answered and IMEI3 (arg) is known.
 */
public class UiRunnable implements Runnable {
    private final int mSelector;
    private final Object mTarget;
    private final Object mArg;

    public UiRunnable(int selector, Object target, Object arg) {
        mSelector = selector;
        mTarget = target;
        mArg = arg;
    }

    @Override
    public void run() {
        if (mSelector == 13) {
            CitSateliteCommunicationBasicInfoActivity activity = (CitSateliteCommunicationBasicInfoActivity) mTarget;
            activity.mTestPanelTextView.setText(activity.resultSb.toString());
            // Pass is only ever enabled here, never disabled; a null or empty IMEI3 leaves the
            // button as it was.
            if (activity.basicInfoReadRes && !TextUtils.isEmpty((String) mArg)) {
                activity.setPassButtonEnable(true);
            }
        }
    }
}
