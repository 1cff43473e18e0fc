/*
 * Reads a radio system property and reports the chip state from it. Pass is enabled only when the
 * property is non-empty and differs from the literal compared below.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitT2ChipCheck extends CitBaseActivity {

    private static final String TAG = CitT2ChipCheck.class.getSimpleName();

    private String syspropStr = "persist.vendor.radio.tchip_deviceID";

    private TextView mTextView;

    @Override
    public String getClassName() {
        return CitT2ChipCheck.class.getName();

    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_t2_chip_name);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_t2_chip_name);
    }

    @Override
    public int getSubContentView() {
        return R.layout.result_test;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mTextView = findViewById(R.id.text);

        String resStr;
        // SystemProperties.get returns an empty string for an unset property, so the isEmpty check
        // below covers both a missing and a blank value.
        String res = SystemProperties.get(syspropStr);

        // Pass starts off, and only the last branch below turns it on.
        setPassButtonEnable(false);

        CitHelper.v(TAG, "** get tchip_deviceID info from sysprop: " + res);
        if (TextUtils.isEmpty(res)) {
            resStr = getString(R.string.pcba_test_fail);
        } else {
            // Exact, case-sensitive string match, so any other spelling of the value, such as
            // "0X00000000", falls into the enabled branch.
            if (res.equals("0x00000000")) {
                resStr = getString(R.string.cit_t2_chip_disable);
            } else {
                resStr = getString(R.string.cit_t2_chip_enable);
                setPassButtonEnable(true);
            }
        }
        mTextView.setText(resStr);
    }

}
