/*
 * Copies a telephony statistics file from a system data directory and reports the copy's return
 * code as the test result. onCreate disables both buttons, shows a warning and posts message 1001.
 * executeWork runs copyData, records result and posts message 1002 after three seconds. In
 * maintenance mode the copy goes to the maintenance directory and is opened up to all users;
 * otherwise it goes to the external storage root.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.LogHelper;

import java.io.File;

public class AutoTestSignalLoggerCopyActivity extends AutoTestBaseActivity {
    private static final String TAG = AutoTestSignalLoggerCopyActivity.class.getSimpleName();
    /**
     * Holds the return code of CitLog.copyFile once copyData has run; it stays -1 until then.
     */
    private int result = -1;

    private String orignalFileName = "telephony_statistic.txt";
    private String srcDirPath = "/data/mqsas/xms/";
    /**
     * Resolved when the instance is constructed and ends in a slash, so the file name is appended
     * directly.
     */
    private String destDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public String getSummary(Context mContext) {
        String summary = mContext.getString(R.string.signal_logger_copy_summary);
        return summary;
    }

    @Override
    public void onCreate(Bundle originalData) {
        super.onCreate(originalData);
        CitLog.d(TAG, "******* in onCreate event *********");

        setPassButtonEnable(false);
        setFailButtonEnable(false);

        mTestPanelTextView.setText(R.string.signal_logger_copy_warning);
        setmItemName("DIAG_SIGNAL");
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void executeWork() {
        copyData();
        setmItemResult(result);
        mWorkHandler.sendEmptyMessageDelayed(1002, 3000L);
    }

    private void copyData() {

        // 维保模式下拷贝到维保目录，否则拷贝到外部存储根目录
        boolean isMaintenanceFlag = CitUtils.isMaintenanceModeEnable();
        String destPath;
        if (isMaintenanceFlag) {
            destPath = "/data/local/maintenance_mode/" + orignalFileName;
            LogHelper.logPair("** InMaintenanceMode, **",destPath,TAG);
        } else {
            destPath = destDirPath + orignalFileName;
        }

        // The File handle is only used after the copy, to change permissions in maintenance mode.
        File file =  new File(destPath);

        int  ret = CitLog.copyFile(srcDirPath + orignalFileName, destPath);
        if (isMaintenanceFlag) {
            // Passing false as the owner-only flag grants read and write to every user, not just
            // the owner of the copied file.
            file.setReadable(true, false);
            file.setWritable(true, false);
        }

        // The copy's return code is stored unchanged as the item result; outside maintenance mode
        // the destination is the external storage root followed by "telephony_statistic.txt".
        result = ret;
        LogHelper.logIntValue("in copyData:copy task end,result:",result,TAG);

    }


}
