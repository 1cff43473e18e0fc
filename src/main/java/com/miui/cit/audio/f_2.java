package com.miui.cit.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Playing thread of g_2: writes the file to the track until its end or a stop, and plays it again
 * (up to 100 times) while c (loop) is set.
 */
class f_2 implements Runnable {
    private volatile boolean mStop;
    boolean c;
    private final g_2 mTrack;

    f_2(g_2 track) {
        mTrack = track;
    }

    /** setIsStopTrackThread. */
    void a(boolean stop) {
        Log.d(g_2.TAG, "setIsStopTrackThread(), isStopTrackThread = " + stop);
        mStop = stop;
    }

    @Override
    public void run() {
        g_2 t = mTrack;
        File file = new File(t.b, TextUtils.isEmpty(t.e) ? "audio_test.pcm" : t.e);
        int count = 1;
        do {
            if (mStop || !file.exists() || file.length() <= 0) {
                return;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                int readSize;
                while (!mStop && (readSize = in.read(t.d, 0, t.c)) != -1) {
                    synchronized (t) {
                        if (t.a != null) {
                            t.a.write(t.d, 0, readSize);
                        }
                    }
                }
            } catch (IOException | IllegalStateException e) {
                Log.e(g_2.TAG, "Exception: " + e.getMessage());
            }
            count++;
        } while (c && !mStop && count <= 100);
    }
}
