/*
 * Tests one or more flicker sensors whose type numbers come from the current menu configuration,
 * or a single default type when none are configured. onCreate fills mSensorIDs, which
 * getRegisteredSensors returns, and the description and summary text also come from the current
 * menu item with built-in fallbacks. onSensorChanged shows the latest value of three known types
 * on the panel and records each type that gives a positive reading; once the count of recorded
 * types equals the count of IDs, the pass button is enabled and evaluation stops.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.util.ResultHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import l0.LogUtil;

public class CitFlickSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitFlickSensorCheckActivity.class.getSimpleName();
    private static final int FLICKER_SENSOR_DEFAULT_ID = 33171056;
    private ArrayList mSensorIDs = new ArrayList();
    private boolean mIsExecutePass = false;
    private int mPassNum = 0;
    private HashMap mSensorPassMap = new HashMap();

    private StringBuilder stringBuilder1 = new StringBuilder();
    private StringBuilder stringBuilder2 = new StringBuilder();
    private StringBuilder stringBuilder3 = new StringBuilder();


    @Override
    public String getClassName() {
        return CitFlickSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        // Null or empty menu text falls back to the built-in string; getSummary follows the same
        // rule.
        String newItemDes = HomeMenuConfigManager.getInstance().getCurMenuItem().description;
        if (newItemDes == null || newItemDes.isEmpty()) {
            return CitApplication.getApp().getString(2131689827);
        }
        return newItemDes;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689827);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        return mSensorIDs;
    }

    @Override
    public String getSummary(Context context) {
        String newItemSummary = HomeMenuConfigManager.getInstance().getCurMenuItem().summary;
        if (newItemSummary == null || newItemSummary.isEmpty()) {
            return context.getString(2131689826);
        }
        return newItemSummary;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
        LogUtil.verbose(TAG, " in  onAccuracyChanged function");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        // Reads key flicker_sensor_id_config as Integer elements, passing an empty list as the
        // default.
        List<Integer> flickerIdConfigList = HomeMenuConfigManager.getInstance().getCurConfigTable().getConfigList("flicker_sensor_id_config", new ArrayList(), Integer.class);
        if (flickerIdConfigList.size() == 0) {
            LogUtil.verbose(TAG, " ** flickerIdConfigList size is 0,will use default val :" + FLICKER_SENSOR_DEFAULT_ID);
            mSensorIDs.add(FLICKER_SENSOR_DEFAULT_ID);
        } else {
            LogUtil.verbose(TAG, "flickerIdConfigList.size(): " + flickerIdConfigList.size() + ",will get val from json config");
            Iterator iterator = flickerIdConfigList.iterator();
            while (iterator.hasNext()) {
                int flickerSensorId = (int) iterator.next();
                mSensorIDs.add(flickerSensorId);
                ResultHelper.logValue("get config flicker id: ", flickerSensorId, TAG);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        int type = event.sensor.getType();
        // Example: 0.5 becomes a space, 0.500000 and a newline.
        String sensorValue = String.format("%s", String.format(" %f", value)) + "\n";

        // one display line per known flicker sensor type
        if (type == 33171056) {
            // Each builder is emptied then refilled, so it holds only that type's latest line;
            // other types show nothing but still count toward the pass check.
            stringBuilder1.delete(0, stringBuilder1.length());
            stringBuilder1.append(sensorValue);

        } else if (type == 33171156) {
            stringBuilder2.delete(0, stringBuilder2.length());
            stringBuilder2.append(sensorValue);

        } else if (type == 33171127) {
            stringBuilder3.delete(0, stringBuilder3.length());
            stringBuilder3.append(sensorValue);
        }
        // Lines appear in fixed order; a type that has not reported adds an empty string.
        mTestPanelTextView.setText(stringBuilder1.toString() + stringBuilder2.toString() + stringBuilder3.toString());

        // Once pass has fired, readings only refresh the display.
        if (!mIsExecutePass) {
            // Zero or negative readings are not recorded; a repeat from the same type overwrites
            // its entry, so the map size counts distinct types.
            if (value > 0.0F) {
                mSensorPassMap.put(type, value);
            }
            LogUtil.verbose(TAG, "mSensorPassMap.size(): " + mSensorPassMap.size());
            // Example: with configured IDs 33171056 and 33171156, positive readings from both make
            // the size 2 and enable pass; only the counts are compared, not which types.
            if (mSensorPassMap.size() == mSensorIDs.size()) {
                mIsExecutePass = true;
                setPassButtonEnable(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
