/*
 * Starts opening the camera from the preview surface's lifecycle. Only availability matters; size
 * changes and frame updates are ignored.
 */
package com.miui.cit.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/** Opens the camera of CitTakePicActivity once its preview surface is there. */
class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    private final CitTakePicActivity mActivity;

    PreviewSurfaceListener(CitTakePicActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opens mRealOpenCameraId with the surface's current size. The id must already be set when
        // the surface becomes available.
        mActivity.openCamera(mActivity.mRealOpenCameraId, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
