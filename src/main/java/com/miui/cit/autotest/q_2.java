package com.miui.cit.autotest;

/** A touched point of the LCD test view. */
public class q_2 {
    private static final int CIRCLE_RADIUS = 40;
    public float a;
    public float b;

    /** True when p lies within the square of the circle drawn around this point. */
    public boolean a(q_2 p) {
        return p.a <= a + CIRCLE_RADIUS && p.a >= a - CIRCLE_RADIUS
                && p.b <= b + CIRCLE_RADIUS && p.b >= b - CIRCLE_RADIUS;
    }

    @Override
    public String toString() {
        return "(" + a + "," + b + ")";
    }
}
