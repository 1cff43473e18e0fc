/*
 * Runs as its own thread. startLoopback starts the recorder, the track and then this thread, whose
 * run loop reads mic samples into one short buffer, writes them straight to the track and reports
 * a level for each read. stopLoopback clears the flag, stops the recorder, waits for the loop to
 * end and then stops the track. releaseLoopback restores the mic mode and frees both objects. The
 * order is startLoopback, stopLoopback, releaseLoopback, each called once, since a Thread can be
 * started only once.
 */
package com.miui.cit.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Newer SoundRecorder: live loopback from the mic, chosen through AudioManager "mic_mode", to a
 * music-stream track. mAudioManager is dropped by the owner on pause; mOnVolumeListener is told the
 * level of each buffer read.
 */
public class CitLoopbackRecorder extends Thread {
    private static final String TAG = "SoundRecorder";
    public AudioManager mAudioManager;
    public CitAudioRecord.OnVolumeValueListener mOnVolumeListener;
    private AudioRecord mRecord;
    private AudioTrack mPlayer;
    private short[] mBuffer;
    private int mBufSize;
    /**
     * volatile so the loop thread sees the stop request made on the caller's thread.
     */
    private volatile boolean mRunning;

    /**
     * Leaves recorder and track null, so startLoopback on such an instance throws
     * IllegalStateException.
     */
    protected CitLoopbackRecorder() {
    }

    public CitLoopbackRecorder(String micType, AudioManager audioManager) {
        mAudioManager = audioManager;
        // The size is never below 8192, even when the platform minimum is smaller; the same count
        // sizes the sample array, the recorder and the track.
        mBufSize = Math.max(8192, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        mBuffer = new short[mBufSize];
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufSize);
        // The mic mode is set after the recorder is created and before the track; a null type
        // leaves the current mode in place.
        if (micType != null && mAudioManager != null) {
            mAudioManager.setParameters("mic_mode=" + micType);
        }
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufSize, AudioTrack.MODE_STREAM);
    }

    /** Starts recording and playing back. */
    public void startLoopback() {
        if (mRecord == null || mPlayer == null) {
            throw new IllegalStateException("Call on uninitialized audiorecorder or audiotrack");
        }
        mRecord.startRecording();
        mPlayer.play();
        mRunning = true;
        Log.d(TAG, "start recording");
        start();
    }

    /** Stops recording and playing back. */
    public void stopLoopback() {
        mRunning = false;
        if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecord.stop();
        }
        // The loop ends before the track stops, so that releaseLoopback() cannot release it under a
        // write.
        try {
            // If startLoopback was never called, join returns at once because the thread is not
            // alive.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            mPlayer.stop();
        }
        Log.d(TAG, "stop recording");
    }

    /** Releases recorder and track and puts the mic back to default. */
    public void releaseLoopback() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("mic_mode=default");
        }
        if (mRecord != null) {
            mRecord.release();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        mRecord = null;
        mPlayer = null;
    }

    @Override
    public void run() {
        while (mRunning && mRecord != null
                && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // Reads up to mBufSize samples; a result of zero or a negative error code skips both
            // the write and the level report.
            int read = mRecord.read(mBuffer, 0, mBufSize);
            if (read > 0) {
                mPlayer.write(mBuffer, 0, read);
                reportLevel(mBuffer, read);
            }
        }
    }

    /** Tells mOnVolumeListener the level of the samples read: 10 log10(1 + mean |sample|) dB. */
    protected void reportLevel(short[] buffer, int read) {
        if (mOnVolumeListener != null) {
            double sum = 0;
            for (int k = 0; k < read; k++) {
                sum += Math.abs(buffer[k]);
            }
            // In the shown call read is always positive, so the division is by a nonzero count; a
            // mean magnitude of 99 gives 10·log10(100) = 20 dB.
            mOnVolumeListener.onVolumeValue(10 * Math.log10(1 + sum / read));
        }
    }
}
