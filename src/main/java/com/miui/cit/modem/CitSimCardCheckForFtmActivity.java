/*
 * Headless entry point: it starts the SIM card check service and finishes at once, so it shows no
 * screen and reports no result itself.
 */
package com.miui.cit.modem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CitSimCardCheckForFtmActivity extends Activity {

    private static final String TAG = "CitSimCardCheckForFtmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start CitSimCardCheckService
        Intent intentService = new Intent(this, CitSimCardCheckService.class);
        this.startService(intentService);
        Log.d(TAG, "start CitSimCardCheckService");

        // finish activity
        this.finish();
    }
}
