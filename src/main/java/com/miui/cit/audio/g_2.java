package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Newer CitAudioTrack (decompiled name g_2): plays the recorded PCM file from the cache dir on a
 * stream, once or looped. Fields: a track, b cache dir, c buffer size, d buffer, e file name,
 * f stream type, i playing runnable, j loop.
 */
public class g_2 {
    static final String TAG = "CitAudioTrack";
    public AudioTrack a;
    public String b;
    public int c;
    public byte[] d;
    public String e;
    public int f;
    public f_2 i;
    public boolean j;

    public g_2(Context context, int streamType) {
        Log.d(TAG, "CitAudioTrack(), the streamType = " + streamType);
        b = context.getCacheDir().getAbsolutePath();
        c = Math.max(8192, AudioTrack.getMinBufferSize(8000, 2, 2));
        d = new byte[c];
        f = streamType;
        a = new AudioTrack(f, 8000, 2, 2, c, 1);
    }

    /** stopTrack. */
    public synchronized void a() {
        Log.d(TAG, "stopTrack()");
        if (i != null) {
            i.a(true);
            i.c = false;
            i = null;
        }
        if (a.getState() == AudioTrack.STATE_INITIALIZED) {
            a.stop();
            a.release();
        }
    }
}
