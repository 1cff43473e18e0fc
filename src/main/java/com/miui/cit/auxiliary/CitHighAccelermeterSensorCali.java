/*
 * Calibrates the sensor with type id SENSOR_TYPE_ID. onCreate reads and shows the stored offsets
 * using the same AIDL-then-fallback order as the calibrate path. A tap that passes the five-second
 * throttle posts the calibration work to mWorkHandler instead of running it in the listener. The
 * posted work writes CalibrateStatus and the offsets into fields and signals mMainHandler before
 * and after. onClick itself never touches the status text or the pass button. The fields are
 * package-visible, and the handler is given this activity.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CitHighAccelermeterSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener{

    private static final String TAG = CitHighAccelermeterSensorCali.class.getSimpleName();
    /**
     * Type id shared by the calibration helper calls and getRegisteredSensors.
     */
    private static final int SENSOR_TYPE_ID = 33171621;
    private static final int FAST_CLICK_DELAY_TIME = 5000;

    private Handler mMainHandler;

    private Button mCalibrateButton;
    TextView mSensorValueOffsetTextView;
    TextView mSensorValueCalibrateTextView;
    private TextView mSensorValueTextView;

    private ArrayList mSensors = new ArrayList();
    boolean mCalibrate;
    /**
     * Written inside the runnable posted by onClick, after message 1001 and before message 1002
     * are sent.
     */
    boolean CalibrateStatus;

    /**
     * Per-axis offsets; onCreate fills them first, and each calibration run overwrites them, or
     * leaves some unchanged if a read throws partway.
     */
    double offset_x;
    double offset_y;
    double offset_z;

    private String mExecuteCMD = "test-nusensors -a calibrate -f high_accel";

    //点击过快检测
    private long lastClickTime = 0;
    /**
     * Accepts a click only when FAST_CLICK_DELAY_TIME ms have passed since the last accepted
     * click; ignored taps don't update lastClickTime. Example: accepted at 0, ignored at 4000,
     * accepted at 5000.
     */
    private  boolean isClickTooFast(){
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp()
                .getString(R.string.cit_auxiliary_high_accelermeter_sensor);
    }

    @Override
    public String getClassName() {
        return CitHighAccelermeterSensorCali.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_high_accelermeter_sensor);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.cit_auxiliary_high_accelermeter_sensor_summary);
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_sensor_calibration_detail;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SensorCalibrationUtils.logDebug(TAG,"** CitHighAccelermeterSensorCali,onCreate event ");
        mSensorValueTextView = (TextView) findViewById(R.id.sensor_value);
        mSensorValueOffsetTextView = (TextView) findViewById(R.id.sensor_offset);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.sensor_calibrate_status);
        mCalibrateButton = (Button) findViewById(R.id.sensor_calibrate);
        mCalibrateButton.setText(R.string.cit_auxiliary_calibrate_text);
        mCalibrateButton.setOnClickListener(this);
        mCalibrate = false;
        // Pass starts disabled.
        setPassButtonEnable(false);
        try {
            SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            offset_x = SensorCalibrationUtils.getAidlOffset(SENSOR_TYPE_ID, 0);
            offset_y = SensorCalibrationUtils.getAidlOffset(SENSOR_TYPE_ID, 1);
            offset_z = SensorCalibrationUtils.getAidlOffset(SENSOR_TYPE_ID, 2);
            // All three offsets equal to -1 is the only case that falls back; (-1, 0.0, -1) is
            // used as read.
            if((offset_x == -1) && (offset_y == -1) && (offset_z == -1)) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SensorCalibrationUtils.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                offset_x = SensorCalibrationUtils.getOffset(SENSOR_TYPE_ID, 0);
                offset_y = SensorCalibrationUtils.getOffset(SENSOR_TYPE_ID, 1);
                offset_z = SensorCalibrationUtils.getOffset(SENSOR_TYPE_ID, 2);
            } catch (Exception ee) {
                // If both reads fail, the offsets shown next keep their earlier values, 0.0 on
                // first creation.
                ee.printStackTrace();
            }
        }

        mSensorValueOffsetTextView.setText(String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y, offset_z));
        // Built over the main looper, so its messages are handled on the main thread even when the
        // work thread sends them. It is created after the views are found and is used only by the
        // runnable posted from onClick.
        mMainHandler = new CalibrateHandler(this, Looper.getMainLooper(), 6);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Labels each of the first three event components in m/s^2.
        mSensorValueTextView.setText(String.format(
                "X: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2", event.values[0],
                event.values[1], event.values[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        CitUtils.logAccuracy("** onHighAccuracyChanged,accuracy: ", accuracy, TAG);

    }

    @Override
    public void onClick(final View view) {
        // The throttle is checked before logging or the view test, so ignored taps leave no log
        // line.
        if (isClickTooFast()){
            return;
        }
        SensorCalibrationUtils.logDebug(TAG,"**CitHighAccelermeterSensorCali, onClick event **");
        if (view == mCalibrateButton) {
            // The tapped view is final so the runnable can compare it again when it runs. All
            // outcomes leave the runnable only through the fields and mMainHandler messages.
            mWorkHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (view == mCalibrateButton) {
                        // 1001 starts the progress dialog, 1002 stops it
                        Message message = Message.obtain();
                        message.what = 1001;
                        mMainHandler.sendMessage(message);
                        try {
                            SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                            // Status is fetched before the offsets; if the offsets prove to be all
                            // -1, the fallback reads status and offsets again.
                            CalibrateStatus = SensorCalibrationUtils.getAidlCalibrateStatus(SENSOR_TYPE_ID, 0);
                            offset_x = SensorCalibrationUtils.getAidlOffset(SENSOR_TYPE_ID, 0);
                            offset_y = SensorCalibrationUtils.getAidlOffset(SENSOR_TYPE_ID, 1);
                            offset_z = SensorCalibrationUtils.getAidlOffset(SENSOR_TYPE_ID, 2);
                            if((offset_x == -1) && (offset_y == -1) && (offset_z == -1)) {
                                throw new RuntimeException("aidl jar fail");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor jar file ");
                            try {
                                CalibrateStatus = SensorCalibrationUtils.getCalibrateStatus(SENSOR_TYPE_ID, 0);
                                offset_x = SensorCalibrationUtils.getOffset(SENSOR_TYPE_ID, 0);
                                offset_y = SensorCalibrationUtils.getOffset(SENSOR_TYPE_ID, 1);
                                offset_z = SensorCalibrationUtils.getOffset(SENSOR_TYPE_ID, 2);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                // Both paths failing counts as a failed calibration.
                                CalibrateStatus = false;
                            }
                        }
                        // Sent after either path ends, including double failure, so every 1001 is
                        // followed by a 1002.
                        Message message1 = Message.obtain();
                        message1.what = 1002;
                        mMainHandler.sendMessage(message1);
                    }
                }
            });
        }
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            // Appends SENSOR_TYPE_ID to the raw list and returns it.
            mSensors.add(SENSOR_TYPE_ID);
        }
        System.out.println(1);
        return mSensors;
    }
}
