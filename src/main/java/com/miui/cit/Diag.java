/*
 * Wraps a native diag_jni send routine. Each helper builds a fixed request byte array and passes
 * it to send with a freshly allocated direct response buffer, then reduces the returned length to
 * a simple result. The first constructor call in the process loads the library.
 */
package com.miui.cit;

import android.util.Log;

import java.nio.ByteBuffer;

public class Diag {

    private static String TAG = "Diag";
    private ByteBuffer mResponseBuffer;
    private int mResBufferLen = 1000;
    /**
     * Static so only the first Diag instance created in the process loads the library.
     */
    private static boolean mJNILoaded = false;

    public Diag(){
        if (!mJNILoaded) {
            loadDiag();
            mJNILoaded=true;
        }
    }

    private void loadDiag() {
        System.loadLibrary("diag_jni");
    }

    private native static int send(byte[] in, int insize, Object out, int outSize);
    public int mipiRead(byte channel, byte slaveId, byte address){
        byte req[] = {
            (byte)0x4b,(byte)0x0b,(byte)0x14,(byte)0x00,(byte)0x6f, (byte)0x02,
            (byte)0x0a,(byte)0x00,(byte)0x14,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x01, channel, slaveId, address, (byte)0x00,
            (byte)0x00,(byte)0x00,
        };
        mResponseBuffer = ByteBuffer.allocateDirect(mResBufferLen);
        int res = send(req, req.length, mResponseBuffer, mResBufferLen);
        Log.d(TAG, "mipiRead response len:"+res);
        // Only a 20-byte response counts as a read; its byte at index 18 is returned
        // sign-extended, so 0x80 to 0xFF come back negative, and any other length gives -1.
        if(res==20){
            Log.d(TAG, "mipiRead response value:"+(int)mResponseBuffer.get(18));
        }
        return res == 20 ? (int)mResponseBuffer.get(18) : -1;
    }
    public boolean mipiWrite(byte channel, byte slaveId, byte address, byte data){
        byte req[] = {
            (byte)0x4b,(byte)0x0b,(byte)0x14,(byte)0x00,(byte)0x6f, (byte)0x02,
            (byte)0x0a,(byte)0x00,(byte)0x14,(byte)0x00,
            (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x02,channel, slaveId, address, (byte)0x00, data,
            (byte)0x00,
        };
        mResponseBuffer = ByteBuffer.allocateDirect(mResBufferLen);
        int res = send(req, req.length, mResponseBuffer, mResBufferLen);
        // Success means only that send reported a positive length; the response bytes themselves
        // are not checked.
        return res > 0 ? true : false;
    }

    public int ftmMode(boolean enter){
        byte req[] = {0x29,0x03, 0x00,};
        // Entering keeps the second request byte at 0x03 and leaving sets it to 0x04; any positive
        // response length returns 0, otherwise -1.
        if (!enter) req[1] = 0x04;
        mResponseBuffer = ByteBuffer.allocateDirect(mResBufferLen);
        int len = send(req, req.length, mResponseBuffer, mResBufferLen);
        return len > 0 ? 0 : -1;
    }
    public int sendDiagCMD(byte[] diagRequest, int insize, Object out, int outSize){
        return send(diagRequest,insize,out,outSize);
    }
}
