/*
 * Gathers flash storage health data from sysfs and procfs files and shows it as a text report in
 * the test panel. The data is the life-time estimates A and B, the manufacture date, the UFS size,
 * the firmware version and the vendor name. onCreate may first replace the two UFS paths from the
 * "auto_test_flash_life" config. It then calls getFlashInfo, where getFlashType sets bEmmc from
 * the product name, and that flag picks the eMMC or UFS readers. The read methods store results in
 * shared fields, and null means not read. autoTestFinish reports 1 only when all six fields are
 * non-null, and posts all of them as item data.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AutoTestFlashLife extends CitBaseActivity {
    private static final String TAG;
    private static final String EMMC_LIFE_A_HANDLE = "/sys/block/mmcblk0/device/life_time_est_typ_a";
    private static final String EMMC_LIFE_B_HANDLE = "/sys/block/mmcblk0/device/life_time_est_typ_b";
    private static final String EMMC_FLASH_FACTORY_DATE_HANDLE = "/sys/block/mmcblk0/device/date";
    private static final String UFS_DETAIL_HANDLE = "/proc/mv";
    /**
     * Turns the manufacturer-id token from the /proc/mv UFS line into a vendor name. It is built
     * once in the static block and cannot be modified, and an unknown token gives null.
     */
    private static final Map VENDOR_MAP;
    /**
     * Not final, because onCreate may replace this path and FLASH_FACTORY_DATE_HANDLE from config,
     * and it must do so before getFlashInfo reads them.
     */
    private String UFS_LIFE_HANDLE =
            "/sys/devices/virtual/mi_memory/mi_memory_device/ufshcd0/dump_health_desc";
    private String FLASH_FACTORY_DATE_HANDLE =
            "/sys/devices/virtual/mi_memory/mi_memory_device/ufshcd0/dump_device_desc";
    public static final String[] FLASH_LIFE_STRING;
    /**
     * Only getFlashType sets this, and only to true. It must run before getFlashLifeTime and
     * getFactoryDate, since both branch on it.
     */
    private boolean bEmmc = false;
    /**
     * Null means the value could not be read, and any null here makes autoTestFinish report -1.
     */
    private String lifeEstA = null;
    private String lifeEstB = null;
    private String factoryDate = null;
    private String ufsSize = null;
    private String firmwareVer = null;
    private String vendorName = null;

    public static String getTitle(Context context) {
        return context.getString(2131689824);
    }

    private boolean getFactoryDate() {
        if (bEmmc) {
            if (readEmmcFactoryDate()) {
                Log.d(TAG, "Emmc FactoryDate");
                return true;
            }
            return false;
        }
        if (readFactoryDate()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the panel text. getFlashLifeTime returning true guarantees lifeEstA is non-null, but
     * lifeEstB can still be null, so it falls back to "unknow".
     */
    private String getFlashInfo() {
        StringBuilder sb = new StringBuilder();
        getFlashType();
        if (!getFlashLifeTime()) {
            sb.append("Can't retrieve flash life time on this device.\n");
        } else {
            sb.append("Device life time estimation type A value:\n     ");
            sb.append(getLifeEstString(lifeEstA) + "\n");
            sb.append("Device life time estimation type B value:\n     ");
            sb.append((lifeEstB == null ? "unknow" : getLifeEstString(lifeEstB)) + "\n");
        }
        if (!getFactoryDate()) {
            sb.append("Can't retrieve flash manufacture date this device.\n");
        } else {
            sb.append("Flash on this device manufacture date:\n     ");
            sb.append(factoryDate + "\n");
        }
        // UFS details are read whatever bEmmc says, so eMMC devices also depend on /proc/mv for
        // size, firmware and vendor.
        readUfsDetails();
        if (ufsSize == null) {
            sb.append("Can't retrieve ufs size this device.\n");
        } else {
            sb.append("Ufs size on this device:\n     ");
            sb.append(ufsSize + "\n");
        }
        if (firmwareVer == null) {
            sb.append("Can't retrieve ufs firmware version this device.\n");
        } else {
            sb.append("Ufs on this device firmware version:\n     ");
            sb.append(firmwareVer + "\n");
        }
        if (vendorName == null) {
            sb.append("Can't retrieve ufs vendor name this device.\n");
        } else {
            sb.append("Ufs vendor name on this device:\n     ");
            sb.append(vendorName + "\n");
        }
        return sb.toString();
    }

    private boolean getFlashLifeTime() {
        if (bEmmc) {
            if (readEmmcLifeTime()) {
                Log.e(TAG, "Emmc flash");
                return true;
            }
            return false;
        }
        if (readUfsLifeTime()) {
            return true;
        }
        return false;
    }

    /**
     * Product matching ignores case because of the lowercasing. "sirius" and "jason" must match
     * exactly, while "nitrogen" and "platina" match as prefixes.
     */
    private void getFlashType() {
        String product = Build.PRODUCT.toLowerCase();
        l0.DiagUtils.logVerbose(TAG, "** get product name:" + product);
        if (product.equals("sirius") ||
                product.startsWith("nitrogen") ||
                product.startsWith("platina") ||
                product.equals("jason")) {
            bEmmc = true;
        }
    }

    /**
     * Parses the estimate as hex with or without a leading "0x". For example, "0x03" gives 3,
     * which selects "20% - 30% device life time used", and "0B" gives 11, which selects the
     * exceeded text. A value of 0 or anything from 12 up returns "unknow", so index 0 is never
     * used. Text that is not hex makes Integer.parseInt throw NumberFormatException.
     */
    private String getLifeEstString(String strVal) {
        int i;
        if (strVal.startsWith("0x")) {
            i = Integer.parseInt(strVal.replace("0x", ""), 16);
        } else {
            i = Integer.parseInt(strVal, 16);
        }
        R.Helper.logInt("life = ", i, TAG);
        if (i <= 0 || i >= 12) {
            return "unknow";
        }
        return FLASH_LIFE_STRING[i];
    }

    /**
     * Only the first line is taken. An IOException is printed and swallowed, and success is judged
     * by factoryDate being non-null.
     */
    private boolean readEmmcFactoryDate() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(EMMC_FLASH_FACTORY_DATE_HANDLE), 256);
            try {
                factoryDate = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return factoryDate != null;
    }

    /**
     * The type B file is read only after type A succeeded. The method returns true even when
     * reading B fails, which leaves lifeEstB null.
     */
    private boolean readEmmcLifeTime() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(EMMC_LIFE_A_HANDLE), 256);
            try {
                lifeEstA = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (lifeEstA != null) {
            try {
                BufferedReader reader2 = new BufferedReader(
                        new FileReader(EMMC_LIFE_B_HANDLE), 256);
                try {
                    lifeEstB = reader2.readLine();
                } finally {
                    reader2.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Scans for the descriptor line at byte offset 0x12 and keeps everything after its first 56
     * characters. The scan stops at that line or at end of file.
     */
    private boolean readFactoryDate() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(FLASH_FACTORY_DATE_HANDLE), 256);
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e(TAG, "readFactoryDate line:" + line);
                    if (line.startsWith("Device Descriptor[Byte offset 0x12]")) {
                        factoryDate = line.substring(56);
                        Log.e(TAG, "factoryDate:" + factoryDate);
                        break;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return factoryDate != null;
    }

    /**
     * The first line holds DDR info and is only logged. The second line is split on single spaces:
     * field 1 is looked up in VENDOR_MAP, field 2 becomes the size and field 4 the firmware
     * version. Any exception is caught, including a missing second line or too few fields, so
     * fields assigned before the failure keep their values. For example, a line with three fields
     * sets vendor and size but leaves firmwareVer null.
     */
    private void readUfsDetails() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(UFS_DETAIL_HANDLE), 256);
            try {
                String ddrString = reader.readLine();
                String ufsString = reader.readLine();
                l0.DiagUtils.logInfo(TAG, "ddrInfo:" + ddrString + ", ufsInfo:" + ufsString);
                String[] ufsArr = ufsString.split(" ");
                vendorName = (String) VENDOR_MAP.get(ufsArr[1]);
                ufsSize = ufsArr[2];
                firmwareVer = ufsArr[4];
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lines for offsets 0x3 and 0x4 give estimates A and B from character 58 on. Reading stops
     * after the 0x4 line, and success depends only on A.
     */
    private boolean readUfsLifeTime() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(UFS_LIFE_HANDLE), 256);
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    l0.DiagUtils.logDebug(TAG, "readUfsLifeTime line:" + line);
                    if (line.startsWith("Device Descriptor[Byte offset 0x3]")) {
                        lifeEstA = line.substring(58);
                        Log.e(TAG, "lifeEstA:" + lifeEstA);
                    }
                    if (line.startsWith("Device Descriptor[Byte offset 0x4]")) {
                        lifeEstB = line.substring(58);
                        Log.e(TAG, "lifeEstB:" + lifeEstB);
                        break;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lifeEstA != null;
    }

    /**
     * ret is 1 only if all six values are present. The item data is built either way, and string
     * concatenation writes missing values as "null".
     */
    @Override
    public void autoTestFinish() {
        StringBuilder sb = new StringBuilder();
        Intent localIntent = new Intent();
        int ret = (lifeEstA != null
                && lifeEstB != null
                && factoryDate != null
                && ufsSize != null
                && firmwareVer != null
                && vendorName != null)
                        ? 1
                        : -1;
        sb.append("Flash Life: " + lifeEstA + " " + lifeEstB +
                "\nManufacture Date: " + factoryDate +
                "\nUfs Size: " + ufsSize +
                "\nFirmware Version: " + firmwareVer +
                "\nVendor Name: " + vendorName);
        localIntent.putExtra("itemName", "DIAG_FLASHLIFE");
        localIntent.putExtra("itemData", sb.toString());
        setResult(ret, localIntent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestFlashLife.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689824);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689823);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The report is filled in automatically, so manual pass is turned off.
        setPassButtonEnable(false);
        HashMap maxentries_conf_table = com.miui.cit.manager.AutoTestConfigManager.getInstance().getMenuListConfig(
                "auto_test_flash_life");
        if (maxentries_conf_table != null) {
            // A missing or empty config key keeps the default path.
            String strVal1 = (String) maxentries_conf_table.getOrDefault("ufs_life_path_config", "");
            if (!TextUtils.isEmpty(strVal1)) {

                R.Helper.logString("** get UFS_LIFE_HANDLE form json: ", strVal1, TAG);
                UFS_LIFE_HANDLE = strVal1;
            }
            String strVal2 = (String) maxentries_conf_table.getOrDefault("flash_factory_data_path_config",
                    "");
            if (!TextUtils.isEmpty(strVal2)) {
                R.Helper.logString("** get FLASH_FACTORY_DATE_HANDLE form json: ", strVal2, TAG);
                FLASH_FACTORY_DATE_HANDLE = strVal2;
            }
        } else {
            l0.DiagUtils.logDebug(TAG, " !! there is no flash life json config param will use default val !!");
        }
        // The report is built synchronously here, after the path overrides, and message 1003
        // follows 800 ms later.
        mTestPanelTextView.setText(getFlashInfo());
        mHandler.sendEmptyMessageDelayed(1003, 800L);
    }

    static {
        TAG = AutoTestFlashLife.class.getSimpleName();
        // Entries are copied into a HashMap with null checks and duplicate-key rejection, then
        // wrapped as unmodifiable. The loop bound 7 matches the array length.
        Map.Entry[] entries = new Map.Entry[] {
                new AbstractMap.SimpleImmutableEntry<>("0x01ce", "samsung"),
                new AbstractMap.SimpleImmutableEntry<>("0x01ad", "hynix"),
                new AbstractMap.SimpleImmutableEntry<>("0x0198", "TOSHIBA"),
                new AbstractMap.SimpleImmutableEntry<>("0x0145", "SANDISK"),
                new AbstractMap.SimpleImmutableEntry<>("0x012c", "MICRON"),
                new AbstractMap.SimpleImmutableEntry<>("0x0a9b", "YMTC"),
                new AbstractMap.SimpleImmutableEntry<>("0x0f86", "XBSTOR") };
        HashMap hashMap = new HashMap(7);
        for (int i = 0; i < 7; i++) {
            Map.Entry entry = entries[i];
            Object key = entry.getKey();
            Objects.requireNonNull(key);
            Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (hashMap.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        VENDOR_MAP = Collections.unmodifiableMap(hashMap);
        // The index is the decoded estimate: 1 to 10 are ten-percent bands of life used, and 11
        // means the estimated life is exceeded.
        FLASH_LIFE_STRING = new String[] { "Not defined", "0% - 10% device life time used", "10% - 20% device life time used", "20% - 30% device life time used", "30% - 40% device life time used", "40% - 50% device life time used", "50% - 60% device life time used", "60% - 70% device life time used", "70% - 80% device life time used", "80% - 90% device life time used", "90% - 100% device life time used", "Exceeded its maximum estimated device life time" };
    }
}
