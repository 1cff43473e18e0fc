/*
 * Reads and writes the system-wide brightness and brightness-mode settings. It can also override
 * brightness for one activity window without touching the setting.
 */
package com.miui.cit.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/** Screen brightness: the system setting (0..255, manual/auto mode) and the window's own level. */
public class ScreenBrightnessUtiles {
    public static int getScreenBrightness(Context context) {
        // Falls back to 255 when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void saveScreenBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /** 0 manual, 1 automatic. */
    public static int getScreenMode(Context context) {
        // Falls back to 0 when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    public static void setScreenMode(Context context, int mode) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /** Sets this window's brightness, brightness 0..255. */
    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Scales to the window's 0..1 fraction: 128 gives about 0.502.
        lp.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(lp);
    }
}
