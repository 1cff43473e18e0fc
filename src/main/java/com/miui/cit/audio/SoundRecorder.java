/*
 * The lifecycle is construct, start, stop, release. The constructors open the AudioRecord and
 * AudioTrack; startRecording starts both and then this thread; run copies each read into the track
 * and reports its level; stopRecording halts the loop and waits for it; release frees both
 * objects. A mic_mode parameter is set either on the record or on a supplied AudioManager, and is
 * set back to default on release. Because the thread is started in startRecording, one object can
 * loop back only once, and a second start throws from Thread.start.
 */
package com.miui.cit.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.miui.cit.utils.CitLog;

/**
 * Loopback thread: reads mono 16-bit PCM at 8 kHz and writes it straight to playback, telling the
 * level listener the level of each buffer.
 */
public class SoundRecorder extends CitLoopbackRecorder {
    private final static int SAMPLE_RATE = 8000;
    private final static int MIN_AUDIO_BUFFER_SIZE = 8192; // audio buffer size can not be less than 8192
    private static final String TAG = SoundRecorder.class.getSimpleName();
    private final short[] mBuffer;
    private AudioRecord mRecord;
    private AudioTrack mPlayer;
    private int mRecBufSize;
    private boolean mThreadRunning;

    public SoundRecorder(int audioSource, int audioDestination) {
        this(audioSource, null, audioDestination);
    }

    public SoundRecorder(int audioSource, String micType, int audioDestination) {
        mRecBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format. max turns
        // that, or any smaller size, into 8192, and that one count sizes mBuffer and both native
        // buffers.
        mRecBufSize = Math.max(MIN_AUDIO_BUFFER_SIZE, mRecBufSize);
        mBuffer = new short[mRecBufSize];
        mRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);

        if (micType != null) {
            // Only this path sets the mode on the record itself; a null micType leaves the mode
            // untouched.
            MakerAudioRecord.setParameters(mRecord, "mic_mode=" + micType);
        }

        mPlayer = new AudioTrack(audioDestination, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);

        mThreadRunning = false;

    }

    public SoundRecorder(String micType, android.media.AudioManager audioManager) {
        // Passes a null micType so the mode goes through the AudioManager instead. The manager is
        // kept so releaseLoopback can set mic_mode back to default; nothing is set if either
        // argument is null.
        this(android.media.MediaRecorder.AudioSource.MIC, null, android.media.AudioManager.STREAM_MUSIC);
        mAudioManager = audioManager;
        if (micType != null && audioManager != null) {
            audioManager.setParameters("mic_mode=" + micType);
        }
    }

    @Override
    public void startLoopback() {
        startRecording();
    }

    @Override
    public void stopLoopback() {
        // Guarded, so stopping before start, twice, or after release does not throw, unlike a
        // direct stopRecording.
        if (isRecording()) {
            stopRecording();
        }
    }

    @Override
    public void releaseLoopback() {
        release();
        if (mAudioManager != null) {
            mAudioManager.setParameters("mic_mode=default");
        }
    }

    public void startRecording() {
        if (mRecord != null && mPlayer != null) {
            mRecord.startRecording();
            mPlayer.play();
            // Set before start() so the loop condition already holds when run begins.
            mThreadRunning = true;
            CitLog.d(TAG, "start recording");
            this.start();
        } else {
            CitLog.d(TAG, "Call  uninitialized audiorecorder or audiotrack");
            // Reached after release, which nulls both fields.
            throw new IllegalStateException("Call on uninitialized audiorecorder or audiotrack");
        }

    }

    public void stopRecording() {
        if (mRecord != null && mPlayer != null) {
            // The flag is cleared first so the loop stops reading before the record is stopped;
            // the loop is waited for, so that release cannot pull the track from under its write.
            mThreadRunning = false;
            mRecord.stop();
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mPlayer.stop();
            CitLog.d(TAG, "stop recording");
        } else {
            CitLog.d(TAG, "Call  uninitialized audiorecorder or audiotrack");
            throw new IllegalStateException("Call a uninitialized audiorecorder or audiotrack");
        }

    }

    public void release() {
        if (null != mRecord) {
            MakerAudioRecord.setParameters(mRecord, "mic_mode=default");
            mRecord.release();
        }
        if (null != mPlayer) {
            mPlayer.release();
        }
        // Nulling the fields makes isRecording false and makes later start or stop calls throw. It
        // does not stop the thread, so stopRecording has to come first.
        mRecord = null;
        mPlayer = null;
    }

    public synchronized boolean isRecording() {
        if (mRecord != null && mPlayer != null) {
            return mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        int bufferReadSize = -1;
        while (isRecording() && mThreadRunning) {
            bufferReadSize = mRecord.read(mBuffer, 0, mRecBufSize);
            // A zero or negative result is an empty read or an error code, so nothing is written
            // or reported.
            if (bufferReadSize > 0) {
                mPlayer.write(mBuffer, 0, bufferReadSize);
                reportLevel(mBuffer, bufferReadSize);
            }
        }
    }
}
