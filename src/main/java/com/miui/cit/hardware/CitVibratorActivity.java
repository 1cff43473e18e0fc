/*
 * Runs the vibration check screen, with a VibratorView from the layout doing the vibrating and
 * asking the user which pattern they feel. The pass button starts disabled and is enabled only
 * from onRadioSelectSucess, which the view calls when the chosen item matches its mode. Resume and
 * pause are handed to the view so vibration runs only while the screen is in front.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import l0.Logger;
import R.LogUtils;

public class CitVibratorActivity extends CitBaseActivity implements RadioSelectListener {
    private static final String TAG = CitVibratorActivity.class.getSimpleName();
    /**
     * Set once a right answer is given and never cleared, so the pass button stays enabled for the
     * rest of this activity.
     */
    private boolean mVibratorSelected;
    private VibratorView mVibratorView;

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.vibrate_check);
    }

    public String getSummary(Context context) {
        return context.getString(R.string.vibrate_check_summary);
    }

    public int getSubContentView() {
        return R.layout.activity_vibrate_test;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        this.mVibratorView = (VibratorView) findViewById(R.id.vibrator_sound);
        this.mVibratorView.setOnRadioSelectListener(this);
    }

    public void onRadioSelectSucess() {
        Logger.v(TAG, "onRadioSelectSucess");
        this.mVibratorSelected = true;
        updateTestResult();
    }

    private void updateTestResult() {
        LogUtils.logWithFlag(new StringBuilder("updateTestResult, mVibratorSelected = "), this.mVibratorSelected, TAG);
        if (this.mVibratorSelected) {
            setPassButtonEnable(true);
        }
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.vibrate_check);
    }

    public void onPause() {
        super.onPause();
        Logger.v(TAG, "onPause");
        if (this.mVibratorView != null) {
            // Stops the vibrator and its repeating timer while the screen is not in front;
            // onResume starts them again.
            this.mVibratorView.onPause();
        }
    }

    public void onResume() {
        super.onResume();
        Logger.v(TAG, "onResume");
        if (this.mVibratorView != null) {
            this.mVibratorView.onResume();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "onDestroy");
    }

    public void onPassClickListener() {
        Logger.v(TAG, "onClickPass");
        super.onPassClickListener();
    }

    public void onFailClickListener() {
        Logger.v(TAG, "onClickFail");
        super.onFailClickListener();
    }

    public String getClassName() {
        return CitVibratorActivity.class.getName();
    }

    public void onStop() {
        super.onStop();
        Logger.v(TAG, "onStop");
        // Finishing on stop means coming back to this test builds a new activity and view, and
        // that view picks the next vibration mode.
        finish();
    }
}
