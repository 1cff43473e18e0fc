/*
 * Copies a perf data file into external storage, or into the maintenance-mode directory when that
 * mode is on. The return value of the copy becomes the item result. onCreate hides the pass and
 * fail buttons, names the item DIAG_JANK and posts message 1001. executeWork runs the copy, stores
 * the result and posts message 1002 after 3 seconds.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.miui.cit.utils.CitUtils;

import java.io.File;

public class AutoTestJankLoggerCopyActivity extends AutoTestBaseActivity {
    /**
     * -1 until copyData runs, then whatever copyFile returned.
     */
    private int result = -1;
    private String srcPath = "/data/mqsas/xms/perf.txt";
    /**
     * Computed when the activity is constructed. copyData replaces it when maintenance mode is
     * enabled.
     */
    private String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/perf.txt";
    private static final String TAG = AutoTestJankLoggerCopyActivity.class.getSimpleName();

    private void copyData() {
        // In maintenance mode the perf data goes to the maintenance directory
        // and is made accessible to all users
        boolean isMaintenanceModeEnabled = CitUtils.isMaintenanceModeEnable();
        if (isMaintenanceModeEnabled) {
            destPath = "/data/local/maintenance_mode/perf.txt";
        }
        // The File only names the destination, so it can be created before the copy and still be
        // used afterwards to change permissions on the copied file.
        File file = new File(destPath);
        int ret = l0.DiagUtils.copyFile(srcPath,destPath);
        if(isMaintenanceModeEnabled){
            // Passing false for ownerOnly grants write and read to everyone, not just the owner.
            file.setWritable(true,false);
            file.setReadable(true,false);
        }
        result = ret;
        R.Helper.logInt("in copyData:copy task end,result:", ret, TAG);
    }

    @Override
    public void executeWork() {
        copyData();
        setmItemResult(result);
        // Message 1002 waits 3 seconds after the result is stored.
        mWorkHandler.sendEmptyMessageDelayed(1002, 3000L);
    }

    @Override
    public String getClassName() {
        return AutoTestJankLoggerCopyActivity.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return AutoTestJankLoggerCopyActivity.class.getSimpleName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689788);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.DiagUtils.logVerbose(TAG,"******* in onCreate event *********");
        setPassFailBtnVisiblity(false);
        setmItemName("DIAG_JANK");
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
