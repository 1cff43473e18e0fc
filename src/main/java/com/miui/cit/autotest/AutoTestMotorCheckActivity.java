/*
 * Checks the vibration motor by comparing accelerometer ranges at rest and while vibrating. While
 * canTest is set, onSensorChanged widens one set of per-axis min/max values when isVibration is
 * false and another set when it is true. Once canCheck is set, each sample calls hasVibrator, and
 * a pass finishes with code 1. Four Timers started in onCreate run MotorTimerTask with arguments 0
 * to 3 at fixed times, and onDestroy cancels them along with the vibrator and the sensor listener.
 * destroy returns results under itemName TEST_VIBRATION and is also used by the pass and fail
 * buttons.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.util.Timer;

public class AutoTestMotorCheckActivity extends CitBaseActivity implements SensorEventListener {
    private static final int VIBRATION_TEXT_MAX_COUNT = 3;
    private static final float VIBRATION_TEXT_THRESHOLD = 1.0f;
    private static final int VIBRATION_TEXT_TIME = 2000;
    private static final int VIBRATION_WAIT_TIME = 2000;
    static final String TAG = AutoTestMotorCheckActivity.class.getSimpleName();
    Timer mCheckFaiedTimer;
    Timer mQuitTestTimer;
    Sensor mSensor;
    Timer mTimerStart;
    Timer mTimerStop;
    Vibrator mVibrator;
    TextView result;
    TextView x;
    TextView x_range_no;
    TextView x_range_v;
    TextView y;
    TextView y_range_no;
    TextView y_range_v;
    TextView z;
    TextView z_range_no;
    TextView z_range_v;
    int mTestCount = 0;
    private int mResutl = -1;
    SensorManager sm = null;
    /**
     * Max starts at -1000 and min at 1000, so the first sample replaces both; before any sample
     * the range is -2000.
     */
    float x_max = -1000.0f;
    float x_min = 1000.0f;
    float y_max = -1000.0f;
    float y_min = 1000.0f;
    float z_max = -1000.0f;
    float z_min = 1000.0f;
    /**
     * The same starting values for the vibrating phase, kept apart from the resting values so
     * hasVibrator can compare the two ranges.
     */
    float vx_max = -1000.0f;
    float vx_min = 1000.0f;
    float vy_max = -1000.0f;
    float vy_min = 1000.0f;
    float vz_max = -1000.0f;
    float vz_min = 1000.0f;
    /**
     * Read on every sensor sample; volatile, so writes from any thread are seen by the sensor
     * callback without locking.
     */
    volatile boolean isVibration = false;
    volatile boolean canTest = true;
    volatile boolean canCheck = false;

    /**
     * Stores the code, returns it with itemName TEST_VIBRATION and finishes; the sensor listener
     * and the timers stay active until onDestroy.
     */
    final void destroy(int result) {
        this.mResutl = result;
        Log.e(TAG, "res = " + result);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_VIBRATION");
        setResult(this.mResutl, intent);
        finish();
    }

    /**
     * The check passes if any axis's vibrating range exceeds its resting range by at least
     * 1.0. For example, a resting x range of 0.2 and a vibrating x range of 1.5 gives 1.3 and
     * passes. If the vibrating phase has no samples yet, its range is -2000, so the check fails.
     */
    final boolean hasVibrator() {
        double xRangeDelta = this.vx_max - this.vx_min;
        double xRange = this.x_max - this.x_min;
        double yRangeDelta = this.vy_max - this.vy_min;
        double yRange = this.y_max - this.y_min;
        double zRangeDelta = this.vz_max - this.vz_min;
        double zRange = this.z_max - this.z_min;
        // The six values go to VibrationCheckRunnable on the UI thread before the decision is
        // made.
        runOnUiThread(new VibrationCheckRunnable(this, xRangeDelta, xRange, yRangeDelta, yRange, zRangeDelta, zRange));
        // The log shows absolute differences, but the test below uses signed ones, so a logged 1.5
        // can come from a vibrating range 1.5 smaller than the resting one and still fail.
        Log.i(TAG, "--x=" + Math.abs(xRangeDelta - xRange) + "  y=" + Math.abs(yRangeDelta - yRange) + "  z=" + Math.abs(zRangeDelta - zRange));
        if (xRangeDelta - xRange >= 1.0d || yRangeDelta - yRange >= 1.0d || zRangeDelta - zRange >= 1.0d) {
            return true;
        }
        Log.i(TAG, "*** hasVibrator return false ");
        return false;
    }

    /**
     * sm and mSensor are kept in fields so onDestroy can unregister this listener.
     */
    private void registerG() {
        SensorManager sensorManager = (SensorManager) getSystemService("sensor");
        this.sm = sensorManager;
        Sensor sensor = sensorManager.getDefaultSensor(1);
        this.mSensor = sensor;
        this.sm.registerListener(this, sensor, 0);
    }

    public String getClassName() {
        return AutoTestMotorCheckActivity.class.getName();
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_vibration);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_vibration);
    }

    public int getSubContentView() {
        return R.layout.autotest_motor_check;
    }

    public String getSummary(Context context) {
        return context.getString(R.string.item_vibration);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.x_range_no = (TextView) findViewById(R.id.x_range_no);
        this.y_range_no = (TextView) findViewById(R.id.y_range_no);
        this.z_range_no = (TextView) findViewById(R.id.z_range_no);
        this.x_range_no.setText(R.string.range_no);
        this.y_range_no.setText(2131690579);
        this.mVibrator = (Vibrator) getSystemService("vibrator");
        registerG();

        // Each task gets its own Timer and so its own background thread. Times from creation:
        // argument 1 first at 2 s and then every 4 s, argument 0 once at 4 s, argument 2 once at 6
        // s and argument 3 once at 30 s.
        Timer timer = new Timer();
        this.mTimerStop = timer;
        timer.schedule(new MotorTimerTask(this, 0), 4000L);
        Timer timer2 = new Timer();
        this.mTimerStart = timer2;
        timer2.schedule(new MotorTimerTask(this, 1), 2000L, 4000L);
        Timer timer3 = new Timer();
        this.mQuitTestTimer = timer3;
        timer3.schedule(new MotorTimerTask(this, 3), 30000L);
        Timer timer4 = new Timer();
        this.mCheckFaiedTimer = timer4;
        timer4.schedule(new MotorTimerTask(this, 2), 6000L);
    }

    /**
     * Only sm is null-checked; the timers and vibrator are dereferenced directly, so this expects
     * onCreate to have completed.
     */
    public void onDestroy() {
        SensorManager sensorManager = this.sm;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        this.mQuitTestTimer.cancel();
        this.mCheckFaiedTimer.cancel();
        this.mVibrator.cancel();
        this.mTimerStart.cancel();
        this.mTimerStop.cancel();
        super.onDestroy();
    }

    public void onFailClickListener() {
        Log.i(TAG, "click fail button:");
        destroy(-1);
    }

    public void onPassClickListener() {
        Log.i(TAG, "click pass button:");
        destroy(1);
    }

    public void onResume() {
        super.onResume();
        // Drops every pending callback and message on the inherited handler each time the activity
        // resumes.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    public void onSensorChanged(SensorEvent event) {
        float[] vArr = event.values;
        // values[0], [1] and [2] are the three axes of one accelerometer sample.
        float xValue = vArr[0];
        float yValue = vArr[1];
        float zValue = vArr[2];
        // While canTest is false, samples are ignored entirely: they neither widen any range nor
        // trigger the check.
        if (this.canTest) {
            // Track the resting range and the range while vibrating separately
            if (!this.isVibration) {
                if (xValue > this.x_max) {
                    this.x_max = xValue;
                }
                if (xValue < this.x_min) {
                    this.x_min = xValue;
                }
                if (yValue > this.y_max) {
                    this.y_max = yValue;
                }
                if (yValue < this.y_min) {
                    this.y_min = yValue;
                }
                if (zValue > this.z_max) {
                    this.z_max = zValue;
                }
                if (zValue < this.z_min) {
                    this.z_min = zValue;
                }
            } else {
                if (xValue > this.vx_max) {
                    this.vx_max = xValue;
                }
                if (xValue < this.vx_min) {
                    this.vx_min = xValue;
                }
                if (yValue > this.vy_max) {
                    this.vy_max = yValue;
                }
                if (yValue < this.vy_min) {
                    this.vy_min = yValue;
                }
                if (zValue > this.vz_max) {
                    this.vz_max = zValue;
                }
                if (zValue < this.vz_min) {
                    this.vz_min = zValue;
                }
            }
            // hasVibrator runs on every sample once canCheck is set, so a pass can end the test on
            // the first sample that meets the threshold.
            if (this.canCheck && hasVibrator()) {
                destroy(1);
            }
        }
    }
}
