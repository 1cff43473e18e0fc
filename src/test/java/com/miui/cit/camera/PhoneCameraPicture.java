package com.miui.cit.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * A picture in the reader as a phone's camera delivers it: one plane holding a JPEG of the
 * reader's size, where Robolectric's image has no planes at all.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class PhoneCameraPicture extends ShadowImageReader.ShadowSurfaceImage {
    @Implementation
    protected Image.Plane[] getPlanes() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
        return new Image.Plane[] {new Image.Plane() {
            @Override
            public int getRowStride() {
                return 0;
            }

            @Override
            public int getPixelStride() {
                return 0;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        }};
    }
}
