/*
 * Holds coordinates only.
 */
package com.miui.cit.autotest;

/** A touched point of the LCD test view. */
public class PointView {
    private static final int CIRCLE_RADIUS = 40;
    public float x;
    public float y;

    /** True when p lies within the square of the circle drawn around this point. */
    public boolean inArea(PointView p) {
        // The test is an inclusive square of side 80, not a circle. A point 40 px off on both
        // axes, about 57 px away, still counts.
        return p.x <= x + CIRCLE_RADIUS && p.x >= x - CIRCLE_RADIUS
                && p.y <= y + CIRCLE_RADIUS && p.y >= y - CIRCLE_RADIUS;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
