/*
 * Shows the SIM card state as a message when the activity is created. getSIMCardInfo reads
 * TelephonyManager's SIM state once and maps six known states to string resources. The text is not
 * refreshed while the screen stays open.
 */
package com.miui.cit;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class CitSimCardCheckActivity extends CitBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once, after the base onCreate has set up the panel view.
        mTestPanelTextView.setText(getSIMCardInfo());
    }

    @Override
    public String getClassName() {
        return CitSimCardCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_sim_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_sim_check_summary);
    }

    public String getSIMCardInfo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The buffer holds at most one message, so a state that is not listed yields an empty
        // string.
        StringBuffer sb = new StringBuffer();
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                sb.append(getString(R.string.cit_sim_state_unkown));
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                sb.append(getString(R.string.cit_sim_state_absent));
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                sb.append(getString(R.string.cit_sim_state_pin_required));
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                sb.append(getString(R.string.cit_sim_state_puk_required));
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                sb.append(getString(R.string.cit_sim_state_network_locked));
                break;
            case TelephonyManager.SIM_STATE_READY:
                sb.append(getString(R.string.cit_sim_state_ready));
                break;
            // Any state not named above falls through and leaves the panel blank.
            default:
                break;
        }
        return sb.toString();
    }
}
