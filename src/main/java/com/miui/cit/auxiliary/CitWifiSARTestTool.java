/*
 * Shows the send_at_command layout as a tool screen with no pass or fail result. The pass and fail
 * buttons are hidden in onCreate, and the summary text is hidden in initResources.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitWifiSARTestTool extends CitBaseActivity {

    private String TAG = "CitWifiSARTestTool";

    @Override
    public String getClassName() {
        return CitWifiSARTestTool.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_wifi_sar_test_tool);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_wifi_sar_test_tool);
    }

    @Override
    public int getSubContentView() {
        return R.layout.send_at_command;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides both the pass and the fail buttons, so this screen offers no result to record.
        super.setPassFailBtnVisiblity(false);

        CitHelper.v(TAG, "** onCreate **");
    }

    @Override
    public void initResources() {
        super.initResources();
        // The summary text is hidden as well, leaving only the layout from getSubContentView.
        setSummaryTvVisibility(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
