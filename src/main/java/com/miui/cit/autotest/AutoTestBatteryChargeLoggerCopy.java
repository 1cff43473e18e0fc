/*
 * Copies two charge-logger CSV files, whose source paths come from configuration, to the external
 * storage root. In maintenance mode, as reported by CitUtils, it copies them to a fixed
 * maintenance directory and opens their permissions instead. onCreate sets up the panel, names the
 * item DIAG_CHARGING and posts message 1001. executeWork runs copyData, stores result with
 * setmItemResult and posts message 1002 three seconds later.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.miui.cit.utils.CitUtils;

import java.io.File;

@com.miui.cit.manager.Configuration(type = 2, value = "auto_test_battery_charge_logger")
public class AutoTestBatteryChargeLoggerCopy extends AutoTestBaseActivity {
    private static final String TAG = AutoTestBatteryChargeLoggerCopy.class.getSimpleName();

    /*
     * source paths come from the json config, with defaults below
     */
    @com.miui.cit.manager.Value(def = "/data/vendor/charge_logger/charge_logger_a.csv", key = "battery_charge_logger_path_config_a")
    private static String SOURCE_FILE_A;
    @com.miui.cit.manager.Value(def = "/data/vendor/charge_logger/charge_logger_b.csv", key = "battery_charge_logger_path_config_b")
    private static String SOURCE_FILE_B;

    /**
     * Destination paths are computed when the instance is created. copyData overwrites them in
     * maintenance mode, and the change lasts for the rest of this instance.
     */
    private String mDestnationFileAPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/charge_logger_a.csv";
    private String mDestnationFileBPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/charge_logger_b.csv";
    /**
     * Holds the return value of the last copy call made. When both sources exist, B's outcome
     * replaces A's. When neither exists it stays -1.
     */
    private int result = -1;

    private void copyData() {

        // update maintenance path config when device in maintenance mode
        boolean inMaintenanceMode = CitUtils.isMaintenanceModeEnable();
        if (inMaintenanceMode) {
            l0.c_2.logDebug(TAG, "** InMaintenanceMode **");
            mDestnationFileAPath = "/data/local/maintenance_mode/charge_logger_a.csv";
            mDestnationFileBPath = "/data/local/maintenance_mode/charge_logger_b.csv";
        }

        l0.c_2.logDebug(TAG, "in copyData:SOURCE_FILE_A:" + SOURCE_FILE_A);

        File file = new File(SOURCE_FILE_A);
        // A missing source is skipped without logging an error and leaves result unchanged.
        if (file.exists()) {
            File desFile = new File(mDestnationFileAPath);
            result = l0.c_2.copyFile(SOURCE_FILE_A, mDestnationFileAPath);
            // make destination file readable and writable for everyone when device in maintenance mode
            if (inMaintenanceMode) {
                // Passing false for ownerOnly grants the permission to all users. This is done
                // after the copy so the destination file can already exist.
                desFile.setReadable(true, false);
                desFile.setWritable(true, false);
            }
        }

        l0.c_2.logDebug(TAG, "in copyData:SOURCE_FILE_B:" + SOURCE_FILE_B);

        file = new File(SOURCE_FILE_B);
        if (file.exists()) {
            File desFile = new File(mDestnationFileBPath);
            result = l0.c_2.copyFile(SOURCE_FILE_B, mDestnationFileBPath);
            // make destination file readable and writable for everyone when device in maintenance mode
            if (inMaintenanceMode) {
                desFile.setReadable(true, false);
                desFile.setWritable(true, false);
            }
        }
    }

    @Override
    public String getClassName() {
        return AutoTestBatteryChargeLoggerCopy.class.getSimpleName();
    }

    @Override
    public String getDescription() {
        return AutoTestBatteryChargeLoggerCopy.class.getSimpleName();
    }

    @Override
    public void executeWork() {
        copyData();
        setmItemResult(result);
        // Posted only after copyData has finished and result has been stored.
        mWorkHandler.sendEmptyMessageDelayed(1002, 3000L);
    }

    // get title string from resources
    public static String getTitle(Context context) {
        // Static, so it needs a Context passed in to resolve the string resource.
        return context.getString(2131689787);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689786);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "** onCreate event **");
        mTestPanelTextView.setText(2131689790);
        setPassFailBtnVisiblity(false);
        setmItemName("DIAG_CHARGING");
        mWorkHandler.sendEmptyMessage(1001);
    }
}
