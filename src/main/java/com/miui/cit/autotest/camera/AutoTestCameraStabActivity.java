/*
 * Gathers the aftersales.csv file from /data/local/maintenance_mode for the diagnostic item
 * DIAG_CAMERASTAB. onCreate disables both buttons and posts message 1001 to the base work handler.
 * executeWork runs copyData, stores mResult as the item result and posts message 1002 three
 * seconds later.
 */
package com.miui.cit.autotest.camera;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.autotest.AutoTestBaseActivity;
import com.miui.cit.log.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.TagUtil;

import java.io.File;

public class AutoTestCameraStabActivity extends AutoTestBaseActivity {
    private static final String TAG = "AutoTestCameraStabActivity";
    /**
     * Source path of the csv file; the copy target is aftersales.csv in the root of external
     * storage.
     */
    private final String srcFilePath;
    private TextView mTextView;
    private String targetFilePath;
    /**
     * Item result, which stays -1 unless copyData sets it.
     */
    private int mResult;

    public AutoTestCameraStabActivity() {
        this.srcFilePath = "/data/local/maintenance_mode/aftersales.csv";
        this.targetFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aftersales.csv";
        this.mResult = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getDescription() {
        return "AutoTestCameraStabActivity";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "** in onCreate event ");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("DIAG_CAMERASTAB");
        this.mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public String getClassName() {
        return AutoTestCameraStabActivity.class.getName();
    }

    @Override
    public void initResources() {
        super.initResources();
        setContentView(R.layout.auto_test_camera_stab_with_singleview);
        this.mTextView = (TextView) findViewById(R.id.titleprompt);
        this.mTextView.setText(getString(R.string.camera_stab_label));
    }

    @Override
    public void executeWork() {
        copyData();
        setmItemResult(this.mResult);
        this.mWorkHandler.sendEmptyMessageDelayed(1002, 3000L);
    }

    private void copyData() {
        CitLog.debug(TAG, "in copyData:will start copy task");
        // In maintenance mode nothing is copied. The file is only checked in place: if present it
        // is made readable and writable by all users and reported as 1, and if absent it is
        // reported as 4.
        if (CitUtils.isMaintenanceModeEnable()) {
            File targetFile = new File("/data/local/maintenance_mode/aftersales.csv");
            if (targetFile.exists()) {
                CitLog.debug(TAG, "** InMaintenanceMode,there is aftersales.csv in /data/local/maintenance_mode/,will return success **");
                targetFile.setReadable(true, false);
                targetFile.setWritable(true, false);
                this.mResult = 1;
                return;
            } else {
                CitLog.debug(TAG, "** InMaintenanceMode,there isn'r aftersales.csv in /data/local/maintenance_mode/,will return none **");
                this.mResult = 4;
                return;
            }
        }
        File destFile = new File(this.targetFilePath);
        // Outside maintenance mode, the result is whatever CitLog.copyFile returns for the copy.
        this.mResult = CitLog.copyFile(this.srcFilePath, this.targetFilePath);
        TagUtil.log(new StringBuilder("in copyData:copy task end,result:"), this.mResult, TAG);
    }
}
