/*
 * Runs a GNSS check that keeps the screen on while waiting for a fix. On resume, if the GPS
 * provider is off, it writes high-accuracy location mode and waits 300 ms. It then registers a
 * GnssStatusCallbackImpl and requests GPS updates through a GpsLocationListener, both bound to
 * this activity. showGpsView renders the shared mTime, mLoc, mCount, mPrn and mSnr fields into the
 * panel and enables pass once mCount is above zero. onPause writes back the captured location mode
 * and removes both the status callback and location updates, so every resume registers fresh ones.
 */
package com.miui.cit.sensor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLogger;
import com.miui.cit.utils.PermissionUtil;
import com.miui.cit.view.CitBaseActivity;

public class CitGpsCheckActivity extends CitBaseActivity {
    static final String TAG = CitGpsCheckActivity.class.getSimpleName();

    private static final int GPS_SATELLITE_UPDATE = 0;
    private static final int GPS_LOCATION_UPDATE = 1;

    LocationManager mLocationManager;

    int mSatelliteCount;
    StringBuilder mPrn = new StringBuilder();
    StringBuilder mSnr = new StringBuilder();
    StringBuilder mLoc = new StringBuilder();
    StringBuilder mTime = new StringBuilder();
    /**
     * The pass decision in showGpsView depends only on this value being above zero.
     */
    int mCount = 0;
    int mTtff = 0;
    private LocationListener locationListener;
    private boolean mIsExecutePass = false;
    /**
     * -1 means no mode was captured by openGpsSettings, and resetGpsSettings then leaves the
     * setting untouched.
     */
    private int mGpsModeOriginal = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The window flag keeps the display on for the whole wait for satellites.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new GpsLocationListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resetGpsSettings();
        removeGnssStatusListener();
        if (mLocationManager != null && locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PermissionUtil.verifyPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // When GPS is off, it tries to switch the location mode on. If the write fails, a long
        // toast is shown and no updates are requested. If it succeeds, the request runs 300 ms
        // later on the main looper.
        if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            CitLogger.tag(TAG).warn("location provider disable, then open GPS");
            boolean isOpenOk = openGpsSettings();
            if(!isOpenOk){
                CitLogger.tag(TAG).warn("open GPS fail");
                Toast.makeText(getApplicationContext(), "位置开关未打开!", Toast.LENGTH_LONG).show();
            }else{
                final Handler mHander = new Handler(Looper.getMainLooper());
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRequestLocation();
                    }
                }, 300);
            }
        }else{
            startRequestLocation();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Stores the current LOCATION_MODE first (-1 if it cannot be read), so resetGpsSettings can
     * restore it, then writes high accuracy. Writing secure settings needs the
     * WRITE_SECURE_SETTINGS permission.
     */
    public boolean openGpsSettings() {
        mGpsModeOriginal = android.provider.Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.LOCATION_MODE, -1);
        CitLogger.tag(TAG).warn("try to openGps, original location mode:" + mGpsModeOriginal);
        return Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }
    /**
     * Writes only when a mode was captured. For example, a captured 0 (LOCATION_MODE_OFF) is
     * written back on pause, while -1 skips the write.
     */
    public void resetGpsSettings() {
        CitLogger.tag(TAG).warn("reset location mode to:" + mGpsModeOriginal);
        if(mGpsModeOriginal != -1) {
            Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                    mGpsModeOriginal);
        }
    }
    /**
     * Registers the status callback before asking for GPS fixes every 1000 ms with no minimum
     * distance. It fills the panel with empty placeholders and a count of 0 and clears the panel's
     * click listener.
     */
    public void startRequestLocation(){
        addGnssStatusListener();
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        StringBuilder content = new StringBuilder();
        content.append(getString(R.string.gps_text_time, ""));
        content.append("\n\n").append(getString(R.string.gps_text_loc, ""));
        content.append("\n\n").append(getString(R.string.gps_text_count, 0));
        content.append("\n\n").append(getString(R.string.gps_text_prn, ""));
        content.append("\n\n").append(getString(R.string.gps_text_snr, ""));
        mTestPanelTextView.setText(content.toString());
        mTestPanelTextView.setOnClickListener(null);
        CitLogger.tag(TAG).warn("location provider enable--->" + content.toString());
    }

    /**
     * tag only labels the log line. Pass is enabled once mCount exceeds zero and is never disabled
     * here.
     */
    final void showGpsView(String tag) {
        StringBuilder content = new StringBuilder();
        content.append(getString(R.string.gps_text_time, mTime.toString())).append("\n");
        content.append(getString(R.string.gps_text_loc, mLoc.toString())).append("\n");
        content.append(getString(R.string.gps_text_count, mCount)).append("\n");
        content.append(getString(R.string.gps_text_prn, mPrn.toString())).append("\n");
        content.append(getString(R.string.gps_text_snr, mSnr.toString()));
        if (mCount > 0) {
            setPassButtonEnable(true);
        }
        mTestPanelTextView.setText(content.toString());
        CitLogger.tag(TAG).warn(tag + "--->" + content.toString());
    }

    /**
     * A new instance is built on each addGnssStatusListener call, and removeGnssStatusListener
     * unregisters whichever instance was built last.
     */
    private GnssStatus.Callback mGnssStatusListener;
    @SuppressLint("MissingPermission")
    private void addGnssStatusListener() {
        mGnssStatusListener = new GnssStatusCallbackImpl(this);
        if (mLocationManager != null) {
            mLocationManager.registerGnssStatusCallback(mGnssStatusListener);
        }
    }
    private void removeGnssStatusListener() {
        if (mLocationManager != null) {
            mLocationManager.unregisterGnssStatusCallback(mGnssStatusListener);
        }
    }


    @Override
    public String getClassName() {
        return CitGpsCheckActivity.class.getName();
    }
    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.gps_summary);
    }
    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.gps_check);
    }
    public String getItemTitle(){
        return CitApplication.getApp().getString(R.string.gps_check);
    }
}
