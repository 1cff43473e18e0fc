/*
 * Shadows the reader's surface image so that getPlanes returns planes that hold real bytes. For
 * YUV_420_888 it builds a grey frame as a full-size Y plane and two quarter-size chroma planes;
 * for any other format it returns one plane holding a grey bitmap of the image's size, encoded as
 * JPEG. Both paths go through the same helpers, which wrap a byte array in a ByteBuffer and report
 * a row stride, from which the pixel stride is derived.
 */
package com.miui.cit.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * A picture in the reader as a phone's camera delivers it, where Robolectric's image has no planes
 * at all: one plane holding a JPEG of the reader's size, or for YUV_420_888 the Y, U and V planes
 * of a grey frame.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class PhoneCameraPicture extends ShadowImageReader.ShadowSurfaceImage {
    @Implementation
    protected Image.Plane[] getPlanes() {
        if (getFormat() == ImageFormat.YUV_420_888) {
            // For a 640x480 frame the Y plane is 307200 bytes at stride 640, and each chroma plane
            // is 76800 bytes at stride 320; integer division drops the remainder for odd widths.
            return new Image.Plane[] {plane(getWidth(), getWidth() * getHeight()),
                    plane(getWidth() / 2, getWidth() * getHeight() / 4),
                    plane(getWidth() / 2, getWidth() * getHeight() / 4)};
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG plane gets row stride 0, so its pixel stride also reports 0.
        return new Image.Plane[] {plane(0, jpeg.toByteArray())};
    }

    private static Image.Plane plane(int rowStride, int size) {
        byte[] grey = new byte[size];
        // Every sample is set to 128, so all three planes describe the same uniform grey.
        java.util.Arrays.fill(grey, (byte) 128);
        return plane(rowStride, grey);
    }

    private static Image.Plane plane(int rowStride, byte[] bytes) {
        // The buffer is wrapped once and returned by every getBuffer call, so its position is
        // shared by all callers of this plane.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                // Any nonzero row stride means tightly packed samples, so the pixel stride is 1;
                // only the JPEG plane reports 0.
                return rowStride == 0 ? 0 : 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }
}
