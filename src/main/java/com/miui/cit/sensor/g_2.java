package com.miui.cit.sensor;

/**
 * Light-sensor reading tracker: the latest value (null until the first event) and the lowest and
 * highest readings so far; a() is the range between them.
 */
public class g_2 {
    public Float a = null;
    private float mMin;
    private float mMax;

    /** Records a new reading. */
    public void b(float value) {
        if (a == null || value < mMin) {
            mMin = value;
        }
        if (a == null || value > mMax) {
            mMax = value;
        }
        a = value;
    }

    /** Highest minus lowest reading; throws when no event has come in yet. */
    public float a() throws Y.a_2 {
        if (a == null) {
            throw new Y.a_2("no sensor data yet");
        }
        return mMax - mMin;
    }

    @Override
    public String toString() {
        return "value=" + a + " min=" + mMin + " max=" + mMax;
    }
}
