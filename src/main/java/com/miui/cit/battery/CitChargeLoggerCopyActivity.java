/*
 * Copies the two charge logger CSV files from vendor data to the sdcard on a background thread and
 * reports the outcome as the activity result. onCreate disables the pass and fail buttons, shows a
 * waiting text and starts the copy; in auto mode it also hides those buttons. The copy thread sets
 * result to 1 once any copied file ends up non-empty. autoTestFinish passes result to setResult
 * whenever it runs.
 */
package com.miui.cit.battery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.ThreadManager;
import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CitChargeLoggerCopyActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = CitChargeLoggerCopyActivity.class.getSimpleName();
    /**
     * Starts at -1 and is only ever raised to 1, by the copy thread. Nothing resets it, so one
     * non-empty copy is enough for 1.
     */
    private int result = -1;

    private static final String SOURCE_FILE_A = "/data/vendor/charge_logger/charge_logger_a.csv";
    private static final String SOURCE_FILE_B = "/data/vendor/charge_logger/charge_logger_b.csv";
    private static final String DESTINATION_FILE_A = "/sdcard/charge_logger_a.csv";
    private static final String DESTINATION_FILE_B = "/sdcard/charge_logger_b.csv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_diag_chaging_wait);
        copyData();
        if (mIsAutoTest) {
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        // The 5000 ms post is independent of the copy, which runs on its own thread started in
        // onCreate.
        mAutoHandler.postDelayed(mPassTask, 5000);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        setResult(result, mIntent);
        finish();
    }

    @Override
    public String description() {
        return CitChargeLoggerCopyActivity.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return CitChargeLoggerCopyActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_diag_chaging_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_diag_chaging_summary);
    }

    private void copyData() {
        ThreadManager.executeOnAsyncThread(new Runnable() {
            public void run() {
                CitLog.d(TAG, "in copyData:run");
                try {
                    File srcFile;
                    File destFile;
                    // Two passes: i == 0 handles the A pair and i == 1 the B pair.
                    for (int i = 0; i < 2; i++) {
                        if (i == 0) {
                            srcFile = new File(SOURCE_FILE_A);
                            destFile = new File(DESTINATION_FILE_A);
                        } else {
                            srcFile = new File(SOURCE_FILE_B);
                            destFile = new File(DESTINATION_FILE_B);
                        }
                        // A missing source skips only its own pair, so file B can still be copied,
                        // and set result, when file A is absent.
                        if (!srcFile.exists()) {
                            CitLog.d(TAG, srcFile.getName() + " not exist");
                            continue;
                        }
                        // FileOutputStream replaces any existing content, so an older copy on the
                        // sdcard is overwritten rather than appended to.
                        if (!destFile.exists()) {
                            destFile.createNewFile();
                        }
                        FileInputStream inputStream = new FileInputStream(srcFile);
                        FileOutputStream outputStream = new FileOutputStream(destFile);
                        int length;
                        // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                        // actually read. For example, a 2500-byte file is written as 1024, 1024
                        // and 452 bytes.
                        byte[] buffer = new byte[1024];
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        inputStream.close();
                        outputStream.close();
                        // Success needs a non-empty destination; an empty source gives an empty
                        // copy and leaves result unchanged.
                        if (destFile.exists() && destFile.length() > 0) {
                            CitLog.d(TAG, "The length of " + destFile.getName() + " is " + destFile.length() + " bytes");
                            result = 1;
                        }
                    }

                } catch (Exception e) {
                    // The try wraps the whole loop, so an exception on file A also skips file B,
                    // and result keeps the value it had.
                    e.printStackTrace();
                }
            }
        });
    }
}
