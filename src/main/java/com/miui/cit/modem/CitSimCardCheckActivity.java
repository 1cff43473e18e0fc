/*
 * Checks SIM insertion and removal on one or two slots and shows each slot's state as text.
 * onCreate decides whether the second slot must be tested and fills in the status text; while the
 * activity is resumed, a SIM_STATE_CHANGED receiver rebuilds that text on every broadcast.
 * Building the text also updates the shared presence flags. When a slot that was seen holding a
 * card turns absent or not ready, that slot is marked as checked, which is what enables pass. In
 * auto test, the result code and both flags are returned when the test finishes.
 */
package com.miui.cit.modem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.CitBaseActivity;

public class CitSimCardCheckActivity extends CitBaseActivity {

    private static final String TAG = CitSimCardCheckActivity.class.getSimpleName();

    private TextView mTestSimStatusTv;
    private SimStateReceiver mSimStateReceiver;
    /**
     * hasSim1 and hasSim2 record that a slot has been seen holding a card (ready, PIN or PUK);
     * they are cleared when that slot reports absent or not ready.
     */
    boolean hasSim1 = false;
    boolean hasSim2 = false;
    private boolean includeSecondCards = false;
    /**
     * Set once a slot goes from holding a card to absent or not ready, and never cleared here;
     * pass depends only on these and includeSecondCards.
     */
    private boolean hasCheckedFirstCard = false;
    private boolean hasCheckedSecondCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsAutoTest) {
            setPassFailBtnVisiblity(false);
        }

        TelephonyManager telephonyManager = TelephonyManager.getDefault();
        int simCount = telephonyManager.getPhoneCount();
        // Traces: a count of 1 gives false; a count of 2 with the single-SIM property not "1"
        // gives true; a count of 2 with the property "1" gives false; a count of 0 gives true,
        // because 0 != 1 and 0 <= 1.
        if (simCount != 1 && (simCount <= 1 || !isSingleSim())) {
            includeSecondCards = true;
        } else {
            includeSecondCards = false;
        }
        hasSim1 = false;
        hasSim2 = false;
        setPassButtonEnable(false);
        // mTestSimStatusTv must already have been assigned by initResources at this point, or this
        // call throws a NullPointerException.
        mTestSimStatusTv.setText(getSIMCardInfo());
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_sim_card_check;
    }

    @Override
    protected void initResources() {
        super.initResources();
        mTestSimStatusTv = (TextView) findViewById(R.id.sim_statusTV);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        Log.d(TAG, "sim1: " + hasSim1 + " sim2: " + hasSim2);
        mIntent.putExtra("sim1", hasSim1);
        mIntent.putExtra("sim2", hasSim2);
        // The code is RESULT_FIRST_USER when at least one slot currently holds a card and
        // RESULT_OK when neither does; for example, sim1 true and sim2 false gives
        // RESULT_FIRST_USER.
        setResult((hasSim1 || hasSim2) ? RESULT_FIRST_USER : RESULT_OK, mIntent);
        super.autoTestFinish();
    }

    @Override
    protected void postDelayedAutoTask() {
        mAutoHandler.postDelayed(mPassTask, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, and resuming does not refresh the
        // text, so a change made while paused shows only after the next broadcast.
        registerSimStateReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSimStateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getClassName() {
        return CitSimCardCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_sim_check_title);
    }

    public static String getTitle(Context ctx) {
        return CitApplication.getApp().getString(R.string.cit_sim_check_title);
    }

    @Override
    protected String getSummary(Context ctx) {
        return ctx.getString(R.string.cit_sim_check_summary);
    }

    private boolean isSingleSim() {
        return "1".equals(SystemProperty.getProperty("ro.miui.singlesim"));
    }

    private void setSimPassStatus() {
        CitLog.d(TAG, "includeSecondCards:" + includeSecondCards + ",hasCheckedFirstCard:" + hasCheckedFirstCard + ",hasCheckedFirstCard:" + hasCheckedFirstCard + ",hasCheckedSecondCard:" + hasCheckedSecondCard);
        // When two slots are under test, both must have been checked; otherwise slot 0 alone
        // decides.
        if (includeSecondCards) {
            if (hasCheckedFirstCard && hasCheckedSecondCard) {
                setPassButtonEnable(true);
            } else {
                setPassButtonEnable(false);
            }
        } else if (hasCheckedFirstCard) {
            setPassButtonEnable(true);
        } else {
            setPassButtonEnable(false);
        }
    }

    private String getSIMCardInfo() {

        StringBuilder infoBuilder = new StringBuilder();
        int simCount = TelephonyManager.getDefault().getPhoneCount();
        // On a phone whose single-SIM property is "1", only slot 0 is listed, even when the modem
        // reports more slots.
        if (simCount > 1 && isSingleSim()) {
            simCount = 1;
        }

        for (int i = 0; i < simCount; i++) {
            infoBuilder.append(getString(R.string.cit_sim_check_title));
            infoBuilder.append(": ");
            // The slot number is added only when more than one slot is listed; with two slots, the
            // first line is the title, then ": 1", then slot 0's state text.
            if (simCount > 1) {
                infoBuilder.append(i + 1);
            }
            infoBuilder.append(getSIMCardInfo(i));
            if (i < simCount - 1) {
                infoBuilder.append('\n');
            }
        }
        return infoBuilder.toString();
    }

    private String getSIMCardInfo(int slot) {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder infoBuilder = new StringBuilder();
        int state = telephonyManager.getSimState(slot);
        CitLog.d(TAG, "slotId:" + slot + ",state:" + state + ",hasSim1:" + hasSim1 + ",hasSim2:" + hasSim2);
        switch (telephonyManager.getSimState(slot)) {
            case TelephonyManager.SIM_STATE_READY : {
                CitLog.d(TAG, "SIM_STATE_READY");
                if (slot == 0) {
                    hasSim1 = true;
                }
                if (slot == 1) {
                    hasSim2 = true;
                }
                infoBuilder.append(getString(R.string.cit_sim_state_ready));
                break;
            }
            case TelephonyManager.SIM_STATE_UNKNOWN:
                infoBuilder.append(getString(R.string.cit_sim_state_unkown));
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_NOT_READY: {
                infoBuilder.append(getString(R.string.cit_sim_state_absent));
                // A slot counts as checked only if it was seen holding a card before this absent
                // report; its flag is cleared afterwards, so a later insertion must be seen again.
                if (hasSim1 && slot == 0) {
                    hasCheckedFirstCard = true;
                } else if (hasSim2 && 1 == slot) {
                    hasCheckedSecondCard = true;
                }
                // Pass is re-evaluated only in this branch, so inserting a card alone never
                // enables it.
                setSimPassStatus();
                if (slot == 0) {
                    hasSim1 = false;
                } else if (1 == slot) {
                    hasSim2 = false;
                }
                break;
            }
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: {
                if (slot == 0) {
                    hasSim1 = true;
                }
                if (slot == 1) {
                    hasSim2 = true;
                }
                infoBuilder.append(getString(R.string.cit_sim_state_pin_required));
                break;
            }
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
                CitLog.d(TAG, "SIM_STATE_PUK_REQUIRED");
                if (slot == 0) {
                    hasSim1 = true;
                }
                if (slot == 1) {
                    hasSim2 = true;
                }
                infoBuilder.append(getString(R.string.cit_sim_state_puk_required));
                break;
            }
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                infoBuilder.append(getString(R.string.cit_sim_state_network_locked));
                break;
            // Any state not listed above is shown like an absent card and disables pass, while the
            // checked flags stay as they are.
            default: {
                infoBuilder.append(getString(R.string.cit_sim_state_absent));
                setPassButtonEnable(false);
                break;
            }
        }
        return infoBuilder.toString();
    }

    private void registerSimStateReceiver() {
        // The null check keeps one registration at a time; the unregister method resets the field
        // so that the next resume registers again.
        if (mSimStateReceiver == null) {
            mSimStateReceiver = new SimStateReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            registerReceiver(mSimStateReceiver, intentFilter);
        }
    }

    private void unregisterSimStateReceiver() {
        if (mSimStateReceiver != null) {
            unregisterReceiver(mSimStateReceiver);
            mSimStateReceiver = null;
        }
    }

    private class SimStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every SIM_STATE_CHANGED broadcast re-reads all listed slots rather than only the
            // slot named in the intent.
            mTestSimStatusTv.setText(getSIMCardInfo());
            String action = intent.getAction();
            CitLog.d(TAG, "**SimStateReceiver get action:" + action);
        }

    }

}
