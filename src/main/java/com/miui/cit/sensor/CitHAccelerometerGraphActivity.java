/*
 * Plots live readings from one three-axis sensor as three growing series of chart points, one per
 * axis, and shows the latest numbers beside colored axis labels. onCreate starts the refresh clock
 * and creates the three lists, initResources binds the views and builds the labels, and onResume
 * hands the lists to the chart. Each onSensorChanged call appends to all three lists and widens a
 * running max/min range shared by the axes. At most once every two seconds it pushes that range to
 * the chart and redraws it.
 */
package com.miui.cit.sensor;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.sensor.haccchart.ChartView;
import com.miui.cit.sensor.haccchart.ChartPoint;
import com.miui.cit.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

public class CitHAccelerometerGraphActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitHAccelerometerGraphActivity.class.getSimpleName();
    private long mCurrentTime;
    private CommonToolbar mCommonToolbar;
    private ChartView mChartView;
    /**
     * Series for the X, Y and Z readings. They are created in onCreate and get one point each per
     * event with no cap, so they grow for as long as the screen receives readings.
     */
    List dataInfoX;
    List dataInfoY;
    List dataInfoZ;
    /**
     * Running extremes across all three axes. Both start at the float default of zero, so the
     * range always includes zero: readings of 2, 3 and 4 leave minValue at 0 and maxValue at 4.
     */
    float minValue;
    float maxValue;
    private ArrayList mSensors = new ArrayList();
    private static final int SENSOR_TYPE_HACC_ID = 33171621;
    private TextView mXTitleTv;
    private TextView mYTitleTv;
    private TextView mZTitleTv;
    private TextView mXValueTv;
    private TextView mYValueTv;
    private TextView mZValueTv;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Starting point for the two-second redraw throttle in onSensorChanged, so the first
        // redraw comes no earlier than two seconds after creation.
        mCurrentTime = System.currentTimeMillis();
        dataInfoX = new ArrayList();
        dataInfoY = new ArrayList();
        dataInfoZ = new ArrayList();
    }
    /**
     * Sets the text of textView to str followed by a marker drawable tinted with color. Two
     * placeholder characters are appended, and the ImageSpan covers exactly them, from
     * str.length() to the end, so the label text stays plain. The tint applies only when the
     * drawable is a GradientDrawable. setBounds is needed because an ImageSpan draws the drawable
     * at its bounds.
     */
    private void getTextColorSpan(String str, int color, TextView textView) {
        String spanText = i.StringUtils.concat(str, "\u200b\u200b");
        SpannableString spannableString = new SpannableString(spanText);
        Drawable drawable = getDrawable(2131165293);
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannableString.setSpan(new ImageSpan(drawable, 1), str.length(), spanText.length(), 17);
        textView.setText(spannableString);
    }

    @Override
    public void initResources() {
        super.initResources();
        this.mChartView = (ChartView) findViewById(R.id.haccview);

        this.mCommonToolbar = (CommonToolbar) findViewById(R.id.common_toolbar);
        this.mCommonToolbar.setLeftText(getDescription());

        this.mXTitleTv =  (TextView) findViewById(R.id.x_title);
        this.mYTitleTv =  (TextView) findViewById(R.id.y_title);
        this.mZTitleTv =  (TextView) findViewById(R.id.z_title);
        this.mXValueTv =  (TextView) findViewById(R.id.x_value);
        this.mYValueTv =  (TextView) findViewById(R.id.y_value);
        this.mZValueTv =  (TextView) findViewById(R.id.z_value);
        // Each axis label gets its own marker color, which gives X, Y and Z distinct keys.
        getTextColorSpan("X：", -65536,  mXTitleTv);
        getTextColorSpan("Y：", -16711936,  mYTitleTv);
        getTextColorSpan("Z：", -16776961,  mZTitleTv);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        l0.c_2.logDebug(TAG, "onAccuracyChanged*****");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chart is given the same list objects that onSensorChanged keeps appending to.
        this.mChartView.setDataXSet(this.dataInfoX);
        this.mChartView.setDataYSet(this.dataInfoY);
        this.mChartView.setDataZSet(this.dataInfoZ);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the first three values are read, so each event must carry at least three entries.
        float[] values = sensorEvent.values;
        float ax = values[0];
        float ay = values[1];
        float az = values[2];
        Log.e(TAG, "onSensorChanged: ax:" + ax + ",ay:" + ay + ",az:" + az);
        long currentTimeMillis = System.currentTimeMillis();
        // With mCurrentTime at 1000, an event at 2500 is only 1500 ms later and skips the redraw.
        // An event at 3000 redraws and moves mCurrentTime to 3000. The range passed is the one
        // built before this event's readings are added.
        if (currentTimeMillis - this.mCurrentTime >= 2000) {
            this.mCurrentTime = currentTimeMillis;
            this.mChartView.setMaxValue(this.maxValue, this.minValue);
            this.mChartView.invalidate();
            // mHandler comes from the base class; the ChartRefreshTask runs 50 ms after the redraw
            // request.
            this.mHandler.postDelayed(new ChartRefreshTask(4, this), 50);
        }


        // Narrowing the millisecond clock to int keeps only its low 32 bits, so the value wraps
        // and can be negative.
        int timeStamp = (int) currentTimeMillis;

        l0.c_2.E(timeStamp);
        ChartPoint pointX = new ChartPoint(ax);
        l0.c_2.E(timeStamp);
        ChartPoint pointY = new ChartPoint(ay);
        l0.c_2.E(timeStamp);
        ChartPoint pointZ = new ChartPoint(az);
        this.dataInfoX.add(pointX);
        this.dataInfoY.add(pointY);
        this.dataInfoZ.add(pointZ);
        // The range is widened only after the points are stored, so it takes effect at the next
        // throttled redraw.
        setMaxMinValue(ax,ay,az);
        this.mXValueTv.setText("" + ax);
        this.mYValueTv.setText("" + ay);
        this.mZValueTv.setText("" + az);
    }

    private void setMaxMinValue(float ax, float ay, float az) {
       if (ax > this.maxValue) {
           this.maxValue = ax;
       }
        if (ay > this.maxValue) {
            this.maxValue = ay;
        }
        if (az > this.maxValue ) {
            this.maxValue = az;
        }
        if (ax < this.minValue) {
            this.minValue = ax;
        }
        if (ay < this.minValue) {
            this.minValue = ay;
        }
        if (az < this.minValue) {
            this.minValue = az;
        }
    }

    @Override
    public ArrayList getRegisteredSensors() {
        // Each call appends the ID again, so repeated calls leave duplicate entries in the
        // returned list.
        ArrayList arrayList = this.mSensors;
        if (arrayList != null) {
            arrayList.add(SENSOR_TYPE_HACC_ID);
        }
        return this.mSensors;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.h_acc_gragh);
    }

    @Override
    public String getClassName() {
        return CitHAccelerometerGraphActivity.class.getName();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_h_acc_sensor_check;
    }

}
