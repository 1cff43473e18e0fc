/*
 * Computes areas as long so the products cannot overflow int. Long.signum turns the long
 * difference into a valid int result.
 */
package com.miui.cit.camera;

import android.util.Size;

import java.util.Comparator;

/** Orders camera sizes by their area. */
class CompareSizesByArea implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
}
