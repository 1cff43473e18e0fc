/*
 * Base for record-then-play tests in which subclasses supply the audio source, mic type, file
 * name, stream type, speakerphone state and audio mode. onCreate applies speakerphone and mode.
 * initAudioRecord and initAudioTrack build a CitPcmRecorder and a CitPcmPlayer that share the same
 * file name, and startRecord and startTrack each run their work on a new background thread. Audio
 * uses 8000 Hz mono 16-bit PCM throughout. onResume sets the stream to half volume, and release
 * restores the mode and volume and deletes the recording.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class CitBaseAudioRecordActivity extends CitBaseActivity {
    private static final String TAG = CitBaseAudioRecordActivity.class.getSimpleName();
    private boolean isPaused;
    private AudioManager mAudioManager;
    private int mOriginVolume;
    protected CitPcmRecorder mRecordThread;
    protected CitPcmPlayer mTrackThread;

    protected abstract int getAudioSource();

    protected abstract String getMicType();

    protected abstract String getRecordFileName();

    protected abstract int getStreamType();

    /**
     * Must have run before onResume, which calls mRecordThread without a null check.
     */
    public void initAudioRecord() {
        l0.c_2.logDebug(TAG, "initAudioRecord()");
        int audioSource = getAudioSource();
        l0.c_2.logDebug(TAG, "audioSource = " + audioSource);
        String micType = getMicType();
        CitPcmRecorder record = new CitPcmRecorder();
        l0.c_2.logDebug(CitPcmRecorder.TAG, " CitAudioRecord: micType" + micType);
        record.mAudioManager = mAudioManager;
        record.mCacheDir = getCacheDir().getAbsolutePath();
        // The buffer is at least 8192 bytes, or the platform minimum for 8000 Hz mono 16-bit if
        // that is larger. At 8000 samples per second times 2 bytes, 8192 bytes holds about half a
        // second of audio.
        record.mRecBufSize = Math.max(8192, AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT));
        record.mBuffer = new byte[record.mRecBufSize];
        record.mAudioSource = audioSource;
        record.mAudioRecord = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, record.mRecBufSize);
        // A null or empty mic type leaves the recorder on its default mic mode.
        if (!TextUtils.isEmpty(micType)) {
            record.initMicMode(micType);
        }
        this.mRecordThread = record;
        // startRecord falls back to "audio_test.pcm" when this name is empty.
        record.mAudioFileName = getRecordFileName();
    }

    public void initAudioTrack() {
        l0.c_2.logDebug(TAG, "initAudioTrack()");
        this.mTrackThread = new CitPcmPlayer(this, getStreamType());
        String recordFileName = getRecordFileName();
        l0.c_2.logDebug(TAG, "strRecordFileName = " + recordFileName);
        CitPcmPlayer track = this.mTrackThread;
        Log.d(CitPcmPlayer.TAG, "setAudioFileName(), the file name = " + recordFileName);
        // An empty name leaves the player's own default file name in place.
        if (!TextUtils.isEmpty(recordFileName)) {
            track.mFileName = recordFileName;
        }
        Log.d(CitPcmPlayer.TAG, "setLoop(), isLoop = true");
        track.mLoopStatus = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Speakerphone and mode are applied before super.onCreate, so they are set before the base
        // activity's setup runs.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isSpeakerOn = speakerPhoneOn();
        l0.c_2.logDebug(TAG, "isSpeakerOn = " + isSpeakerOn);
        mAudioManager.setSpeakerphoneOn(isSpeakerOn);
        int mode = playMode();
        l0.c_2.logDebug(TAG, "playMode = " + mode);
        mAudioManager.setMode(mode);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "onDestroy()");
        mAudioManager.setSpeakerphoneOn(false);
        release();
        if (this.mRecordThread != null) {
            Log.d(CitPcmRecorder.TAG, "setOnVolumeListener()");
            // The volume listener is cleared only here, after release, so it stays attached
            // through release.
            this.mRecordThread.mOnVolumeListener = null;
        }
    }

    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    protected void onResume() {
        super.onResume();
        // setReopenReminders runs only when coming back from a pause, not on the first resume, and
        // is an empty hook unless overridden.
        if (isPaused) {
            setReopenReminders();
            isPaused = false;
        }
        this.mRecordThread.setAudioRecordMicMode(getMicType());
        int streamType = getStreamType();
        l0.c_2.logDebug(TAG, "streamType = " + streamType);
        // The current volume is saved on each resume so that release can restore it.
        this.mOriginVolume = this.mAudioManager.getStreamVolume(streamType);
        l0.c_2.logDebug(TAG, "mOriginVolume = " + this.mOriginVolume);
        int streamMaxVolume = this.mAudioManager.getStreamMaxVolume(getStreamType());
        l0.c_2.logDebug(TAG, "maxVolume = " + streamMaxVolume);
        // Half the maximum, truncated. For example, a maximum of 15 gives 7.
        this.mAudioManager.setStreamVolume(streamType, (int) (streamMaxVolume * 0.5d), 0);
    }

    protected void onStop() {
        super.onStop();
    }

    protected abstract int playMode();

    public void release() {
        l0.c_2.logDebug(TAG, "release()");
        // MODE_NORMAL undoes the mode set in onCreate.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        l0.c_2.logDebug(TAG, "AudioManager has set the mode to AudioManager.MODE_NORMAL");
        mAudioManager.setStreamVolume(getStreamType(), mOriginVolume, 0);
        l0.c_2.logDebug(TAG, "AudioManager has set the stream volume to " + mOriginVolume);
        if (this.mRecordThread != null) {
            // The mic is reset to "default" before the recorder is stopped and released; the
            // volume listener is kept until onDestroy.
            this.mRecordThread.setAudioRecordMicMode("default");
            this.mRecordThread.release();
            this.mRecordThread.deleteAudioFile();
        }
        if (this.mTrackThread != null) {
            this.mTrackThread.stopTrack();
        }
    }

    /**
     * Unlike release, this keeps the recorded file so it can still be played back.
     */
    public void releaseRecord() {
        if (this.mRecordThread != null) {
            this.mRecordThread.setAudioRecordMicMode("default");
            this.mRecordThread.release();
        }
    }

    /**
     * Stops playback first and then deletes the file that playback reads.
     */
    public void releaseTrack() {
        if (this.mTrackThread != null) {
            this.mTrackThread.stopTrack();
        }
        if (this.mRecordThread != null) {
            this.mRecordThread.deleteAudioFile();
        }
    }

    public void setReopenReminders() {
    }

    protected abstract boolean speakerPhoneOn();

    public void startRecord() {
        final CitPcmRecorder record = this.mRecordThread;
        if (record != null) {
            // Locks on the recorder so this start is serialized with any other code holding the
            // same lock.
            synchronized (record) {
                File file = new File(record.mCacheDir,
                        TextUtils.isEmpty(record.mAudioFileName) ? "audio_test.pcm" : record.mAudioFileName);
                // An old file is deleted so that each recording starts empty.
                if (file.exists()) {
                    file.delete();
                }

                try {
                    // If the file cannot be created or an IOException is thrown, mOutputStream
                    // keeps whatever value it had.
                    if (file.createNewFile()) {
                        record.mOutputStream = new FileOutputStream(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null AudioRecord is rebuilt with the same settings initAudioRecord used.
                if (record.mAudioRecord == null) {
                    l0.c_2.logDebug(CitPcmRecorder.TAG, "audio uninitialized,need initialized");
                    record.mAudioRecord = new AudioRecord(record.mAudioSource, 8000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            record.mRecBufSize);
                }

                l0.c_2.logDebug(CitPcmRecorder.TAG, "start record...");

                record.mAudioRecord.startRecording();
                // Each call creates a fresh runnable and thread, which do the reading from the
                // AudioRecord.
                record.mRecordRunnable = new PcmRecordRunnable(record);
                new Thread(record.mRecordRunnable).start();
            }
        }
    }

    public void startTrack() {
        final CitPcmPlayer track = this.mTrackThread;
        if (track != null) {
            synchronized (track) {
                Log.d(CitPcmPlayer.TAG, "start()");
                // An uninitialized track is rebuilt for the stream type with the player's buffer
                // size.
                if (track.mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    track.mAudioTrack = new AudioTrack(track.mStreamType, 8000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            track.mRecBufSize, AudioTrack.MODE_STREAM);
                }
                Log.d(CitPcmPlayer.TAG, "AudioTrack.play()");
                track.mAudioTrack.play();
                track.mTrackRunnable = new PcmPlayRunnable(track);
                track.mTrackRunnable.setIsStopTrackThread(false);

                Log.d(CitPcmPlayer.TAG, "setIsLoop(), isLoop = " + track.mLoopStatus);
                // The loop flag copied here is read when the runnable is created, so later changes
                // to mLoopStatus do not affect a run already started.
                track.mTrackRunnable.mIsLoop = track.mLoopStatus;
                new Thread(track.mTrackRunnable).start();
                q0.TagPrinter.of("CitAudioTrack").d("start track...");
            }
        }
    }

    /**
     * Does nothing when initAudioRecord has not run.
     */
    public void stopRecord() {
        CitPcmRecorder record = this.mRecordThread;
        if (record == null) {
            return;
        }
        record.stopRecord();
    }

    public void stopTrack() {
        CitPcmPlayer track = this.mTrackThread;
        if (track != null) {
            track.stopTrack();
        }
    }

}
