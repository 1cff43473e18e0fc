/*
 * Writes data into persist storage through the vendor IMiSys services, using version 1.0 for
 * erasing and 2.0 for existence checks and writes. writeFileToPersist replaces one fixed file
 * under CAMERA_BIN_DIR and reports success as a boolean. writeContentToPersist writes a string to
 * any path inside an existing folder and only logs the outcome.
 */
package com.miui.cit.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import vendor.xiaomi.hardware.misys.V1_0.IMiSys;

public class MiSysUtils {
    private static final String TAG = "MiSysUtils";
    private static final String CAMERA_BIN_DIR = "/mnt/vendor/persist/camera/";
    private static final String CAMERA_BIN_NAME = "rear_dc_cal_wu.bin";

    /**
     * Needs both service versions and returns false if either is missing. An existing file must
     * first be erased with result 0. The write then counts as success only when MiSysWriteBuffer
     * returns 0.
     */
    public static boolean writeFileToPersist(byte[] data) {
        IMiSys miSys10 = null;
        vendor.xiaomi.hardware.misys.V2_0.IMiSys miSys20 = null;
        try {
            miSys10 = IMiSys.getService(true);
            miSys20 = vendor.xiaomi.hardware.misys.V2_0.IMiSys.getService(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (miSys10 == null || miSys20 == null) {
            return false;
        }

        // Starts true, so a failed existence check still leads to an erase attempt.
        boolean isExist = true;
        try {
            isExist = miSys20.IsExists(CAMERA_BIN_DIR, CAMERA_BIN_NAME);
            Log.d(TAG, "isExist for iMiSys20.IsExists:" + isExist);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        if (isExist) {
            int eraseResult = -1;
            try {
               eraseResult =  miSys10.EraseFileOrDirectory(CAMERA_BIN_DIR, CAMERA_BIN_NAME);
                Log.d(TAG, "eraseResult for iMiSys10.EraseFileOrDirectory:" + eraseResult);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }

            if (eraseResult != 0) {
                Log.e(TAG, "eraseResult for iMiSys10.EraseFileOrDirectory failed! eraseResult=" + eraseResult);
                return false;
            }
        }

        boolean result = false;
        try {
           // MiSysWriteBuffer takes a list of boxed bytes plus its length, so the array is copied
           // element by element.
           ArrayList<Byte> byteData = new ArrayList<>();
           for (byte b : data) {
               byteData.add(b);
           }
            Log.e(TAG, "data.length=" + data.length + "  byteData.size=" + byteData.size());
           int writeResult = miSys20.MiSysWriteBuffer(CAMERA_BIN_DIR, CAMERA_BIN_NAME, byteData, byteData.size());
           Log.e(TAG, "writeResult for iMiSys20.MiSysWriteFile: " + writeResult);
           result = (writeResult == 0);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        return result;
    }

    /**
     * Splits targetFilePath into parent folder and file name for the service call. It returns
     * early if the service is unavailable or the folder is reported missing. The string is encoded
     * with the platform default charset, and a non-zero write result is only logged.
     */
    public static void writeContentToPersist(String content,String targetFilePath){
        //get folder
        File targetFile = new File(targetFilePath);
        File dirFile = targetFile.getParentFile();
        String dirFilePath = dirFile.getAbsolutePath();

        vendor.xiaomi.hardware.misys.V2_0.IMiSys miSys20 = null;
        try {
            miSys20 = vendor.xiaomi.hardware.misys.V2_0.IMiSys.getService(true);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (miSys20 == null) {
            return;
        }

        boolean isExist = true;
        try {
            // An empty name asks about the folder itself. If the call throws, isExist stays true
            // and the write is still tried.
            isExist = miSys20.IsExists(dirFilePath, "");
            CitLog.d(TAG, "isExist for iMiSys20.IsExists:" + isExist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!isExist){
            CitLog.e(TAG, "!!  target folder isn't exist,will return !!");
            return;
        }

        byte[] datas = content.getBytes();
        try{
            ArrayList<Byte> byteData = new ArrayList<>();
            for (byte b : datas) {
                byteData.add(b);
            }
            int writeResult = miSys20.MiSysWriteBuffer(dirFilePath, targetFile.getName(), byteData, byteData.size());
            CitLog.d(TAG,"**call MiSys20.MiSysWriteBuffer,res: " + writeResult + ",String content: " + content);

            if (writeResult != 0) {
                CitLog.d(TAG, "** write fail **");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
