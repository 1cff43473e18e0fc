package com.miui.cit.audio;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Newer CitAudioRecord (decompiled name e_2): records 8 kHz mono PCM16 into a cache file and
 * reports a level per buffer; the mic is chosen through AudioManager "mic_mode". Its owner
 * (CitBaseAudioRecordActivity) builds it and starts it by filling the fields:
 * a runnable, b buffer size, c buffer, d recorder, e file name, f cache dir, g output stream,
 * h audio source, i volume listener, j AudioManager.
 */
public class e_2 {
    static final String TAG = "CitAudioRecord";
    public c_2 a;
    public int b;
    public byte[] c;
    public AudioRecord d;
    public String e;
    public String f;
    public FileOutputStream g;
    public int h;
    public CitAudioRecord.OnVolumeValueListener i;
    public AudioManager j;

    public void setOnVolumeListener(CitAudioRecord.OnVolumeValueListener listener) {
        Log.d(TAG, "setOnVolumeListener()");
        i = listener;
    }

    /** Chooses the mic when the recorder is built. */
    public void e(String micType) {
        d(micType);
    }

    /** setAudioRecordMicMode: applies "mic_mode=" for a non-empty mic type. */
    public void d(String micType) {
        if (!TextUtils.isEmpty(micType) && j != null) {
            j.setParameters("mic_mode=" + micType);
        }
    }

    /** release: stops recording and frees the recorder. */
    public void c() {
        l0.c_2.v(TAG, "release()");
        f();
        if (d != null && d.getState() == AudioRecord.STATE_INITIALIZED) {
            d.release();
        }
        d = null;
    }

    /** deleteAudioFile. */
    public void b() {
        Log.d(TAG, "deleteAudioFile()");
        File file = new File(f, TextUtils.isEmpty(e) ? "audio_test.pcm" : e);
        if (file.exists()) {
            file.delete();
        }
    }

    /** stopRecord: signals the reading thread and stops the recorder. */
    public synchronized void f() {
        l0.c_2.v(TAG, "stopRecord()");
        if (a != null) {
            a.a = true;
        }
        if (d != null && d.getState() == AudioRecord.STATE_INITIALIZED) {
            d.stop();
        }
        a = null;
    }

    /** Level of one buffer of 16-bit little-endian samples, as CitAudioRecord computes it. */
    double level(byte[] buffer, int len) {
        double sum = 0;
        for (int k = 0; k + 1 < len; k += 2) {
            int temp = ((buffer[k + 1] & 0xFF) << 8) + (buffer[k] & 0xFF);
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sum += temp;
        }
        double db = 10 * Math.log10(1 + sum / len / 2);
        if (i != null) {
            i.onVolumeValue(db);
        }
        return db;
    }
}
