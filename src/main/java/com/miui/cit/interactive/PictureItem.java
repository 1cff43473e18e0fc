/*
 * Paints one colour resource on an image view, blocks taps on it, and posts the caller's callback
 * to run after SHOW_TIME on the caller's handler.
 */
package com.miui.cit.interactive;

import android.os.Handler;
import android.widget.ImageView;

/**
 * One picture of the vice display test: a drawable shown on the image view, which stays disabled
 * for SHOW_TIME ms before the next tap is taken.
 */
class PictureItem {
    private static final long SHOW_TIME = 1000;
    private static ImageView sShownOn;
    final int colorId;

    PictureItem(int colorId) {
        this.colorId = colorId;
    }

    void show(ImageView view, PictureShownCallback callback, Handler handler) {
        view.setBackgroundResource(colorId);
        view.setEnabled(false);
        // Static, so across all items only the most recently used view is remembered for
        // recycle().
        sShownOn = view;
        handler.postDelayed(callback, SHOW_TIME);
    }

    /** Drops the picture last shown. */
    static void recycle() {
        if (sShownOn != null) {
            sShownOn.setBackground(null);
            sShownOn = null;
        }
    }
}
