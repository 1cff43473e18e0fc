/*
 * Sets up an 8 kHz mono 16-bit streaming track on the given stream type, along with a byte buffer
 * of the same size, in the constructor. stopTrack ends any running PcmPlayRunnable through its
 * flags and then stops and releases the track.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Newer CitAudioTrack: plays the recorded PCM file from the cache dir on a stream, once or looped.
 */
public class CitPcmPlayer {
    static final String TAG = "CitAudioTrack";
    public AudioTrack mAudioTrack;
    public String mCacheDir;
    public int mRecBufSize;
    public byte[] mBuffer;
    public String mFileName;
    public int mStreamType;
    public PcmPlayRunnable mTrackRunnable;
    public boolean mLoopStatus;

    public CitPcmPlayer(Context context, int streamType) {
        Log.d(TAG, "CitAudioTrack(), the streamType = " + streamType);
        mCacheDir = context.getCacheDir().getAbsolutePath();
        // The size is never below 8192 bytes, even when the platform minimum is smaller; the
        // buffer and the track share it.
        mRecBufSize = Math.max(8192, AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT));
        mBuffer = new byte[mRecBufSize];
        mStreamType = streamType;
        mAudioTrack = new AudioTrack(mStreamType, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);
    }

    public synchronized void stopTrack() {
        Log.d(TAG, "stopTrack()");
        // The runnable is told to stop and not to loop, then dropped, so a later stopTrack skips
        // this step.
        if (mTrackRunnable != null) {
            mTrackRunnable.setIsStopTrackThread(true);
            mTrackRunnable.mIsLoop = false;
            mTrackRunnable = null;
        }
        // A released track no longer reports STATE_INITIALIZED, so a second stopTrack skips stop
        // and release; to play again, a new CitPcmPlayer is needed.
        if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }
}
