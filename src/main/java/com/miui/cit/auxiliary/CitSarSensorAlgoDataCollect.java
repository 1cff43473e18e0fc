/*
 * Shows live readings from three SAR algorithm sensors, each identified by a fixed type number,
 * with no pass or fail verdict. onCreate hides the pass, fail and calibrate controls and fills
 * mSarSensors with the three types. onResume registers a wake-up listener for each type the device
 * offers, then makes a calibration call for the first type, falling back to a second call if the
 * first fails. onPause unregisters the same sensors, and onSensorChanged writes the first three
 * values of each event into the text view for that type.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.sensor.CitSarSensorCollectDataCheckActivity;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;

public class CitSarSensorAlgoDataCollect extends CitBaseActivity implements SensorEventListener {
    private static final String TAG = CitSarSensorAlgoDataCollect.class.getSimpleName();
    private Button mBtnStartCalibrate;
    private TextView mTvShowCurrentSensorData;
    private TextView mTvShowCurrentAngle;

    /**
     * These numbers are compared directly with Sensor.getType() in onSensorChanged and passed to
     * getDefaultSensor, so each must equal the type the device reports.
     */
    private static final int FIRST_ALGO_SENSOR_TYPE = 33171028;
    private static final int SECOND_ALGO_SENSOR_TYPE = 33171059;
    private static final int THIRD_ALGO_SENSOR_TYPE = 33171109;
    /**
     * Raw list of the three types as boxed Integers; registerSensor and unregisterSensor cast each
     * element back with (Integer), so only Integer values may be added.
     */
    private ArrayList mSarSensors = new ArrayList();
    private SensorManager mSensorManager;
    /**
     * Last formatted text for each sensor, rebuilt on every event of that type.
     */
    private String mFirstSarSensorCurrentData;

    private String mSecondSarSensorCurrentData;
    private String mThirdSarSensorCurrentData;



    private TextView mTvShowCurrentSecondSensorData;
    private TextView mTvShowCurrentThirdSensorData;



    /**
     * Called from onCreate, so the list is filled before the first onResume registers listeners.
     */
    private void getRegisteredSensors() {
            Log.d(TAG, "getRegisteredSensors: getRegisteredSensors");
            mSarSensors.add(FIRST_ALGO_SENSOR_TYPE);
            mSarSensors.add(SECOND_ALGO_SENSOR_TYPE);
            mSarSensors.add(THIRD_ALGO_SENSOR_TYPE);
    }

    private void registerSensor() {
        for (int i = 0; i < mSarSensors.size(); i++) {
            Log.d(TAG, "registerSensor: " + mSarSensors.get(i));
            // Passing true asks for the wake-up variant; when the device has none,
            // getDefaultSensor returns null and the type is skipped without error, leaving its
            // text view unchanged.
            Sensor sensor = this.mSensorManager.getDefaultSensor((Integer) mSarSensors.get(i), true);

            if (sensor != null) {
                Log.d(TAG, "registerSensor: sensor != null " + mSarSensors.get(i));
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    private void unregisterSensor() {
        for (int i = 0; i < mSarSensors.size(); i++) {
            // Looks up the wake-up variant, matching the Sensor object registered in
            // registerSensor.
            Sensor sensor = mSensorManager.getDefaultSensor((Integer) mSarSensors.get(i), true);
            if (sensor != null) {
                mSensorManager.unregisterListener(this, sensor);
            }
        }
    }

    public String getClassName() {
        return CitSarSensorCollectDataCheckActivity.class.getName();
    }

    public String getDescription() {
        return getString(R.string.sar_sensor_algo_data_collect);
    }

    @Override
    public int getSubContentView() {
        return R.layout.activity_sar_algo_sensor_collect_layout;
    }

    public String getSummary(Context context) {
        return null;
    }


    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.sar_sensor_algo_data_collect);

    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        l0.c_2.logDebug(TAG, "onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The string "sensor" is the value of Context.SENSOR_SERVICE.
        mSensorManager = (SensorManager) getSystemService("sensor");
        // The screen only displays readings, so the pass and fail controls are disabled and
        // hidden.
        setPassButtonEnable(false);
        setFailButtonVisibility(false);
        setPassButtonVisibility(false);


        mBtnStartCalibrate = (Button) findViewById(R.id.btn_start_collect);
        mTvShowCurrentAngle = (TextView) findViewById(R.id.textview_angle);
        mTvShowCurrentSensorData = (TextView)findViewById(R.id.textview_sensor_data);
        mTvShowCurrentSecondSensorData = (TextView)findViewById(R.id.textview_second_sensor_data);
        mTvShowCurrentThirdSensorData = (TextView)findViewById(R.id.textview_third_sensor_data);
        mTvShowCurrentThirdSensorData.setVisibility(View.VISIBLE);

        // The layout's collect button, angle text and calibrate view have no use here and are
        // hidden.
        mBtnStartCalibrate.setVisibility(View.GONE);
        mTvShowCurrentAngle.setVisibility(View.GONE);
        findViewById(R.id.calibrate).setVisibility(View.GONE);

        getRegisteredSensors();

    }
    @Override
    public void onPause() {
        super.onPause();
        // Removes the same wake-up sensors that onResume registered, so no events arrive while the
        // screen is paused.
        unregisterSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered before the calibration call, so readings arrive whether or not
        // that call succeeds.
        registerSensor();
        try {
            l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            // A false return is turned into an exception so that one catch block handles both
            // failure kinds and runs the fallback with the same arguments.
            if(!l0.c_2.calibrateSensorAidl(FIRST_ALGO_SENSOR_TYPE,  -1)){
                throw new RuntimeException("aidl jar fail");
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            l0.c_2.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try{
                l0.c_2.calibrateSensor(FIRST_ALGO_SENSOR_TYPE, -1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int sensorType = sensorEvent.sensor.getType();
        Log.d(TAG, "onSensorChanged:" + sensorType);
        // Assumes each event carries at least three values; a shorter values array throws
        // ArrayIndexOutOfBoundsException here.
        float sensorData1 = sensorEvent.values[0];
        float sensorData2 = sensorEvent.values[1];
        float sensorData3 = sensorEvent.values[2];

        // Each type updates only its own text view, and events of any other type are logged and
        // dropped. For example, values {1.0, 2.0, 3.0} from this type give "Sensor ID" plus the
        // type, then lines "CS0: 1.0", "CS1: 2.0" and "CS2: 3.0".
        if (sensorType == FIRST_ALGO_SENSOR_TYPE) {
            Log.d(TAG, "onSensorChanged: FIRST_ALGO_SENSOR_TYPE:"+sensorData1 + ","+sensorData2 + ","+sensorData3);
            String first_data = "\nCS0: "+ sensorData1;
            String second_data = "\nCS1: "+ sensorData2;
            String third_data = "\nCS2: "+ sensorData3;

            // Only this first text has a space after its leading newline.
            mFirstSarSensorCurrentData = "\n Sensor ID" + FIRST_ALGO_SENSOR_TYPE + ":" + first_data + second_data + third_data;
            mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData + "\n");
        }
        if (sensorType == SECOND_ALGO_SENSOR_TYPE) {
            Log.d(TAG, "onSensorChanged: SECOND_ALGO_SENSOR_TYPE:"+sensorData1 + ","+sensorData2 + ","+sensorData3);
            String first_data = "\nCS0: "+ sensorData1;
            String second_data = "\nCS1: "+ sensorData2;
            String third_data = "\nCS2: "+ sensorData3;
            mSecondSarSensorCurrentData = "\nSensor ID" + SECOND_ALGO_SENSOR_TYPE + ":" + first_data + second_data + third_data;
            mTvShowCurrentSecondSensorData.setText(mSecondSarSensorCurrentData + "\n");
        }
        if (sensorType == THIRD_ALGO_SENSOR_TYPE) {
            Log.d(TAG, "onSensorChanged: THIRD_ALGO_SENSOR_TYPE:"+sensorData1 + ","+sensorData2 + ","+sensorData3);

            String first_data = "\nCS0: "+ sensorData1;
            String second_data = "\nCS1: "+ sensorData2;
            String third_data = "\nCS2: "+ sensorData3;
            mThirdSarSensorCurrentData = "\nSensor ID" + THIRD_ALGO_SENSOR_TYPE + ":" + first_data + second_data + third_data;
            mTvShowCurrentThirdSensorData.setText(mThirdSarSensorCurrentData + "\n");
        }
    }
}
