/*
 * Shows raw magnetic field values and drives a compass dial. The base class is given
 * TYPE_MAGNETIC_FIELD, and its events fill the X, Y and Z text, while a separate listener on the
 * first orientation sensor found feeds the azimuth to the CompassView. onCreate finds that sensor,
 * sets the content view, runs initResources and only then looks up the compass view. onResume
 * registers and onPause unregisters the orientation listener, each only when such a sensor exists.
 */
package com.miui.cit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

public class CitMagneticSensorCheckActivity extends CitSensorCheckBaseActivity {

    private Sensor mOrientationSensor;
    private SensorManager mSensorManager;

    private CompassView mCompassView;

    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Null-checked in case the layout has no compass view; for an orientation sensor,
            // values[0] is the azimuth in degrees.
            if (mCompassView != null) {
                mCompassView.updateDirection(event.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCompassView = null;

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        // Takes the first orientation sensor listed; with none, the compass is never updated and
        // onResume and onPause skip registration.
        if (sensors.size() > 0) {
            mOrientationSensor = sensors.get(0);
        } else {
            mOrientationSensor = null;
        }

        setContentView(getContentView());

        initResources();

        mCompassView = (CompassView) findViewById(R.id.cit_compass_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mOrientationSensor != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_compass_view;
    }

    @Override
    public String getClassName() {
        return CitMagneticSensorCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_magnetic_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_magnetic_sensor_check_summary);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Looked up on every event and null-checked in case the layout lacks the view; the values
        // are in microtesla.
        TextView tv = (TextView) findViewById(R.id.cit_magnetic_textview);
        if (tv != null) {
            tv.setText(String.format("X: %f ut\nY: %f ut\nZ: %f ut", x, y, z));
        }
    }

}
