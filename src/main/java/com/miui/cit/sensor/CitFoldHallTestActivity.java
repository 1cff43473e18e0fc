/*
 * Runs a hall test screen. initResources places the hall area from the home_sensor_fold_hall_test
 * config, presets the status label to the far text but keeps it hidden, and disables pass.
 * onCreate restores the far and near counts and the fold flag from a saved bundle, registers a
 * FoldHallSensorListener bound to this activity on the sensor with type id SCREEN_CHANGE_SENSOR,
 * and creates the SensorWorkHandler. onResume may switch to immersive full screen from the same
 * config, then posts MSG_CHECK_STATUS to that handler after one second. onDestroy unregisters the
 * listener.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.HashMap;

public class CitFoldHallTestActivity extends CitBaseActivity {
    static final String TAG = CitFoldHallTestActivity.class.getSimpleName();
    private static final int MSG_CHECK_STATUS = 1001;

    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    boolean isFoldStatus = false;
    /**
     * Set in onCreate: true when a saved bundle was present, false on a fresh start.
     */
    boolean isRestoreStatus = false;
    /**
     * The counters travel through the bundle as floats and are cast back to int, so they
     * round-trip exactly for any count up to 16,777,216.
     */
    int mHallFarCount;
    int mHallNearCount;

    private TextView mHallValueTextView;
    private static final int SCREEN_CHANGE_SENSOR = 33171087;

    protected RelativeLayout mHallArea;
    /**
     * Created in onCreate and used by onResume, so onResume relies on onCreate having run first,
     * which the activity lifecycle ensures.
     */
    private Handler mWorkHandler;

    @Override
    public int getSubContentView() {
        return R.layout.activity_sensor_fold_hall_test_info;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.sensor_hall_test_info);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.sensor_hall_check);
    }

    public String getItemTitle(){
        return CitApplication.getApp().getString(R.string.sensor_hall_check);
    }

    @Override
    public String getClassName() {
        return CitHallTestActivity.class.getName();
    }
    /**
     * Reads the left and top margins in dp from the config map and converts them to pixels before
     * applying them. With no map, both fall back to 330 and 280. A map that lacks one key uses the
     * same default for that key only. The int casts require the stored values to be Integer,
     * otherwise a ClassCastException is thrown. mHallArea must already be set, which initResources
     * ensures by calling this right after findViewById.
     */
    public void initHallAreaLocation() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHallArea.getLayoutParams();
        HashMap hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_fold_hall_test");
        int margintLeft = 330;
        int marginTop = 280;
        if (hashMap == null) {
            CitUtils.logV(TAG, " ** hashMap == null, default margintLeft : " + margintLeft + ", marginTop:" + marginTop);
        } else {
            margintLeft = (int) hashMap.getOrDefault("sensor_hall_magin_left", 330);
            marginTop = (int) hashMap.getOrDefault("sensor_hall_magin_top", 280);
            CitUtils.logV(TAG, " ** hashMap != null, get HallAreaLocation info, margintLeft : " + margintLeft + ", marginTop:" + marginTop);
        }
        lp.leftMargin = CitUtils.dp2px(this,margintLeft);
        lp.topMargin = CitUtils.dp2px(this,marginTop);
        mHallArea.setLayoutParams(lp);
    }

    @Override
    public void initResources() {
        super.initResources();
        mHallValueTextView = (TextView) findViewById(R.id.tv_hall_status);
        mHallArea = (RelativeLayout) findViewById(R.id.main_hall_area);
        initHallAreaLocation();
        mHallValueTextView.setText(R.string.sensor_hall_far);
        setPassButtonEnable(false);
        mHallValueTextView.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitUtils.logV(TAG, "** " + TAG + ",onCreate ");

        // A non-null bundle means recreation. The keys match those written in onSaveInstanceState,
        // and the counts were stored with putFloat, hence getFloat and the cast.
        if (savedInstanceState == null) {
            isRestoreStatus = false;
            CitUtils.logV(TAG, "** savedInstanceState == null **");
        } else {
            isRestoreStatus = true;
            mHallFarCount = (int) savedInstanceState.getFloat("HallFarCount");
            mHallNearCount = (int) savedInstanceState.getFloat("HallNearCount");
            isFoldStatus = savedInstanceState.getBoolean("HallFoldStatus");
            CitUtils.logV(TAG, "** savedInstanceState != null,and mHallFarCount: " + mHallFarCount + ",mHallNearCount: " + mHallNearCount
                    + ",isFoldStatus: " + isFoldStatus);
        }

        // If no sensor has this type id, getDefaultSensor returns null and registerListener
        // returns false, so no events arrive.
        mSensorManager = (SensorManager) (CitApplication.getApp().getSystemService(Context.SENSOR_SERVICE));
        mSensorManager.registerListener(
                mSensorEventListener = new FoldHallSensorListener(this),
                mSensorManager.getDefaultSensor(SCREEN_CHANGE_SENSOR),
                SensorManager.SENSOR_DELAY_NORMAL);
        mWorkHandler = new SensorWorkHandler(this, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        CitUtils.logV(TAG, "**" + CitHallTestActivity.class.getSimpleName() + ", onResume **");
        // Full screen is off by default and turns on only when the config holds
        // sensor_hall_test_full_screen as true. The flags hide the status and navigation bars with
        // immersive-sticky behaviour and a stable layout.
        HashMap hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_fold_hall_test");
        boolean isFullScreen = false;
        if (hashMap == null) {
            CitUtils.logV(TAG, " ** hashMap == null,will use isFullScreen's default val :" + isFullScreen);
        } else {
            isFullScreen = (boolean) hashMap.getOrDefault("sensor_hall_test_full_screen", false);
            CitUtils.logV(TAG, " ** hashMap != null, isFullScreen's val :" + isFullScreen);
            if(isFullScreen){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Queues a status check one second after each resume.
        mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitUtils.logV(TAG, "** " + TAG + ",onDestroy ");
        // Removes the same listener instance that was stored when it was registered in onCreate.
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        CitUtils.logV(TAG, "** " + TAG + ",onPause ");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        CitUtils.logV(TAG, "** " + TAG + ",onRestoreInstanceState ");
        // The keys must match those read in onCreate. The int counts are widened to float here.
        savedInstanceState.putFloat("HallFarCount", mHallFarCount);
        savedInstanceState.putFloat("HallNearCount", mHallNearCount);
        savedInstanceState.putBoolean("HallFoldStatus", isFoldStatus);
    }
}
