/*
 * A CIT screen titled with the modem test string. It hides the pass/fail buttons and the summary
 * text, and everything else comes from CitBaseActivity.
 */
package com.miui.cit.auxiliary;

import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.CitBaseActivity;

public class CitModemToolTest extends CitBaseActivity {

    private String TAG = CitModemToolTest.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.d(TAG, "** onCreate **");
        // The buttons are hidden after super.onCreate, so the base class has already run its
        // setup.
        super.setPassFailBtnVisiblity(false);
    }

    @Override
    protected void initResources() {
        super.initResources();
        // Called after super.initResources so that the base setup happens first, and this
        // visibility is then applied on top of it.
        setSummaryTvVisibility(false);
    }

    @Override
    public String getClassName() {
        return CitModemToolTest.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_tool_modem_test_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_tool_modem_test_title);
    }
}
