/*
 * Checks the after-sales CSV in the maintenance directory and reports a result code through the
 * base class. In maintenance mode the file is left in place and opened up for reading and writing,
 * giving 1 if it exists and 4 if not. Otherwise it is copied to external storage, and the copy's
 * return value becomes the result. onCreate posts 1001 to mWorkHandler; executeWork calls
 * copyData, records mResult, then posts 1002 after three seconds.
 */
package com.miui.cit.autotest;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.FileUtil;

import java.io.File;

public class AutoTestCameraStabActivity extends AutoTestBaseActivity {

    private static final String TAG = AutoTestCameraStabActivity.class.getSimpleName();
    private final String srcFilePath = "/data/local/maintenance_mode/aftersales.csv";
    private String targetFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/aftersales.csv";
    private int mResult = -1;


    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"** in onCreate event ");

        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("DIAG_CAMERASTAB");

        //start the work thread
        mWorkHandler.sendEmptyMessage(1001);

    }

    @Override
    protected void initResources() {
        super.initResources();
        // The layout must be set before findViewById, otherwise mTextView would be null.
        setContentView(R.layout.autotest);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.cit_diag_wait));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return AutoTestCameraStabActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestCameraStabActivity.class.getSimpleName();
    }

    @Override
    protected void executeWork() {
        copyData();
        // copyData is a direct call, so mResult already holds its final value here.
        setmItemResult(mResult);
        //return the result and finish self
        mWorkHandler.sendEmptyMessageDelayed(1002, 3000);
    }

    private void copyData() {
        CitLog.d(TAG,"in copyData:will start copy task");
        if (CitUtils.isMaintenanceModeEnable()) {
            File tmpFile = new File(srcFilePath);
            if (tmpFile.exists()) {
                CitLog.d(TAG,"** InMaintenanceMode,there is aftersales.csv in /data/local/maintenance_mode/,will return success **");
                // Passing false for ownerOnly grants read and write to all users, not only the
                // owner.
                tmpFile.setReadable(true, false);
                tmpFile.setWritable(true, false);
                mResult = 1;
            } else {
                CitLog.d(TAG,"** InMaintenanceMode,there isn'r aftersales.csv in /data/local/maintenance_mode/,will return none **");
                mResult = 4;
            }

        } else {
            File targetFile = new File(targetFilePath);
            // The return value of FileUtil.copyFile is used unchanged as the item result.
            int res = FileUtil.copyFile(srcFilePath, targetFilePath);
            mResult = res;
            CitLog.d(TAG,"in copyData:copy task end,result:" + mResult);
        }

    }

}
