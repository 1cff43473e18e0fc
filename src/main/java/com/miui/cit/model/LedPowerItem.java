/*
 * Lights the white LED at 255 when started and sets it to 0 when cancelled. execute() does one
 * write on a new thread, unless cancel() has already run, and cancel() writes 0 on the calling
 * thread. Each write goes through pulseLed(), which uses a direct sysfs write or an echo shell
 * command.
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

/**
 * This class control the power leds.
 */
public class LedPowerItem extends AbLedItem {
    private static final int STATUS_ON = 1;
    private static final int STATUS_OFF = 0;

    private static final String LED_WHITE_PATH = "/sys/class/leds/white/brightness";
    private static final int LED_WHITE = 0;

    private static final int DELAY = 800;

    private boolean mIsCancel;

    /**
     * Shell commands for the non-MIUI path; MAX_VALUE and MIN_VALUE carry the same values for the
     * direct write.
     */
    private String[] ON = new String[] {"echo", "255", ">", LED_WHITE_PATH};
    private String[] OFF = new String[] {"echo", "0", ">", LED_WHITE_PATH};

    private String MAX_VALUE = "255";
    private String MIN_VALUE = "0";

    public LedPowerItem(WeakReference<Activity> activity) {
        super(activity);
        this.id = 1;
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "power brightness");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked once, so it skips the 255 write only when cancel() ran before the thread
                // got here.
                if (!mIsCancel) {
                    pulseLed(LED_WHITE, ON, MAX_VALUE);
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        mIsCancel = true;
        pulseLed(LED_WHITE, OFF, MIN_VALUE);
    }

    private void pulseLed(int color, String[] cmd, String value) {
        // Only LED_WHITE is handled; any other color logs an error and writes nothing.
        if (color != LED_WHITE) {
            CitLog.e(TAG, "Unsupported LED color");
            return;
        }
        try {
            // Both paths catch and print InterruptedException and IOException, so the caller never
            // sees a failed write.
            if (USE_MIUI_WRITE_INTERFACE) {
                CitUtils.writeStringBuffer(LED_WHITE_PATH, value);
            } else {
                CitUtils.execShellProgram(CitLedsCheckActivity.class.getSimpleName(), cmd, true);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps what STATUS_ON to a 255 write and STATUS_OFF to a 0 write; any other value does
     * nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            if (status == STATUS_ON) {
                pulseLed(LED_WHITE, ON, MAX_VALUE);
            } else if (status == STATUS_OFF) {
                pulseLed(LED_WHITE, OFF, MIN_VALUE);
            }
        }
    };

    private boolean mIsBrightness = true;
}
