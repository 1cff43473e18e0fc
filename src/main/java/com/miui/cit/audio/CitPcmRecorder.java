/*
 * Holds recorder state in public fields that the owner fills in. stopRecord flags the
 * PcmRecordRunnable and stops the AudioRecord, release also frees the AudioRecord, and
 * deleteAudioFile removes the cache file. level turns one buffer of 16-bit samples into a dB value
 * and passes it to mOnVolumeListener.
 */
package com.miui.cit.audio;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Newer CitAudioRecord: records 8 kHz mono PCM16 into a cache file and reports a level per buffer;
 * the mic is chosen through AudioManager "mic_mode". Its owner (CitBaseAudioRecordActivity) builds
 * it and starts it by filling the fields.
 */
public class CitPcmRecorder {
    static final String TAG = "CitAudioRecord";
    public PcmRecordRunnable mRecordRunnable;
    public int mRecBufSize;
    public byte[] mBuffer;
    public AudioRecord mAudioRecord;
    public String mAudioFileName;
    public String mCacheDir;
    public FileOutputStream mOutputStream;
    public int mAudioSource;
    public CitAudioRecord.OnVolumeValueListener mOnVolumeListener;
    public AudioManager mAudioManager;

    public void setOnVolumeListener(CitAudioRecord.OnVolumeValueListener listener) {
        Log.d(TAG, "setOnVolumeListener()");
        mOnVolumeListener = listener;
    }

    /** Chooses the mic when the recorder is built. */
    public void initMicMode(String micType) {
        setAudioRecordMicMode(micType);
    }

    /** Applies "mic_mode=" for a non-empty mic type. */
    public void setAudioRecordMicMode(String micType) {
        // An empty or null type, or a missing AudioManager, leaves the mic mode unchanged.
        if (!TextUtils.isEmpty(micType) && mAudioManager != null) {
            mAudioManager.setParameters("mic_mode=" + micType);
        }
    }

    /** Stops recording and frees the recorder. */
    public void release() {
        l0.c_2.logDebug(TAG, "release()");
        stopRecord();
        // Only an initialized recorder is released, but the field is cleared either way, so a
        // repeat call finds nothing left to free.
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
        }
        mAudioRecord = null;
    }

    public void deleteAudioFile() {
        Log.d(TAG, "deleteAudioFile()");
        File file = new File(mCacheDir,
                TextUtils.isEmpty(mAudioFileName) ? "audio_test.pcm" : mAudioFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Signals the reading thread and stops the recorder. */
    public synchronized void stopRecord() {
        l0.c_2.logDebug(TAG, "stopRecord()");
        if (mRecordRunnable != null) {
            // The runnable is only flagged, not waited for.
            mRecordRunnable.mStop = true;
        }
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
        }
        // Dropping the runnable makes a second stopRecord skip the flag step.
        mRecordRunnable = null;
    }

    /** Level of one buffer of 16-bit little-endian samples, as CitAudioRecord computes it. */
    double level(byte[] buffer, int len) {
        double sum = 0;
        for (int k = 0; k + 1 < len; k += 2) {
            // Builds each sample from its little-endian byte pair, low byte first, as an unsigned
            // value from 0 to 65535.
            int temp = ((buffer[k + 1] & 0xFF) << 8) + (buffer[k] & 0xFF);
            if (temp >= 0x8000) {
                // Values from 0x8000 upward are negative samples folded to 0xffff - temp; bytes FF
                // FF (-1) give 0, and bytes 00 80 (-32768) give 32767.
                temp = 0xffff - temp;
            }
            sum += temp;
        }
        // For 4 bytes whose values sum to 400, this gives 10·log10(1 + 400 / 4 / 2) =
        // 10·log10(51), about 17.1 dB.
        double db = 10 * Math.log10(1 + sum / len / 2);
        if (mOnVolumeListener != null) {
            mOnVolumeListener.onVolumeValue(db);
        }
        return db;
    }
}
