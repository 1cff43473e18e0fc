/*
 * Runs scan starts on the main looper. Callers use scan, which keeps at most one request queued,
 * and handleMessage calls startScan when that request runs.
 */
package com.miui.cit.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.cit.R;

/**
 * Scan requests of the Wi-Fi scan test, posted as message 0; a scan that cannot start shows an
 * error text (no results broadcast follows then).
 */
public class WifiScanHandler extends Handler {
    private final CitWifiScanCheckActivity mActivity;

    public WifiScanHandler(CitWifiScanCheckActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    /** Posts one scan unless one is already queued. */
    public void scan() {
        // Repeated calls made before the message runs collapse into one scan.
        if (!hasMessages(0)) {
            sendEmptyMessage(0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored. A false from startScan means no scan began.
        if (msg.what == 0 && !mActivity.mWifiManager.startScan()) {
            mActivity.mApScanResult.setText(R.string.cit_wifi_fail_to_scan);
        }
    }
}
