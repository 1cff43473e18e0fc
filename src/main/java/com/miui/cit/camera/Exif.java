/*
 * Turns the EXIF orientation tag of an in-memory JPEG into a rotation in degrees, reading straight
 * from the byte array without a file.
 */
package com.miui.cit.camera;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Reads the orientation of a JPEG picture from its EXIF data. */
public class Exif {
    /**
     * Only the static method is used, so no instances are made.
     */
    private Exif() {
    }

    /** Rotation in degrees (0, 90, 180 or 270) that the JPEG's EXIF orientation asks for; 0 when absent. */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag falls back to ORIENTATION_NORMAL and gives 0. Mirrored orientations
            // also reach the default branch, so their flip is ignored.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data is logged and treated as unrotated.
            e.printStackTrace();
            return 0;
        }
    }
}
