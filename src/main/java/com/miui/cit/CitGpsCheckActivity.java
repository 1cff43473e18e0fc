/*
 * Passes a GPS check once at least one satellite is reported. While resumed, an empty location
 * listener keeps GPS updates requested and the activity listens for GPS status events; each
 * satellite status event redraws the panel with the satellite count and the PRN and SNR lists.
 * When the GPS provider is off, the panel shows a hint that opens location settings on tap.
 * onPause removes both registrations that onResume adds.
 */
package com.miui.cit;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class CitGpsCheckActivity extends CitBaseActivity implements
        GpsStatus.Listener {

    /**
     * Obtained in onCreate and used for both registrations and for reading satellite status.
     */
    LocationManager mLocationManager;

    private Button mButtonPass;

    private LocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        // Enabled only by onGpsStatusChanged once a status event lists at least one satellite.
        mButtonPass.setEnabled(false);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The listener does nothing; the request only keeps the GPS engine running so status
        // callbacks arrive. It is requested in onResume and removed in onPause.
        mLocationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onStatusChanged(String provider, int status,
                            Bundle extras) {
                    }
                };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for GPS fixes every 1000 ms with no minimum distance; the fixes go to the empty
        // listener.
        mLocationManager.requestLocationUpdates(
                android.location.LocationManager.GPS_PROVIDER, 1000L, 0.0F,
                mLocationListener);
        mLocationManager.addGpsStatusListener(this);
        String gpsProvider = android.location.LocationManager.GPS_PROVIDER;
        // The provider is checked on each resume, so coming back from settings with GPS on redraws
        // the panel and drops the click handler.
        if (!mLocationManager.isProviderEnabled(gpsProvider)) {
            mTestPanelTextView.setText(R.string.cit_gps_disabled);
            mTestPanelTextView.setGravity(Gravity.CENTER);
            mTestPanelTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {
            // Placeholder with a zero count and empty PRN and SNR lists until the first satellite
            // status event.
            int total = 0;
            String satellite = getString(R.string.cit_gps_satellite_count, total);
            String prn = getString(R.string.cit_gps_satellite_prn, "");
            String snr = getString(R.string.cit_gps_satellite_snr, "");
            mTestPanelTextView.setText(satellite + "\n" + prn + "\n" + snr);
            mTestPanelTextView.setGravity(Gravity.LEFT);
            mTestPanelTextView.setOnClickListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume, so no GPS updates are requested while
        // paused.
        mLocationManager.removeGpsStatusListener(this);
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
        // Only satellite status events are handled; all other events fall to default and change
        // nothing.
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            StringBuilder satelliteInfo = new StringBuilder();
            StringBuilder prnSb = new StringBuilder();
            StringBuilder snrSb = new StringBuilder();
            int count = 0;
            // Passing null makes getGpsStatus return a new GpsStatus object on each call.
            GpsStatus status = mLocationManager.getGpsStatus(null);
            // Each satellite adds its PRN and SNR followed by a space; e.g. satellites 5 and 12
            // give "5 12 " and a count of 2.
            for (GpsSatellite gpssatellite : status.getSatellites()) {
                prnSb.append(gpssatellite.getPrn());
                prnSb.append(" ");
                snrSb.append(gpssatellite.getSnr());
                snrSb.append(" ");
                count++;
            }
            satelliteInfo.append(getString(R.string.cit_gps_satellite_count, count));
            satelliteInfo.append("\n");
            satelliteInfo.append(getString(R.string.cit_gps_satellite_prn,
                    prnSb.toString()));
            satelliteInfo.append("\n");
            satelliteInfo.append(getString(R.string.cit_gps_satellite_snr,
                    snrSb.toString()));

            // The pass button is never disabled again, even if later events list no satellites.
            if (count > 0) {
                mButtonPass.setEnabled(true);
            }
            mTestPanelTextView.setText(satelliteInfo.toString());
            mTestPanelTextView.setGravity(Gravity.LEFT);
            break;
        default:
            break;
        }
    }

    @Override
    public String getClassName() {
        return CitGpsCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_gps_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_gps_check_summary);
    }
}
