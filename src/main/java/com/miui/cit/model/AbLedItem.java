/*
 * Base for the LED test items: each subclass starts its effect in execute() and stops it in
 * cancel(), and reaches the host Activity only through a weak reference.
 */
package com.miui.cit.model;

import android.app.Activity;
import android.os.Build;

import com.miui.cit.utils.SystemProperty;

import java.lang.ref.WeakReference;

/**
 * A class to control the leds on the device.
 */
public abstract class AbLedItem {
    public static final String TAG = AbLedItem.class.getSimpleName();
    public int id;
    public boolean result;

    /**
     * Set once per instance, true only on Lollipop or newer when SystemProperty reports a MIUI
     * build; subclasses then write sysfs directly instead of running an echo shell command.
     */
    public final boolean USE_MIUI_WRITE_INTERFACE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SystemProperty.isMiuiBuild();
    private WeakReference<Activity> mActivity;

    public AbLedItem(WeakReference<Activity> activity) {
        mActivity = activity;
    }

    public abstract void execute();

    public abstract void cancel();

    /**
     * Returns null when no reference was given or the Activity has been collected, so callers must
     * check before use.
     */
    public Activity getActivity() {
        if (mActivity == null) {
            return null;
        }
        return mActivity.get();
    }
}
