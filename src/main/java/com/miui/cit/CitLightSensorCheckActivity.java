/*
 * Shows live ambient light readings by giving the base sensor check TYPE_LIGHT and printing the
 * first value of each event, in lux, in the test panel.
 */
package com.miui.cit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

public class CitLightSensorCheckActivity extends CitSensorCheckBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getClassName() {
        return CitLightSensorCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_light_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_light_sensor_check_summary);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        // For TYPE_LIGHT, values[0] is the illuminance in lux; %f prints six decimals, so 12.5
        // shows as 12.500000.
        float dac = event.values[0];
        mTestPanelTextView.setText(String.format("DAC: %f luxes", dac));
    }

}
