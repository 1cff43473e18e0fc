package com.miui.cit.sensor;

/** Light-sensor reading tracker: holds the latest value, null until the first event. */
public class g_2 {
    public Float a = null;

    /** Records a new reading. */
    public void b(float value) {
        a = value;
    }

    /** The latest reading; throws when no event has come in yet. */
    public float a() throws Y.a_2 {
        if (a == null) {
            throw new Y.a_2("no sensor data yet");
        }
        return a;
    }

    @Override
    public String toString() {
        return "value=" + a;
    }
}
