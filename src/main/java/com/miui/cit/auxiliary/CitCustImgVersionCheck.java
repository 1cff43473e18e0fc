/*
 * Shows the value of the system property ro.miui.business.version in one text view, read once when
 * the activity is created.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.os.Bundle;
import android.os.SystemProperties;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitCustImgVersionCheck extends CitBaseActivity {
    private static final String TAG = "CitCustImgVersionCheck";
    private TextView mTextView;
    private String syspropStr;

    public CitCustImgVersionCheck() {
        // The property key is fixed at construction and read only in onCreate; nothing refreshes
        // the view later.
        syspropStr = "ro.miui.business.version";
    }

    @Override
    public int getSubContentView() {
        
        return (R.layout.cit_auxiliary_check_version_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = (TextView) findViewById(R.id.cust_img_version_view);
        // SystemProperties.get returns an empty string when the property is unset, so the view is
        // blank in that case.
        String versionInfo = SystemProperties.get(syspropStr);
        CitLogUtils.logValue("** get custom img info from sysprop: ", versionInfo, TAG);
        mTextView.setText(versionInfo);
    }

    public  String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_test_item_cust_img_version);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_test_item_cust_img_version);
    }

    @Override
    public String getClassName() {
        return CitCustImgVersionCheck.class.getName();
    }
}
