/*
 * Reads a system property and, when the value is long enough, builds a record from part of it.
 * Pass and Fail go through the object returned by CitHelper.getMiSys. Fail, relabelled Restore,
 * calls c on the persist path when d reports true. Pass makes the same d and c calls and then
 * calls h with the record bytes. Every such call catches and prints its exception, so a failed
 * step shows no toast and changes nothing on screen.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitTele5XCamCaliActivity extends CitBaseActivity {
    private static final String TAG = CitTele5XCamCaliActivity.class.getSimpleName();

    private static final String FILE_PATH = "/mnt/vendor/persist/camera/";
    private static final String FILE_NAME = "pdoffset_aftersale";

    private TextView mTextView;

    private String contents;
    /**
     * Assigned only in the long-value branch of getSyspropVal; it stays null otherwise or when
     * getMiSys throws. In that case each call through it below throws a NullPointerException,
     * which is caught.
     */
    private b1.d_2 mMiSysImpl;
    private String syspropStr = "vendor.camera.sensor.rearTele4x.fuseID";


    @Override
    public String getClassName() {
        return CitTele5XCamCaliActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.ebs_test_calibration3);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.ebs_test_calibration3);
    }

    @Override
    public int getSubContentView() {
        return R.layout.result_test;
    }

    @Override
    public String getSummary(Context context) {
        return CitApplication.getApp().getString(R.string.ebs_test_calibration3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFailText(R.string.restore);
        super.setPassText(R.string.cit_test_pass_button);

        mTextView = findViewById(R.id.text);

        getSyspropVal();
    }

    private void getSyspropVal() {
        String value = SystemProperties.get(syspropStr);
        CitHelper.v(TAG, "** get val from sysprop: " + value);
        if (value.length() < 43) { // too short to hold the fuse id
            mTextView.setText("Can't get val");
            // Hides the pass and fail buttons whenever the value is too short, and contents is
            // left unset in that case.
            super.setPassFailBtnVisiblity(false);
        } else {
            // Keeps characters 8 through 41 (34 characters) after a "1," prefix, so a 43-character
            // value yields a 36-character record.
            contents = "1," + value.substring(8, 42);
            mTextView.setGravity(Gravity.LEFT);
            mTextView.setText(R.string.calibrate_factory_result_point);

            try {
                mMiSysImpl = CitHelper.getMiSys();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPassClickListener() {
        CitHelper.v(TAG, "** onPassClickListener ");
        caliFun();
    }

    @Override
    public void onFailClickListener() {
        CitHelper.v(TAG, "** onFailClickListener");

        resetFun();
    }

    /**
     * Returns the result of d on the persist path and name; any exception, including one from a
     * null mMiSysImpl, leaves the result false.
     */
    private boolean checkExists() {
        boolean exists = false;
        try {
            exists = ((b1.b_2) mMiSysImpl).d(FILE_PATH, FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exists;
    }

    private void resetFun() {
        // c runs only when checkExists is true, and the toast shows only if c returns without
        // throwing.
        boolean exists = checkExists();
        if (exists) {
            try {
                ((b1.b_2) mMiSysImpl).c(FILE_PATH, FILE_NAME);

                Toast.makeText(this, R.string.cit_is_not_calibrate, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void caliFun() {
        // The same check-then-c step as resetFun runs first; its failure is caught here and does
        // not stop the write below.
        boolean exists = checkExists();
        if (exists) {
            try {
                ((b1.b_2) mMiSysImpl).c(FILE_PATH, FILE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // getBytes uses the platform default charset, UTF-8 on Android; the length passed to h is
        // this byte count, not the string length.
        byte[] bytes = contents.getBytes();
        try {
            ((b1.b_2) mMiSysImpl).h(FILE_PATH, FILE_NAME, bytes, bytes.length);

            Toast.makeText(this, R.string.cit_is_calibrate, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
