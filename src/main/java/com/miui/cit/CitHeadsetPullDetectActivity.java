/*
 * Pull-out detection test: while plugged the panel asks for the headset to be pulled, and a
 * pull-out event enables the pass button and shows the finish text.
 */
package com.miui.cit;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public class CitHeadsetPullDetectActivity extends CitHeadSetCheckActivity {

    private Button mButtonPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mButtonPass.setEnabled(false);
    }

    @Override
    protected void onHeadSetPlugIn() {
        mTestPanelTextView.setText(R.string.cit_headset_pull_hint);
    }

    @Override
    protected void onHeadSetPullOut() {
        // Any pull-out event passes, even one with no plug-in before it, and the button is never
        // disabled again.
        mButtonPass.setEnabled(true);
        mTestPanelTextView.setText(R.string.cit_headset_pull_finish);
    }

    @Override
    public String getClassName() {
        return CitHeadsetPullDetectActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_pull_detect_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_pull_detect_summary);
    }
}
