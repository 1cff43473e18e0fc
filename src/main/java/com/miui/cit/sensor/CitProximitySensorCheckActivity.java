/*
 * Checks the proximity sensor by waiting for a "near" reading followed by a "far" one. onCreate
 * loads the sensor type ids from "proximity_sensor_id_config", falling back to type 8. The base
 * class registers those ids while the screen is shown. Each event updates two flags and the
 * displayed distance, and when both flags are set the pass button is enabled for good. In auto
 * test mode a reading of at least 1 records a pass and queues a delayed message. autoTestFinish or
 * autoTestTimeOut then return the result to the caller and close the screen.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import R.LogHelper;
import l0.LogUtil;

public class CitProximitySensorCheckActivity extends CitSensorCheckBaseActivity {
    protected static final String TAG = CitProximitySensorCheckActivity.class.getSimpleName();
    private static final float TEMP_DISTANCE = 1.0E-4f;
    /**
     * Two flags, -1 meaning not seen and 1 meaning seen; they are reset in onCreate.
     */
    private int[] data;
    private boolean mAutoTestMode = false;
    private boolean mTestResult = false;
    private ArrayList mProximitySensorIDs = new ArrayList();
    protected TextView mSensorValueTextView;
    private float mTempDistance = 0.0001f;
    /**
     * Latches true once both flags are set and is never cleared after that, so the pass button
     * stays enabled.
     */
    private boolean result_data;

    private boolean checkTestResult() {
        return this.result_data;
    }

    @Override
    public void autoTestFinish() {
        // Returns result code 1 when mTestResult is true and -1 otherwise. The intent carries
        // "itemName" set to "TEST_PROXIMITYSENSOR".
        Intent intentLogIntent = LogHelper.logIntent(new StringBuilder("******* in autoTestFinish , mTestResult:"), this.mTestResult, TAG, "itemName", "TEST_PROXIMITYSENSOR");
        if (this.mTestResult) {
            setResult(1, intentLogIntent);
        } else {
            setResult(-1, intentLogIntent);
        }
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        // A timeout finishes the test the same way as a normal finish, so the result depends only
        // on whether a qualifying reading arrived.
        LogUtil.verbose(TAG, "******* in autoTestTimeOut , mTestResult:" + this.mTestResult);
        autoTestFinish();
    }

    @Override
    public String getClassName() {
        return CitProximitySensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        // A non-empty description from the current menu item config takes priority; null or empty
        // falls back to the fixed label.
        String str = HomeMenuConfigManager.getInstance().getCurMenuItem().description;
        return (str == null || str.isEmpty()) ? CitApplication.getApp().getString(R.string.label_sensor_proximity_test) : str;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.label_sensor_proximity_test);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        // Filled in onCreate; the base class queries it on every resume and pause.
        return this.mProximitySensorIDs;
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_ps_sensor_check;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.result_pxy_sensor_check_test);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        LogUtil.verbose(TAG, "onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean testMode = getTestMode();
        this.mAutoTestMode = testMode;
        this.mSensorValueTextView = (TextView) findViewById(R.id.sensor_value);
        ((Button) findViewById(R.id.ps_set_low_threshold)).setVisibility(8);
        setPassButtonEnable(false);
        this.result_data = false;
        // Resets both flags, so each new screen starts without any readings counted.
        int[] iArr = new int[2];
        this.data = iArr;
        iArr[0] = -1;
        iArr[1] = -1;
        ArrayList arrayList = new ArrayList();
        List list = HomeMenuConfigManager.getInstance().getCurConfigTable().getList("proximity_sensor_id_config", arrayList, Integer.class);
        // With no configured ids, only type 8 (Android's proximity type) is used, and the method
        // returns early.
        if (list.size() == 0) {
            LogUtil.verbose(TAG, " ** proximityIdConfigList size is 0,will use default val :8");
            this.mProximitySensorIDs.add(8);
            return;
        }
        LogUtil.verbose(TAG, "mProximitySensorIDs.size(): " + this.mProximitySensorIDs.size() + ",will get val from json config");
        Iterator it = list.iterator();
        // Configured ids are added in list order, and any duplicates are kept.
        while (it.hasNext()) {
            int iIntValue = ((Integer) it.next()).intValue();
            this.mProximitySensorIDs.add(Integer.valueOf(iIntValue));
            LogHelper.logInt("get config proximity id: ", iIntValue, TAG);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Worked example: a reading of 0.0 sets data[1]. A later reading of 5.0 then sets data[0],
        // so both flags are set and result_data becomes true. A reading of exactly 0.5 changes
        // neither flag.
        float f = sensorEvent.values[0];
        // data[1] marks a "near" reading, data[0] a "far" reading seen after it
        if (f > 0.5d && this.data[1] == 1) {
            this.data[0] = 1;
        }
        if (f < 0.5d) {
            this.data[1] = 1;
        }
        LogUtil.verbose(TAG, "will show distance val: " + f + ",Psensor data[] = {" + this.data[0] + ", " + this.data[1] + "}");
        this.mSensorValueTextView.setText(String.valueOf(f));
        int[] iArr = this.data;
        if (iArr[0] == 1 && iArr[1] == 1) {
            this.result_data = true;
        }
        // Called on every event, but it can only turn the button on, since result_data never
        // returns to false.
        setPassButtonEnable(checkTestResult());
        this.mTempDistance = f;
        // The cast truncates, so 0.9 gives 0 and does not count while 1.0 does. This check does
        // not need an earlier near reading, and each qualifying event queues another 1003 message.
        if (this.mAutoTestMode && ((int) f) != 0) {
            this.mTestResult = true;
            this.mHandler.sendEmptyMessageDelayed(1003, 1500L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
