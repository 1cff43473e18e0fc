/*
 * Plays a raw PCM file from the app's cache directory through a streaming AudioTrack at 8000 Hz,
 * mono, 16-bit. The constructor sizes one shared buffer and builds the track. start() plays the
 * track and launches a worker thread that reads the file chunk by chunk and writes each chunk to
 * the track while holding this object's lock. stopTrack() raises flags the worker checks between
 * reads, then stops and releases the track. Call setAudioFileName() and setLoop() before start():
 * the loop flag is copied into each new worker, and the file is resolved only once per instance.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CitAudioTrack {
    /**
     * Single read buffer of mRecBufSize bytes; every worker thread reads into this same array.
     */
    private byte[] mBuffer;
    private int mRecBufSize;
    private int mStreamType;
    private final String mCacheDir;
    private File mAudioFile;
    private String mFileName;
    private AudioTrack mAudioTrack;
    private static final String TAG = "CitAudioTrack";
    private static final int SAMPLE_RATE = 8000;
    /**
     * Floor for the buffer size, so a small or negative result from getMinBufferSize never yields
     * a tiny buffer.
     */
    private static final int MIN_AUDIO_BUFFER_SIZE = 8192;
    private static final String DEF_AUDIO_FILE = "audio_test.pcm";
    /**
     * Upper bound for the replay counter; the counter starts at 1 and is checked before it is
     * incremented, so a looping file plays at most 101 times.
     */
    private static final int LOOP_TRACK_MAX_COUNT = 100;
    private AudioTrackRunnale mTrackRunnable;
    private Thread mThread;
    /**
     * Loop flag that start() hands to the next worker; changing it mid-playback does not affect
     * the running worker.
     */
    private boolean mLoopStatus;

    public CitAudioTrack(int streamType, Context ctx) {
        Log.d(TAG,"CitAudioTrack(), the streamType = " + streamType);
        mCacheDir = ctx.getCacheDir().getAbsolutePath();
        // getMinBufferSize returns a negative error code on bad parameters, and the max() on the
        // next line replaces that with 8192.
        mRecBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Example: if the platform minimum is 1024 bytes, the buffer becomes 8192 bytes, about 0.5
        // s of audio at 8000 samples/s × 2 bytes.
        mRecBufSize = Math.max(MIN_AUDIO_BUFFER_SIZE, mRecBufSize);
        mBuffer = new byte[mRecBufSize];
        mStreamType = streamType;
        Log.d(TAG, "init AudioTrack");
        mAudioTrack = new AudioTrack(
                mStreamType,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                mRecBufSize,
                AudioTrack.MODE_STREAM);
    }

    /**
     * Null or empty names are ignored and the previous name is kept; an unset name falls back to
     * DEF_AUDIO_FILE on the first run.
     */
    public void setAudioFileName(String fileName) {
        Log.d(TAG, "setAudioFileName(), the file name = " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        mFileName = fileName;
    }

    //play audio

    public synchronized void start() {
        // Recreates the track when it is uninitialized, which is the state after stopTrack() has
        // released it, so start() can follow stopTrack() again.
        Log.d(TAG, "start()");
        //init AudioTrack
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack = new AudioTrack(mStreamType, SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecBufSize,
                    AudioTrack.MODE_STREAM);
        }
        //start play music
        Log.d(TAG, "AudioTrack.play()");
        // Playback starts before the worker exists, so the first write goes to a track that is
        // already playing.
        mAudioTrack.play();

        // Each start gets a fresh runnable whose replay counter is back at 1; a previous worker
        // keeps its own flags.
        mTrackRunnable = new AudioTrackRunnale();
        mTrackRunnable.setIsStopTrackThread(false);
        mTrackRunnable.setIsLoop(mLoopStatus);
        mThread = new Thread(mTrackRunnable);
        mThread.start();
        Logger.t(TAG).d("start track...");
    }

    /**
     * Does not wait for the worker. The worker sees the stop flag only before its next read, so at
     * most one more chunk is written, under the same lock as this method.
     */
    public synchronized void stopTrack() {
        Log.d(TAG, "stopTrack()");
        if (mTrackRunnable != null) {
            mTrackRunnable.setIsStopTrackThread(true);
            // Resetting the counter and clearing the loop flag keep the worker from starting
            // another recursive pass after its current one.
            mTrackRunnable.setLoopTrackCount(1);
            mTrackRunnable.setIsLoop(false);
            mTrackRunnable = null;
            mThread = null;
        }

        // Only an initialized track is stopped and released, so calling this twice skips the
        // second stop and release.
        if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
        Logger.t(TAG).d("stop track...");
    }

    /**
     * Releasing is the same as stopping; the track is released inside stopTrack().
     */
    public void release() {
        Log.d(TAG, "release()");
        stopTrack();
    }

    public void setLoop(boolean loop) {
        Log.d(TAG, "setLoop(), isLoop = " + loop);
        mLoopStatus = loop;
    }

    /**
     * Worker body; one instance per start() call, and it is controlled only through the three
     * setters.
     */
    private class AudioTrackRunnale implements Runnable {
        private boolean mIsStopTrackThread = false;
        /**
         * Number of the current pass, starting at 1; looping increments it until it passes
         * LOOP_TRACK_MAX_COUNT.
         */
        private int mLoopTrackCount = 1;
        private boolean mIsLoop = false;

        public AudioTrackRunnale() {
            mLoopTrackCount = 1;
        }

        public void setIsStopTrackThread(boolean isStopThread) {
            Log.d(TAG, "setIsStopTrackThread(), isStopTrackThread = " + isStopThread);
            mIsStopTrackThread = isStopThread;
        }

        public void setLoopTrackCount(int loopCount) {
            Log.d(TAG, "setLoopTrackCount(), loopCount = " + loopCount);
            mLoopTrackCount = loopCount;
        }

        public void setIsLoop(boolean isLoop) {
            Log.d(TAG, "setIsLoop(), isLoop = " + isLoop);
            mIsLoop = isLoop;
        }

        @Override
        public void run() {
            // A stop requested before the thread begins returns without opening the file.
            if (mIsStopTrackThread) {
                mLoopTrackCount = 1;
                return;
            } else {
                //if the without file name set, set the audio file name, "audio_test.pcm"
                if (mAudioFile == null) {
                    // The file is resolved once and stored in the outer field, so later workers
                    // reuse it even if setAudioFileName() changes the name.
                    mAudioFile = new File(mCacheDir, TextUtils.isEmpty(mFileName) ? DEF_AUDIO_FILE : mFileName);
                }
                // A missing or zero-length file plays nothing and ends the worker.
                if (mAudioFile.exists() && mAudioFile.length() > 0) {
                    FileInputStream fileInputStream = null;
                    try {
                        int readSize = 0;
                        fileInputStream = new FileInputStream(mAudioFile);
                        if (fileInputStream != null) {
                            Logger.t(TAG).i("audio play start...." + Process.myTid());
                            // Each read returns up to mRecBufSize bytes; the loop ends at end of
                            // file (-1) or when a stop is requested.
                            while(!mIsStopTrackThread
                                    && (readSize = fileInputStream.read(mBuffer, 0, mRecBufSize)) != -1) {
                                if (mIsStopTrackThread) {
                                    mLoopTrackCount = 1;
                                    break;
                                }
                                // Uses the outer instance's lock, the same one held by start() and
                                // stopTrack(), so a write never overlaps a stop and release.
                                synchronized (CitAudioTrack.this) {
                                    if (mAudioTrack != null) {
                                        Log.d(TAG, "AudioTrack.write()");
                                        mAudioTrack.write(mBuffer, 0, readSize);
                                    }
                                }
                            }
                        } else {
                            mLoopTrackCount = 1;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        // A state error on the track ends this pass; the loop check below still
                        // runs.
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // Example: with looping on, pass 1 ends with count 1 ≤ 100, so count becomes 2
                    // and the file replays; after pass 101 the count is 101 > 100, so it resets to
                    // 1 and stops.
                    if (mIsLoop && !mIsStopTrackThread && mLoopTrackCount <= LOOP_TRACK_MAX_COUNT) {
                        mLoopTrackCount ++;
                        // Each replay is a nested call on the same thread, so up to 101 stack
                        // frames can build up.
                        run();
                    } else {
                        mLoopTrackCount = 1;
                    }
                } else {
                    mLoopTrackCount = 1;
                }
            }
        }
    }
}
