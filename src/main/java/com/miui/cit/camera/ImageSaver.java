/*
 * Called by the ImageReader when a still JPEG is ready. It copies the first plane's bytes into the
 * file chosen by getWriteFile and records the path and the pass/fail result on the activity. It
 * then always ends the test on the UI thread, including when the write fails.
 */
package com.miui.cit.camera;

import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Saves the captured picture under /sdcard/cameratest and ends the test: pass once the file is written. */
class ImageSaver implements ImageReader.OnImageAvailableListener {
    private final CitTakePicActivity mActivity;

    ImageSaver(CitTakePicActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (image == null) {
            // With no image queued, nothing is saved and the test is not ended here.
            return;
        }
        File file = mActivity.getWriteFile(image);
        FileOutputStream output = null;
        try {
            // A JPEG image carries all its bytes in plane 0.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            output = new FileOutputStream(file);
            output.write(bytes);
            // The path and the pass result are set only after write returns. A failed write leaves
            // the earlier path and sets the result to false.
            mActivity.mSavedPicFilePath = file.getAbsolutePath();
            mActivity.testResult = true;
            Log.i(CitTakePicActivity.TAG, "picture saved: " + mActivity.mSavedPicFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            mActivity.testResult = false;
        } finally {
            // Closed in finally so the reader's buffer slot is returned even when writing fails.
            image.close();
            CitTakePicActivity.closeOutput(output);
        }
        mActivity.runOnUiThread(mActivity::autoTestFinish);
    }
}
