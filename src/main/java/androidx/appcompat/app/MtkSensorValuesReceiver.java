/*
 * Forwards every broadcast, with its context and intent, to the screen's onEventReceive without
 * checking the action; onReceive runs on the main thread unless registered with a handler.
 */
package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cit.auxiliary.CitSarMtkAuthenticaTestActivity;

/** Sensor-values broadcast of the MTK SAR certification screen (3): handed to the screen. */
public class MtkSensorValuesReceiver extends BroadcastReceiver {
    private final CitSarMtkAuthenticaTestActivity mActivity;

    public MtkSensorValuesReceiver(int which, CitSarMtkAuthenticaTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.onEventReceive(context, intent);
    }
}
