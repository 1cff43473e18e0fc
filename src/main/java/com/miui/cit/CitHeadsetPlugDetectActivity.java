/*
 * Plug detection test: the pass button enables on a plug-in event that follows the pulled-out
 * state, and the panel text follows each plug or pull-out event.
 */
package com.miui.cit;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public class CitHeadsetPlugDetectActivity extends CitHeadSetCheckActivity {

    private Button mButtonPass;
    private boolean mOnPullOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mButtonPass.setEnabled(false);
        mTestPanelTextView.setText(R.string.cit_headset_plug_hint);
        // Starting as pulled out means the first plug-in event enables the pass button.
        mOnPullOut = true;
    }

    @Override
    protected void onHeadSetPlugIn() {
        // A second plug-in with no pull-out in between does not trigger this again; once enabled,
        // the button stays enabled.
        if (mOnPullOut) {
            mButtonPass.setEnabled(true);
        }
        mOnPullOut = false;
        mTestPanelTextView.setText(R.string.cit_headset_plug_finish);
    }

    @Override
    protected void onHeadSetPullOut() {
        mOnPullOut = true;
        mTestPanelTextView.setText(R.string.cit_headset_plug_hint);
    }

    @Override
    public String getClassName() {
        return CitHeadsetPlugDetectActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_plug_detect_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_plug_detect_summary);
    }
}
