/*
 * Immutable single float sample that ChartRenderer plots along a series.
 */
package com.miui.cit.sensor.haccchart;

/** One sample of a chart series. */
public class ChartPoint {
    public final float value;

    public ChartPoint(float value) {
        this.value = value;
    }
}
