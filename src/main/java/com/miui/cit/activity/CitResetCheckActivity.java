/*
 * Offers a button that ends the CIT run. It tears down the test environment, records this test as
 * passed with the launcher, and asks PowerManager to reboot the device with a reason string. The
 * pass button stays disabled until the reboot call returns.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class CitResetCheckActivity extends CitBaseActivity {
    private Button mResetButton;
    @Override
    protected void initResources() {
        super.initResources();
        mResetButton = (Button) findViewById(R.id.btn_reset);
        // With Pass disabled, the reset button is the only way this screen marks the test passed.
        setPassButtonEnable(false);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitUtils.teardownTestEnv(CitResetCheckActivity.this);
                // mark as passed before reboot
                CitLauncherActivity.setPassed(CitResetCheckActivity.this
                        .getClassName());

                // reboot the device
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The steps above come first because a successful reboot does not return. The next
                // line runs only if the request comes back without rebooting.
                pm.reboot("Finish cit test");

                setPassButtonEnable(true);
            }
        });
    }

    @Override
    public String getClassName() {
        return CitResetCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_reset_check_title);
    }

    @Override
    protected int getSubContentView() {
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
