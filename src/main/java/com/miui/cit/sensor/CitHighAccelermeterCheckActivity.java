/*
 * Shows live readings from a high-range accelerometer, whose type id is supplied by
 * getRegisteredSensors. Each event is printed as X, Y and Z in m/s^2. The pass button starts
 * disabled and is enabled once a single reading has X and Y strictly between -3 and 3 and Z
 * strictly between 6.8 and 12.8.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;

import java.util.ArrayList;

public class CitHighAccelermeterCheckActivity extends CitSensorCheckBaseActivity{
    private static final String TAG = CitHighAccelermeterCheckActivity.class.getSimpleName();
    /**
     * Sensor type id that getRegisteredSensors appends to mSensors.
     */
    private static final int SENSOR_TYPE_ID = 33171621;

    private ArrayList mSensors = new ArrayList();

    private TextView mTvShowAccelemeterData;
    private Button mChartBtn;

    @Override
    public String getClassName() {
        return CitHighAccelermeterCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689897);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689897);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        // Each call appends the id to the field list and returns that same list. mSensors is set
        // at declaration, so the null check always passes here.
        if (mSensors != null ) {
            mSensors.add(Integer.valueOf(SENSOR_TYPE_ID));
        }

        return mSensors;
    }

    @Override
    public int getSubContentView() {
        return 2131427400;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689896);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        l0.c_2.logDebug(TAG,"onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only onSensorChanged turns the pass button on, and no shown code turns it off again.
        setPassButtonEnable(false);
        mTvShowAccelemeterData = (TextView)findViewById(2131231389);
        mChartBtn = (Button)findViewById(2131230839);
        mChartBtn.setOnClickListener(new ChartClickListener(this, 2));
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        String str;
        // Reads values[0] to values[2], so every event must carry at least three values. The %n
        // separators put each axis on its own line.
        str = String.format("Accelerometer:%nX: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2", new Object[] {Float.valueOf(sensorEvent.values[0]), Float.valueOf(sensorEvent.values[1]), Float.valueOf(sensorEvent.values[2])});
        mTvShowAccelemeterData.setText(str);
        // All bounds are strict. For example, (0.4, -1.1, 9.8) enables pass, while (3.0, 0, 9.8)
        // or (0, 0, 12.8) does not.
        if (sensorEvent.values[0] < 3.0D && sensorEvent.values[0] > -3.0D && sensorEvent.values[1] < 3.0D && sensorEvent.values[1] > -3.0D && sensorEvent.values[2] < 12.8D && sensorEvent.values[2] > 6.8D)
            setPassButtonEnable(true);
    }

    @Override
    public void onStop() { super.onStop();}
}
