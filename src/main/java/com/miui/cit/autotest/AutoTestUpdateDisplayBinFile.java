/*
 * Copies every entry found in /sdcard/dmr/ into the persist display dmr directory through the
 * service object, then reports pass or fail for the auto test. onCreate fetches the service and
 * posts message 1001. executeWork runs handleCopyFiles, passes mResult to setmItemResult and posts
 * message 1002 five seconds later. autoTestFinish returns mResult as the activity result, while
 * autoTestTimeOut always returns 3; both attach itemName TEST_BINFILEMIGRATION.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class AutoTestUpdateDisplayBinFile extends AutoTestBaseActivity {

    private static final String TAG = AutoTestUpdateDisplayBinFile.class.getSimpleName();
    /**
     * Starts at -1 and only handleCopyFiles changes it, so a missing or empty source directory
     * leaves the result at -1.
     */
    private int mResult = -1;
    private String srcFileDir = "/sdcard/dmr/";
    private String tartgetDir = "/mnt/vendor/persist/display/dmr/";
    private String screenRepairFileDirPath = "/mnt/vendor/persist/display/";
    private String screenRepairFileName = "panel_screen_repair.txt";
    private b1.d_2 iMiSysImpl;

    private void handleCopyFiles() {
        File srcFile1 = new File(srcFileDir);
        // listFiles returns null when the path is absent or is not a directory, and the check
        // below treats that the same as an empty directory.
        final File[] files = srcFile1.listFiles();

        if (files != null && files.length != 0) {
            l0.c_2.logDebug(TAG, "***srcFileDir is not empty***** ");
            String targetName = null;
            boolean hadError = false;
            for (File fileMove : files) {
                targetName = fileMove.getName();
                R.b_2.l(" targetName: ", targetName, TAG);

                try {
                    // This runs once per file, not once per run: when d returns false for the
                    // parent path and "dmr", e is called with the same arguments before the copy.
                    boolean ret = ((b1.b_2)iMiSysImpl).d(screenRepairFileDirPath, "dmr");
                    if (!ret) {
                        l0.c_2.logDebug(TAG, "demura no exist,will create one");

                        ((b1.b_2)iMiSysImpl).e(screenRepairFileDirPath, "dmr");
                    } else {
                        l0.c_2.logDebug(TAG, "demura  exist");

                    }

                    String sourceSpecPath = fileMove.getAbsolutePath();
                    // The destination keeps the source file name, e.g. /sdcard/dmr/x.bin goes to
                    // /mnt/vendor/persist/display/dmr/x.bin.
                    String destSpecPath = tartgetDir + targetName;

                    ((b1.b_2)iMiSysImpl).a(sourceSpecPath, destSpecPath);

                } catch (Exception e) {
                    // A failure on one file does not stop the loop, so the remaining files are
                    // still copied, but the whole run then reports -1. A ClassCastException from
                    // the casts above also lands here.
                    e.printStackTrace();
                    hadError = true;
                }
            }
            if (hadError) {
                mResult = -1;
            } else {
                mResult = 1;
            }
        }
    }

    @Override
    public String getClassName() {
        return AutoTestUpdateDisplayBinFile.class.getName();
    }

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        l0.c_2.logDebug(TAG, "***onCreate event   ***** ");

        mTestPanelTextView.setText(2131690579);

        // Must be set before executeWork runs, because handleCopyFiles casts and uses it for every
        // file.
        iMiSysImpl =  l0.c_2.getMiSysService();

        setPassFailBtnVisiblity(false);
        setmItemName("TEST_BATAUTH");
        mWorkHandler.sendEmptyMessage(1001);
    }


    @Override
    public void autoTestFinish() {
        Intent intent = R.b_2.a("itemName", "TEST_BINFILEMIGRATION");
        setResult(mResult, intent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_BINFILEMIGRATION");
        setResult(3, intent);
        finish();
    }

    @Override
    public void executeWork() {
        l0.c_2.logDebug(TAG, "start executeWork");
        handleCopyFiles();
        setmItemResult(mResult);
        // The delay is in milliseconds, so 5 * 1000 is five seconds.
        mWorkHandler.sendEmptyMessageDelayed(1002, 5 * 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG, "***onPause event***** ");
    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(TAG, "***onResume event***** ");
    }
}
