/*
 * Runs a pass/fail check of a hall sensor. The pass button starts disabled and is enabled once the
 * sensor has reported at least one positive reading and at least two zero readings. initResources
 * shows the initial state text and positions the hall marker area from the home menu config item,
 * falling back to built-in dp margins when the item is absent. onSensorChanged counts readings
 * from the sensor whose type equals HALL_SENSOR_ID, updates the status text and re-checks the pass
 * rule. The counters are never reset, so the rule counts readings from the whole session.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

@com.miui.cit.manager.Configuration("home_sensor_normal_hall_test")
public class CitHallSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitHallSensorCheckActivity.class.getSimpleName();
    /**
     * Counts of zero readings (far) and positive readings (near), which only onSensorChanged
     * increments.
     */
    private int mHallFarCount;
    private int mHallNearCount;
    private TextView mHallValueTextView;
    @com.miui.cit.manager.Value(key = "HALL_SENSOR_ID", def = "33171131")
    private int HALL_SENSOR_ID;
    private final int OPENCLOSE_HALL_SENSOR_ID = 36;
    private ArrayList mSensors = new ArrayList();
    private String checkCondition = null;

    protected RelativeLayout mHallArea;

    /**
     * Needs at least one near and at least two far readings. The sequence far, near, far gives
     * far=2 and near=1 and enables the button, while near, far does not. Nothing here disables the
     * button again.
     */
    private void checkResult() {
        if (this.mHallNearCount > 0 && this.mHallFarCount > 1) {
            setPassButtonEnable(true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        l0.c_2.logDebug(TAG, "onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


    }

    @Override
    public int getSubContentView() {
        return R.layout.activity_hall_check;
    }

    @Override
    public void initResources() {
        super.initResources();
        android.util.Log.d(TAG, "initResources: *****");
        // The button starts disabled, so only checkResult can enable it.
        setPassButtonEnable(false);
        this.mHallValueTextView = (TextView) findViewById(R.id.hall_value);
        mHallArea = (RelativeLayout) findViewById(R.id.hall_area);
        // Shows the far text before any event arrives. Later updates use the formatted
        // sensor_pattern string instead.
        this.mHallValueTextView.setText(R.string.sensor_hall_far);
        this.mHallValueTextView.setTextSize(23.0f);
        this.initHallAreaLocation();
    }


    public void initHallAreaLocation() {
        // The cast requires the hall area's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHallArea.getLayoutParams();
        HashMap homeMenuListConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_normal_hall_test");

        // Defaults in dp, used when the config item is absent: 330 for the horizontal margin and
        // 280 for the vertical one.
        int marginTopPadding = 330;
        int marginLeftPadding = 280;
        if (homeMenuListConfig == null) {
            l0.c_2.logDebug(TAG, " ** hashMap == null, default margintLeft : " + marginTopPadding + ", marginTop:"+marginLeftPadding);
        } else {
             // marginTopPadding holds the value from the left key and is applied as leftMargin
             // below, while marginLeftPadding holds the top key and becomes topMargin. The (int)
             // cast unboxes an Integer, so a stored value of any other type throws
             // ClassCastException.
             marginTopPadding = (int) homeMenuListConfig.getOrDefault("sensor_hall_magin_left",330);
             marginLeftPadding = (int) homeMenuListConfig.getOrDefault("sensor_hall_magin_top",280);

            // A missing key gives an empty string here rather than null.
            checkCondition = (String) homeMenuListConfig.getOrDefault("sensor_hall_check_condition","");
            l0.c_2.logDebug(TAG, " ** hashMap != null, get HallAreaLocation info, margintLeft : " + marginTopPadding + ", marginTop:"+marginLeftPadding
                    + ",checkCondition: " + checkCondition);
        }

         // The config values are converted by l0.c_2.dpToPx before they are applied as layout margins.
         marginTopPadding = l0.c_2.dpToPx(this, marginTopPadding);
         marginLeftPadding =l0.c_2.dpToPx(this, marginLeftPadding);
        layoutParams.leftMargin = marginTopPadding;
        layoutParams.topMargin = marginLeftPadding;
        mHallArea.setLayoutParams(layoutParams);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the first value is read. A positive value counts as near and exactly zero counts as
        // far.
        float value = sensorEvent.values[0];
        int type = sensorEvent.sensor.getType();
        l0.c_2.logDebug(TAG, "** HallSensor Check,onSensorChanged: " + value);

        String string = getString(R.string.unknown);
        if (type == HALL_SENSOR_ID) {

            Log.d(TAG, "onSensorChanged: ***HALL_SENSOR_ID");
            // Negative readings match neither branch, so the text falls back to the unknown string
            // and neither counter changes.
            if (value > 0.0f) {
                this.mHallNearCount++;
                string = String.format(getResources().getString(R.string.sensor_pattern), getString(R.string.sensor_hall_paste));
            } else if (value == 0.0f) {
                this.mHallFarCount++;
                string = String.format(getResources().getString(R.string.sensor_pattern), getString(R.string.sensor_hall_far));
            }
            this.mHallValueTextView.setText(string);
        }
        // Runs for every event, including ones from other sensor types, but only hall readings
        // change the counters.
        checkResult();
    }

    @Override
    public ArrayList getRegisteredSensors() {
        ArrayList arrayList = this.mSensors;
        // Each call appends the ID again, so repeated calls leave duplicates.
        if (arrayList != null) {
            arrayList.add(HALL_SENSOR_ID);
        }
        return this.mSensors;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_for_hall_test);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_for_hall_test);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.summary_for_hall_test);
    }

    @Override
    public String getClassName() {
        return CitHallSensorCheckActivity.class.getName();
    }

}
