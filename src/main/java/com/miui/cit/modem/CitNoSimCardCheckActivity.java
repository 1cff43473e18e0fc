/*
 * Checks that a dual-slot phone has no SIM card: each time the activity resumes it queries both
 * slots, reporting pass when neither slot holds a card and fail otherwise. The per-slot query only
 * clears the two presence flags, which start true, and the aggregate method reads them after every
 * slot has been queried.
 */
package com.miui.cit.modem;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitNoSimCardCheckActivity extends CitBaseActivity {
    private static final String TAG = "CitNoSimCardCheckActivity";
    /**
     * Both flags start true and are only ever set to false, so a slot counts as empty once it has
     * reported state 1; nothing in this class sets them back.
     */
    boolean hasSim1 = true;
    boolean hasSim2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button stays disabled; the verdict comes only from the check in onResume.
        setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getSIMCardInfo()) {
            Log.d(TAG, "The phone no sim card, then test pass");
            pass();
        } else {
            Log.d(TAG, "The phone has sim card, then test fail");
            fail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return CitNoSimCardCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_no_sim_check_title);
    }

    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.cit_no_sim_check_title);
    }

    @Override
    protected String getSummary(Context ctx) {
        return ctx.getString(R.string.cit_no_sim_check_summary);
    }

    /**
     * Just support dual sim case.
     */
    private boolean getSIMCardInfo() {
        boolean hasNoSimCard;
        int simCount = TelephonyManager.getDefault().getPhoneCount();
        Log.d(TAG, "the phone can plug in " + simCount + " sim cards");
        // Any phone count other than 2 returns false and so fails the test without querying any
        // slot; for example, a single-slot phone reporting a count of 1 fails here.
        if (simCount != 2) {
            return false;
        }
        for (int i = 0; i < simCount; i++) {
            getSIMCardInfo(i);
        }
        // Example: both slots report state 1, so both flags are false and the result is true
        // (pass); if only slot 0 does, hasSim2 stays true and the result is false.
        if (!hasSim1 && !hasSim2) {
            hasNoSimCard = true;
        } else {
            hasNoSimCard = false;
        }
        return hasNoSimCard;
    }

    private void getSIMCardInfo(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getSimState(slot);
        Log.d(TAG, "slot:" + slot);
        Log.d(TAG, "sim card state:" + state);
        // Only state value 1 clears a flag; every other state leaves the flag as it was.
        if (telephonyManager.getSimState(slot) == 1) {
            if (slot == 0) {
                hasSim1 = false;
            }
            if (slot == 1) {
                hasSim2 = false;
            }
        }
        if (slot == 0) {
            if (hasSim1) {
                Log.d(TAG, "the phone has sim card 1");
            } else {
                Log.d(TAG, "the phone no sim card 1");
            }
        }
        if (slot == 1) {
            if (hasSim2) {
                Log.d(TAG, "the phone has sim card 2");
            } else {
                Log.d(TAG, "the phone no sim card 2");
            }
        }
    }
}
