/*
 * Pulls PCM data from the recorder's AudioRecord into its output stream on a worker thread,
 * passing each non-empty buffer to level() first. Buffer, size and stream are all fields of
 * CitPcmRecorder, and this thread closes the stream when it finishes.
 */
package com.miui.cit.audio;

import android.media.AudioRecord;

import java.io.IOException;

/**
 * Reading thread of CitPcmRecorder: reads the recorder into the cache file and reports the level
 * of each buffer until a stop is asked (mStop) or the recorder fails.
 */
class PcmRecordRunnable implements Runnable {
    volatile boolean mStop;
    private final CitPcmRecorder mRecord;

    PcmRecordRunnable(CitPcmRecorder record) {
        mRecord = record;
    }

    @Override
    public void run() {
        CitPcmRecorder r = mRecord;
        int readSize;
        // The loop ends on a stop, a null recorder or AudioRecord.ERROR; other negative codes and
        // zero only skip that buffer.
        while (!mStop && r.mAudioRecord != null
                && (readSize = r.mAudioRecord.read(r.mBuffer, 0, r.mRecBufSize)) != AudioRecord.ERROR) {
            // A read can block for a whole buffer, and a stop set meanwhile drops the data just
            // read.
            if (mStop) {
                break;
            }
            if (readSize > 0) {
                r.level(r.mBuffer, readSize);
                try {
                    if (r.mOutputStream != null && !mStop) {
                        r.mOutputStream.write(r.mBuffer, 0, readSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The stream is closed however the loop ended, whether by a stop or by a read error.
        try {
            if (r.mOutputStream != null) {
                r.mOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        l0.c_2.logDebug(CitPcmRecorder.TAG, "record stop, current_thread:" + Thread.currentThread().getName());
    }
}
