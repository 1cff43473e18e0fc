/*
 * Passes every broadcast it gets, whatever its action, straight to the screen's onEventReceive
 * with its context and intent; filtering is left to how it is registered.
 */
package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cit.auxiliary.CitSarAuthenticaTestActivity;

/** Sensor-values broadcast of the SAR certification screen (2): handed to the screen. */
public class SensorValuesReceiver extends BroadcastReceiver {
    private final CitSarAuthenticaTestActivity mActivity;

    public SensorValuesReceiver(int which, CitSarAuthenticaTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.onEventReceive(context, intent);
    }
}
