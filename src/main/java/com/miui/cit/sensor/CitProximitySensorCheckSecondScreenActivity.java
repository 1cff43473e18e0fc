/*
 * Runs the same proximity check for the second screen, with its own labels. It also enables a
 * CitMultiScreenChangedListener that reports to TestCallback(this, 2). The listener is turned on
 * in onCreate and off in onDestroy.
 */
package com.miui.cit.sensor;

import android.os.Bundle;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.interactive.CitMultiScreenChangedListener;
import com.miui.cit.interactive.ScreenChangedCallback;

public class CitProximitySensorCheckSecondScreenActivity extends CitProximitySensorCheckActivity {
    private static final String TAG = CitProximitySensorCheckSecondScreenActivity.class.getSimpleName();
    private CitMultiScreenChangedListener mCitMultiScreenChangedListener;
    ScreenChangedCallback mScreenChangedCallback;
    TextView mTextView;
    /**
     * Copied into the listener's static sensor id in onCreate; a value of 0 would leave the
     * existing static value in place.
     */
    private int SCREEN_CHANGE_SENSOR_ID = 33171068;

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.label_sensor_proximity_2nd_test);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.label_sensor_proximity_2nd_test);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mTextView = (TextView) findViewById(R.id.sensor_location);
        // Callback type 2 selects this screen's handling inside TestCallback.
        this.mScreenChangedCallback = new TestCallback(this, 2);
        CitMultiScreenChangedListener listener = new CitMultiScreenChangedListener(this.mScreenChangedCallback);
        // the listened sensor id is shared by all listeners
        if (this.SCREEN_CHANGE_SENSOR_ID != 0) {
            CitMultiScreenChangedListener.sSensorId = this.SCREEN_CHANGE_SENSOR_ID;
        }
        this.mCitMultiScreenChangedListener = listener;
        // Paired with disable() in onDestroy, so the listener is active for the activity's whole
        // lifetime.
        this.mCitMultiScreenChangedListener.enable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mCitMultiScreenChangedListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
