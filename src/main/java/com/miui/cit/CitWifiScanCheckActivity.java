/*
 * Runs a Wi-Fi access point scan test: each time the screen resumes it registers for scan-result
 * broadcasts, requests a scan through the Scanner handler and disables the pass button. When
 * results arrive, updateAccessPoints lists the named access points and enables both the pass and
 * retry buttons; retry requests another scan and disables itself until the next result. onPause
 * unregisters the receiver and drops any pending scan request, keeping registerReceiver and
 * unregisterReceiver paired.
 */
package com.miui.cit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class CitWifiScanCheckActivity extends CitBaseActivity {

    private TextView mApScanResult;
    private Button mScanRetry;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private WifiManager mWifiManager;
    private Scanner mScanner;
    /**
     * Time of the latest scan request, read by mScanTimeOutCheck.
     */
    private long mStartTime;
    private Handler mHandler;
    private Button mButtonPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_wifi_ap_scan_check;
    }

    @Override
    public void initResources() {
        super.initResources();

        mApScanResult = (TextView) findViewById(R.id.tv_wifi_scan_result);
        mScanRetry = (Button) findViewById(R.id.btn_retry_scan_wifi_ap);
        mButtonPass = (Button)findViewById(R.id.cit_btn_pass);
        // Retry stays disabled until the first scan-results broadcast enables it.
        mScanRetry.setEnabled(false);
        mScanRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScanRetry.setEnabled(false);
                mApScanResult.setText(R.string.cit_wifi_ap_scanning);
                mScanner.scan();
                mScanRetry.setEnabled(false);
                mStartTime = System.currentTimeMillis();
            }
        });

        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    updateAccessPoints();
                    mScanRetry.setEnabled(true);
                }
            }
        };

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mScanner = new Scanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mFilter);
        mScanner.scan();
        mStartTime = System.currentTimeMillis();
        mButtonPass.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        mScanner.stop();
    }

    /**
     * Removes any pending scan request once more than 4000 ms have passed since mStartTime;
     * otherwise checks again 1000 ms later through mHandler.
     */
    protected Runnable mScanTimeOutCheck = new Runnable() {

        @Override
        public void run() {
            if (System.currentTimeMillis() - mStartTime > 4 * 1000) {
                mScanner.stop();
            } else {
                mHandler.postDelayed(mScanTimeOutCheck, 1 * 1000);
            }
        }
    };

    /**
     * Lists each result with a non-empty SSID as its SSID in green, capabilities and signal level,
     * with a blank line between entries. The pass button is enabled even when the list ends up
     * empty or the results are null.
     */
    private void updateAccessPoints() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result:results) {
                if (result.SSID == null || result.SSID.length() == 0){
                    continue;
                }
                if (sb.length() > 0)
                    sb.append("\n\n");
                sb.append(CitUtils.getHighlightSpanString("SSID:" + result.SSID, Color.GREEN))
                        .append(",  SECURITY:" + result.capabilities)
                        .append(",  RSSI:" + String.valueOf(result.level));
            }
        }
        mApScanResult.setText(sb);
        mButtonPass.setEnabled(true);
    }

    /**
     * Handler that turns scan requests into message 0; scan adds it only if none is pending, so
     * repeated calls before it is handled start a single scan, and stop removes it before it runs.
     */
    private class Scanner extends Handler {
        void scan() {
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        void stop() {
            removeMessages(0);
        }

        /**
         * Starts an active scan; results come back later through the SCAN_RESULTS_AVAILABLE_ACTION
         * broadcast, and a refused start only shows the failure text.
         */
        @Override
        public void handleMessage(Message message) {
            if (!mWifiManager.startScanActive()) {
                mApScanResult.setText(R.string.cit_wifi_fail_to_scan);
            }
        }
    }

    public static String getTitle(Context context){
        return context.getString(R.string.cit_wifi_ap_scan_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_wifi_ap_scan_check_summary);
    }

    public String getClassName() {
        return CitWifiScanCheckActivity.class.getSimpleName();
    }
}
