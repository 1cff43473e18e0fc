/*
 * A lazily created singleton around one private SharedPreferences file, read and written by key
 * with a default supplied by the caller. Writes use apply, so they reach the disk asynchronously,
 * but later reads in this process see them at once.
 */
package com.miui.cit.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cit.CitApplication;

/**
 * The app's preferences: exit flags, the last test mode, the build number of the history.
 */
public class CitPreference {
    private static CitPreference sInstance;
    private final SharedPreferences mPrefs;

    private CitPreference(Context context) {
        mPrefs = context.getSharedPreferences("cit_preference", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so concurrent first calls create only one instance. The first call needs
     * CitApplication.getApp() to return the application already.
     */
    public static synchronized CitPreference get() {
        if (sInstance == null) {
            sInstance = new CitPreference(CitApplication.getApp());
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
