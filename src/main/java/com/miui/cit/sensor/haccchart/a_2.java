package com.miui.cit.sensor.haccchart;

/** One sample of a chart series. */
public class a_2 {
    public final float a;

    public a_2(float value) {
        a = value;
    }
}
