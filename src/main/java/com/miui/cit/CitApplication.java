/*
 * Stores the application instance in onCreate, so getApp returns null before then. It keeps two
 * process-wide mode ids that start at -1 and are changed only through the static setters.
 * exitApplication kills the current process directly, without running activity lifecycle
 * callbacks.
 */
package com.miui.cit;

import android.app.Application;
import android.content.Context;

import l0.c_2;

public class CitApplication extends Application {
    public static int LED_MODE_ID = -1;
    private static final String TAG = CitApplication.class.getSimpleName();
    public static int VIBRATOR_MODE_ID = -1;
    private static CitApplication mInstance;

    public static void exitApplication() {
        c_2.logInfo(TAG, "****will exit application now, decouped cit***");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static Context getApp() {
        return mInstance;
    }

    public static int getLedMode() {
        return LED_MODE_ID;
    }

    public static int getVibratorMode() {
        return VIBRATOR_MODE_ID;
    }

    public static void setLedMode(int mode) {
        LED_MODE_ID = mode;
    }

    public static void setVibratorMode(int mode) {
        VIBRATOR_MODE_ID = mode;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        c_2.logInfo(TAG, "*****onCreate,decouped cit*****");
        // Assigned after super.onCreate; the static reference lives as long as the process.
        mInstance = this;
        // The orhanobut Logger prints nothing until an adapter is added.
        com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter());
    }
}
