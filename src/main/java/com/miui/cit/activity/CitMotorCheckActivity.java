/*
 * Decides whether the motor vibrates by watching the accelerometer. onCreate registers the sensor
 * and queues three 2000 ms vibration pulses on a Handler. Each sample goes into the idle min/max
 * trackers (mXRange etc.), unless isVibrating reports a pulse window, in which case it goes into
 * the vibrating trackers (mXVRange etc.). After every vibrating sample, hasVibrator compares the
 * spreads; on success it cancels all pending posts and finishes with result 1. Otherwise the
 * pass/fail buttons appear at 16 s for a manual verdict, and in auto mode postDelayedAutoTask
 * fails the test after 30 s.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.PassFailButtonView;

/**
 * Checks the vibration motor by comparing accelerometer spread while idle against spread while the
 * motor runs; passes on its own once any axis's vibrating spread exceeds its idle spread by more
 * than VIBRATION_TEST_THRESHOLD,
 * otherwise the user decides.
 */
public class CitMotorCheckActivity extends CitBaseActivity
        implements PassFailButtonView.OnPassFailClickListener, SensorEventListener, Automatic {
    private TextView mXRangeTextView;
    private TextView mYRangeTextView;
    private TextView mZRangeTextView;
    private PassFailButtonView mPassFailBtn;

    private SensorManager mSensorManager = null;
    private Range mXRange = new Range();
    private Range mYRange = new Range();
    private Range mZRange = new Range();
    private Range mXVRange = new Range();
    private Range mYVRange = new Range();
    private Range mZVRange = new Range();
    private Handler mHandler = null;
    private Vibrator mVibratorService = null;

    private static final String TAG = "CitMotorCheckActivity";

    /**
     * Amount, in the sensor's units, by which an axis's vibrating spread (max minus min) must
     * exceed its idle spread for hasVibrator to succeed.
     */
    private static final float VIBRATION_TEST_THRESHOLD = 0.8f;
    private static final int VIBRATION_TEST_TIME = 2000;
    private static final int VIBRATION_TEST_MAX_COUNT = 3;
    private static final int INIT_WAIT_TIME = 2000;
    private static final int VIBRATION_WAIT_TIME = 2000;
    private static final long BUFFER_TIME = 200L;
    private static final long TEST_TIME_OUT = 1000 * 30;
    /**
     * Start of the latest pulse shifted forward by BUFFER_TIME. It is -1 before the first pulse,
     * which keeps isVibrating false, so early samples all count as idle.
     */
    private long startVibratingTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_motor_check);
        mXRangeTextView = (TextView) findViewById(R.id.x);
        mYRangeTextView = (TextView) findViewById(R.id.y);
        mZRangeTextView = (TextView) findViewById(R.id.z);
        mPassFailBtn = (PassFailButtonView) findViewById(R.id.pass_fail_btn);
        mPassFailBtn.setVisibility(View.GONE);
        mPassFailBtn.setOnPassFailClickListener(this);
        // The X and Y labels hold placeholder text until updateText overwrites all three labels on
        // the first vibrating sample.
        mXRangeTextView.setText(R.string.testing);
        mYRangeTextView.setText(R.string.waiting);
        mHandler = new Handler();
        mVibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        registerAccelerometer();
        // Vibrator pattern of off/on/off durations: wait 50 ms, vibrate 2000 ms, wait 50 ms.
        // Repeat index -1 makes it play once per post.
        final long[] vibratorPattern = new long[] {50, VIBRATION_TEST_TIME, 50};
        // Vibrate multiple times, and enter the manual test after the vibration is
        // finished
        // Use handler to execute peroidic vibration
        Runnable runVibration = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "vibrating~~~");
                mVibratorService.vibrate(vibratorPattern, -1);
                // With BUFFER_TIME 200, isVibrating stays true until 2400 ms after this run, which
                // covers the 50 ms lead-in and the 2000 ms pulse.
                startVibratingTime = System.currentTimeMillis() + BUFFER_TIME;
            }
        };
        // Posts the pulses at 2000, 6000 and 10000 ms (2000 + i * 4000), leaving 2000 ms of quiet
        // after each pulse. The last pulse ends near 12050 ms, before the buttons appear at 16000
        // ms.
        for (int i = 0; i < VIBRATION_TEST_MAX_COUNT; i++) {
            mHandler.postDelayed(
                    runVibration,
                    INIT_WAIT_TIME + i * (VIBRATION_TEST_TIME + VIBRATION_WAIT_TIME));
        }
        // Reveals the manual pass/fail buttons 16000 ms after creation. This post is removed with
        // the others if the automatic check passes first.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mPassFailBtn.setVisibility(View.VISIBLE);
                    }
                },
                16000L);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Neither the vibrating nor the idle trackers are ever reset, so both spreads accumulate
        // across all three pulses and the quiet gaps between them.
        if (isVibrating()) {
            mXVRange.update(x);
            mYVRange.update(y);
            mZVRange.update(z);
            CitLog.d(
                    TAG,
                    mXRange.printRange("X", mXVRange)
                    + ","
                    + mYRange.printRange("Y", mYVRange)
                    + ","
                    + mZRange.printRange("Z", mZVRange));
            updateText();
            // Checked after every vibrating sample, so the test can pass partway through the first
            // pulse.
            if (hasVibrator()) {
                CitLog.d(TAG, "Auto test success");
                if (mHandler != null) {
                    // Drops the remaining vibration posts and the button reveal. Setting mHandler
                    // to null makes onDestroy skip this cleanup.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                }
                destroy(1);
            }
        } else {
            mXRange.update(x);
            mYRange.update(y);
            mZRange.update(z);
        }
    }

    private void updateText() {
        mXRangeTextView.setText(mXRange.printRange("X", mXVRange));
        mYRangeTextView.setText(mYRange.printRange("Y", mYVRange));
        mZRangeTextView.setText(mZRange.printRange("Z", mZVRange));
    }

    /**
     * True while now < startVibratingTime + 2200, that is, from the moment a pulse runs until 2400
     * ms later. Example: a run at t=6000 sets startVibratingTime to 6200. A sample at t=8300
     * counts as vibrating (8100 < 8200); one at t=8500 counts as idle (8300 is not < 8200).
     */
    private boolean isVibrating() {
        return System.currentTimeMillis() - BUFFER_TIME < startVibratingTime + VIBRATION_TEST_TIME;
    }

    /**
     * Any single axis is enough. Example: idle X spread 0.3 (min 9.6, max 9.9) and vibrating X
     * spread 1.2 give 1.2 - 0.3 = 0.9 > 0.8, so the result is true even if Y and Z show no change.
     */
    private boolean hasVibrator() {
        return mXVRange.abs() - mXRange.abs() > VIBRATION_TEST_THRESHOLD
                || mYVRange.abs() - mYRange.abs() > VIBRATION_TEST_THRESHOLD
                || mZVRange.abs() - mZRange.abs() > VIBRATION_TEST_THRESHOLD;
    }

    private void registerAccelerometer() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The fastest delivery rate lets each 2400 ms window collect as many samples as the device
        // provides.
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        if (mVibratorService != null) {
            mVibratorService.cancel();
            mVibratorService = null;
        }
    }

    /**
     * Shared exit for the automatic pass (1), the auto timeout and Fail (-1), and Pass (1). It
     * sets the activity result, unregisters the sensor listener, then finishes. The vibrator and
     * handler are released in onDestroy.
     */
    private void destroy(int res) {
        Log.d(TAG, "res = " + res);
        Intent intent = new Intent();
        setResult(res, intent);
        // Cancel the sensor listen
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    protected void postDelayedAutoTask() {
        // mAutoHandler comes from the base class. If no automatic pass happens within 30 s, the
        // test reports -1.
        mAutoHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // fail by default when time out in auto test
                        destroy(-1);
                    }
                },
                TEST_TIME_OUT);
    }

    @Override
    public String getClassName() {
        return CitMotorCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitMotorCheckActivity.class.getName();
    }

    /**
     * Running min/max of one axis. updateFlag makes the first sample set both bounds, so abs() is
     * 0 until two distinct values arrive, and it is also 0 if update is never called.
     */
    private static class Range {
        private float min;
        private float max;
        private boolean updateFlag = false;

        public void update(float val) {
            if (!updateFlag) {
                min = val;
                max = val;
                updateFlag = true;
            } else {
                min = Math.min(val, min);
                max = Math.max(val, max);
            }
        }

        /**
         * Shows the absolute spread difference between this range and the sibling.
         */
        public String printRange(String name, Range sibling) {
            // Example: idle spread 0.3 and vibrating spread 1.2 print as Xrange= followed by
            // roughly 0.9 (float rounding may add digits). No separator is placed between the name
            // and "range".
            return name + "range=" + Math.abs(abs() - sibling.abs());
        }

        @Override
        public String toString() {
            return "Range{"
                    + "min="
                    + min
                    + ", max="
                    + max
                    + '}';
        }

        public float abs() {
            return max - min;
        }
    }

    @Override
    public void onPassClickListener() {
        Log.i(TAG, "click pass button:");
        destroy(1);
    }

    @Override
    public void onFailClickListener() {
        Log.i(TAG, "click fail button:");
        destroy(-1);
    }
}
