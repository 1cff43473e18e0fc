/*
 * Runs a light-sensor check that listens to the ambient light sensor and several vendor light,
 * colour and DAC sensor types, and enables Pass once each configured reading is good enough.
 * onCreate reads the item config (paths, feature flags, screen-change sensor id) and starts a
 * worker HandlerThread. onResume re-checks the hardware, may swap the backlight path by a system
 * property, and posts delayed messages to the worker handler. Every sensor event updates one
 * SensorValueRange, then checkAutoTestPass and checkPass read those ranges to set the auto-test
 * result and the Pass button. In auto mode, finishing goes through autoTestFinish, which returns
 * the result to the caller.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.ArrayList;
import java.util.Iterator;

public class CitLightSensorCheckActivity extends CitSensorCheckBaseActivity {
    static final String TAG = CitLightSensorCheckActivity.class.getSimpleName();
    /**
     * Minimum getRange() the main and back DAC readings need for their checks to pass.
     */
    private static final float DAC_PASS_THRESHOLD = 200;
    /**
     * One range per sensor, fed only from onSensorChanged and read by checkPass and
     * checkAutoTestPass.
     */
    public SensorValueRange mDACRange = new SensorValueRange();
    public SensorValueRange mBackDACRange = new SensorValueRange();
    public SensorValueRange mSecondScreenDACRange = new SensorValueRange();
    public SensorValueRange mMainScreenSlitRange = new SensorValueRange();
    /**
     * Vendor sensor type numbers compared with event.sensor.getType(); the same values are put
     * into mSensors by getRegisteredSensors.
     */
    private static final int BACK_LIGHT_SENSOR_TYPE = 33171055;
    private static final int CCT_SENSOR_TYPE = 33171088;
    private final int CCT_SUB_SENSOR_TYPE = 33171058;
    private static final int SECOND_SCREEN_DAC_SENSOR_TYPE = 33171081;
    private static final int MAIN_SCREEN_SLIT_SENSOR_TYPE = 33171080;
    private static final float SECOND_SCREEN_DAC_PASS_THRESHOLD = 200;
    /**
     * Sensor types this activity handles, filled by getRegisteredSensors and walked by
     * checkHardwareExist.
     */
    private ArrayList mSensors = new ArrayList();
    private static final int FOV_DAC_SENSOR_TYPE = 33172111;
    private static final String BACK_LIGHT_VAL_PATH_DEFAULT = "sys/class/backlight/panel0-backlight/brightness";
    /**
     * Starts at the default path, is set from config in onCreate and may be switched to the second
     * config path in onResume.
     */
    String mBackLightValPath = BACK_LIGHT_VAL_PATH_DEFAULT;
    private String mSecondBackLightValPath = BACK_LIGHT_VAL_PATH_DEFAULT;
    String mMainStateBackLightPath;
    String mFoldStateBackLightPath;
    private com.miui.cit.manager.ConfigManager.ConfigTable configTable = null;
    /**
     * This worker-thread handler hides the base class field of the same name, so messages meant
     * for the base class go through super.mHandler.
     */
    Handler mHandler;
    private HandlerThread mHandlerThread;
    private boolean mAutoTestMode = false;
    /**
     * Auto-test outcome, set true only by checkAutoTestPass, forced false by autoTestTimeOut and
     * read by autoTestFinish.
     */
    private boolean mTestResult = false;
	
    /**
     * Read from config with default true; when false the back DAC needs neither to exist nor to
     * pass.
     */
    public boolean mSupportChecBackDAC = true;
    private String mBackLightSwitchSysPropStr;
    public boolean mSupportCheckCCT = false;
    public boolean mSupportSecondScreenCheckCCT = false;
    public boolean mSupportCheckSecondScreenDAC = false;
    public SensorValueRange mCCTRange = new SensorValueRange();
    public SensorValueRange mBackCCTRange = new SensorValueRange();
    public SensorValueRange mFovDACRange = new SensorValueRange();
    /**
     * Read from config with default 0 and passed to the multi-screen tracker only when a
     * fold-state backlight path is configured.
     */
    private int SCREEN_CHANGE_SENSOR_ID;
    /**
     * Set in onResume by checkHardwareExist; checkAutoTestPass only records a pass while this is
     * true.
     */
    private boolean isHardwareExist = true;
    com.miui.cit.interactive.CitMultiScreenTracker mCitMultiScreenChangedListener = null;

    /**
     * In auto mode, a positive reading from the main, back or second-screen DAC counts as a hit.
     * Each such event posts message 1003 to the base handler after 1.5 s, even if isHardwareExist
     * is false and mTestResult stays unset.
     */
    private void checkAutoTestPass() {
        if (mAutoTestMode) {
            if (mDACRange.mValue != null && mDACRange.mValue > 0.0f || mBackDACRange.mValue != null && mBackDACRange.mValue > 0.0f
                    || mSecondScreenDACRange.mValue != null && mSecondScreenDACRange.mValue > 0.0f) {
                l0.c_2.logDebug(TAG, "** isHardwareExist: " + isHardwareExist);
                if (isHardwareExist) {
                    mTestResult = true;
                }
                super.mHandler.sendEmptyMessageDelayed(1003, 1500l);
            }
        }
    }

    /**
     * Only a missing TYPE_LIGHT sensor, or a missing back DAC sensor while mSupportChecBackDAC is
     * on, makes this false; other listed types may be absent.
     */
    private boolean checkHardwareExist() {
        boolean lightExist = true;
        Iterator it = mSensors.iterator();
        while (it.hasNext()) {
            int sensorType = (Integer) it.next();
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensorType == Sensor.TYPE_LIGHT && sensor == null) {
                l0.c_2.logDebug(TAG, "in checkHardwareExist,Sensor.TYPE_LIGHT isn't exist ");
                lightExist = false;
            }

            if (mSupportChecBackDAC && sensorType == BACK_LIGHT_SENSOR_TYPE && sensor == null) {
                l0.c_2.logDebug(TAG, "in checkHardwareExist,BACK_LIGHT_SENSOR_TYPE isn't exist ");
                lightExist = false;
            }
        }
        l0.c_2.logDebug(TAG, "in checkHardwareExist,return result: " + lightExist);
        return lightExist;
    }

    @Override
    protected ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(Sensor.TYPE_LIGHT);
            mSensors.add(BACK_LIGHT_SENSOR_TYPE);
            mSensors.add(SECOND_SCREEN_DAC_SENSOR_TYPE);
            mSensors.add(MAIN_SCREEN_SLIT_SENSOR_TYPE);
            mSensors.add(CCT_SENSOR_TYPE);
            mSensors.add(CCT_SUB_SENSOR_TYPE);
            mSensors.add(FOV_DAC_SENSOR_TYPE);
        }
        return mSensors;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        l0.c_2.logDebug(TAG, "*** event.sensor.getType():" + type);
        if (type == BACK_LIGHT_SENSOR_TYPE) {
            mBackDACRange.update(event.values[0]);
            l0.c_2.logDebug(TAG, "The BACK DAC " + mBackDACRange.toString());
        } else if (type == SECOND_SCREEN_DAC_SENSOR_TYPE) {
            mSecondScreenDACRange.update(event.values[0]);
            l0.c_2.logDebug(TAG, "The Second Screen DAC " + mSecondScreenDACRange.toString());
        } else if (type == MAIN_SCREEN_SLIT_SENSOR_TYPE) {
            mMainScreenSlitRange.update(event.values[0]);
            l0.c_2.logDebug(TAG, "The Main Screen Slit " + mMainScreenSlitRange.mValue);
        } else if (type == Sensor.TYPE_LIGHT) {
            mDACRange.update(event.values[0]);
            l0.c_2.logDebug(TAG, "The DAC Val:" + mDACRange.toString());
        } else if (type == CCT_SENSOR_TYPE) {
            mCCTRange.update(event.values[0]);
        } else if (type == CCT_SUB_SENSOR_TYPE) {
            mBackCCTRange.update(event.values[0]);
        } else if (type == FOV_DAC_SENSOR_TYPE) {
            mFovDACRange.update(event.values[0]);
            l0.c_2.logDebug(TAG, "The FovDAC val:" + mFovDACRange.mValue);
        }
        checkAutoTestPass();
        checkPass();
    }

    /**
     * Per-check results from checkPass; every flag except isDACRangePassed is recomputed on each
     * call.
     */
    private boolean isDACRangePassed = false;
    private boolean isBackDACRangePassed = false;
    private boolean isCCTDataPassed = false;
    private boolean isBackCCTDataPassed = false;
    private boolean isSecondScreenDacRangePassed = false;

    /**
     * Combines every check into the Pass button state. A check whose feature flag is off counts as
     * passed, so with defaults only the main and back DAC ranges matter.
     */
    private void checkPass() {
        try {
            // There is no else branch, so once the main DAC range reaches 200 this flag stays true
            // even if later range values drop.
            if (mDACRange.getRange() >= DAC_PASS_THRESHOLD) {
                isDACRangePassed = true;
            }

            if (mSupportCheckSecondScreenDAC) {
                if (mSecondScreenDACRange.getRange() >= SECOND_SCREEN_DAC_PASS_THRESHOLD) {
                    isSecondScreenDacRangePassed = true;
                } else {
                    isSecondScreenDacRangePassed = false;
                }
            } else {
                isSecondScreenDacRangePassed = true;
            }

            if (mSupportChecBackDAC) {
                l0.c_2.logDebug(TAG, " *** in checkPass(): The device support check back DAC");
                if (mBackDACRange.getRange() >= DAC_PASS_THRESHOLD) {
                    isBackDACRangePassed = true;
                } else {
                    isBackDACRangePassed = false;
                }
            } else {
                isBackDACRangePassed = true;
            }

            // A CCT check needs only one received value, not a range.
            if (mSupportCheckCCT) {
                if (mCCTRange.mValue != null) {
                    isCCTDataPassed = true;
                } else {
                    isCCTDataPassed = false;
                }
            } else {
                isCCTDataPassed = true;
            }

            if (mSupportSecondScreenCheckCCT) {
                if (mBackCCTRange.mValue != null) {
                    isBackCCTDataPassed = true;
                } else {
                    isBackCCTDataPassed = false;
                }
            } else {
                isBackCCTDataPassed = true;
            }

            // For example, with default config a main range of 250 and a back range of 150 leave
            // Pass off; once the back range reaches 200, Pass turns on.
            if (isDACRangePassed && isBackDACRangePassed && isCCTDataPassed && isBackCCTDataPassed && isSecondScreenDacRangePassed) {
                setPassButtonEnable(true);
            } else {
                setPassButtonEnable(false);
            }
        } catch (Y.NoDataException e) {
            l0.c_2.logError(TAG, e.getMessage());
        }
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689931);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        l0.c_2.logDebug(TAG, "**onAccuracyChanged**");
    }

    @Override
    public void autoTestFinish() {
        l0.c_2.logDebug(TAG, "******* in autoTestFinish , mTestResult:" + mTestResult);
        Intent myIntent = new Intent();
        myIntent.putExtra("itemName", "TEST_LIGHTSENSOR");
        if (mTestResult) {
            setResult(1, myIntent);
        } else {
            setResult(-1, myIntent);
        }

        finish();
    }

    @Override
    public void autoTestTimeOut() {
        mTestResult = false;
        autoTestFinish();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689930);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689931);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = getTestMode();
        configTable = HomeMenuConfigManager.getInstance().getItemConfig("home_sensor_light_test");
        // A missing item config falls back to an empty new table, so every getter below returns
        // its default.
        if (configTable == null) {
            l0.c_2.logError(TAG, "configTable is null");
            configTable = HomeMenuConfigManager.getInstance().newConfigTable();
        }
        mMainStateBackLightPath = configTable.getString("sensor_light_val_path_config", BACK_LIGHT_VAL_PATH_DEFAULT);
        mBackLightValPath = mMainStateBackLightPath;
        mFoldStateBackLightPath = configTable.getString("sensor_light_vice_screen_val_path_config", "");
        mSupportChecBackDAC = configTable.getBoolean("sensor_light_support_check_back_dac", true);
        mBackLightSwitchSysPropStr = configTable.getString("sensor_light_switch_sysprop_config", "");
        l0.c_2.logDebug(TAG, "** get mBackLightValPath from json file:" + mBackLightValPath
                + ",mFoldStateBackLightPath: " + mFoldStateBackLightPath
                + ",mSupportChecBackDAC: " + mSupportChecBackDAC
                + ",mBackLightSwitchSysPropStr: " + mBackLightSwitchSysPropStr);

        setPassButtonEnable(false);
        setFailButtonEnable(true);
        mHandlerThread = new HandlerThread("worker thread");
        mSupportCheckCCT = configTable.getBoolean("sensor_light_support_check_cct", false);
        SCREEN_CHANGE_SENSOR_ID = configTable.getInt(0, "screen_change_sensor_id");
        mSupportSecondScreenCheckCCT = configTable.getBoolean("sensor_light_vice_screen_support_check_cct", false);
        mSupportCheckSecondScreenDAC = configTable.getBoolean("sensor_light_support_check_second_screen_dac", false);
        // The thread is started before getLooper is called, because a HandlerThread that has not
        // started yet gives no looper.
        mHandlerThread.start();
        mHandler = new HallLightWorkHandler(this, mHandlerThread.getLooper(), 3);
        // The multi-screen tracker is only created, and later disabled in onDestroy, when a
        // fold-state backlight path is configured.
        if (!TextUtils.isEmpty(mFoldStateBackLightPath)) {
            mCitMultiScreenChangedListener = new com.miui.cit.interactive.CitMultiScreenTracker(SCREEN_CHANGE_SENSOR_ID);
            mCitMultiScreenChangedListener.enable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isHardwareExist = checkHardwareExist();
        if (!mBackLightSwitchSysPropStr.isEmpty()) {
            // The property defaults to true, so an unset property keeps the main path; only an
            // explicit false switches to the second path, whose config default is empty.
            boolean val = SystemProperties.getBoolean(mBackLightSwitchSysPropStr, true);
            l0.c_2.logDebug(TAG, "** onResume,mBackLightSwitchSysPropStr: " + mBackLightSwitchSysPropStr
                    + ",val: " + val);
            // Resetting to the main path first means a property that flips back to true between
            // resumes restores the main path.
            mBackLightValPath = mMainStateBackLightPath;
            if (!val && configTable != null) {
                mSecondBackLightValPath = configTable.getString("sensor_light_val_path_second_config", "");
                l0.c_2.logDebug(TAG, "onResume,mSecondBackLightValPath: " + mSecondBackLightValPath);
                mBackLightValPath = mSecondBackLightValPath;
            }
        }
        mHandler.sendEmptyMessageDelayed(1001, 200l);
        mHandler.sendEmptyMessageDelayed(1002, 2000l);
        if (mAutoTestMode) {
            super.mHandler.sendEmptyMessageDelayed(1004, 6000l);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        mHandlerThread = null;
        if (mCitMultiScreenChangedListener != null) {
            mCitMultiScreenChangedListener.disable();
            mCitMultiScreenChangedListener = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
