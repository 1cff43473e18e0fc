/*
 * Runs a proximity-sensor check that also lets the user tune an ultrasound calibration offset in
 * dB with a slider. The saved offset is read from a vendor file when the screen opens and shown on
 * the slider. Each slider move is held back for 500 ms through a handler message; the handler then
 * writes the file, passes the offset to the audio HAL and re-registers the sensor listener. Sensor
 * events record whether readings above and below 0.5 have both been seen. Only then may the manual
 * Pass button be used; in auto mode any reading that truncates to a non-zero integer passes at
 * once.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CitProximitySensorUsCheckActivity extends CitSensorCheckBaseActivity implements SeekBar.OnSeekBarChangeListener {

    protected static final String TAG = "CitProximitySensorUsCheckActivity";
    /**
     * Holds the offset as plain decimal text, read in onCreate and rewritten by MainHandler.
     */
    private static final String CAL_FILE_NAME = "/data/vendor/cit/us_manual_cal";
    private SeekBar mSeekBar;
    private int mCalibrationValue;
    private TextView mCalibrationValueTextView;
    private TextView mSensorValueTextView;
    private ArrayList<Integer> mSensors = new ArrayList<>();
    /**
     * Slider scale: progress 0..200 maps to roughly -12..+12 dB, with 100 as zero.
     */
    private final int sensitivity_range = 12;
    @Override
    protected int getSubContentView() {
        return R.layout.cit_proximity_us;
    }

    private final Handler mHandler = new MainHandler();
    private boolean mTestResult = false;
    private AudioManager mAudioManager;
    private boolean result_data;
    /**
     * Two flags, one per reading range; any value other than 1 means that range has not been seen
     * yet.
     */
    private int data[];
    private static final int MSG_CAL_CHANGED = 0;
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_proximity_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_proximity_us_summary);
    }

    /**
     * Runs the inherited mPassTask after 3000 ms.
     */
    protected void postDelayedCitTask() {
        mHandler.postDelayed(mPassTask, 3000);
    }

    protected void destroyTest() {
        Intent intent = new Intent();
        // Drops any pending calibration write so the handler does not touch the file or sensor
        // after finish.
        mHandler.removeMessages(MSG_CAL_CHANGED);
        if (mTestResult) {
            // Result code 1 reports a pass and -1 a fail to the caller.
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorValueTextView = (TextView) findViewById(R.id.cit_proximity_us_value);
        mCalibrationValueTextView = (TextView) findViewById(R.id.cit_proximity_us_calibration_value);
        mSeekBar = (SeekBar) findViewById(R.id.cit_proximity_us_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        if (isAutoTest()) {
            setFailButtonEnable(false);
            setPassFailBtnVisiblity (false);
        }

        try {
            FileInputStream fIn = new FileInputStream (CAL_FILE_NAME);
            int len = fIn.available();
            byte buf[] = new byte[len + 1];
            buf[len] = 0; /* nullterminator */
            fIn.read(buf, 0, len);
            fIn.close();
            // Parses only the len bytes read. An empty or non-numeric file throws
            // NumberFormatException, which is caught, so the slider keeps its layout default.
            mCalibrationValue = new Integer(new String(buf, 0, len));
            // Inverts the slider mapping. For 6 dB: 600/12 = 50, 600%12 = 0, giving 150. For 5 dB:
            // 500/12 = 41, 500%12 = 8, giving 149, which onProgressChanged maps back to 49*12/100
            // = 5.
            int progress = mCalibrationValue*100/sensitivity_range+mCalibrationValue*100%sensitivity_range+100;
            mSeekBar.setProgress (progress);
            mCalibrationValueTextView.setText(String.valueOf(mCalibrationValue) + "dB");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        result_data = false;
        data = new int[2];
        data[0] = -1;
        data[1] = -1;
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            FileOutputStream fOut;
            CitLog.e(TAG, "handleMessage: " + msg.what);
            if (msg.what == MSG_CAL_CHANGED) {
                try {
                    fOut = new FileOutputStream(CAL_FILE_NAME);
                    fOut.write(String.valueOf(mCalibrationValue).getBytes());
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                        // The finally block runs even when the file write fails, so the HAL still
                        // gets the new offset.
                        mSensorManager.unregisterListener(mSensorListener,
                                mSensorManager.getDefaultSensor(mSensors.get(0)));
                    // The HAL value is shifted by 7*12 = 84, so 0 dB is sent as 84 and -6 dB as
                    // 78.
                    int cal = mCalibrationValue + sensitivity_range * 7;
                    mAudioManager.setParameters("ultrasound_set_manual_calibration="+String.valueOf(cal));
                        mSensorManager.registerListener(mSensorListener,
                                mSensorManager.getDefaultSensor(mSensors.get(0)), SensorManager.SENSOR_DELAY_NORMAL);
                    SystemProperties.set("vendor.audio.cit.us.copy","true");
                    // Clears both flags after recalibration, so the user must show both ranges
                    // again before Pass is enabled.
                    data[0] = 0;
                    data[1] = 0;
                    result_data = false;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // A slider change still waiting out its 500 ms delay is discarded and never written.
        mHandler.removeMessages(MSG_CAL_CHANGED);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        // A reading of exactly 0.5 sets neither flag.
        if (value > 0.5){
            data[0] = 1;
        }
        if (value < 0.5) {
            data[1] = 1;
        }
        CitLog.e(TAG, "Psensor data[] = {" + data[0] + ", " + data[1] + "}");
        mSensorValueTextView.setText(String.valueOf(value));
        if (data[0] == 1 && data[1] == 1) {
            result_data = true;
        }
        if (!isAutoTest()) {
            setPassButtonEnable(checkTestResult());
        }
        // In auto mode the check for both ranges is skipped. Any value at or above 1, or at or
        // below -1, passes and closes the screen.
        if ((int)value != 0 && isAutoTest()) {
            mTestResult = true;
            destroyTest();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores progress set from code, such as the setProgress call in onCreate, so that
        // restoring the saved value does not schedule a write.
        if (!fromUser) return;
        // Integer division truncates toward zero. Progress 149 gives 49*12/100 = 5, and progress
        // 50 gives -600/100 = -6.
        mCalibrationValue = (progress - 100) * sensitivity_range / 100;
        CitLog.i(TAG, "progress = " + progress + ", calibration = " + mCalibrationValue);
        mCalibrationValueTextView.setText(String.valueOf(mCalibrationValue) + "dB");
        mHandler.removeMessages(MSG_CAL_CHANGED);
        // Removing the earlier message first means a drag produces one write, 500 ms after the
        // last move.
        mHandler.sendEmptyMessageDelayed(MSG_CAL_CHANGED, 500);
        // Pass stays off until a new sensor event finds both flags set after the recalibration.
        setPassButtonEnable(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private boolean checkTestResult() {
        if (result_data) {
            return true;
        }
        return false;
    }

    @Override
    public String getClassName() {
        return CitProximitySensorCompateActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_proximity_sensor_check_title);
    }

	@Override
    protected ArrayList<Integer> getRegisteredSensors() {
		if (mSensors != null) {
            // Each call appends another proximity entry; MainHandler reads only index 0.
            mSensors.add(Sensor.TYPE_PROXIMITY);
		}
		return mSensors;
	}
}
