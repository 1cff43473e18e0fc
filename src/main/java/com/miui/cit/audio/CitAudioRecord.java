/*
 * Records mono 16-bit PCM at 8000 Hz from a chosen audio source into a file in the app cache
 * directory. It also reports a loudness figure for every buffer read. start recreates the output
 * file and launches a worker thread that reads, measures and writes until stopRecord raises its
 * stop flag. release stops and frees the AudioRecord. Listeners receive each loudness value on
 * that worker thread.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.SystemProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CitAudioRecord {

    private static final String TAG = "CitAudioRecord";
    private static final boolean DEBUG = false;
    public static final String BACK_MIC_TYPE = "back_ns";
    public static final String FRONT_MIC_TYPE = "front_ns";
    public static final String TOP_MIC_TYPE = "top_ns";
    public static final String MAIN_MIC_TYPE = "main_ns";
    public static final String DEFAULT_MIC_TYPE = "default";

    private static final String DEF_AUDIO_FILE = "audio_test.pcm";
    private String mCacheDir;
    private AudioRecord mAudioRecord;
    private FileOutputStream mAudioDataOs;
    /**
     * At 8000 two-byte mono samples per second, an 8192-byte buffer holds 4096 samples, about 0.51
     * s of audio per read.
     */
    private static final int SAMPLE_RATE = 8000;

    /**
     * Threshold in the units calculateVolumeSize returns; crossing it only logs a pass line and
     * does not alter the returned value.
     */
    public static final float DEF_VOLUME_SIZE = 25F;
    private int mRecBufSize;
    private static final int MIN_AUDIO_BUFFER_SIZE = 8192;
    private byte[] mBuffer;
    private AudioRecordRunnale mRunnale;
    private Thread mThread;
    private String mAudioFileName;
    private int mAudioSource;

    public interface OnVolumeValueListener{
        void onVolumeValue(double value);
    }

    private OnVolumeValueListener mOnVolumeListener;
    public void setOnVolumeListener(OnVolumeValueListener onVolumeListener) {
        Log.d(TAG,"setOnVolumeListener()");
        mOnVolumeListener = onVolumeListener;
    }

    public CitAudioRecord(int audioSource, Context context, String micMode) {
        CitLog.d(TAG, " CitAudioRecord: micType" + micMode);
        mCacheDir = context.getCacheDir().getAbsolutePath();
        mRecBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize may return a negative error code or a small size; the max keeps the
        // buffer at least 8192 bytes either way.
        mRecBufSize = Math.max(MIN_AUDIO_BUFFER_SIZE, mRecBufSize);
        mBuffer = new byte[mRecBufSize];
        mAudioSource = audioSource;
        mAudioRecord = new AudioRecord(mAudioSource, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
        if (!TextUtils.isEmpty(micMode)) {
            MakerAudioRecord.setParameters(mAudioRecord, "mic_mode=" + micMode);
        }
    }

    public synchronized void start() {
        // Any file name must be set before start; the old file is deleted so each recording begins
        // empty.
        File file = new File(mCacheDir, TextUtils.isEmpty(mAudioFileName) ? DEF_AUDIO_FILE : mAudioFileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            boolean isResutl = file.createNewFile();
            if (isResutl) {
                mAudioDataOs = new FileOutputStream(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After release the recorder is null, so start builds a new one; this path applies no
        // mic_mode, which only the constructor and setAudioRecordMicMode set.
        if (mAudioRecord == null) {
            CitLog.d(TAG, "audio uninitialized,need initialized");
            mAudioRecord = new AudioRecord(mAudioSource, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
        }

        CitLog.d(TAG, "start record...");
        mAudioRecord.startRecording();
        // A new runnable per start gives each thread its own stop flag, so stopping one recording
        // does not carry into the next.
        mRunnale = new AudioRecordRunnale();
        mThread = new Thread(mRunnale);
        mThread.start();
    }

    private double calculateVolumeSize(byte[] buffer) {
        double decibels = 0.0;
        double volume = 0;
        double sumVolume = 0.0;
        int len = buffer.length;
        int v1 = 0;
        int v2 = 0;
        int temp = 0;
        String product_name = SystemProperty.getProductName();
        CitLog.d(TAG, "productName="  + product_name);
        // These four products square every byte as a signed value and take 10·log10 of the mean; a
        // buffer of all zero bytes yields negative infinity.
        if("nitrogen".equals(product_name)||"platina".equals(product_name)||"chiron".equals(product_name)||"sagit".equals(product_name)){
            for (int i = 0; i < len; i += 1) {
                sumVolume += (double)buffer[i]*buffer[i];
            }
            volume = sumVolume / len;
            decibels = 10 * Math.log10(volume);
        } else {
            // 16-bit little-endian samples
            for (int i = 0; i < len; i += 2) {
                v1 = buffer[i] & 0xFF;
                v2 = buffer[i + 1] & 0xFF;
                // Builds a little-endian sample: bytes 0x10, 0x00 give 16, while 0xFF, 0xFF give
                // 0xFFFF, which the fold below turns into 0.
                temp = (v2 << 8) + v1;
                if (temp >= 0x8000) {
                    temp = 0xffff - temp;
                }
                sumVolume += Math.abs(temp);
            }
            // Example: 4 bytes holding samples 16 and 0 give sum 16, volume 16 / 4 / 2 = 2, and
            // 10·log10(1 + 2) ≈ 4.77; the added 1 keeps silence at 0 dB.
            volume = sumVolume / len / 2;
            decibels = 10 * Math.log10(1 + volume);
        }
        if (mOnVolumeListener != null){
            mOnVolumeListener.onVolumeValue(decibels);
        }
        if (decibels > DEF_VOLUME_SIZE) {
            CitLog.d(TAG, "MIC volume test PASS");
        }
        CitLog.d(TAG, "decibels value:" + decibels);
        return decibels;
    }

    public synchronized void stopRecord() {
        CitLog.d(TAG, "stopRecord()");
        if (mRunnale != null) {
            // The volatile flag makes the worker see the stop; the thread is not joined, so it may
            // finish its current read after this returns.
            mRunnale.setIsStopRecordThread(true);
        }
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
        }
        mThread = null;
        mRunnale = null;
        CitLog.d(TAG, "stop record...");
    }

    public void release() {
        CitLog.d(TAG, "release()");
        stopRecord();
        // stopRecord runs first so the worker is told to stop before the native recorder is
        // released.
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
        }
        mAudioRecord = null;
        CitLog.d(TAG, "release record...");
    }

    private class AudioRecordRunnale implements Runnable {
        private volatile boolean mIsStopRecordThread = false;

        public boolean isIsStopRecordThread() {
            return mIsStopRecordThread;
        }

        public void setIsStopRecordThread(boolean isStopRecordThread) {
            mIsStopRecordThread = isStopRecordThread;
        }

        @Override
        public void run() {

            int readSize;
            if (mAudioRecord != null) {
                while (mAudioRecord != null && !mIsStopRecordThread &&
                        (readSize = mAudioRecord.read(mBuffer, 0, mRecBufSize)) != AudioRecord.ERROR) {
                    if (mIsStopRecordThread) {
                        CitLog.d(TAG, "mIsStopRecordThread=true,stop record return,current_thread:" + Thread.currentThread().getName());
                        return;
                    }

                    CitLog.d(TAG, "record read size:" + readSize);
                    if (readSize > 0) {
                        try {
                            // A copy sized to readSize makes the measurement cover only the bytes
                            // just read, not stale tail data in mBuffer.
                            byte[] temBuffer = new byte[readSize];
                            System.arraycopy(mBuffer, 0, temBuffer, 0, readSize);
                            calculateVolumeSize(temBuffer);
                            // Checked again after measuring, so a stop raised meanwhile closes the
                            // file without writing this buffer.
                            if (mIsStopRecordThread) {
                                mAudioDataOs.close();
                                return;
                            }
                            mAudioDataOs.write(mBuffer, 0, readSize);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    mAudioDataOs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CitLog.d(TAG, "record stop, current_thread:" + Thread.currentThread().getName());
            }
        }
    }

    public void deleteAudioFile() {
        Log.d(TAG, "deleteAudioFile()");
        File file = new File(mCacheDir, TextUtils.isEmpty(mAudioFileName) ? DEF_AUDIO_FILE : mAudioFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public void setAudioFileName(String fileName) {
        mAudioFileName = fileName;
    }

    /**
     * Has no effect when the mode is empty or the recorder has been released.
     */
    public void setAudioRecordMicMode(String micMode) {
        if (!TextUtils.isEmpty(micMode)) {
            if (mAudioRecord != null) {
                MakerAudioRecord.setParameters(mAudioRecord, "mic_mode=" + micMode);
            }
        }
    }
}
