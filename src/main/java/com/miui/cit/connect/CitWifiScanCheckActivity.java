/*
 * Checks that a Wi-Fi scan returns results. onCreate turns Wi-Fi on if needed, recording the
 * earlier state in mInitState, and creates the WifiScanHandler. onResume registers a receiver for
 * scan results and Wi-Fi state changes. When Wi-Fi reports enabled, a scan starts and
 * mScanTimeOutCheck polls every second; after 4 s it drops the scanner's message 0 and enables
 * retry. A results broadcast cancels the check and calls updateAccessPoints, which lists the
 * networks and marks the test passed. onPause unregisters the receiver, clears scanner messages
 * and restores Wi-Fi.
 */
package com.miui.cit.connect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.widget.Button;
import android.widget.TextView;


import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitLogger;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.IntentUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.List;

public class CitWifiScanCheckActivity extends CitBaseActivity {
    public TextView mApScanResult;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    public Button mScanRetry;
    /**
     * Its message 0 is the pending scan work that the timeout check and onPause remove.
     */
    public WifiScanHandler mScanner;
    /**
     * Start of the current scan window. It is set on resume, when Wi-Fi reports enabled, and on
     * retry; mScanTimeOutCheck measures elapsed time from it.
     */
    public long mStartTime;
    WifiManager mWifiManager;
    /**
     * Only updateAccessPoints sets this, to true, and nothing here sets it back to false.
     */
    private boolean mTestResult = false;
    private boolean mInitState = false;
    private boolean mAutoTestMode = false;
    protected Runnable mScanTimeOutCheck = new Runnable() {
        @Override
        public void run() {
            // After 4 s without results the pending scan request is dropped; until then the
            // check runs again every second.
            if (System.currentTimeMillis() - mStartTime > 4000) {
                mScanner.removeMessages(0);
                mScanRetry.setEnabled(true);
            } else {
                mHandler.postDelayed(mScanTimeOutCheck, 1000);
            }
        }
    };
    public static final String TAG = CitWifiScanCheckActivity.class.getSimpleName();

    /**
     * Manual-mode result: 1 when a scan result arrived, otherwise 0.
     */
    private void testFinish() {
        Intent intent = new Intent();
        if (this.mTestResult) {
            setTestResult(1, intent);
        } else {
            setTestResult(0, intent);
        }
        finish();
    }

    /**
     * Entries with a null or empty SSID are skipped. Each other entry gets its SSID (highlighted),
     * capabilities and RSSI. For example, two named networks plus one hidden one give two blocks.
     * A null list still leads to a pass.
     */
    public final void updateAccessPoints() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        List<ScanResult> scanResults = this.mWifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                String str = scanResult.SSID;
                if (str != null && str.length() != 0) {
                    // The blank-line separator goes only before the second and later entries, so
                    // the text never starts with one.
                    if (spannableStringBuilder.length() > 0) {
                        spannableStringBuilder.append("\n\n");
                    }
                    spannableStringBuilder.append(CitUtils.getHighlightSpanString("SSID:" + scanResult.SSID, -16711936));
                    spannableStringBuilder.append("\n");
                    spannableStringBuilder.append("SECURITY:" + scanResult.capabilities);
                    spannableStringBuilder.append("\n");
                    spannableStringBuilder.append("RSSI:" + String.valueOf(scanResult.level));
                }
            }
            CitLogger.tag(TAG).w("scan result = " + scanResults.toString());
        } else {
            CitLogger.tag(TAG).w("scan resul is null");
        }
        // Any results broadcast counts as a pass, even when no network was listed.
        this.mTestResult = true;
        this.mApScanResult.setText(spannableStringBuilder);
        setPassButtonEnable(true);
        if (!this.mAutoTestMode) {
            testFinish();
        } else {
            this.mHandler.sendEmptyMessageDelayed(1003, 1500L);
        }
    }

    @Override
    public void autoTestFinish() {
        // Logs the outcome and reports 1 on a pass or -1 otherwise, under the item name TEST_WIFI.
        Intent intent = IntentUtils.logAndCreateIntent(new StringBuilder("******* in autoTestFinish , testResult:"), this.mTestResult, TAG, "itemName", "TEST_WIFI");
        if (this.mTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public String getClassName() {
        return CitWifiScanCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690356);
    }

    @Override
    public int getSubContentView() {
        return 2131427433;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690356);
    }

    @Override
    public void initResources() {
        super.initResources();
        this.mApScanResult = (TextView) findViewById(2131231433);
        Button button = (Button) findViewById(2131230872);
        this.mScanRetry = button;
        // Retry stays disabled until results arrive or the 4 s window runs out.
        button.setEnabled(false);
        this.mScanRetry.setOnClickListener(v -> {
            // Rescan: a fresh timeout window and a new scan request.
            mScanRetry.setEnabled(false);
            mStartTime = System.currentTimeMillis();
            mScanner.scan();
            mHandler.postDelayed(mScanTimeOutCheck, 1000);
        });
        IntentFilter intentFilter = new IntentFilter();
        this.mFilter = intentFilter;
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        this.mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // The receiver is built here but registered only in onResume and unregistered in onPause,
        // so it listens only while the screen is in front.
        this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
                    mHandler.removeCallbacks(mScanTimeOutCheck);
                    updateAccessPoints();
                    mScanRetry.setEnabled(true);
                } else if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                        == WifiManager.WIFI_STATE_ENABLED) {
                    // Wi-Fi is on: start the scan and its timeout check.
                    mStartTime = System.currentTimeMillis();
                    mScanner.scan();
                    mHandler.postDelayed(mScanTimeOutCheck, 1000);
                }
            }
        };
    }

    @Override
    @SuppressLint({"WifiManagerLeak"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mAutoTestMode = getTestMode();
        WifiManager wifiManager = (WifiManager) getSystemService("wifi");
        this.mWifiManager = wifiManager;
        if (!wifiManager.isWifiEnabled()) {
            this.mInitState = false;
            this.mWifiManager.setWifiEnabled(true);
        } else {
            this.mInitState = true;
        }
        // The scanner needs the Wi-Fi manager set above; the receiver and retry button call it
        // later.
        this.mScanner = new WifiScanHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(this.mReceiver);
        // Removing message 0 stops queued scan work from running after the screen leaves the
        // front.
        this.mScanner.removeMessages(0);
        // Wi-Fi is switched off only if this screen turned it on, waiting up to 2 s in 100 ms
        // steps. Otherwise it is switched on again.
        if (this.mWifiManager.isWifiEnabled() && !this.mInitState) {
            this.mWifiManager.setWifiEnabled(false);
            long currentTimeMillis = System.currentTimeMillis();
            // Wait up to 2 seconds for Wi-Fi to report the disabled state
            while (this.mWifiManager.getWifiState() != 1 && System.currentTimeMillis() - currentTimeMillis < 2000) {
                SystemClock.sleep(100L);
            }
            return;
        }
        if (this.mInitState) {
            this.mWifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WIFI_STATE_CHANGED is a sticky broadcast, so when Wi-Fi is already on, registering
        // delivers the enabled state at once and a scan starts.
        registerReceiver(this.mReceiver, this.mFilter);
        // Each resume starts a fresh timeout window.
        this.mStartTime = System.currentTimeMillis();
        setPassButtonEnable(false);
        if (this.mAutoTestMode) {
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131690355);
    }
}
