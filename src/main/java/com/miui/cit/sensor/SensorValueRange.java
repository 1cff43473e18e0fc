/*
 * Keeps the newest float reading plus the running minimum and maximum, and getRange() reports
 * their spread once at least one reading has arrived.
 */
package com.miui.cit.sensor;

/**
 * Light-sensor reading tracker: the latest value (null until the first event) and the lowest and
 * highest readings so far; getRange() is the range between them.
 */
public class SensorValueRange {
    public Float mValue = null;
    private float mMin;
    private float mMax;

    /** Records a new reading. */
    public void update(float value) {
        // A null mValue lets the first reading set both bounds: 3.0 then 5.0 gives min 3.0, max
        // 5.0 and range 2.0.
        if (mValue == null || value < mMin) {
            mMin = value;
        }
        if (mValue == null || value > mMax) {
            mMax = value;
        }
        mValue = value;
    }

    /** Highest minus lowest reading; throws when no event has come in yet. */
    public float getRange() throws Y.NoDataException {
        if (mValue == null) {
            throw new Y.NoDataException("no sensor data yet");
        }
        return mMax - mMin;
    }

    @Override
    public String toString() {
        return "value=" + mValue + " min=" + mMin + " max=" + mMax;
    }
}
