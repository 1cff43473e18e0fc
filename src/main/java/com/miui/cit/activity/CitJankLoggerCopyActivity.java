/*
 * Copies a performance log from a system data path to external storage as an automatic test, then
 * returns the copy's result code to the caller. onCreate disables the pass and fail buttons, shows
 * a wait message and starts the copy on a ThreadManager worker thread. When FileUtil.copyFile
 * returns, its value is stored in result, and autoTestFinish passes it to setResult and finishes.
 * postDelayedAutoTask only logs, so the copy thread is what ends the activity.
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

public class CitJankLoggerCopyActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = CitJankLoggerCopyActivity.class.getSimpleName();

    /**
     * Activity result code: -1 until the copy returns, then whatever copyFile returned.
     */
    private int result = -1;
    private String srcPath = "/data/mqsas/xms/perf.txt";
    private String destPath = "/sdcard/perf.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CitLog.d(TAG, "******* in onCreate event *********");
        // Both buttons are disabled, so the outcome comes only from the copy and not from the
        // user.
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_diag_chaging_wait);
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

        // The intent carries no extras; the result code alone reports the outcome.
        this.setResult(result, mIntent);
        finish();
    }

    @Override
    public String description() {
        return CitJankLoggerCopyActivity.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return CitJankLoggerCopyActivity.class.getSimpleName();
    }

    /**
     * Static, so callers can get the title without creating the activity.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_diag_jank_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_diag_jank_summary);
    }

    private void copyData() {
        ThreadManager.executeOnAsyncThread(new Runnable() {
        public void run() {
            CitLog.d(TAG, "in copyData:will start copy task");
            int res = FileUtil.copyFile(srcPath, destPath);
            // Stored before autoTestFinish runs, so setResult sees the copy's value and not the
            // initial -1.
            CitJankLoggerCopyActivity.this.result = res;
            CitLog.d(TAG, "in copyData:copy task end,result:" + res);
            CitJankLoggerCopyActivity.this.autoTestFinish();
            }});
    }
}
