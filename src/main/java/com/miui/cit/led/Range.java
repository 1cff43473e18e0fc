/*
 * Holds a minimum and maximum that may stay null until the setters fill them in, one at a time.
 */
package com.miui.cit.led;

/** A brightness range whose ends may be unknown (null) until set. */
public class Range {
    private Integer mMin;
    private Integer mMax;

    public Range(Integer min, Integer max) {
        mMin = min;
        mMax = max;
    }

    public Integer getMin() { return mMin; }

    public Integer getMax() { return mMax; }

    public void setMin(int min) { mMin = min; }

    public void setMax(int max) { mMax = max; }

    /** Width of the range, max - min. */
    public int abs() { return Math.abs(mMax - mMin); }
}
