/*
 * Copies the newest abnormal-reboot records into one dump file and returns the outcome as the
 * activity result. onCreate disables the pass button, calls dumpRebootRecord, then posts a delayed
 * handler message. autoTestFinish returns the result code set by that dump, with the item name
 * DIAG_STABILITY. Listing and reading the records goes through the IMiSys HAL service, not direct
 * file access. The dump path moves to a /data/local location when maintenance mode is on.
 */
package com.miui.cit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vendor.xiaomi.hardware.misys.V1_0.IFileInfo;
import vendor.xiaomi.hardware.misys.V1_0.IFileListResult;
import vendor.xiaomi.hardware.misys.V1_0.IMiSys;
import vendor.xiaomi.hardware.misys.V1_0.IReadResult;

public class CitAbnormalRebootActivity extends CitBaseActivity {
    private static final String TAG = "CitAbnormalReboot";
    /**
     * Not final because dumpRebootRecord replaces it with the maintenance-mode path before any
     * file is written.
     */
    private String ABNORMAL_REBOOT_DUMP_FILE = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/abnormal_reboot.dump";
    private static final String ABNORMAL_REBOOT_DIR = "/mnt/vendor/persist/stability/";

    private static final int MAX_FILES = 2;
    /**
     * Stays -1 when the IMiSys service cannot be obtained; dumpRebootRecord sets 4 for no records
     * or an empty dump and 1 when the dump file has content.
     */
    private int result = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in v28 CitAbnormalRebootActivity on create event");
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_diag_wait);
        // Runs to completion before the delayed message is queued, so result is settled before
        // that message can be handled.
        dumpRebootRecord();
        // finish the auto test after a short delay
        mHandler.sendEmptyMessageDelayed(1003, 700L);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        mIntent.putExtra("itemName", "DIAG_STABILITY");
        setResult(result, mIntent);
        finish();
    }

    @Override
    public String getDescription() {
        return CitAbnormalRebootActivity.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return CitAbnormalRebootActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_abnormal_reboot_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_abnormal_reboot_title);
    }

    private void dumpRebootRecord() {
        boolean isInMaintenance = CitUtils.isMaintenanceModeEnable();
        if (isInMaintenance) {
            ABNORMAL_REBOOT_DUMP_FILE = "/data/local/maintenance_mode/abnormal_reboot.dump";
            CitLog.d(TAG, "** InMaintenanceMode, **" + ABNORMAL_REBOOT_DUMP_FILE);
        }

        IMiSys iMiSys = null;
        try {
            // Any exception here leaves iMiSys null, which takes the else branch and keeps result
            // at -1.
            iMiSys = IMiSys.getService(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iMiSys != null) {
            Log.d(TAG, "get IMiSys service");
            ArrayList<IFileInfo> fileList = new ArrayList<>();
            try {
                // If this call throws, the catch below swallows it, the list stays empty and
                // result becomes 4.
                IFileListResult fileListResult = iMiSys.DirListFiles(ABNORMAL_REBOOT_DIR);
                fileList.addAll(fileListResult.fileList);
                for (IFileInfo file : fileList) {
                    Log.d(TAG, "IFileInfo(before sort): name: " + file.name
                            + ", mtime: " + file.mtime
                            + ", fileSize: " + file.fileSize);
                }
                // newest files first
                Collections.sort(fileList, new Comparator<IFileInfo>(){
                    @Override
                    public int compare(IFileInfo o1, IFileInfo o2) {
                        // Gives descending mtime: for mtimes 100, 300, 200 the order becomes 300,
                        // 200, 100, so the MAX_FILES loop picks the two newest; ties keep their
                        // listed order because Collections.sort is stable.
                        if (o1.mtime < o2.mtime) {
                            return 1;
                        } else if (o1.mtime > o2.mtime) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                for (IFileInfo file : fileList) {
                    Log.d(TAG, "IFileInfo(after sort): name: " + file.name
                            + ", mtime: " + file.mtime
                            + ", fileSize: " + file.fileSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileList.isEmpty()) {
                Log.d(TAG, "fileList.isEmpty");
                result = 4;
                return;
            }

            File dumpFile = new File(ABNORMAL_REBOOT_DUMP_FILE);
            try {
                // Deleting and recreating the file means each run replaces, rather than appends
                // to, the previous dump.
                if (dumpFile.exists()) {
                    dumpFile.delete();
                }
                dumpFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(dumpFile);
                // At most MAX_FILES records are read, newest first; a record whose data is empty
                // adds nothing to the dump.
                for (int i = 0; i < fileList.size() && i < MAX_FILES; i++) {
                    Log.d(TAG, "MiSysReadFile: " + ABNORMAL_REBOOT_DIR + fileList.get(i).name);
                    IReadResult readResult = iMiSys.MiSysReadFile(ABNORMAL_REBOOT_DIR, fileList.get(i).name);
                    String content = readResult.data;
                    if (!TextUtils.isEmpty(content)) {
                        // getBytes uses the platform default charset to turn each record's text
                        // into bytes.
                        byte[] bytes = content.getBytes();
                        outputStream.write(bytes, 0, bytes.length);
                    }
                }
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isInMaintenance) {
                // The false owner-only argument grants read and write to all users on the
                // maintenance-mode file.
                dumpFile.setWritable(true, false);
                dumpFile.setReadable(true, false);
            }

            // Success needs only a non-empty file, so an exception partway through writing still
            // yields 1 if some bytes were written first.
            if (dumpFile.exists() && dumpFile.length() > 0) {
                result = 1;
            } else {
                result = 4;
            }
        } else {
            Log.d(TAG, "can't get IMiSys service");
        }
    }
}
