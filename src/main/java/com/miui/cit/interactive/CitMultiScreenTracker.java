/*
 * Wraps a CitMultiScreenChangedListener, registering itself as that listener's callback. It
 * records the latest screen id and forwards each change to an optional outer callback.
 */
package com.miui.cit.interactive;

/**
 * CitMultiScreenChangedListener in its short form: enable(), disable(), and mCurScreenId holds the
 * working screen (SUB_SCREEN is the sub screen).
 */
public class CitMultiScreenTracker implements ScreenChangedCallback {
    /**
     * Holds -1.0 until the first screenChanged call; it is written from the listener's callback
     * and read through getCurScreenId.
     */
    public float mCurScreenId = -1.0f;
    private final ScreenChangedCallback mCallback;
    private final CitMultiScreenChangedListener mListener;

    public CitMultiScreenTracker(int sensorId) {
        this(null, sensorId);
    }

    public CitMultiScreenTracker(ScreenChangedCallback callback) {
        this(callback, 0);
    }

    /**
     * The sensor-id constructor leaves mCallback null, so changes are only recorded; the callback
     * constructor uses sensor id 0.
     */
    private CitMultiScreenTracker(ScreenChangedCallback callback, int sensorId) {
        mCallback = callback;
        mListener = new CitMultiScreenChangedListener(this, sensorId);
    }

    public void enable() {
        mListener.enable();
    }

    public void disable() {
        mListener.disable();
    }

    public float getCurScreenId() {
        return mCurScreenId;
    }

    @Override
    public void screenChanged(float screenId) {
        // Stored before forwarding, so the outer callback already sees getCurScreenId equal to
        // screenId.
        mCurScreenId = screenId;
        if (mCallback != null) {
            mCallback.screenChanged(screenId);
        }
    }
}
