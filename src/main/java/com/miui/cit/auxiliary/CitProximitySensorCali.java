/*
 * Proximity sensor calibration check. The pass button is enabled only after the sensor has
 * reported a value above 0.5 and one below it, and the calibration property reads success.
 * ProximityTask runs on a worker HandlerThread, reads system properties into shared fields, then
 * messages ProximityHandler, which updates the views and the pass state on the creating thread.
 * onCreate posts the offset read, and each accepted click on the calibrate button posts the
 * calibration read. The commands in mLockFrameTag and mUnlockFrameTag run through execShellProgram
 * on create and on destroy.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;
import com.miui.cit.utils.CitUtils;

import static com.miui.cit.utils.SystemProperty.getProperty;

import java.util.ArrayList;

@com.miui.cit.manager.Configuration(type = 3, value = "proximity_sensor_cali")
public class CitProximitySensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {
    protected static final String TAG = CitProximitySensorCali.class.getSimpleName();
    private ArrayList mSensors = new ArrayList<Integer>();
    private TextView mSensorValueTextView;
    TextView mSensorValueOffsetTextView, mSensorValueCalibrateTextView;
    Button mCalibrateButton;
    /**
     * offset and CalibrateStatus are written by ProximityTask on the worker thread, then read by
     * ProximityHandler after the message that task sends.
     */
    double offset;
    private boolean result_data;
    boolean CalibrateStatus, result_cali;
    private int[] data;
    public Handler mWorkHandler;
    private HandlerThread mHandlerThread;
    /**
     * Each Value annotation names a configuration key and a default command string. The field is
     * passed to CitUtils.execShellProgram: the lock command in onCreate, the unlock command in
     * onDestroy.
     */
    @com.miui.cit.manager.Value(key = "proximity_lock_frame_tag", def = "service call SurfaceFlinger 31117 i32 60")
    private String mLockFrameTag;
    @com.miui.cit.manager.Value(key = "proximity_unlock_frame_tag", def = "service call SurfaceFlinger 31117 i32 0")
    private String mUnlockFrameTag;
    private static final int MSG_INIT = 0;
    private static final int MSG_CALIBRATE = 1;
    private static final String CALIBRATE_STATUS_KEY = "calibrate_status";
    private static final String ARG_KEY = "arg";

    private static final String OFFSET_KEY = "offset";
    private static final int FAST_CLICK_DELAY_TIME = 5000;
    private long lastClickTime = 0;

    /**
     * Created by the no-argument Handler constructor while the activity instance is built, so it
     * uses that thread's looper; its handleMessage updates views.
     */
    Handler mProximityHandler = new ProximityHandler();

    @Override
    public String getClassName() {
        return CitProximitySensorCali.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.proximity_info);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.proximity_info);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        // 8 is Sensor.TYPE_PROXIMITY. The list is never cleared, so each call appends another
        // entry.
        if (mSensors != null)
            mSensors.add(8);
        return mSensors;
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_auxiliary_proximity_sensor_cali_layout;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.proximity_summary);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtil.logAccuracy("** onAccuracyChanged, accuracy: ", accuracy, TAG);
    }

    @Override
    public void onClick(View v) {
        // Clicks within five seconds of the last accepted one are dropped. The button also stays
        // disabled until ProximityHandler handles MSG_CALIBRATE.
        if (isClickTooFast()) return;
        if (v == mCalibrateButton) {
            // result_cali is cleared before the read, so checkTestResult reports false until this
            // calibration result arrives.
            result_cali = false;
            mCalibrateButton.setEnabled(false);
            mWorkHandler.post(new ProximityTask(MSG_CALIBRATE));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        mSensorValueTextView = (TextView) this.findViewById(R.id.sensor_value);
        mSensorValueOffsetTextView = (TextView) this.findViewById(R.id.sensor_value_offset);
        mSensorValueCalibrateTextView = (TextView) this.findViewById(R.id.sensor_value_calibrate);
        mCalibrateButton = (Button) findViewById(R.id.calibrate_btn);
        mCalibrateButton.setText(R.string.calibrate);
        mCalibrateButton.setOnClickListener(this);
        setPassButtonEnable(false);

        // MSG_INIT reads prop.mmi.psensor.offset on the worker, and ProximityHandler shows the
        // result next to the offset label.
        mWorkHandler.post(new ProximityTask(MSG_INIT));
        result_data = false;
        result_cali = false;
        data = new int[2];
        // data[0] records a reading above 0.5 and data[1] a reading below it; -1 means that side
        // has not been seen yet.
        data[0] = data[1] = -1;
        CitUtils.execShellProgram(TAG, mLockFrameTag, new ShellCallback() {
            @Override
            public void handleResult(String result) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandlerThread.quitSafely();
        CitUtils.execShellProgram(TAG, mUnlockFrameTag, new ShellCallback() {
            @Override
            public void handleResult(String result) {

            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        // Example: a reading of 5.0 sets data[0], then 0.0 sets data[1], and result_data becomes
        // true. A reading of exactly 0.5 sets neither flag. Once set, the flags stay at 1.
        if ((double) value > 0.5) data[0] = 1;
        if ((double) value < 0.5) data[1] = 1;
        CitLog.logInfo(TAG, "Psensor data[] = {" + data[0] + ", " + data[1] + "}");
        mSensorValueTextView.setText(String.valueOf(value));
        if (data[0] == 1 && data[1] == 1) result_data = true;
        setPassButtonEnable(checkTestResult());
    }

    /**
     * Passes only when both the sensor swing (result_data) and the latest calibration read
     * (result_cali) have succeeded.
     */
    final boolean checkTestResult() {
        if (result_cali && result_data)
            return true;
        else
            return false;
    }

    private class ProximityTask implements Runnable {
        private int what;

        public ProximityTask(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            Message msg = mProximityHandler.obtainMessage(what);
            switch (what) {
                case MSG_CALIBRATE:
                    // Calibration counts as successful only when the property equals this exact
                    // string; any other value counts as failure.
                    CalibrateStatus = "P-sensor calibration success".equals(
                            getProperty("losee.client.tester.psensorcalibrat"));
                    break;
                case MSG_INIT:
                    // A missing or non-numeric property leaves the offset unknown (NaN), shown as a
                    // failure.
                    try {
                        offset = Double.parseDouble(getProperty("prop.mmi.psensor.offset"));
                    } catch (NumberFormatException e) {
                        offset = Double.NaN;
                    }
                    break;
            }
            mProximityHandler.sendMessage(msg);
        }
    }

    private class ProximityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CALIBRATE:
                    mCalibrateButton.setEnabled(true);
                    mSensorValueCalibrateTextView
                            .setText(CalibrateStatus ? R.string.success : R.string.failure);
                    result_cali = CalibrateStatus;
                    setPassButtonEnable(checkTestResult());
                    break;
                case MSG_INIT:
                    // A NaN offset shows the failure string after the label. Otherwise the Double
                    // text follows it, so a property of "12" shows as 12.0.
                    mSensorValueOffsetTextView.setText(getString(R.string.label_offset)
                            + (Double.isNaN(offset) ? getString(R.string.failure) : offset));
            }
            super.handleMessage(msg);
        }
    }

    private boolean isClickTooFast() {
        long now = System.currentTimeMillis();
        // On the first click lastClickTime is 0, so the gap is the whole current time and the
        // click passes. A dropped click does not update lastClickTime, so the window always counts
        // from the last accepted click.
        if ((now - lastClickTime) < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
