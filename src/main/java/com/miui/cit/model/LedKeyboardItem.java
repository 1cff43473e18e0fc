/*
 * Blinks the button backlight LEDs until cancelled. execute() starts a thread that sends an empty
 * message to mHandler every 800 ms. Each handled message calls toggleButtonLight(), which writes
 * mLightValue to the three button-backlight brightness files and then flips it between 255 and 0.
 * cancel() stops the loop and toggles once more.
 */
package com.miui.cit.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.miui.cit.CitLog;
import com.miui.cit.interactive.CitLedsCheckActivity;
import com.miui.cit.utils.CitUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LedKeyboardItem extends AbLedItem {

    private boolean mIsCancel;
    /**
     * Value the next toggle writes; starts at 255 and then alternates with 0.
     */
    private int mLightValue;
    private static final String LED_BUTTON_LIGHT_HANDLE = "/sys/class/leds/button-backlight/brightness";
    private static final String LED_BUTTON_LIGHT_HANDLE1 = "/sys/class/leds/button-backlight1/brightness";
    private static final String LED_BUTTON_LIGHT_HANDLE2 = "/sys/class/leds/button-backlight2/brightness";
    private static final int DELAY = 800;

    public LedKeyboardItem(WeakReference<Activity> activity) {
        super(activity);
        this.id = 4;
        mLightValue = 255;
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "keyboard led");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After cancel() the loop ends at its next wake-up, up to DELAY ms later; messages
                // already sent still toggle.
                while (!mIsCancel) {
                    mHandler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        mIsCancel = true;
        // One extra toggle right away, so the final state depends on the toggle count: after a
        // single earlier toggle (255 written) this writes 0.
        toggleButtonLight();
    }

    private void toggleButtonLight() {
        if (USE_MIUI_WRITE_INTERFACE) {
            CitUtils.writeStringBuffer(LED_BUTTON_LIGHT_HANDLE, String.valueOf(mLightValue));
            CitUtils.writeStringBuffer(LED_BUTTON_LIGHT_HANDLE1, String.valueOf(mLightValue));
            CitUtils.writeStringBuffer(LED_BUTTON_LIGHT_HANDLE2, String.valueOf(mLightValue));
        } else
        {
            String[] cmd = new String[] {"echo", String.valueOf(mLightValue), ">", LED_BUTTON_LIGHT_HANDLE};
            String[] cmd1 = new String[] {"echo", String.valueOf(mLightValue), ">", LED_BUTTON_LIGHT_HANDLE1};
            String[] cmd2 = new String[] {"echo", String.valueOf(mLightValue), ">", LED_BUTTON_LIGHT_HANDLE2};
            try {
                // The shell path writes the three files in reverse order to the direct-write path,
                // the last file first.
                CitUtils.execShellProgram(CitLedsCheckActivity.class.getSimpleName(), cmd2, true);
                CitUtils.execShellProgram(CitLedsCheckActivity.class.getSimpleName(), cmd1, true);
                CitUtils.execShellProgram(CitLedsCheckActivity.class.getSimpleName(), cmd, true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Flips 255 to 0 and 0 to 255; it runs after either path, even when a shell command threw.
        mLightValue = 255 - mLightValue;
    }

    /**
     * Bound to the constructing thread's Looper, so toggles run there, not on the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleButtonLight();
        }
    };

}
