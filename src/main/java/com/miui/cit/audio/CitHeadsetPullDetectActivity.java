/*
 * Runs a headset pull-out test. Pass starts disabled, a pull-out callback enables it, and a
 * plug-in callback disables it again, with the panel text following each change.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class CitHeadsetPullDetectActivity extends CitHeadSetCheckActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A headset that is already absent at launch does not enable pass until a pull-out
        // callback arrives.
        setPassButtonEnable(false);
    }

    @Override
    protected void onHeadSetPlugIn() {
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_headset_pull_hint);
    }

    @Override
    protected void onHeadSetPullOut() {
        setPassButtonEnable(true);
        mTestPanelTextView.setText(R.string.cit_headset_pull_finish);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_pull_detect_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_pull_detect_summary);
    }

    @Override
    public String getClassName() {
        return CitHeadsetPullDetectActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_headset_pull_detect_title);
    }
}
