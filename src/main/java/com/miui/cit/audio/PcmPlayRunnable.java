/*
 * Streams a PCM file from the player's cache directory into its AudioTrack on a worker thread, one
 * buffer at a time. It shares mBuffer, mRecBufSize and mAudioTrack with CitPcmPlayer. A stop set
 * through setIsStopTrackThread ends both the read loop and the replay loop.
 */
package com.miui.cit.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Playing thread of CitPcmPlayer: writes the file to the track until its end or a stop, and plays
 * it again (up to 100 times) while mIsLoop is set.
 */
class PcmPlayRunnable implements Runnable {
    /**
     * Set from another thread and read on every loop pass, so it is volatile.
     */
    private volatile boolean mStop;
    boolean mIsLoop;
    private final CitPcmPlayer mTrack;

    PcmPlayRunnable(CitPcmPlayer track) {
        mTrack = track;
    }

    void setIsStopTrackThread(boolean stop) {
        Log.d(CitPcmPlayer.TAG, "setIsStopTrackThread(), isStopTrackThread = " + stop);
        mStop = stop;
    }

    @Override
    public void run() {
        CitPcmPlayer t = mTrack;
        // An empty or null file name falls back to audio_test.pcm in the same directory.
        File file = new File(t.mCacheDir, TextUtils.isEmpty(t.mFileName) ? "audio_test.pcm" : t.mFileName);
        // Raised after each pass, so count <= 100 allows at most 100 passes; without mIsLoop only
        // one pass runs.
        int count = 1;
        do {
            // Checked again before every pass, so a missing or empty file, or a stop, ends the
            // thread without an error.
            if (mStop || !file.exists() || file.length() <= 0) {
                return;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                int readSize;
                while (!mStop && (readSize = in.read(t.mBuffer, 0, t.mRecBufSize)) != -1) {
                    // Each write holds the player's lock and rechecks mAudioTrack for null, so a
                    // null track just drops that buffer.
                    synchronized (t) {
                        if (t.mAudioTrack != null) {
                            t.mAudioTrack.write(t.mBuffer, 0, readSize);
                        }
                    }
                }
            } catch (IOException | IllegalStateException e) {
                // An IOException or IllegalStateException ends only the current pass; the loop
                // still replays when mIsLoop is set.
                Log.e(CitPcmPlayer.TAG, "Exception: " + e.getMessage());
            }
            count++;
        } while (mIsLoop && !mStop && count <= 100);
    }
}
