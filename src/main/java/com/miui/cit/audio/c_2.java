package com.miui.cit.audio;

import java.io.IOException;

/**
 * Reading thread of e_2: reads the recorder into the cache file and reports the level of each
 * buffer until a stop is asked (field a) or the recorder fails.
 */
class c_2 implements Runnable {
    volatile boolean a;
    private final e_2 mRecord;

    c_2(e_2 record) {
        mRecord = record;
    }

    @Override
    public void run() {
        e_2 r = mRecord;
        int readSize;
        while (!a && r.d != null && (readSize = r.d.read(r.c, 0, r.b)) != android.media.AudioRecord.ERROR) {
            if (a) {
                break;
            }
            if (readSize > 0) {
                r.level(r.c, readSize);
                try {
                    if (r.g != null && !a) {
                        r.g.write(r.c, 0, readSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (r.g != null) {
                r.g.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        l0.c_2.v(e_2.TAG, "record stop, current_thread:" + Thread.currentThread().getName());
    }
}
