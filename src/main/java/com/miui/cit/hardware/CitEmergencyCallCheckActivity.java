/*
 * Test screen with one button that starts an emergency call to 112 and only then lets the tester
 * pass the item. initResources binds the button and disables pass, and onClick handles the press
 * and enables it.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitEmergencyCallCheckActivity extends CitBaseActivity implements View.OnClickListener{
    private Button mBtnDial112;

    @Override
    protected void initResources() {
        super.initResources();
        mBtnDial112 = (Button) findViewById(R.id.btn_dial_112);
        mBtnDial112.setOnClickListener(this);
        // Pass stays disabled until the dial button has been pressed at least once, so the item
        // cannot be passed without starting the call.
        setPassButtonEnable(false);
    }

    @Override
    protected String getSummary(Context context){
        return context.getString(R.string.cit_emergencycall_check_summary);
    }

    @Override
    public String getClassName() {
        return CitEmergencyCallCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_emergencycall_check_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_emergencycall_check_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_emergencycall_check;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dial_112:
                Log.d("CitEmergencyCallCheckActivity", "dial 112 button pressed");
                // The action string is used as written, and the tel:112 data URI supplies the
                // number to dial.
                Intent intent = new Intent("android.intent.action.CALL_EMERGENCY");
                Uri data = Uri.parse("tel:" + "112");
                intent.setData(data);
                startActivity(intent);
                // Pass is enabled as soon as the call intent has been started; nothing here reads
                // the outcome of the call.
                setPassButtonEnable(true);
                break;
        }
    }
}
