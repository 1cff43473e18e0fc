/*
 * Final step of the test run. Tapping the reset button tears down the test environment, records
 * this test as passed and then asks PowerManager to reboot the device. The pass button starts
 * disabled.
 */
package com.miui.cit;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;

public class CitResetCheckActivity extends CitBaseActivity {
    private Button mResetButton;
    private Button mButtonPass;

    @Override
    protected void initResources() {
        super.initResources();
        mResetButton = (Button) findViewById(R.id.btn_reset);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mButtonPass.setEnabled(false);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teardown and the passed mark come before the reboot request, because a
                // successful reboot does not return and no later line would run.
                CitUtils.teardownTestEnv(CitResetCheckActivity.this);
                CitLauncherActivity.setPassed(getClassName());
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                pm.reboot("Finish cit test");

                // Reached only if the reboot call returns, which it does not when the reboot
                // succeeds.
                mButtonPass.setEnabled(true);
            }
        });
    }

    @Override
    public String getClassName() {
        return CitResetCheckActivity.class.getSimpleName();
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_reset_check;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_reset_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_reset_check_summary);
    }
}
