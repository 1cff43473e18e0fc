/*
 * Checks a display chip by reading a kernel node. Tapping the start button reads pathVal through
 * CitUtils.readFileNode, shows SUCCESS and enables Pass only when the content is exactly "0x0",
 * and shows FAIL otherwise. Pass starts disabled and nothing here disables it again.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class CitPixeworksChipTestActivity extends CitBaseActivity implements View.OnClickListener {
    private TextView mResult;
    /**
     * Passed unchanged to CitUtils.readFileNode on every tap.
     */
    private String pathVal = "sys/kernel/iris/iris_loop_back";
    private final String TAG = CitPixeworksChipTestActivity.class.getSimpleName();
    private Button mStartCheckBt;
    private boolean mSuccess = false;

    @Override
    public String getClassName() {
        return CitPixeworksChipTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689955);
    }

    @Override
    public int getSubContentView() {
        return 2131427415;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689955);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689955);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        l0.c_2.logDebug(this.TAG, "***** onCreate event *****");
        Button button = (Button) findViewById(2131231358);
        this.mStartCheckBt = button;
        button.setOnClickListener(this);
        this.mResult = (TextView) findViewById(2131230920);
    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(this.TAG, "***** onResume event *****");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 2131231358) {
            l0.c_2.logDebug(this.TAG, "***** start_check_bt onClick event *****");
            // Disabled during the read and re-enabled only on success, so after FAIL the start
            // button stays disabled for the rest of this activity's life.
            this.mStartCheckBt.setEnabled(false);
            if (checkCmds()) {
                this.mStartCheckBt.setEnabled(true);
                this.mResult.setText("SUCCESS");
                super.setPassButtonEnable(true);
                return;
            }
            this.mResult.setText("FAIL");
        }
    }

    private boolean checkCmds() {
        String rspString = CitUtils.readFileNode(this.pathVal);
        // Compared with equals, so the text must match exactly as readFileNode returns it; for
        // example "0x00" counts as failure.
        if (rspString.equals("0x0")) {
            return true;
        }
        return false;
    }
}
