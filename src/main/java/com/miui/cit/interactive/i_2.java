package com.miui.cit.interactive;

/**
 * CitMultiScreenChangedListener in its short form: b() enables, a() disables, field a holds the
 * working screen (1.0 is the sub screen).
 */
public class i_2 implements ScreenChangedCallback {
    public float a = -1.0f;
    private final ScreenChangedCallback mCallback;
    private final CitMultiScreenChangedListener mListener;

    public i_2(int sensorId) {
        this(null, sensorId);
    }

    public i_2(ScreenChangedCallback callback) {
        this(callback, 0);
    }

    private i_2(ScreenChangedCallback callback, int sensorId) {
        mCallback = callback;
        mListener = new CitMultiScreenChangedListener(this, sensorId);
    }

    public void b() {
        mListener.enable();
    }

    public void a() {
        mListener.disable();
    }

    public float getCurScreenId() {
        return a;
    }

    @Override
    public void screenChanged(float screenId) {
        a = screenId;
        if (mCallback != null) {
            mCallback.screenChanged(screenId);
        }
    }
}
