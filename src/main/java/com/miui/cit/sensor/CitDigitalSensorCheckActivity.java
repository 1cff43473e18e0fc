/*
 * Checks two hall sensors together: a digital one whose type number comes from configuration key
 * digital_hall_sensor_id, and an open/close one with fixed type 36. onSensorChanged routes each
 * event by sensor type, updates that sensor's text view and sets its pass flag, then checkResult
 * sets the pass button from both flags. The digital flag, once set, stays set, but the open/close
 * flag follows the latest reading, so the button can turn off again.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

import java.util.ArrayList;

import com.miui.cit.manager.Value;
import com.miui.cit.manager.Configuration;
import l0.LogUtil;

@Configuration("home_sensor_digital_hall_test")
public class CitDigitalSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitDigitalSensorCheckActivity.class.getSimpleName();
    /**
     * Field filled under the configuration key, with 33171103 as its declared default;
     * onSensorChanged compares event types against it.
     */
    @Value(key = "digital_hall_sensor_id", def = "33171103")
    private int DIGITAL_HALL_SENSOR_ID;
    private final int OPENCLOSE_HALL_SENSOR_ID = 36;
    private boolean isDigitalHallPass;
    private boolean isOpenCloseHallPass;
    private ArrayList mSensors = new ArrayList();
    private TextView mDigitalTv;
    private TextView mOpenCloseTv;

    @Override
    public String getClassName() {
        return CitDigitalSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689796);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689796);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (this.mSensors != null) {
            // Order does not matter, since events are matched by type in onSensorChanged.
            this.mSensors.add(Integer.valueOf(this.DIGITAL_HALL_SENSOR_ID));
            this.mSensors.add(Integer.valueOf(OPENCLOSE_HALL_SENSOR_ID));
        }
        return this.mSensors;
    }

    @Override
    public int getSubContentView() {
        return 2131427421;
    }

    @Override
    public String getSummary(Context paramContext) {
        return paramContext.getString(2131689795);
    }

    @Override
    public void initResources() {
        super.initResources();
        Log.d(TAG, "initResources: *****");
        // Disabled here so the button stays off until checkResult sees both flags.
        setPassButtonEnable(false);
        mOpenCloseTv = (TextView) findViewById(R.id.open_close_state);
        mDigitalTv = (TextView) findViewById(R.id.state);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtil.verbose(TAG, "onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        int type = event.sensor.getType();
        LogUtil.verbose(TAG, "** DigitalSensorCheck,onSensorChanged: " + value);
        if (type == OPENCLOSE_HALL_SENSOR_ID) {
            // Example: 90.0 passes, 200.0 fails, and a later 200.0 after a pass clears the flag
            // again.
            if (0.0f <= value && value <= 180.0f) {
                Log.d(TAG, "onSensorChanged: **" + "OPENCLOSE_HALL_SENSOR_ID");
                isOpenCloseHallPass = true;
            }else{
                isOpenCloseHallPass = false;
            }
            mOpenCloseTv.setText(String.format("open close angle value is: %f ", value));
        } else if (type == DIGITAL_HALL_SENSOR_ID) {
            Log.d(TAG, "onSensorChanged: ***" + "DIGITAL_HALL_SENSOR_ID");
            isDigitalHallPass = true;
            mDigitalTv.setText(String.format("digital value is: %f ", value));
        }
        checkResult();
    }

    /**
     * Recomputed on every event, so the pass button mirrors the current pair of flags rather than
     * latching.
     */
    private void checkResult() {
        if (isDigitalHallPass && isOpenCloseHallPass) {
            setPassButtonEnable(true);
        } else {
            setPassButtonEnable(false);
        }
    }
}
