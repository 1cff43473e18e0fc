/*
 * Static helpers for camera test images and camera ids. One helper picks a power-of-two decode
 * sample size for an image behind a content Uri. Two others read the EXIF orientation as degrees
 * and rotate a bitmap by a degree value. Another turns an accepted capture file path into a file
 * Uri, and the last maps a requested id to a real camera id through a vendor role key. The only
 * shared state is the static role map, which getCameraOpenId fills and never clears.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.miui.cit.utils.CitLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CameraHelper {

    public static final int CAMERE_API1_TYPE = 1;
    public static final int CAMERE_API2_TYPE = 2;
    public static final int CAMERE_API3_TYPE = 3;

    private static final String TAG = CameraHelper.class.getSimpleName();
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID =
            new CameraCharacteristics.Key<>(KEY_CAMERA_ID, Integer.class);

    /**
     * Maps role id to camera id. Entries persist across calls, and a role reported by two cameras
     * keeps the id seen last.
     */
    private static HashMap<Integer, Integer> mCameraHashMap = new HashMap<>();

    /**
     * Returns 1 when the Uri can't be opened or the image already fits. Otherwise it doubles while
     * both halved dimensions, divided by the sample, still reach the request. For 4000x3000 with a
     * 1000x750 request, the halves are 2000x1500: the sample goes 1→2 (2000≥1000, 1500≥750), then
     * 2→4 (1000≥1000, 750≥750), then stops at 4 because 500<1000.
     */
    public static int calculateInSampleSize(Context context, Uri uriFullPath, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uriFullPath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
            // image is never loaded here.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                // The 1<<30 bound stops the doubling before the int overflows.
                while (inSampleSize < 1 << 30 && (halfHeight / inSampleSize >= reqHeight
                        && halfWidth / inSampleSize >= reqWidth)) {
                    inSampleSize *= 2;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        CitLog.d(TAG, "** inSampleSize: " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Any degree that is not a multiple of 180 swaps width and height. A 400x300 bitmap at 90
     * becomes 300x400. The matrix moves the source centre to the origin, rotates, then moves it to
     * the destination centre.
     */
    public static Bitmap fixDegree(Bitmap srcBitmap, int degree) {
        if (srcBitmap == null) {
            return null;
        }

        int desWidth;
        int desHeight;

        if ((degree % 180) != 0) {
            desWidth = srcBitmap.getHeight();
            desHeight = srcBitmap.getWidth();
        } else {
            desWidth = srcBitmap.getWidth();
            desHeight = srcBitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(-srcBitmap.getWidth() / 2F, -srcBitmap.getHeight() / 2F);
        matrix.postRotate(degree);
        matrix.postTranslate(desWidth / 2F, desHeight / 2F);
        Bitmap bitmap;

        try {
            bitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // On allocation failure the source comes back unrotated and not recycled, so callers
            // can't tell whether rotation happened.
            return srcBitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(srcBitmap, matrix, paint);
        // The source is recycled, so callers must use only the returned bitmap afterwards.
        srcBitmap.recycle();

        return bitmap;
    }

    /**
     * Only the three pure rotation orientations give nonzero degrees. Flipped, transposed,
     * undefined or unreadable EXIF gives 0.
     */
    public static int getDigree(String imgPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int digree = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        Log.d(TAG, "** Cit will return img digree:" + digree);
        return digree;
    }

    public static Uri getImageStreamFromExternal(String filePath) {
        Uri uriPath = null;
        // Only paths under external storage starting with "/cameratest" and ending in .raw, .yuv
        // or .jpeg are accepted. A rejected path or a missing file yields null.
        if (filePath.startsWith(Environment.getExternalStorageDirectory() + "/cameratest")
                && (filePath.endsWith(".raw") || filePath.endsWith(".yuv")
                || filePath.endsWith(".jpeg"))) {
            File picPath = new File(filePath);
            if (picPath.exists()) {
                uriPath = Uri.fromFile(picPath);
            }
        } else {
            Log.d(TAG, "**** ERROR,filePath is incorrect: " + filePath);
        }
        return uriPath;
    }

    /**
     * Returns the camera id whose role value equals paramId, or an empty string if no camera
     * reports that role. If any step throws, paramId itself is returned, for example when a camera
     * id or paramId is not numeric. With paramId "1" and a camera "3" reporting role 1, the result
     * is "3".
     */
    public static String getCameraOpenId(Context context, String paramId) {
        String realOpenedId = "";
        CameraManager cameraManager =
                (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameraManager.getCameraIdList();
            for (String value: ids) {
                String id = value;
                CameraCharacteristics cs = cameraManager.getCameraCharacteristics(id);
                int cameraRoleId = -1;
                // The vendor key is read on every camera, and cameras without it are skipped.
                Integer roleId = cs.get(CAMERA_ROLE_ID);
                if (roleId != null) {
                    cameraRoleId = roleId;
                    CitLog.d(TAG, "roleId = " + cameraRoleId + ", cameraId = " + id);
                    mCameraHashMap.put(cameraRoleId, Integer.valueOf(id));
                }
            }
            int roleCameraId = 0;
            // Integer.valueOf throws NumberFormatException for a non-numeric paramId, and the
            // catch then returns paramId unchanged.
            if (mCameraHashMap.containsKey(Integer.valueOf(paramId))) {
                roleCameraId = mCameraHashMap.get(Integer.valueOf(paramId));
            } else {
                roleCameraId = -1;
            }
            if (-1 != roleCameraId) {
                realOpenedId = String.valueOf(roleCameraId);
            } else {
                CitLog.e(TAG, " *******get the wrong roleCameraId****** ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            realOpenedId = paramId;
        }
        CitLog.d(TAG, " *******get the realOpenedId: " + realOpenedId);
        return realOpenedId;
    }
}
