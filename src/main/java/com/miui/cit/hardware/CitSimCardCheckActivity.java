/*
 * Shows the state of each SIM slot and enables the pass button once each slot under test has been
 * seen holding a card in PIN, PUK or ready state. onCreate decides whether the second slot counts,
 * using the phone count and the ro.miui.singlesim property, and then fills the status text. A
 * broadcast receiver, registered in onResume and removed in onPause, redraws that text on each SIM
 * state change. getSIMCardInfo(int) builds one slot's text, updates the hasSim and hasChecked
 * flags, and calls setSimPassStatus. In auto test mode, autoTestFinish turns the flags into a
 * result code and a SIM1/SIM2 string.
 */
package com.miui.cit.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.CitBaseActivity;

/**
 * Support dual-sim & single-sim auto-adapted.
 */
public class CitSimCardCheckActivity extends CitBaseActivity{
    private static final String TAG = CitSimCardCheckActivity.class.getSimpleName();
    private TextView mTestSimStatusTv;

    private SimStateReceiver mSimStateReceiver;

    /**
     * Whether slot 0 or slot 1 was last read as holding a card (PIN, PUK or ready). Absent and
     * not-ready clear them; unknown, network-locked and other states leave them unchanged.
     */
    boolean hasSim1, hasSim2;
    private boolean mAutoTestMode = false;

    /**
     * True when the pass button needs both slots, false when slot 0 alone decides.
     */
    private boolean includeSecondCards = false;

    /**
     * Latched to true the first time their slot is seen with a card; nothing in this class sets
     * them back to false.
     */
    private boolean hasCheckedFirstCard = false;
    private boolean hasCheckedSecondCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In auto test mode a message is queued on the inherited handler to run after 3000 ms.
        mAutoTestMode = getTestMode();
        if (mAutoTestMode) {
            mHandler.sendEmptyMessageDelayed(1003, 3000);
        }

        // Example: a phone count of 2 with ro.miui.singlesim set to 1 counts as single-SIM, so
        // only the first card gates pass. A count of 2 without that property requires both cards.
        int simCount = TelephonyManager.getDefault().getPhoneCount();
        if ((simCount == 1 || (simCount > 1 && isSingleSim()))) {
            includeSecondCards = false;
        } else {
            includeSecondCards = true;
        }

        //Single sim device is reported a not install in test!!!
        hasSim1 = hasSim2 = false;

        // Pass starts disabled, but the getSIMCardInfo call below can enable it at once if the
        // cards are already present.
        setPassButtonEnable(false);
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
    protected void onResume() {
        super.onResume();
        // The receiver lives only while the activity is in the foreground.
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

    public String getClassName() {
        return CitSimCardCheckActivity.class.getName();
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_sim_check_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_sim_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_sim_check_summary);
    }

    private boolean isSingleSim() {

        // Only the exact string 1 counts; a missing property or any other value allows the second
        // slot.
        return "1".equals(SystemProperty.getProperty("ro.miui.singlesim"));
    }

    private void setSimPassStatus(){

        CitLog.d(TAG, "includeSecondCards:" + includeSecondCards + ","
                + "hasCheckedFirstCard:" + hasCheckedFirstCard + ","
                + "hasCheckedFirstCard:" + hasCheckedFirstCard + ","
                + "hasCheckedSecondCard:" + hasCheckedSecondCard);

        // With two slots, pass needs both latches; otherwise it needs only the first. This runs
        // after every slot read, so it also overrides the disable made in the default branch of
        // getSIMCardInfo(int).
        if (includeSecondCards){

            if (hasCheckedFirstCard && hasCheckedSecondCard) {
                setPassButtonEnable(true);
            } else {
                setPassButtonEnable(false);
            }
        } else {

            if (hasCheckedFirstCard) {

                setPassButtonEnable(true);
            } else {
                setPassButtonEnable(false);
            }
        }
    }

    /**
     * Get SIM card information.
     */
    private String getSIMCardInfo() {
        StringBuilder simBuilder = new StringBuilder();

        // The slot count is worked out again here, with the same single-SIM rule, instead of being
        // read from includeSecondCards.
        int slotCount = TelephonyManager.getDefault().getPhoneCount();
        /* Don't check second slot when single SIM device mode */
        if ((slotCount > 1 && isSingleSim())) {
           slotCount = 1;
        }

        for (int i = 0; i < slotCount; ++i) {
            simBuilder.append(getString(R.string.cit_sim_check_title));
            simBuilder.append(": ");
            // Slot numbers are added only when there are several slots. Example: two slots give
            // "title: 1" plus the state, a newline, then "title: 2" plus the state, with no
            // newline after the last slot.
            if (slotCount > 1) {
                simBuilder.append(i + 1);
            }
            simBuilder.append(getSIMCardInfo(i));
            if (i < slotCount - 1) {
                simBuilder.append('\n');
            }
        }

        return simBuilder.toString();
    }

    /**
     * Get single SIM card status.
     */
    private String getSIMCardInfo(int slotId) {
        String info;

        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        StringBuilder strBuilder = new StringBuilder();
        // The state is queried per slot index, so each slot is read on its own.
        int state = tm.getSimState(slotId);
        CitLog.d(TAG, "slotId:" + slotId + "," + "state:" + state + "," + "hasSim1:" + hasSim1
                + "," + "hasSim2:" + hasSim2);

        switch (state) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                strBuilder.append(getString(R.string.cit_sim_state_unkown));
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
            // Not-ready is shown the same way as absent and clears that slot's flag.
            case TelephonyManager.SIM_STATE_NOT_READY:
                strBuilder.append(getString(R.string.cit_sim_state_absent));
                if (slotId == 0) hasSim1 = false;
                else if (1 == slotId) hasSim2 = false;

                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                if (slotId == 0) hasSim1 = true;
                if (slotId == 1) hasSim2 = true;
                strBuilder.append(getString(R.string.cit_sim_state_pin_required));
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                CitLog.d(TAG, "SIM_STATE_PUK_REQUIRED");
                if (slotId == 0) hasSim1 = true;
                if (slotId == 1) hasSim2 = true;
                strBuilder.append(getString(R.string.cit_sim_state_puk_required));
                break;
            // Network-locked shows its own text but leaves the hasSim flags untouched.
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                strBuilder.append(getString(R.string.cit_sim_state_network_locked));
                break;
            case TelephonyManager.SIM_STATE_READY:
                CitLog.d(TAG, "SIM_STATE_READY");
                if (slotId == 0) hasSim1 = true;
                if (slotId == 1) hasSim2 = true;
                strBuilder.append(getString(R.string.cit_sim_state_ready));
                break;
            default:
                strBuilder.append(getString(R.string.cit_sim_state_absent));
                // This disable lasts only until setSimPassStatus below recomputes the button.
                setPassButtonEnable(false);
                break;
        }


        // Only the slot just read can latch. Example: slot 1 read as ready sets hasSim2 and
        // therefore hasCheckedSecondCard.
        if (hasSim1 && slotId ==0) hasCheckedFirstCard = true;
        else if(hasSim2 && 1 == slotId) hasCheckedSecondCard = true;

        setSimPassStatus();

        info = strBuilder.toString();
        return info;
    }

    private void registerSimStateReceiver() {
        // The null check stops a repeated onResume from registering twice. Unregistering nulls the
        // field, so the next resume creates a new receiver.
        if (mSimStateReceiver == null) {
            mSimStateReceiver = new SimStateReceiver();
            registerReceiver(mSimStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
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

            // Rebuilds the text for all slots without using the intent's extras, which also
            // refreshes the flags and the pass button.
            mTestSimStatusTv.setText(getSIMCardInfo());

            String action = intent.getAction();
            CitLog.d(TAG, "**SimStateReceiver get action:" + action);
        }
    }

    @Override
    protected void autoTestFinish() {
        int testResultCode;
        StringBuilder  testExtraData = new StringBuilder();

        // Auto test passes with code 1 if either slot has a card and returns -1 otherwise,
        // whatever includeSecondCards says. Example: with only slot 0 ready the code is 1 and the
        // data is SIM1:1;SIM2:0;.
        if (hasSim1 || hasSim2) {
            testResultCode = 1;
        } else {
            testResultCode = -1;
        }

        // layout of the data: SIM1:x;SIM2:x;
        if (hasSim1) {
            testExtraData.append("SIM1:1;");
        } else {
            testExtraData.append("SIM1:0;");
        }

        if (hasSim2) {
            testExtraData.append("SIM2:1;");
        } else {
            testExtraData.append("SIM2:0;");
        }
        CitLog.d(TAG, "******* in autoTestFinish , testResultCode:" + testResultCode +
                ",testExtraData:" + testExtraData);

        // The item name and data are returned to the caller together with the result code before
        // the activity closes.
        final Intent mIntent = new Intent();
        mIntent.putExtra("itemName", "TEST_SIMCARD");
        mIntent.putExtra("itemData", testExtraData.toString());
        setResult(testResultCode, mIntent);
        finish();
    }
}
