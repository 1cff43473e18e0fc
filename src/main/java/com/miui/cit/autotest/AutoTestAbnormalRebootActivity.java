/*
 * Runs as an auto-test step that copies abnormal-reboot records from a system service into a dump
 * file and reports whether anything was captured. onCreate calls dumpRebootRecord synchronously.
 * That method first tries to reach the AIDL MiSysImpl service through reflection on
 * ServiceManager, and falls back to MiSysService.getService() only if that fails. The matching
 * getTargetFiles overload lists the records, sorts them with FileComparator and writes the
 * contents of at most MAX_FILES of them into the file. The field result is set from the file's
 * final length and later returned by autoTestFinish.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class AutoTestAbnormalRebootActivity extends CitBaseActivity {
    /**
     * This field is not static because dumpRebootRecord replaces the path with a maintenance-mode
     * location before the file is created.
     */
    private String ABNORMAL_REBOOT_DUMP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/abnormal_reboot.dump";
    private static final String TAG = "CitAbnormalReboot";

    /**
     * Passed to readFile only on the MiSysProxy path. On the MiSysService path it appears only in
     * the log message.
     */
    private static final String ABNORMAL_REBOOT_DIR = "/mnt/vendor/persist/stability/";
    /**
     * Caps how many entries, counted from the front of the sorted list, are copied into the dump.
     */
    private static final int MAX_FILES = 2;
    private MiSysImpl mMiSysImpl;
    /**
     * The result code passed to setResult. It stays -1 until dumpRebootRecord finishes and sets it
     * to 1 (dump has content) or 4 (no content).
     */
    private int result = -1;

    /**
     * The cast to MiSysProxy and any listing or reading error are caught and only printed. The
     * caller's later file-length check still decides the result.
     */
    private void getTargetFiles(MiSysImpl miSysImpl, File dumpfile) {
        ArrayList<MiSysFileInfo> fileList = new ArrayList<>();
        try {
            MiSysProxy miSysProxy = (MiSysProxy) miSysImpl;
            Collections.addAll(fileList, miSysProxy.listFiles());
            // Sorting before the copy loop decides which entries count as the first MAX_FILES.
            // Mode 0 is the FileComparator variant used for MiSysFileInfo.
            Collections.sort(fileList, new FileComparator(0));
            if (fileList.isEmpty()) {
                Log.d(TAG, "fileList.isEmpty");
                // dumpRebootRecord later overwrites this value. An empty listing leaves the dump
                // file empty, so that later check also gives 4.
                result = 4;
                return;
            }
            try {
                // Opening the stream truncates the empty file the caller just created. The
                // contents of each record are appended one after another with no separator.
                FileOutputStream output = new FileOutputStream(dumpfile);
                // For example, if five records are listed, only the first two after sorting are
                // read. If there is one, only that one is read.
                for (int i = 0; i < fileList.size() && i < MAX_FILES; i++) {
                    Log.d(TAG, "miSysImpl.MiSysReadFile: " + ABNORMAL_REBOOT_DIR + fileList.get(i).name);
                    String re = miSysProxy.readFile(ABNORMAL_REBOOT_DIR, fileList.get(i).name);
                    if (!TextUtils.isEmpty(re)) {
                        output.write(re.getBytes());
                    }
                }
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A listing failure is caught here, so the code still reaches the empty-list check below and
     * sets result to 4 instead of stopping.
     */
    private void getTargetFiles(MiSysService miSysService, File dumpfile) {
        ArrayList<FileInfo> fileList = new ArrayList<>();
        try {
            ArrayList<FileInfo> allFiles = ((MiSysServiceImpl)miSysService).listFiles().files;
            fileList.addAll(allFiles);
            // Mode 1 is the FileComparator variant used for FileInfo entries.
            Collections.sort(fileList, new FileComparator(1));
            for (FileInfo i : fileList) {
                Log.d(TAG, "IFileInfo(after sort): name: " + i.name
                        + ", mtime: " + i.mtime
                        + ", fileSize: " + i.size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileList.isEmpty()) {
            Log.d(TAG, "fileList.isEmpty");
            result = 4;
            return;
        }
        try {
            FileOutputStream output = new FileOutputStream(dumpfile);
            for (int i = 0; i < fileList.size() && i < MAX_FILES; i++) {
                Log.d(TAG, "MiSysReadFile: " + ABNORMAL_REBOOT_DIR + fileList.get(i).name);
                String fileName = fileList.get(i).name;
                // This service reads by file name alone and returns an object whose content field
                // holds the text. An empty or null content is skipped rather than written.
                String re = ((MiSysServiceImpl) miSysService).readFile(fileName).content;
                if (!TextUtils.isEmpty(re)) {
                    output.write(re.getBytes());
                }
            }
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the dump location and the service path, recreates the dump file, fills it, and sets
     * result from the file's length. It returns early, with result still -1, if neither service
     * can be reached.
     */
    private void dumpRebootRecord() {
        boolean inMaintenanceMode = CitUtils.isMaintenanceModeEnable();
        if (inMaintenanceMode) {
            // In maintenance mode the dump goes under /data/local/maintenance_mode instead of
            // external storage, and it is opened up to all users further down.
            ABNORMAL_REBOOT_DUMP_FILE = "/data/local/maintenance_mode/abnormal_reboot.dump";
            Log.d(TAG, "** InMaintenanceMode, **" + ABNORMAL_REBOOT_DUMP_FILE);
        }
        MiSysService miSysService = null;
        try {
            initIMiSysImplService();
            if (null == mMiSysImpl) {
                Log.d(TAG, "can't get MiSysImpl service");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback runs only when the AIDL path left mMiSysImpl null, so at most one of the
        // two services is used.
        if (null == mMiSysImpl) {
            CitLog.v(TAG, "** can't get MiSysImpl service, init aidl jar fail, will use vendor.xiaomi.hardware.misys.V1_0 jar file");
            try {
                miSysService = MiSysService.getService();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (miSysService == null) {
                Log.d(TAG, "can't get IMiSys service");
                return;
            }
            Log.d(TAG, "get IMiSys service success");
        }
        // Any dump from an earlier run is deleted before a new file is created, so old data cannot
        // make the length check below pass.
        File dumpfile = new File(ABNORMAL_REBOOT_DUMP_FILE);
        try {
            if (dumpfile.exists()) {
                dumpfile.delete();
            }
            dumpfile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != mMiSysImpl) {
            getTargetFiles(mMiSysImpl, dumpfile);
        } else if (miSysService != null) {
            getTargetFiles(miSysService, dumpfile);
        }
        if (inMaintenanceMode) {
            // Passing false for ownerOnly gives write and read permission to everyone, not just
            // the owning app.
            dumpfile.setWritable(true, false);
            dumpfile.setReadable(true, false);
        }
        // For example, if two records are read and both come back empty, the file length stays 0
        // and result is set to 4.
        if (dumpfile.exists() && dumpfile.length() > 0) {
            result = 1;
        } else {
            result = 4;
        }
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.autotest_abnormal_reboot);
    }

    @Override
    public String getClassName() {
        return "AutoTestAbnormalRebootActivity";
    }

    @Override
    public String getDescription() {
        return "AutoTestAbnormalRebootActivity";
    }

    @Override
    public String getSummary(Context paramContext) {
        return paramContext.getString(R.string.autotest_abnormal_reboot);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Log.d(TAG, "in CitAbnormalRebootActivity on create event");
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.autotest_abnormal_reboot_test_description);
        dumpRebootRecord();
        mHandler.sendEmptyMessageDelayed(1003, 700L);
    }

    @Override
    public void autoTestFinish() {
        Intent localIntent = new Intent();
        localIntent.putExtra("itemName", "DIAG_STABILITY");
        setResult(result, localIntent);
        finish();
    }

    /**
     * Builds the service name from MiSysImpl.DESCRIPTOR plus "/default" and calls
     * ServiceManager.waitForDeclaredService through reflection. That call returns null for a
     * service that is not declared, which leaves mMiSysImpl null and sends dumpRebootRecord to its
     * fallback. Any reflection failure is printed and has the same effect.
     */
    private void initIMiSysImplService() {
        if (mMiSysImpl == null) {
            try {
                Class<?> c = Class.forName("android.os.ServiceManager");

                String serviceName = MiSysImpl.DESCRIPTOR + "/default";
                Object serviceManagerInstance = c.getConstructor().newInstance();
                Method method = c.getMethod("waitForDeclaredService", String.class);
                IBinder binder = (IBinder) method.invoke(serviceManagerInstance, serviceName);
                mMiSysImpl = MiSysImpl.Stub.asInterface(binder);
                if (mMiSysImpl != null) {
                    CitLog.v(TAG, "MiSysImpl init success");
                } else {
                    CitLog.y(TAG, "MiSysImpl init failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
