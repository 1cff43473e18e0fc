/*
 * Set on AutoFitTextureView, it receives every touch, and the view then consumes them.
 */
package com.miui.cit.camera;

import android.view.MotionEvent;

/** Receives the touches on the camera preview of AutoFitTextureView. */
public interface OnTextureTouchListener {
    void onTextureTouchEvent(MotionEvent motionEvent);
}
