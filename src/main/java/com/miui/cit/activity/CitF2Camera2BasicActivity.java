/*
 * Works through the back cameras one at a time on a private handler thread. The first capture's
 * completion runnable starts the second capture, and the second's completion reports success, so
 * the two cameras are never open together. Each capture builds a one-image YUV reader, opens the
 * camera, configures a session with only that reader's surface and sends a single still request.
 * The image callback converts and saves the frame, records its name, and closes the camera and
 * reader before it chains on. Every failure path and the final success go through finishWith,
 * whose mDone flag lets only the first outcome set the result.
 */
package com.miui.cit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import com.miui.cit.utils.ArcsoftUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Capture step of the F2 camera calibration: takes one still frame from the first (main) and the
 * second (sub) back camera through camera2, saves each as NV21 in ArcsoftUtils.DUMP_PIC_DIR and
 * returns result code 1 with the file names in the extras "main_image" and "sub_image"; any
 * failure returns RESULT_CANCELED.
 */
public class CitF2Camera2BasicActivity extends Activity {
    private static final String TAG = "CitF2Camera2Basic";
    private HandlerThread mThread;
    /**
     * Camera, session and image callbacks all run on this thread's looper, so the steps of one
     * capture never overlap each other.
     */
    private Handler mHandler;
    private CameraManager mCameraManager;
    private CameraDevice mCamera;
    private String mMainImage;
    private String mSubImage;
    /**
     * Set by the first finishWith call; any later call, for example from a second failing
     * callback, returns at once.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        // Back-facing ids are kept in the order getCameraIdList returns them; index 0 is used as
        // main and index 1 as sub.
        final List<String> backIds = new ArrayList<String>();
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    backIds.add(id);
                }
            }
        } catch (Exception e) {
            // If listing fails, the ids found before the failure are kept; with fewer than two,
            // the check below cancels the screen.
            Log.e(TAG, "camera list failed", e);
        }
        if (backIds.size() < 2) {
            Log.e(TAG, "need two back cameras, found " + backIds.size());
            finishWith(false);
            return;
        }
        // The sub capture starts only from the main capture's completion runnable, so the second
        // camera opens after the first has been closed.
        capture(backIds.get(0), ArcsoftUtils.CAPTURE_MAIN_IMAGE_SIZE, ArcsoftUtils.MAIN_IMAGE_PATH, new Runnable() {
            @Override
            public void run() {
                capture(backIds.get(1), ArcsoftUtils.CAPTURE_AUX_IMAGE_SIZE, ArcsoftUtils.SUB_IMAGE_PATH, new Runnable() {
                    @Override
                    public void run() {
                        finishWith(true);
                    }
                });
            }
        });
    }

    private void capture(String cameraId, final Size size, final String postfix, final Runnable next) {
        // One buffered image (maxImages 1) is enough because each reader gets exactly one still
        // request.
        final ImageReader reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 1);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                // acquireLatestImage returns null when no new frame is queued; the callback then
                // simply waits for the next call.
                if (image == null) return;
                byte[] nv21 = toNV21(image);
                // The image is closed right after copying and before the file write, so its buffer
                // goes back to the reader early.
                image.close();
                ArcsoftUtils.saveNV21ToFile(nv21, postfix, size.getWidth(), size.getHeight());
                // For a 1920x1080 size the name is the postfix followed by _1920x1080.NV21.
                String name = postfix + "_" + size.getWidth() + "x" + size.getHeight() + ".NV21";
                // The postfix, not the camera id, decides which result field gets the name.
                if (ArcsoftUtils.MAIN_IMAGE_PATH.equals(postfix)) {
                    mMainImage = name;
                } else {
                    mSubImage = name;
                }
                // Camera and reader are closed before next runs, so the next capture opens its
                // camera only after this one has been released.
                closeCamera();
                reader.close();
                next.run();
            }
        }, mHandler);
        try {
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(final CameraDevice camera) {
                    // Kept in the field so that closeCamera, called from the image callback,
                    // finishWith or onDestroy, can close it.
                    mCamera = camera;
                    try {
                        camera.createCaptureSession(Arrays.asList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                try {
                                    CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                                    builder.addTarget(reader.getSurface());
                                    // No capture callback is passed, because the frame is picked
                                    // up only through the reader's image listener.
                                    session.capture(builder.build(), null, mHandler);
                                } catch (Exception e) {
                                    Log.e(TAG, "capture failed", e);
                                    finishWith(false);
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                // A session that cannot be configured ends the whole screen as
                                // cancelled; so do the disconnect and error callbacks below.
                                finishWith(false);
                            }
                        }, mHandler);
                    } catch (Exception e) {
                        Log.e(TAG, "session failed", e);
                        finishWith(false);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    finishWith(false);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    finishWith(false);
                }
            }, mHandler);
        } catch (Exception e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            finishWith(false);
        }
    }

    /** YUV_420_888 to NV21: the Y rows, then V and U interleaved. */
    private static byte[] toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 holds a full Y plane plus a quarter-size interleaved chroma plane; for 640x480 that
        // is 307200 + 153600 = 460800 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yRow = planes[0].getRowStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // Seeking by row stride skips any padding after each Y row, and only width bytes are
            // copied per row.
            y.position(row * yRow);
            y.get(out, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRow = planes[1].getRowStride();
        int uvPixel = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // U and V are read at the same index, using plane 1's strides for both; with row
                // stride 640 and pixel stride 2, chroma sample (row 1, col 3) sits at 640 + 6 =
                // 646.
                int index = row * uvRow + col * uvPixel;
                // Writing V before U is what gives the NV21 byte order rather than NV12.
                out[pos++] = v.get(index);
                out[pos++] = u.get(index);
            }
        }
        return out;
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    /**
     * synchronized together with mDone means that even if outcomes arrive from both the main
     * thread and the handler thread, only one result is set and finish runs once.
     */
    private synchronized void finishWith(boolean success) {
        if (mDone) return;
        mDone = true;
        closeCamera();
        if (success) {
            Intent data = new Intent();
            data.putExtra(ArcsoftUtils.MAIN_IMAGE_PATH, mMainImage);
            data.putExtra(ArcsoftUtils.SUB_IMAGE_PATH, mSubImage);
            // Result code 1 is the success value. Both names are set by this point, because
            // success is reported only after the sub capture has finished.
            setResult(1, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCamera();
        // quitSafely lets callbacks already queued on the handler thread run before its looper
        // stops.
        mThread.quitSafely();
    }
}
