/*
 * SurfaceView that shows the live preview of a Camera it is given. It starts the preview when the
 * surface is created and restarts it when the surface changes. Taps are passed to a
 * CameraFocusListener unless the static isClosePreview flag is set. surfaceDestroyed does nothing,
 * so this view neither stops nor releases the camera.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static String TAG = CameraPreview.class.getSimpleName();

    public interface CameraFocusListener {
        void onFocus(View view, float x, float y, Camera camera);
    }

    /**
     * Static, so one flag covers every preview instance; while true, taps do not reach the focus
     * listener.
     */
    public static boolean isClosePreview = false;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private CameraFocusListener mCameraFocusListener;

    public CameraPreview(Context context, Camera camera, CameraFocusListener listener) {
        super(context);
        mCamera = camera;
        mCameraFocusListener = listener;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push-buffer surfaces were required for camera preview on older Android releases; newer
        // releases set the type themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            Logger.t(TAG).i("camera surface init");
        } catch (IOException e) {
            Logger.t(TAG).e(e, "Error setting camera preview: ");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, and only ACTION_DOWN (first finger) triggers focus;
        // further fingers arrive as ACTION_POINTER_DOWN.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (!isClosePreview) {
                mCameraFocusListener.onFocus(this, x, y, mCamera);
            }
        }
        return super.onTouchEvent(event);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // No surface means there is nothing to show the preview on, so the restart is skipped.
        if (mHolder.getSurface() == null) {
            return;
        }

        try {
            mCamera.startPreview();
            Logger.t(TAG).i("camera surface change");
        } catch (Exception e) {
            Logger.t(TAG).e(e, "Error starting camera preview: ");
        }
    }
}
