/*
 * Shows live readings from up to two SAR sensors and offers a calibration that counts as passed
 * only when the device's tilt, taken from the accelerometer, lies within 135 ± 5 degrees both
 * before and after the native calibration call. Readings are logged through WriteFileOperate to a
 * text file in the app's external cache; it is opened in onCreate and closed in onDestroy. A
 * separate result file is deleted at start and rewritten after each calibration. The accelerometer
 * listener updates mAngle on the main thread, and the background calibration reads it through
 * isReachRange. The outcome returns to the main thread as a message to mCalibratHandler, which
 * enables the pass button only on success.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.ThreadManager;
import com.miui.cit.home.SensorMenuList;
import com.miui.cit.utils.FileUtil;
import com.xiaomi.sensor.Calibrate;

import java.io.File;
import java.util.ArrayList;

public class D5XSarSensorCheckActivity extends CitSensorCheckBaseActivity
        implements View.OnClickListener {

    private static final String TAG = "CitD5XSarSensorCheckActivity";

    private static final int FIRST_SAR_SENSOR_TYPE = 33171015; // get first sar sensor type
    private static final int SECOND_SAR_SENSOR_TYPE = 33171016; // get second sar sensor type
    private String mFirstTextStr;
    private String mSecondTextStr;
    /**
     * Evaluated once when the class is initialised, so every instance shares the same directory
     * for both files.
     */
    private static final String SAR_ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    private static final String SAR_FILE_PATH = SAR_ROOT_PATH + "sar_sensor_data.txt";
    private static final String SAR_CALIB_RESULT_PATH = SAR_ROOT_PATH + "sar_sensor_result.txt";
    private WriteFileOperate mSarSensorFile;
    private Sensor mSecondSar;

    private static final int CS0_MIN_VALUE = 5; // allowed angle deviation around 135 degrees
    public static final String SAX_ADUX = "SAR ADUX1050";
    private int mDefCS0 = 0;
    /**
     * Last tilt in degrees, written by the accelerometer listener and read by the calibration
     * thread; it stays 0 until the first event, which lies outside 130..140, so calibration
     * started before any reading fails.
     */
    private float mAngle = 0.0f;
    private Button mCalibrateButton;
    private Sensor mAccSensor;
    private TextView mSensorValueTextView;
    private TextView mSensorValueOffsetTextView;
    private TextView mSensorValueCalibrateTextView;
    /**
     * Decides whether the calibrate controls are shown; when it is false the views are still
     * looked up and wired, then hidden.
     */
    private boolean CalibrationButtonEnable;
    /**
     * Grows on every call to getRegisteredSensors.
     */
    private ArrayList<Integer> mSensors = new ArrayList<>();

    /**
     * Whether the angle was in range when calibration began; mCalibrateStatus holds the combined
     * native result.
     */
    private boolean mCalibrateBefore;
    private boolean mCalibrateStatus;
    /**
     * Codes carried in msg.arg1 to mCalibratHandler.
     */
    private static final int CALIB_FAIL = 0;
    private static final int CALIB_SUC = 1;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // first init pass button should be disable
        setPassButtonEnable(false);

        // Calibration is offered only when the first SAR sensor is an ADUX1050.
        Sensor firstSar = mSensorManager.getDefaultSensor(FIRST_SAR_SENSOR_TYPE);
        if (firstSar != null && SAX_ADUX.equals(firstSar.getName())) {
            CalibrationButtonEnable = true;
        } else {
            CalibrationButtonEnable = false;
        }

        if (CalibrationButtonEnable) {
            mSensorValueOffsetTextView = findViewById(R.id.cit_accelermeter_offsettextview);
            mSensorValueCalibrateTextView = findViewById(R.id.cit_accelermeter_calibrationtextview);

            mCalibrateButton = findViewById(R.id.cit_accelermeter_button);
            mCalibrateButton.setText(R.string.cit_start_calibration);
            mCalibrateButton.setOnClickListener(this);
        } else {
            mSensorValueOffsetTextView = findViewById(R.id.cit_accelermeter_offsettextview);
            mSensorValueCalibrateTextView = findViewById(R.id.cit_accelermeter_calibrationtextview);

            mCalibrateButton = findViewById(R.id.cit_accelermeter_button);
            mCalibrateButton.setText(R.string.cit_start_calibration);
            mCalibrateButton.setOnClickListener(this);

            // INVISIBLE keeps the layout space but the button cannot be tapped, so onClick is
            // never reached in this case.
            mCalibrateButton.setVisibility(View.INVISIBLE);
            mSensorValueOffsetTextView.setVisibility(View.INVISIBLE);
            mSensorValueCalibrateTextView.setVisibility(View.INVISIBLE);
        }

        mSensorValueTextView = (TextView) findViewById(R.id.cit_accelermeter_textview);

        // Both sensors show zeros until their first event arrives.
        double axis = 0;
        mFirstTextStr = generateSarSensorDataStr(1, axis, axis, axis);
        mSecondTextStr = generateSarSensorDataStr(2, axis, axis, axis);
        mSensorValueTextView.setText(mFirstTextStr + "\n" + mSecondTextStr);

        mSarSensorFile = new WriteFileOperate(SAR_FILE_PATH);
        // openFile deletes any existing file first, so each launch starts with an empty data file
        // even though append is true; on MIUI builds no file is written at all.
        mSarSensorFile.openFile(true);
        // Removes the previous run's result so the result file only ever reflects the current
        // session.
        checkSarCablibrateResult();
        mSarSensorFile.writeFile("CS0:" + axis + ",CS1:" + axis + ",CS2:" + axis + "\n");

        mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // May be null on devices with one SAR sensor; then its listener is never registered and
        // only the first sensor is calibrated.
        mSecondSar = mSensorManager.getDefaultSensor(SECOND_SAR_SENSOR_TYPE);
        CitLog.d(TAG, "second sar sensor is null->" + (mSecondSar == null));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listener for accelerometer orientation
        mSensorManager.registerListener(mAccSensorEventListener, mAccSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        // Registering only when present avoids passing a null sensor to SensorManager.
        if (mSecondSar != null) {
            mSensorManager.registerListener(mSensorListener, mSecondSar,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSensorManager.unregisterListener(mAccSensorEventListener);

        try {
            if (mSecondSar != null) {
                mSensorManager.unregisterListener(mSensorListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite their names, values[0..2] are the accelerometer's x, y and z components; the angle
     * is between gravity and the device's y axis.
     */
    private SensorEventListener mAccSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            float azimuth_angle = sensorEvent.values[0];
            float pitch_angle = sensorEvent.values[1];
            float roll_angle = sensorEvent.values[2];
            // Example: x=0, y=-6.93, z=6.93 gives a norm of about 9.8, Cos about -0.707 and an
            // angle of 135 degrees; y=0 gives 90 degrees.
            double norm_Of_g = Math.sqrt(azimuth_angle * azimuth_angle + pitch_angle * pitch_angle + roll_angle * roll_angle);
            // A zero vector makes this 0/0 = NaN; the clamps below do not catch NaN, so mAngle
            // becomes NaN and isReachRange returns false.
            double Cos = pitch_angle / norm_Of_g;

            // Rounding can push the ratio slightly past ±1, where Math.acos returns NaN.
            if (Cos > 1.0) {
                Cos = 1.0;
            } else if (Cos < -1.0) {
                Cos = -1.0;
            }

            double angle = Math.acos(Cos) * 180 / Math.PI;
            mAngle = (float) angle;
            String output = String.format("az:%f,ay:%f,az:%f,,cos:%f,angle:%f",
                    azimuth_angle, pitch_angle, roll_angle, Cos, angle);
            CitLog.d(TAG,output);

            // The result is not used here; the call only logs when the angle is in range.
            isReachRange();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Inclusive window 130..140 degrees; with mAngle 140.0 it returns true and with 140.1 it
     * returns false.
     */
    private boolean isReachRange() {
        // Calculate the valid value range based on the default 135-degree angle
        final int DefCS0 = 135;
        int minFlipAngle = DefCS0 - CS0_MIN_VALUE;
        int maxFlipAngle = DefCS0 + CS0_MIN_VALUE;

        if(minFlipAngle <= mAngle && mAngle <= maxFlipAngle) { // Determine whether the condition is met
            CitLog.e(TAG,"reach angle reverse range "+DefCS0);
            return true;
        }
        return false;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_sar_sensor_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.launcher_d5x_sar_summary);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Expects at least three values per event. The first sensor is matched by
     * SensorMenuList.TYPE_SAR_SENSOR, not FIRST_SAR_SENSOR_TYPE; an event of any other type still
     * redraws the text with the unchanged strings.
     */
    protected void onSensorChanged(SensorEvent event) {
        float cs0 = event.values[0];
        float cs1 = event.values[1];
        float cs2 = event.values[2];

        int sensorType = event.sensor.getType();
        if (SensorMenuList.TYPE_SAR_SENSOR == sensorType) {
            mFirstTextStr = generateSarSensorDataStr(1,cs0,cs1,cs2);
            mSarSensorFile.writeFile("First,CS0:"+floatToString(cs0)+",CS1:"+floatToString(cs1)+",CS2:"+floatToString(cs2)+"\n");
            CitLog.i(TAG, "sar sensor type:" + SensorMenuList.TYPE_SAR_SENSOR);
        } else if (SECOND_SAR_SENSOR_TYPE == sensorType) {
            mSecondTextStr = generateSarSensorDataStr(2,cs0,cs1,cs2);
            mSarSensorFile.writeFile("Second,CS0:"+floatToString(cs0)+",CS1:"+floatToString(cs1)+",CS2:"+floatToString(cs2)+"\n");
            CitLog.i(TAG, "sar sensor type:" + SECOND_SAR_SENSOR_TYPE);
        }

        mSensorValueTextView.setText(mFirstTextStr + "\n" + mSecondTextStr);
    }

    /**
     * Any index other than 1 or 2 yields an empty string.
     */
    private String generateSarSensorDataStr(int index, double cs0, double cs1, double cs2) {
        String outString = "";
        if (index == 1) {
            outString = String.format("\nFirst Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f", cs0, cs1, cs2);
        } else if (index == 2) {
            outString = String.format("\nSecond Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f", cs0, cs1, cs2);
        }
        return outString;
    }

    @Override
    protected int getSubContentView() {
        return R.layout.d5x_sar_sensor_view;
    }

    @Override
    public void onClick(View v) {
        if (v == mCalibrateButton) {
            // Both buttons are disabled before the work starts, so further taps cannot start
            // overlapping calibrations while it runs.
            mCalibrateButton.setEnabled(false);
            setPassButtonEnable(false);

            // The native calibration runs off the UI thread; its result comes back through
            // mCalibratHandler.
            ThreadManager.executeOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    sarCalibrate();
                }
            });
        }
    }

    /**
     * Runs on the async thread and passes only if the angle is in range before and after
     * calibrating and every native call succeeds.
     */
    private void sarCalibrate() {
        // the device must be flipped to about 135 degrees before calibrating
        mCalibrateBefore = isReachRange();
        // calibrate the sar sensor data
        mCalibrateStatus = Calibrate.nativeCalibrate(FIRST_SAR_SENSOR_TYPE,0);
        if (mSecondSar != null) {
            // The native call is the left operand, so the second sensor is calibrated even when
            // the first failed.
            mCalibrateStatus = Calibrate.nativeCalibrate(SECOND_SAR_SENSOR_TYPE,0) && mCalibrateStatus;
        }

        Message msg = mCalibratHandler.obtainMessage();
        msg.what = 1000;
        // Example: native success with the device tilted to 120 degrees still sends CALIB_FAIL.
        if (mCalibrateBefore && mCalibrateStatus && isReachRange()) {
            msg.arg1 = CALIB_SUC;
        } else {
            msg.arg1 = CALIB_FAIL;
        }
        mCalibratHandler.sendMessage(msg);

        // Records only the native status, not the angle checks, so the file can say true while the
        // screen shows a failure.
        FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "calibrate_result:" + mCalibrateStatus + "\n");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the view updates below run there.
     */
    private Handler mCalibratHandler = new Handler() {
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            int calibrate_result = msg.arg1;
            // The calibrate button stays disabled in both outcomes after onClick; only the pass
            // button and the result text change.
            if (msgType == 1000) {
                if (calibrate_result == CALIB_FAIL) {// Calibration failure
                    mCalibrateButton.setEnabled(false);
                    mSensorValueCalibrateTextView.setText(R.string.cit_calibration_fail);
                    mSensorValueCalibrateTextView.setTextColor(getResources().getColor(R.color.red));
                } else if (calibrate_result == CALIB_SUC) {// Calibration successful
                    mSensorValueCalibrateTextView.setText(R.string.cit_calibration_pass);
                    setPassButtonEnable(true);
                    mSensorValueCalibrateTextView.setTextColor(getResources().getColor(R.color.green));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data file opened in onCreate.
        mSarSensorFile.closeableFile();
    }

    private void checkSarCablibrateResult() {
        File file = new File(SAR_CALIB_RESULT_PATH);
        if (file.exists()) {
            try {
                // A failed delete is ignored; only thrown exceptions are printed.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String floatToString(float data) {
        // Six decimals, using the default locale, so the decimal separator can differ between
        // devices.
        return String.format("%f", data);
    }

    @Override
    public String getClassName() {
        // Returns the proxy's name rather than this activity's.
        return SarSensorProxy.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_sar_sensor_check_title);
    }

    /**
     * Each call appends both types again, so a second call returns four entries.
     */
    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(FIRST_SAR_SENSOR_TYPE);
            mSensors.add(SECOND_SAR_SENSOR_TYPE);
        }
        return mSensors;
    }
}
