/*
 * No-op OEM extension callback: status notifications are ignored, every session configuration gets
 * 0, ranging reports pass through and every pointed-target check is answered true.
 */
package com.miui.cit.auxiliary.uwb;

import android.os.PersistableBundle;
import android.uwb.RangingReport;
import android.uwb.UwbManager;

/** OEM extension callback of the UWB SE binding screen: accepts every session and report as is. */
class SEBindingOemExtensionCallback implements UwbManager.UwbOemExtensionCallback {
    SEBindingOemExtensionCallback(CitUWB_SEBinding activity) {
    }

    @Override
    public void onSessionStatusNotificationReceived(PersistableBundle bundle) {
    }

    @Override
    public void onDeviceStatusNotificationReceived(PersistableBundle bundle) {
    }

    @Override
    public int onSessionConfigurationComplete(PersistableBundle bundle) {
        return 0;
    }

    @Override
    public RangingReport onRangingReportReceived(RangingReport report) {
        // Returning the same report object passes it on unchanged.
        return report;
    }

    @Override
    public boolean onCheckPointedTarget(PersistableBundle bundle) {
        return true;
    }
}
