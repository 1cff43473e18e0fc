/*
 * Gives the app one shared receiver for wired-headset plug events and the "audio becoming noisy"
 * broadcast, and passes each event on to registered OnHeadsetListener objects. The first call to
 * get() builds the instance, which registers itself with the application context at once.
 * onReceive turns each broadcast into a state value for headsetStatusHandler. State 0 (unplugged,
 * or noisy) calls onHeadsetUnplug on every listener, and state 1 calls onHeadsetPlug. register and
 * unregister keep the listener list free of duplicates by comparing object identity, and destory
 * detaches the receiver from the context.
 */
package com.miui.cit.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeadsetListenerManager extends BroadcastReceiver {
    private static final String TAG = "CitHeadsetListenerManager";
    /**
     * Volatile, so the double-checked locking in get() never hands another thread a reference to a
     * half-built instance.
     */
    private static volatile HeadsetListenerManager mInstance;
    /**
     * Listeners are kept in registration order and are called in that order. They are compared by
     * reference, not by equals().
     */
    private List<OnHeadsetListener> mListenerList;
    private final IntentFilter mIntentFilter;
    private Context mContext;

    /**
     * Registers the receiver during construction, so events start arriving as soon as get() first
     * returns. The application context is used so the registration does not depend on the lifetime
     * of the caller's context.
     */
    private HeadsetListenerManager(Context context) {
        mListenerList = new ArrayList<>();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
        mIntentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        mContext = context.getApplicationContext();
        mContext.registerReceiver(this, mIntentFilter);
        CitLog.v(TAG, "HeadsetListenerManager has registered the receiver, the ACTION = ACTION_HEADSET_PLUG");
    }

    /**
     * The context is used only on the first call, which builds the instance. Later calls ignore
     * their argument and return the same object.
     */
    public static HeadsetListenerManager get(Context context) {
        if (mInstance == null) {
            synchronized (HeadsetListenerManager.class) {
                if (mInstance == null) {
                    mInstance = new HeadsetListenerManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only 0 and 1 do anything. For example, a state of 2 is logged and then dropped without
     * reaching any listener.
     */
    private void headsetStatusHandler(int state) {
        Log.d(TAG, "headsetStatusHandler(), the param state = " + state);
        if (state == 0) {
            CitLog.v(TAG, "headset out!");
            if (mListenerList.isEmpty()) {
                CitLog.v(TAG, "No OnHeadsetListener, then return");
                return;
            }
            for (OnHeadsetListener mListener : mListenerList) {
                mListener.onHeadsetUnplug();
            }
        } else if (state == 1) {
            CitLog.v(TAG, "headset in!");
            if (mListenerList.isEmpty()) {
                CitLog.v(TAG, "No OnHeadsetListener, then return");
                return;
            }

            for (OnHeadsetListener mListener : mListenerList) {
                mListener.onHeadsetPlug();
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example on a second call. That exception is caught and logged here instead of being thrown
     * to the caller.
     */
    public void destory() {
        Log.d(TAG, "destroy()");
        try {
            mContext.unregisterReceiver(this);
            CitLog.v(TAG, "Context has unregiste the ACTION_HEADSET_PLUG receiver");
        } catch (Exception e) {
            e.printStackTrace();
            CitLog.y(TAG, "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CitLog.v(TAG, "onReceive(), the action = " + action);
        if ("android.intent.action.HEADSET_PLUG".equals(action)) {
            // The default is 0, so a plug broadcast with no "state" extra counts as an unplug.
            int state = intent.getIntExtra("state", 0);
            Log.d(TAG, "the state = " + state);
            headsetStatusHandler(state);
        } else if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
            CitLog.y(TAG, "receive ACTION_AUDIO_BECOMING_NOISY, will stop audio play");
            // A noisy broadcast is handled the same way as state 0, so listeners see it as
            // onHeadsetUnplug.
            headsetStatusHandler(0);
        }
    }

    public void register(OnHeadsetListener l) {
        CitLog.v(TAG, "register()");
        if (l == null) {
            CitLog.v(TAG, "OnHeadsetListener is null, return");
            return;
        }
        // The duplicate check uses ==, so two distinct listener objects that are equal by equals()
        // are both added.
        for (OnHeadsetListener mListener : mListenerList) {
            if (mListener == l) {
                CitLog.v(TAG, "The OnHeadsetListener has already registered");
                return;
            }
        }
        mListenerList.add(l);
    }

    public void unregistenerAll() {
        if (mListenerList != null && !mListenerList.isEmpty())
            mListenerList.clear();
    }

    public void unregister(OnHeadsetListener l) {
        CitLog.v(TAG, "unregister the OnHeadsetListener");
        if (l == null) {
            return;
        }
        // Removes only the first matching entry, by reference. Since register refuses duplicates,
        // there is at most one to remove, and an unknown listener leaves the list unchanged.
        Iterator iterator = mListenerList.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            if (l == (OnHeadsetListener) iterator.next()) {
                iterator.remove();
                break;
            }
        } while (true);
    }
}
