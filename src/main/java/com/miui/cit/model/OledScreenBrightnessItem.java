/*
 * Makes the screen brightness rise and fall in a loop until cancelled. execute() starts a worker
 * thread that posts brightness steps to mHandler. The handler applies each step through
 * ScreenBrightnessUtiles on the thread that created the item. cancel() sets mIsCancel, which the
 * worker checks before every step; it reads no starting value and restores no earlier brightness.
 */
package com.miui.cit.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.miui.cit.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.ScreenBrightnessUtiles;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class OledScreenBrightnessItem extends AbLedItem {
    private static final int DELAY = 50;
    private static final int PERIOD = 100;

    private static String OLED_BACK_LIGHT_PATH = "/sys/class/backlight/panel0-backlight/brightness";

    /**
     * Direction of the next ramp: true ramps up, false ramps down, and each ramp flips it before
     * it starts.
     */
    private boolean mBrightnessFlag = true;

    private boolean mIsCancel;
    private Thread mThread;

    public OledScreenBrightnessItem(WeakReference<Activity> activity) {
        super(activity);
        this.id = 0;
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "screen brightness");
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsCancel) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (mBrightnessFlag) {
                            mBrightnessFlag = false;
                            // Ramp up: 31 steps with arg1 = i * 8, from 0 to 240, one every DELAY
                            // (50) ms, about 1.55 s per ramp.
                            for (int i = 0; i <= 30; i++) {
                                // Returning ends the worker, so cancel() takes effect within one
                                // 50 ms sleep.
                                if (mIsCancel) {
                                    return;
                                }
                                Message message = Message.obtain();
                                message.arg1 = i * 8;
                                mHandler.sendMessage(message);
                                try {
                                    Thread.sleep(DELAY);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mBrightnessFlag = true;
                            // Ramp down, 240 back to 0 with the same timing.
                            for (int i = 30; i >= 0; i--) {
                                if (mIsCancel) {
                                    return;
                                }
                                Message message = Message.obtain();
                                message.arg1 = i * 8;
                                mHandler.sendMessage(message);
                                try {
                                    Thread.sleep(DELAY);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // PERIOD (100 ms) pause between ramps, also taken while the Activity is gone,
                    // so the loop polls instead of spinning.
                    try {
                        Thread.sleep(PERIOD);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    @Override
    public void cancel() {
        // Only sets the flag; the screen keeps the brightness of the last step handled.
        mIsCancel = true;
    }

    /**
     * Writes a value to the panel backlight file, directly on MIUI Lollipop+ builds and otherwise
     * by echo through the shell helper.
     */
    private void pulseLcdBackLight(int brightness) {
        if (USE_MIUI_WRITE_INTERFACE) {
            CitUtils.writeStringBuffer(OLED_BACK_LIGHT_PATH, String.valueOf(brightness));
        } else
        {
            String[] cmd = new String[] {"echo", String.valueOf(brightness), ">", OLED_BACK_LIGHT_PATH};
            try {
                CitUtils.execShellProgram(OledScreenBrightnessItem.class.getSimpleName(), cmd, true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so steps run on the Looper of the thread
     * that constructs this item.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int arg = msg.arg1;
            // Skips the step once the Activity is gone, since setScreenBrightness needs it.
            if (getActivity() != null) {
                ScreenBrightnessUtiles.setScreenBrightness(getActivity(), arg);
            }
        }
    };

}
