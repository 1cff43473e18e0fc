/*
 * Makes the screen brightness rise and fall in a loop until cancelled, then writes the backlight
 * value read at start back to the backlight file. execute() reads that file, then starts a worker
 * thread that posts brightness steps to mHandler. The handler applies each step through
 * ScreenBrightnessUtiles on the thread that created this item. cancel() sets mIsCancel, which the
 * worker checks before every step, and then writes the saved value back.
 */
package com.miui.cit.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.miui.cit.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.FileUtil;
import com.miui.cit.utils.ScreenBrightnessUtiles;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LcdScreenBrightnessItem extends AbLedItem {
    private static final int BRIGHTNESS_VALUE = 100;
    private static final int DELAY = 30;
    private static final int PERIOD = 100;

    private static final String LCD_BACK_LIGHT_HANDLE = "/sys/class/leds/lcd-backlight/brightness";
    private static final int BRIGHTNESS_WEIGHT = 30;

    /**
     * Direction of the next ramp: true ramps up, false ramps down, and each ramp flips it before
     * it starts.
     */
    private boolean mBrightnessFlag = true;
    private boolean mIsCancel;
    /**
     * Written back by cancel() when execute() returned early on an empty backlight read.
     */
    private int mDefaultBrightValue = 102;
    private Thread mThread;

    public LcdScreenBrightnessItem(WeakReference<Activity> activity) {
        super(activity);
        id = 0;
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "screen brightness");
        String brightNessString = FileUtil.readFileByLines(LCD_BACK_LIGHT_HANDLE);
        // Empty or missing backlight text means no thread starts, so cancel() only writes the
        // default 102.
        if (TextUtils.isEmpty(brightNessString)) {
            return;
        }
        // Integer.valueOf throws NumberFormatException if the text read is not a plain decimal
        // integer.
        mDefaultBrightValue = Integer.valueOf(brightNessString.toString());

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsCancel) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (mBrightnessFlag) {
                            mBrightnessFlag = false;
                            // Ramp up: i runs from 0 to DELAY (30) inclusive, giving 31 steps with
                            // arg1 = i * 8, so 0, 8, ... 240, one step every 30 ms, about 0.93 s
                            // per ramp.
                            for (int i = 0; i <= DELAY; i++) {
                                // Checked before each step so cancel() stops the ramp within one
                                // 30 ms sleep; returning ends the thread.
                                if (mIsCancel) {
                                    return;
                                }
                                Message message = Message.obtain();
                                message.arg1 = i * 8;
                                mHandler.sendMessage(message);
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mBrightnessFlag = true;
                            // Ramp down mirrors the ramp up, from 240 back to 0 with the same
                            // timing.
                            for (int i = DELAY; i >= 0; i--) {
                                if (mIsCancel) {
                                    return;
                                }
                                Message message = Message.obtain();
                                message.arg1 = i * 8;
                                mHandler.sendMessage(message);
                                try {
                                    Thread.sleep(30);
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
        // The worker sees this at its next check, not at once.
        mIsCancel = true;
        pulseLcdBackLight(mDefaultBrightValue);
    }

    private void pulseLcdBackLight(int brightness) {
        // Direct write to the backlight file on MIUI Lollipop+ builds, otherwise an echo command
        // through the shell helper; failures are printed, not thrown.
        if (USE_MIUI_WRITE_INTERFACE) {
            CitUtils.writeStringBuffer(LCD_BACK_LIGHT_HANDLE, String.valueOf(brightness));
        } else
        {
            String[] cmd = new String[] {"echo", String.valueOf(brightness), ">", LCD_BACK_LIGHT_HANDLE};
            try {
                CitUtils.execShellProgram(LcdScreenBrightnessItem.class.getSimpleName(), cmd, true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs this item; the worker thread only posts to it.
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
