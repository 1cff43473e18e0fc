package com.miui.cit.camera;

import android.view.MotionEvent;

/** Receives the touches on the camera preview of AutoFitTextureView. */
public interface a_2 {
    void onTextureTouchEvent(MotionEvent motionEvent);
}
