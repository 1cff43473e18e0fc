/*
 * Runs a mono 16-bit PCM loopback at 8000 Hz, reading from the given input source and writing each
 * chunk to the given output stream. Callers use startRecording, then stopRecording, then release.
 * startRecording starts this thread, and since a Thread can only be started once, an instance
 * records only once. The buffer size is getMinBufferSize, raised to at least 8192, and serves as
 * the short count of mBuffer and as both audio buffer sizes.
 */
package com.miui.cit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

public class SoundRecorder extends Thread {
    private final short[] mBuffer;
    private int mRecBufSize;
    private AudioRecord mRecord;
    private AudioTrack mPlayer;
    private boolean mThreadRunning;

    public SoundRecorder(int inputDevice, int outputDevice) {
        mRecBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mRecBufSize = Math.max(8192, mRecBufSize);
        mBuffer = new short[mRecBufSize];
        mRecord = new AudioRecord(inputDevice, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
        mPlayer = new AudioTrack(outputDevice, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);
        mThreadRunning = false;
    }

    public void startRecording() {
        if (null == mRecord || null == mPlayer) {
            throw new IllegalStateException("Call on uninitialized audiorecorder or audiotrack");
        }
        mRecord.startRecording();
        mPlayer.play();
        mThreadRunning = true;
        // The record and play calls come before start() so that run sees the recording state and
        // the flag already set.
        start();
    }

    public void stopRecording() {
        if (null == mRecord || null == mPlayer) {
            throw new IllegalStateException("Call on uninitialized audiorecorder or audiotrack");
        }
        // Clearing the flag ends the loop in run after its current read; the wait below lets that
        // read finish before the record and track are stopped.
        mThreadRunning = false;
        while (this.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        mRecord.stop();
        mPlayer.stop();
    }

    public void release() {
        // Nulling both fields makes isRecording false afterwards, and makes startRecording and
        // stopRecording throw.
        if (null != mRecord || null != mPlayer) {
            mRecord.release();
            mPlayer.release();
            mRecord = null;
            mPlayer = null;
        }

    }

    public synchronized boolean isRecording() {
        // True only while both objects exist and the recorder reports the recording state, so the
        // loop in run also ends when recording stops.
        if (null != mRecord && null != mPlayer && AudioRecord.RECORDSTATE_RECORDING == mRecord.getRecordingState()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        while (isRecording() && mThreadRunning) {
            int length = mRecord.read(mBuffer, 0, this.mRecBufSize);
            // read returns negative codes on error and zero when nothing was read, so only
            // positive lengths are written to the track.
            if (length > 0) {
                mPlayer.write(mBuffer, 0, length);
            }
        }
    }
}
