/*
 * One click handler type for three buttons of CitRfAntMainActivity. Each instance holds a fixed
 * index that picks which activity handler runs, and case 2 flips the activity's shared
 * mDRxPRxTesting flag before the handler reads it.
 */
package j0;

import android.view.View;

import com.miui.cit.modem.CitRfAntMainActivity;

/**
 * Buttons of the modem RF antenna screen: 0 reads the ASDIV status, 1 sets it, 2 starts or stops
 * the PRx/DRx test.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final CitRfAntMainActivity mActivity;
    /**
     * Fixed at construction; any value other than 0, 1 or 2 makes the click do nothing.
     */
    private final int mWhich;

    public ButtonClickListener(CitRfAntMainActivity activity, int which) {
        mActivity = activity;
        mWhich = which;
    }

    @Override
    public void onClick(View v) {
        switch (mWhich) {
            case 0:
                mActivity.handleAsdivGetStatus();
                break;
            case 1:
                mActivity.handleAsdivSetStatus();
                break;
            case 2:
                // toggled first: the setting reads it to apply the mode or restore the default
                mActivity.mDRxPRxTesting = !mActivity.mDRxPRxTesting;
                mActivity.handlePRxDRxSetting();
                break;
            default:
                break;
        }
    }
}
