/*
 * Copies telephony_statistic.txt from /data/mqsas/xms/ to /sdcard/ on a background thread as soon
 * as the activity is created. FileUtil.copyFile's return code becomes the activity result. Both
 * buttons are disabled and postDelayedAutoTask arms nothing, so the screen ends only when the copy
 * task calls autoTestFinish.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.ThreadManager;
import com.miui.cit.utils.FileUtil;
import com.miui.cit.view.CitBaseActivity;

public class CitSignalLoggerCopyActivity extends CitBaseActivity implements
        Automatic {

    private static final String TAG = CitSignalLoggerCopyActivity.class
            .getSimpleName();
    /**
     * Activity result. It stays -1 until the copy task stores copyFile's return value.
     */
    private int result = -1;
    private String orignalFileName = "telephony_statistic.txt";
    private String encodeFileName;

    private String srcDirPath = "/data/mqsas/xms/";
    private String destDirPath = "/sdcard/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.d(TAG, "******* in onCreate event *********");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_diag_chaging_wait);
        // Started straight from onCreate rather than from the auto-test timer, so it runs in
        // manual mode too.
        copyData();
    }

    @Override
    protected void postDelayedAutoTask() {
        CitLog.d(TAG, "******* in postDelayedAutoTask ******* ");

    }

    @Override
    protected void autoTestFinish() {

        CitLog.d(TAG, "******* in autoTestFinish , result is " + result);
        Intent mIntent = new Intent();
        setResult(result, mIntent);
        finish();
    }

    @Override
    public String description() {
        return CitSignalLoggerCopyActivity.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        // Returns the simple class name, while the other tests here return the fully qualified
        // name.
        return CitSignalLoggerCopyActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_diag_signal_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_diag_signal_summary);
    }

    private void copyData() {
        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                CitLog.d(TAG, "in copyData:will start copy task");
                int res = FileUtil.copyFile(srcDirPath + orignalFileName,
                        destDirPath + orignalFileName);
                result = res;
                CitLog.d(TAG, "in copyData:copy task end,result:" + res);
                // Called on the worker thread right after result is written, so setResult receives
                // the copy's return code.
                autoTestFinish();
            }
        });
    }

}
