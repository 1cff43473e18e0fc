/*
 * Drives calibration and verification of a two-camera pair through one shared instance. Callers
 * load the main and sub images from files, then calProcess works from those images and a golden
 * asset, or verProcess checks the images against the current calibration block; either one refills
 * a shared result list on success. saveCalibrationBin prefixes the block with both sensors' fuse
 * IDs and writes it out. writeToPersist reads back a file named after that bin with a _crc suffix,
 * whose expected size depends on that earlier step. The native library is loaded on the first
 * getInstance call.
 */
package com.miui.cit.utils;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmWrapper {
    private static final String TAG = "AlgorithmWrapper";
    /**
     * Returned by verProcess and calProcess when an input is missing, before any native call is
     * made.
     */
    public static int ERROR_NO_CALIBRATION_DATA = -100;
    public static int ERROR_NO_GOLDEN_DATA = -101;
    public static int ERROR_NO_MAIN_IMAGE = -102;
    public static int ERROR_NO_SUB_IMAGE = -103;

    /**
     * Size in bytes of the raw calibration block; it fixes mCalibrationDataBuffer and the tail of
     * the standard bin.
     */
    private static int CALIBRATION_BIN_SIZE = 2048;
    /**
     * Static, so the activity set through any instance outlives release(); calProcess needs it to
     * reach the assets.
     */
    private static Activity sActivity;
    private static AlgorithmWrapper mSingleton = null;
    /**
     * Set once the native library is loaded, so later getInstance calls skip System.loadLibrary;
     * release() does not reset it.
     */
    private static boolean mJNILoaded = false;

    /**
     * Initial sizes match ArcsoftUtils.CAPTURE_MAIN_IMAGE_SIZE and CAPTURE_AUX_IMAGE_SIZE; the
     * setters reassign them from those constants.
     */
    private int mMainImageWidth = 4000;
    private int mMainImageHeight = 3000;
    private int mSubImageWidth = 4160;
    private int mSubImageHeight = 3120;

    private byte[] mMainImageBuffer;
    private byte[] mSubImageBuffer;
    /**
     * Allocated up front, so the null checks in verProcess and saveCalibrationBin pass even before
     * calProcess has run.
     */
    private byte[] mCalibrationDataBuffer = new byte[CALIBRATION_BIN_SIZE];
    private byte[] mStandardCalibrationDataBuffer;
    /**
     * Size of the standard bin, set by standardCalibrationBin; writeToPersist expects two more
     * bytes than this.
     */
    private int mBinFileSize;

    private Calibration mCalibration;
    /**
     * Shared output list: three values after a successful verProcess, five after a successful
     * calProcess; a failed call leaves the previous contents.
     */
    private List<Double> mResult = new ArrayList<Double>();

    /**
     * Creates the Calibration object and calls init() on it; unInit() undoes this when release()
     * drops the singleton.
     */
    private AlgorithmWrapper() {
        mCalibration = new Calibration();
        mCalibration.init();
    }

    /**
     * Creates the singleton on first use and loads the native library if not yet loaded; after
     * release() a new instance with fresh buffers and an empty result list is built.
     */
    public static AlgorithmWrapper getInstance() {
        if (mSingleton == null) {
            synchronized (AlgorithmWrapper.class) {
                if (mSingleton == null) {
                    mSingleton = new AlgorithmWrapper();
                }
            }
        }

        if (!mJNILoaded) {
            System.loadLibrary("dc_cal_jni");
            mJNILoaded = true;
        }

        return mSingleton;
    }

    /**
     * Calls unInit on the current instance and drops it; the next getInstance builds a new one,
     * while sActivity and the loaded library remain.
     */
    public static void release() {
        if (mSingleton != null) {
            synchronized (AlgorithmWrapper.class) {
                if (mSingleton != null) {
                    mSingleton.unInit();
                    mSingleton = null;
                }
            }
        }
    }

    private void unInit() {
        mCalibration.unInit();
    }

    public void setActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * Reads exactly width*height*3/2 bytes, the size of a 4:2:0 frame; for 4000x3000 that is
     * 18,000,000 bytes. The count uses the current fields, before they are reassigned. A missing
     * or short file leaves the buffer null, reported later as ERROR_NO_MAIN_IMAGE.
     */
    public void setMainImageBuffer(String image) {
        mMainImageBuffer = ArcsoftUtils.loadByteArrayFromFilePath(image, mMainImageWidth * mMainImageHeight * 3 / 2);
        mMainImageWidth = ArcsoftUtils.CAPTURE_MAIN_IMAGE_SIZE.getWidth();
        mMainImageHeight = ArcsoftUtils.CAPTURE_MAIN_IMAGE_SIZE.getHeight();
    }

    /**
     * Same as setMainImageBuffer for the sub camera: 4160*3120*3/2 = 19,468,800 bytes, and a null
     * result gives ERROR_NO_SUB_IMAGE.
     */
    public void setSubImageBuffer(String image) {
        mSubImageBuffer = ArcsoftUtils.loadByteArrayFromFilePath(image, mSubImageWidth * mSubImageHeight * 3 / 2);
        mSubImageWidth = ArcsoftUtils.CAPTURE_AUX_IMAGE_SIZE.getWidth();
        mSubImageHeight = ArcsoftUtils.CAPTURE_AUX_IMAGE_SIZE.getHeight();
    }

    /**
     * Returns the live list, not a copy, so a later successful process call clears and refills
     * what the caller holds.
     */
    public List<Double> getResult() {
        return mResult;
    }

    /**
     * Builds the standard bin and writes it to DUMP_PIC_DIR under CALIBRATION_BIN_FILENAME_AFTER;
     * false if either fuse ID is null or the write fails.
     */
    public boolean saveCalibrationBin() {
        if (mCalibrationDataBuffer != null && standardCalibrationBin()) {
            return ArcsoftUtils.saveByteArrayToFile(mStandardCalibrationDataBuffer, ArcsoftUtils.DUMP_PIC_DIR,
                    ArcsoftUtils.CALIBRATION_BIN_FILENAME_AFTER);
        }
        return false;
    }

    /**
     * Lays out the bin as main length byte, main fuse ID bytes, sub length byte, sub fuse ID
     * bytes, then the 2048 calibration bytes. With a hex count of 32 in each ID, each gives 16
     * bytes and a length byte 0x10, for 2048+16+16+2 = 2082 bytes.
     */
    private boolean standardCalibrationBin() {
        String mainFuseID = ArcsoftUtils.getRearMainFuseID();
        String subFuseID = ArcsoftUtils.getRearUltraFuseID();
        if (mainFuseID != null) {
            int mainFuseObjLen = ArcsoftUtils.getFuseIDLength(mainFuseID);
            // Takes mainFuseObjLen hex characters starting at index 8; substring throws if the
            // string is shorter than that.
            byte[] mainFuseIDByte = ArcsoftUtils.hexStringToBytes(mainFuseID.substring(8, mainFuseObjLen + 8));
            mainFuseObjLen = mainFuseObjLen / 2;
            // The byte count becomes the length byte through its hex text: 16 gives "10" and then
            // 0x10; a count below 16, such as 8, gives the single digit "8" and byte 8.
            byte mainObjLenByte = ArcsoftUtils.hexStringToBytes(Integer.toHexString(mainFuseObjLen).toUpperCase())[0];

            if (subFuseID != null) {
                int subFuseObjLen = ArcsoftUtils.getFuseIDLength(subFuseID);
                byte[] subFuseIDByte = ArcsoftUtils.hexStringToBytes(subFuseID.substring(8, subFuseObjLen + 8));
                subFuseObjLen = subFuseObjLen / 2;
                byte subObjLenByte = ArcsoftUtils.hexStringToBytes(Integer.toHexString(subFuseObjLen).toUpperCase())[0];
                // The +2 covers the two length bytes.
                mBinFileSize = CALIBRATION_BIN_SIZE + mainFuseObjLen + subFuseObjLen + 2;
                Log.d(TAG, "standardCalibrationBin() mBinFileSize=" + mBinFileSize);
                mStandardCalibrationDataBuffer = new byte[CALIBRATION_BIN_SIZE + mainFuseObjLen + subFuseObjLen + 2];
                mStandardCalibrationDataBuffer[0] = mainObjLenByte;
                System.arraycopy(mainFuseIDByte, 0, mStandardCalibrationDataBuffer, 1, mainFuseObjLen);
                mStandardCalibrationDataBuffer[1 + mainFuseObjLen] = subObjLenByte;
                System.arraycopy(subFuseIDByte, 0, mStandardCalibrationDataBuffer, 2 + mainFuseObjLen, subFuseObjLen);
                // The raw calibration block always goes last, at offset 2 plus both ID lengths.
                System.arraycopy(mCalibrationDataBuffer, 0, mStandardCalibrationDataBuffer,
                        2 + mainFuseObjLen + subFuseObjLen, CALIBRATION_BIN_SIZE);
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    public int addCrcData() {
        int res = nativeAddCrc();
        Log.d(TAG, "addCrcData() native result = " + res);
        return res;
    }

    /**
     * Reads rear_dc_cal_wu_crc.bin (the AFTER name cut at its first dot, plus _crc.bin) from
     * DUMP_PIC_DIR, requiring exactly mBinFileSize + 2 bytes. mBinFileSize is only set by
     * standardCalibrationBin, so that must have run on this instance first; otherwise the expected
     * size is 2.
     */
    public boolean writeToPersist() {
        byte[] data = ArcsoftUtils.loadByteArrayFromFilePath(ArcsoftUtils.DUMP_PIC_DIR + "/"
                + ArcsoftUtils.CALIBRATION_BIN_FILENAME_AFTER.substring(0, ArcsoftUtils.CALIBRATION_BIN_FILENAME_AFTER
                        .indexOf('.'))
                + "_crc.bin", mBinFileSize + 2);
        if (data != null) {
            Log.d(TAG, "writeToPersist() data.length=" + data.length);
            return MiSysUtils.writeFileToPersist(data);
        }

        return false;
    }

    /**
     * Checks the loaded images against the current calibration block; each image's width is also
     * passed as its row stride.
     */
    public int verProcess() {
        int res = 0;
        double[] pVfResult = new double[3];
        pVfResult[0] = 0;
        pVfResult[1] = 0;
        pVfResult[2] = 0;

        if (mMainImageBuffer == null)
            return ERROR_NO_MAIN_IMAGE;
        if (mSubImageBuffer == null)
            return ERROR_NO_SUB_IMAGE;
        if (mCalibrationDataBuffer == null)
            return ERROR_NO_CALIBRATION_DATA;

        res = mCalibration.verProcess(mMainImageBuffer, mMainImageWidth, mMainImageHeight, mMainImageWidth,
                mSubImageBuffer, mSubImageWidth, mSubImageHeight, mSubImageWidth, mCalibrationDataBuffer, pVfResult);

        // Results are replaced only on success, three values in the order the native call filled
        // them.
        if (res == 0) {
            mResult.clear();
            for (int i = 0; i < 3; ++i)
                mResult.add(pVfResult[i]);
        }

        return res;
    }

    /**
     * Returns -1 when no activity is set, then checks main image, sub image and golden data in
     * that order. mCalibrationDataBuffer is passed as the last argument, the same buffer
     * verProcess and standardCalibrationBin read.
     */
    public int calProcess() {
        int res = 0;

        if (sActivity == null) {
            return -1;
        }
        // Loaded before the image checks, so the asset is read even when an image is missing.
        byte[] goldenCalibrationData = ArcsoftUtils.loadByteArrayFromAsset(sActivity.getAssets());

        if (mMainImageBuffer == null)
            return ERROR_NO_MAIN_IMAGE;
        if (mSubImageBuffer == null)
            return ERROR_NO_SUB_IMAGE;
        if (goldenCalibrationData == null)
            return ERROR_NO_GOLDEN_DATA;

        res = mCalibration.calProcess(mMainImageBuffer, mMainImageWidth, mMainImageHeight, mMainImageWidth,
                mSubImageBuffer, mSubImageWidth, mSubImageHeight, mSubImageWidth, goldenCalibrationData,
                mCalibrationDataBuffer);

        if (res == 0)
            fillCalDataElement();

        return res;
    }

    /**
     * Reads five values by element id in a fixed order: indices 0 to 2 are rotations, 3 and 4 are
     * shifts.
     */
    private void fillCalDataElement() {
        double dblValue = 0;
        mResult.clear();

        // rotation X
        dblValue = mCalibration.getCalDataElement(45057);
        mResult.add(dblValue);

        // rotation Y
        dblValue = mCalibration.getCalDataElement(45058);
        mResult.add(dblValue);

        // rotation Z
        dblValue = mCalibration.getCalDataElement(45059);
        mResult.add(dblValue);

        // shift X
        dblValue = mCalibration.getCalDataElement(45060);
        mResult.add(dblValue);

        // shift Y
        dblValue = mCalibration.getCalDataElement(45061);
        mResult.add(dblValue);
    }

    private native int nativeAddCrc();
}
