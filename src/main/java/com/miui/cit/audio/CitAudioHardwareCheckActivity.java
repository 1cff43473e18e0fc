/*
 * Reads a vendor audio hardware property as soon as the activity resumes, shows a pass or fail
 * message, and closes at once with a result for the caller. onCreate disables the pass button and
 * shows the starting text. onResume stores the outcome of getAudioHwState in audio_check_pass, and
 * TestFinish then turns that flag into the activity result before finishing.
 */
package com.miui.cit.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitAudioHardwareCheckActivity extends CitBaseActivity {
    private final String audio_hw_state = "vendor.audio.hw.state";
    private final String TAG = CitAudioHardwareCheckActivity.class.getSimpleName();
    private boolean audio_check_pass = false;

    private void TestFinish() {
        l0.c_2.logDebug(TAG, "TestFinish : " + audio_check_pass);

        Intent intent = new Intent();
        if (audio_check_pass) {
            // A pass is reported as RESULT_FIRST_USER, not RESULT_OK, so the caller must check for
            // that code.
            setResult(Activity.RESULT_FIRST_USER, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    private boolean getAudioHwState() {
        boolean result = false;

        String audio_state = l0.c_2.getProperty(audio_hw_state);
        l0.c_2.logDebug(TAG, "audio_hw_state = " + audio_state);
        // The check passes only when the value starts with "1", so "1" or "10" passes and "0"
        // fails.
        if (!audio_state.startsWith("1")) {
            mTestPanelTextView.setText(getString(2131689821));
        } else {
            setPassButtonEnable(true);
            mTestPanelTextView.setText(getString(2131689951));
            result = true;
        }
        return result;
    }


    @Override
    public String getClassName() {
        return CitAudioHardwareCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689686);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689684);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689686);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logInfo(TAG, "--onCreate--");
        setPassButtonEnable(false);
        mTestPanelTextView.setText(getString(2131689685));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check and finish run on every resume without waiting for the user.
        audio_check_pass = getAudioHwState();
        TestFinish();
    }
}
