/*
 * Provides the file, asset and system-property helpers behind the camera calibration flow. Byte
 * arrays move between memory and files under DUMP_PIC_DIR, and loads succeed only when one read
 * returns exactly the size asked for. Fuse ID strings from system properties are parsed by
 * getFuseIDLength and hexStringToBytes. moveBinFileToPersist hands the saved bin to a command-line
 * tool run as root, and deletes the local copy when that succeeds.
 */
package com.miui.cit.utils;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArcsoftUtils {
    private static String TAG = "ArcsoftUtils";

    public static final String CALIBRATION_BIN_FILENAME_BEFORE = "back_dual_camera_caldata_wu_golden_data.bin";
    public static final String CALIBRATION_BIN_FILENAME_AFTER = "rear_dc_cal_wu.bin";
    /**
     * Built once at class load from the external storage path.
     */
    public static final String DUMP_PIC_DIR = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";

    /**
     * Capture sizes AlgorithmWrapper uses for its image dimensions.
     */
    public static final Size CAPTURE_MAIN_IMAGE_SIZE = new Size(4000, 3000);
    public static final Size CAPTURE_AUX_IMAGE_SIZE = new Size(4160, 3120);

    /**
     * Exact byte size the golden asset must have.
     */
    private static int CALIBRATION_BIN_SIZE = 2048;

    public static final String MAIN_IMAGE_PATH = "main_image";
    public static final String SUB_IMAGE_PATH = "sub_image";

    /**
     * Writes to DUMP_PIC_DIR as postfix_WIDTHxHEIGHT.NV21, so postfix main at 4000x3000 gives
     * main_4000x3000.NV21; the write result is discarded.
     */
    public static void saveNV21ToFile(byte[] brray, String postfix, int width, int height) {
        File saveDir = new File(DUMP_PIC_DIR);
        if (!saveDir.exists()) {
            boolean ret = saveDir.mkdirs();
            Log.d(TAG, "Create " + DUMP_PIC_DIR + " " + ret);
        }
        String strFilePath = saveDir.toString() + "/" + postfix + "_" + width + "x" + height + ".NV21";
        File file = new File(strFilePath);
        saveByteArrayToFile(brray, file);
    }

    /**
     * Creates the directory and file if needed, logging any failure yet still attempting the
     * write, whose result is returned.
     */
    public static boolean saveByteArrayToFile(byte[] array, String path, String fileName) {
        File saveDir = new File(path);
        if (!saveDir.exists()) {
            boolean ret = saveDir.mkdirs();
            Log.d(TAG, "Create " + path + " " + ret);
        }
        File file = new File(saveDir.toString() + "/" + fileName);
        if (!file.exists()) {
            try {
                boolean ret = file.createNewFile();
                Log.d(TAG, "Create " + fileName + " " + ret);
            } catch (IOException e) {
                Log.d(TAG, "Create " + fileName + "fail");
                e.printStackTrace();
            }
        }
        return saveByteArrayToFile(array, file);
    }

    /**
     * Overwrites the file; a null array leaves it empty and still returns true. Only a null file
     * or an I/O error gives false.
     */
    public static boolean saveByteArrayToFile(byte[] array, File file) {
        boolean result = false;
        if (null != file) {
            try {
                FileOutputStream fs = new FileOutputStream(file);
                if (null != array) {
                    fs.write(array);
                }
                fs.close();
                result = true;
            } catch (FileNotFoundException e) {
                Log.d(TAG, "Save " + file + "fail");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "Save " + file + "fail");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null for a missing file, any I/O error, or when one read call does not return
     * exactly arraySize bytes; bytes past arraySize in a longer file are ignored.
     */
    public static byte[] loadByteArrayFromFilePath(String filePath, int arraySize) {
        byte[] byteArray = null;

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        try {
            FileInputStream inputStream = new FileInputStream(file);
            byteArray = new byte[arraySize];
            int readLength = inputStream.read(byteArray);
            inputStream.close();

            if (readLength != arraySize) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return byteArray;
    }

    /**
     * Reads the golden calibration asset; the result is non-null only when one read yields exactly
     * 2048 bytes.
     */
    public static byte[] loadByteArrayFromAsset(AssetManager assetMgr) {
        byte[] byteArray = null;
        InputStream inputStream = null;

        byteArray = new byte[CALIBRATION_BIN_SIZE];

        try {
            inputStream = assetMgr.open(CALIBRATION_BIN_FILENAME_BEFORE);
            if (inputStream != null) {
                int readLength = inputStream.read(byteArray);
                inputStream.close();
                Log.d(TAG, "Load Byte Array From Asset!");

                if (readLength != CALIBRATION_BIN_SIZE) {
                    return null;
                }
                return byteArray;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Output containing "success", or empty output, counts as success and deletes the local bin.
     * Any other output or an exception returns false and keeps the file.
     */
    public static boolean moveBinFileToPersist() {
        String[] cmd_dc_cal = {"vendor/bin/dc_cal", "-wu /sdcard/DCIM/Camera/rear_dc_cal_wu.bin"};
        String result = "";

        try {
            result = CitUtils.rootExecProgramWithReturn(TAG, cmd_dc_cal, true);
            Log.e(TAG, "cmd_dc_cal result=" + result);

            if ((result != null && result.contains("success")) || "".equals(result)) {
                Log.d(TAG, "Move Bin File To Persist successfully!");
                removeTempBinFile();
                return true;
            } else {
                Log.d(TAG, "Fail to Move Bin File To Persist!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes the bin in DUMP_PIC_DIR; a failed delete is silent.
     */
    private static void removeTempBinFile() {
        File file = new File(DUMP_PIC_DIR + "/" + CALIBRATION_BIN_FILENAME_AFTER);
        if (file.exists()) {
            if (file.delete()) {
                Log.d(TAG, "Delete temp Bin file successfully!");
            }
        }
    }

    /**
     * Raw fuse ID strings; standardCalibrationBin expects them in the layout getFuseIDLength
     * parses.
     */
    public static String getRearMainFuseID() {
        return SystemProperties.get("camera.sensor.rearMain.fuseID");
    }

    public static String getRearUltraFuseID() {
        return SystemProperties.get("camera.sensor.rearUltra.fuseID");
    }

    /**
     * Parses characters 4 to 7 as a decimal count of the hex characters that follow from index 8,
     * so 0032 there gives 32. A non-numeric field gives 0; a string shorter than 8 characters
     * makes substring throw.
     */
    public static int getFuseIDLength(String fuseIDInfo) {
        int fuseIDLength = 0;
        String subStr = fuseIDInfo.substring(4, 8);
        try {
            fuseIDLength = Integer.parseInt(subStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return fuseIDLength;
    }

    /**
     * Converts hex text two digits at a time after upper-casing, so "1a" gives {0x1A}. Null or
     * empty input gives null; a single digit gives one byte of that digit's value; for other odd
     * lengths the last digit is dropped, so "ABC" gives {0xAB}.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        if (hexString.length() == 1) {
            d = new byte[1];
            d[0] = charToByte(hexChars[0]);
        } else {
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // A non-hex character maps to -1: as the low digit it turns the byte into 0xFF, as
                // the high digit it sets the high four bits.
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
        }
        return d;
    }

    /**
     * Index of the digit in 0-9A-F, or -1 for anything else, including lower case, which
     * hexStringToBytes avoids by upper-casing first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
