/*
 * Wraps native calibration code for a left and right image pair. The static block loads three
 * shared libraries, init stores a native handle in mHandle, and every other method passes that
 * handle to its native counterpart. Call init before calProcess, verProcess or getCalDataElement,
 * and unInit when done. unInit does not reset mHandle, so later calls still pass the same value.
 */
package com.miui.cit.utils;

import android.util.Log;

public class Calibration {
        static {
        try {
            // A load failure is only logged, so the class still initializes; any native method
            // whose library did not load then throws UnsatisfiedLinkError when called.
            System.loadLibrary("cit_mpbase");
            System.loadLibrary("arcsoft_single_chart_calibration");
            System.loadLibrary("calibration_jni");
        } catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
            Log.e("Calibration", "can't loadLibrary, " + localUnsatisfiedLinkError.getMessage());
        }
    }

    /**
     * Zero until init runs; afterwards it holds the value returned by nativeCalInit.
     */
    private long mHandle = 0L;

    private native long nativeCalInit();

    public void init() {
        mHandle = nativeCalInit();
    }

    public void unInit() {
        nativeCalUnInit(mHandle);
    }

    private native double nativeGetCalDataElement(long handle, int i32Type,
            double pElement);

    public double getCalDataElement(int i32Type) {
        // Always passes -1.0 as pElement, so the element comes back only as the return value.
        return nativeGetCalDataElement(mHandle, i32Type, -1.0);
    }

    private native void nativeCalUnInit(long handle);

    private native int nativeCalProcess(long handle, byte[] pLeftImgData,
            int i32LeftImgWidth, int i32LeftImgHeight, int i32LeftImgPitch,
            byte[] pRightImgData, int i32RightImgWidth, int i32RightImgHeight,
            int i32RightImgPitch, byte[] oriCalData, byte[] pCalData);

    public int calProcess(byte[] pLeftImgData, int i32LeftImgWidth,
            int i32LeftImgHeight, int i32LeftImgPitch, byte[] pRightImgData,
            int i32RightImgWidth, int i32RightImgHeight, int i32RightImgPitch,
            byte[] oriCalData, byte[] pCalData) {
        // Forwards both images with their width, height and pitch, plus both calibration arrays,
        // and returns the native status code unchanged.
        return nativeCalProcess(mHandle, pLeftImgData, i32LeftImgWidth,
                i32LeftImgHeight, i32LeftImgPitch, pRightImgData,
                i32RightImgWidth, i32RightImgHeight, i32RightImgPitch,
                oriCalData, pCalData);
    }

    private native int nativeVerProcess(long handle, byte[] pLeftImgData,
            int i32LeftImgWidth, int i32LeftImgHeight, int i32LeftImgPitch,
            byte[] pRightImgData, int i32RightImgWidth, int i32RightImgHeight,
            int i32RightImgPitch, byte[] pCalData, double[] pResult);

    public int verProcess(byte[] pLeftImgData, int i32LeftImgWidth,
            int i32LeftImgHeight, int i32LeftImgPitch, byte[] pRightImgData,
            int i32RightImgWidth, int i32RightImgHeight, int i32RightImgPitch,
            byte[] pCalData, double[] pResult) {
        // pResult is handed straight to native code; its needed length is set there, not here.
        return nativeVerProcess(mHandle, pLeftImgData, i32LeftImgWidth,
                i32LeftImgHeight, i32LeftImgPitch, pRightImgData,
                i32RightImgWidth, i32RightImgHeight, i32RightImgPitch,
                pCalData, pResult);
    }


}
