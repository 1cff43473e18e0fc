/*
 * Calibration screen for a second proximity sensor of a fixed type. onCreate starts a worker
 * HandlerThread, posts a SecondProximityCaliRunnable with MSG_INIT and resets both result flags. A
 * calibrate click, throttled to one per five seconds, clears result_cali, disables the button and
 * posts another runnable with MSG_CALIBRATE. onSensorChanged records whether readings above and
 * below 0.5 have both been seen. The pass button is enabled only when both that check and
 * result_cali hold.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import R.b_2;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;

public class CitSecondProximitySensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {
    protected static final String TAG = CitSecondProximitySensorCali.class.getSimpleName();
    static final int MSG_INIT = 0;
    static final int MSG_CALIBRATE = 1;
    private static final String OFFSET_KEY = "offset";
    private static final String CALIBRATE_STATUS_KEY = "calibrate_status";
    private static final String ARG_KEY = "arg";
    private static final int Second_Proximity_TYPE = 33171123;
    public Handler mWorkHandler;
    Handler mProximityHandler = new AuxiliaryHandler(MSG_CALIBRATE, this);
    Button mCalibrateButton;
    private TextView mSensorValueTextView;
    TextView mSensorValueOffsetTextView;
    TextView mSensorValueCalibrateTextView;
    double offset;
    boolean CalibrateStatus;
    boolean result_cali;
    private ArrayList mSensors = new ArrayList();
    private static final int FAST_CLICK_DELAY_TIME = 5000;

    /**
     * Time of the last accepted click; starting at 0 lets the first click through, since the
     * current time is far beyond the 5000 ms window.
     */
    private long lastClickTime = 0;
    private HandlerThread mHandlerThread;
    /**
     * data[0] becomes 1 once a reading above 0.5 is seen and data[1] once one below 0.5 is seen;
     * -1 means not yet.
     */
    private int[] data;
    private boolean result_data;

    // 判断按钮是否连续快速点击
    private boolean isClickTooFast() {
        // The window runs from the last accepted click, because ignored clicks leave lastClickTime
        // unchanged: clicks at 0, 3000 and 5000 ms accept the first and third and ignore the
        // second.
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    
    public String getClassName() {
        return CitSecondProximitySensorCali.class.getName();
    }
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.att_proximity_sensor_second_cali_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.att_proximity_sensor_second_cali_title);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(Second_Proximity_TYPE);
        }

        return mSensors;
    }

    public int getSubContentView() {
        return R.layout.activity_proximity_sensor_layout;
    }

    
    public String getSummary(Context context) {
        return context.getString(R.string.proximity_sensor_cali_summary);
    }
    /**
     * A pass needs both the calibration flag and the check that readings have crossed 0.5 both
     * ways.
     */
    final boolean checkTestResult(){
        return result_cali && result_data;
    }

    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        b_2.k("** onAccuracyChanged, accuracy: ", accuracy, TAG);
    }

    
    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }
        if (v == mCalibrateButton) {
            // Clearing the flag first makes checkTestResult return false until result_cali is set
            // true again.
            result_cali = false;
            mCalibrateButton.setEnabled(false);
            mWorkHandler.post(new SecondProximityCaliRunnable(this,MSG_CALIBRATE));
        }
    }

    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worker thread is started here and quit in onDestroy.
        mHandlerThread = new HandlerThread("workThread");//建一个新的线程
        mHandlerThread.start();
        mWorkHandler=new Handler(mHandlerThread.getLooper());

        mSensorValueTextView = (TextView) findViewById(R.id.sensor_value);

        mSensorValueOffsetTextView = (TextView) findViewById(R.id.sensor_value_offset);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.sensor_value_calibrate);
        mCalibrateButton = (Button) findViewById(R.id.calibrate_button);
        mCalibrateButton.setText(R.string.cit_calibrate);
        mCalibrateButton.setOnClickListener(this);
        setPassButtonEnable(false);


        mWorkHandler.post(new SecondProximityCaliRunnable(this,MSG_INIT));
        result_data=false;
        result_cali=false;
        data = new int[2];
        data[0] = -1;
        data[1] = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker looper so the thread does not outlive the activity.
        mHandlerThread.quitSafely();
    }

    
    public void onSensorChanged(SensorEvent paramSensorEvent) {
        float sensorValue = paramSensorEvent.values[0];

        // A reading of exactly 0.5 sets neither flag. For example, 5.0 followed by 0.0 sets
        // data[0] and then data[1], and after that result_data stays true for the rest of the
        // activity.
        if ((double)sensorValue > 0.5)
            data[0]=1;
        if ((double)sensorValue < 0.5)
            data[1]=1;
        l0.c_2.logError(TAG,"Psensor data[] = {"+data[0]+", "+data[1]+"}");
        mSensorValueTextView.setText(String.valueOf(sensorValue));
        if(data[0]==1&&data[1]==1) result_data=true;
        // Rechecked on every event, so the pass button comes on at the first event after both
        // conditions hold.
        setPassButtonEnable(checkTestResult());
    }
}
