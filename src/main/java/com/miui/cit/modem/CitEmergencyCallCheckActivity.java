/*
 * Runs the emergency-call check: pressing the dial button launches a call to 112 through the
 * emergency call intent action and then enables the pass button, which starts disabled once the
 * resources are set up.
 */
package com.miui.cit.modem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitEmergencyCallCheckActivity extends CitBaseActivity implements View.OnClickListener {

    private Button mBtnDial112;

    @Override
    protected void initResources() {
        super.initResources();
        mBtnDial112 = (Button) findViewById(R.id.btn_dial_112);
        // The activity is its own click listener, so every press of the dial button lands in
        // onClick below.
        mBtnDial112.setOnClickListener(this);
        // Pass stays off until the dial button has been pressed at least once.
        setPassButtonEnable(false);
    }

    @Override
    protected String getSummary(Context ctx) {
        return ctx.getString(R.string.cit_emergencycall_check_summary);
    }

    @Override
    public String getClassName() {
        return CitEmergencyCallCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_emergencycall_check_title);
    }

    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.cit_emergencycall_check_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_emergencycall_check;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dial_112) {
            Log.d("CitEmergencyCallCheckActivity", "dial 112 button pressed");

            Intent intent = new Intent("android.intent.action.CALL_EMERGENCY");

            Uri uri = Uri.parse("tel:112");
            intent.setData(uri);
            startActivity(intent);

            // Pass is enabled as soon as the call intent has been handed to startActivity.
            setPassButtonEnable(true);
        }
    }

}
