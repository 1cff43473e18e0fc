/*
 * Calibrates a digital hall sensor and shows a fold-state reading and the per-channel values that
 * follow calibration. The screen listens to a fold-state sensor of type 36 and to the calibration
 * sensor, whose type defaults to 33171103 and can be replaced from the home menu config in
 * onCreate. Fold readings enable the calibrate button only while the value is in [0, 5). A click
 * tries CitDebugUtils.calibrateAidlSensor first and falls back to calibrateSensor, and success
 * enables the pass button. Digital readings are shown only while isCalibrateSuccess is set.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CitDigitalHallSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {
    private static final String TAG = CitDigitalHallSensorCali.class.getSimpleName();
    private TextView mFoldStateValueTv;
    private TextView mCaliRes;
    private Button mCalibrateButton;
    private TextView mDigitalStateValTv;
    boolean isCalibrateSuccess;
    private boolean mCalibrateStatus;
    /**
     * Debounce window in milliseconds for the calibrate button.
     */
    private static final int FAST_CLICK_DELAY_TIME = 5000;

    /**
     * Raw list of Integer sensor types handed to the base class by getRegisteredSensors.
     */
    private ArrayList mSensors = new ArrayList();

    // fold state (hinge angle) sensor type
    private final int FOLD_STATE_HALL_SENSOR_ID = 36;
    /**
     * Not final: onCreate may replace it from config, and getRegisteredSensors, onClick and
     * onSensorChanged each read the current value.
     */
    private int DIGITAL_HALL_SENSOR_CALI_ID = 33171103;

    private long lastClickTime = 0;

    /**
     * Rejects a click within 5000 ms of the last accepted one. Example: accepted at 20000 ms, a
     * click at 24000 is ignored and the mark stays at 20000, so a click at 25000 is accepted.
     */
    private boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public String getClassName() {
        return CitDigitalHallSensorCali.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_test_item_sensor_digital_hall_cali_item);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_test_item_sensor_digital_hall_cali_item);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        // Both types are appended on every call, so a second call leaves duplicates. The
        // calibration type added is whatever DIGITAL_HALL_SENSOR_CALI_ID holds at that moment.
        if (mSensors != null) {
            mSensors.add(FOLD_STATE_HALL_SENSOR_ID);
            mSensors.add(DIGITAL_HALL_SENSOR_CALI_ID);

        }
        return mSensors;
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_sensor_digital_hall_cali_layout;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.cit_auxiliary_test_item_sensor_digital_hall_cali);
    }

    @Override
    public void onAccuracyChanged (Sensor sensor, int accuracy) {
        CitLogUtils.logValue("** onAccuracyChanged,accuracy: ", accuracy, TAG);
    }

    @Override
    public void onClick(View paramView) {
        // The debounce runs before the view check and records the time for any view passed in.
        if (isClickTooFast()) {
            return;
        }
        if (paramView == mCalibrateButton) {
            setPassButtonEnable(false);
            CitDebugUtils.logInfo(TAG, "** will cali the digital hall sensor **");
            try {
                CitDebugUtils.logInfo(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                // 25 is passed unchanged to both calibration paths. A false result is turned into
                // an exception, so the catch runs the fallback the same way it would for a thrown
                // error.
                mCalibrateStatus = CitDebugUtils.calibrateAidlSensor(DIGITAL_HALL_SENSOR_CALI_ID, 25);
                if (!mCalibrateStatus) throw new RuntimeException("aidl jar fail");
            } catch (Exception e) {
                e.printStackTrace();
                CitDebugUtils.logInfo(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
                try {
                    // If the fallback also throws, the status is forced to false so the failure
                    // text is shown.
                    mCalibrateStatus = CitDebugUtils.calibrateSensor(DIGITAL_HALL_SENSOR_CALI_ID, 25);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    mCalibrateStatus = false;
                }
            }

            if (mCalibrateStatus) {
                // mHandler is inherited from the base activity; AuxiliaryRunnable with code 3 runs
                // 200 ms later, while the success text and pass button update at once.
                mHandler.postDelayed(new AuxiliaryRunnable(3, this), 200);
                mCaliRes.setText(R.string.cit_debug_pressure_sensor_cali_res_success);
                setPassButtonEnable(true);
            } else {
                mCaliRes.setText(R.string.cit_debug_pressure_sensor_cali_res_fail);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashMap<String, Object> HallInfoHashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_digital_hall_test");
        if(HallInfoHashMap !=null){
            // The config value is cast to int, so it must be stored as an Integer; a missing entry
            // or 0 keeps the built-in type 33171103.
            int hallSensorId = (int)HallInfoHashMap.getOrDefault("digital_hall_sensor_id",0);
            Log.e(TAG, "onCreate: hallSensorId:"+hallSensorId);
            if(hallSensorId != 0) {
                DIGITAL_HALL_SENSOR_CALI_ID = hallSensorId;
            }
        }

        mFoldStateValueTv = (TextView) findViewById(R.id.sensor_fold_hall_state_txt);
        mCaliRes = (TextView) findViewById(R.id.sensor_cali_res_txt);
        mCalibrateButton = (Button) findViewById(R.id.sensor_cali_btn);
        mDigitalStateValTv = (TextView) findViewById(R.id.sensor_digital_state_txt);
        // Calibrate stays disabled until a fold reading falls in range, and pass stays disabled
        // until calibration succeeds.
        mCalibrateButton.setEnabled(false);
        mCalibrateButton.setOnClickListener(this);
        setPassButtonEnable(false);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onSensorChanged (SensorEvent event) {
        // values[0] is read for every event, whichever sensor sent it; for the fold sensor it is
        // the displayed fold value.
        float fold = event.values[0];
        StringBuilder DigitalTxt = new StringBuilder("digital value is:\n");
        int sensorType = event.sensor.getType();
        if (sensorType == FOLD_STATE_HALL_SENSOR_ID) {
            CitDebugUtils.logInfo(TAG, "** get fold state val: " + fold + ",currentThread().getName: " + Thread.currentThread().getName());
            mFoldStateValueTv.setText(String.format("open close angle value is: %f ", fold));
            // Example: 3.2 enables the button, while 5.0 or -1.0 disables it. Every fold event
            // re-checks this, so the button follows the latest reading.
            if (fold >= 0.0 && fold < 5.0) {
                mCalibrateButton.setEnabled(true);
            } else {
                mCalibrateButton.setEnabled(false);
            }
        } else if (sensorType == DIGITAL_HALL_SENSOR_CALI_ID) {
            // Only the first digital event after the flag is set is shown; clearing the flag here
            // makes later events be ignored until it is set again.
            if (isCalibrateSuccess) {
                isCalibrateSuccess = false;
                mDigitalStateValTv.setVisibility(View.VISIBLE);
                // Expects at least nine values, labelled CS0 to CS8; a newline separates the
                // entries, with none after the last.
                for (int index = 0; index < 9; ++index) {
                    float DigitalValue = event.values[index];
                    if (index != 8) {
                        DigitalTxt.append("CS" + index + ":" + DigitalValue + "\n");
                    } else {
                        DigitalTxt.append("CS" + index + ":" + DigitalValue);
                    }
                }
                mDigitalStateValTv.setText(DigitalTxt.toString());
            }

        }
    }
}
