/*
 * Checks the device's factory Wi-Fi MAC address and shows it with the current connection details.
 * onCreate turns Wi-Fi on if it was off, records the earlier state in mInitState, and posts
 * message 1001 to this class's own handler 2 s later. That message, the supplicant
 * connection-change broadcast and the refresh button all lead to getWifiAddress. Building the
 * connection text runs isMacAddressValid, which sets the buttons and, on a valid address, either
 * finishes at once (manual) or queues 1003 on the base handler (auto). onPause puts Wi-Fi back in
 * its earlier state.
 */
package com.miui.cit.connect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.TextView;

import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class CitWifiAddressCheckActivity extends CitBaseActivity {
    private IntentFilter mFilter;
    private Button mRefreshWifiInfo;
    private TextView mWifiAddress;
    private WifiManager mWifiManager;
    /**
     * Factory MAC read by the last getConnectionInfo call, or "" when none was found. testFinish
     * and autoTestFinish report it.
     */
    private String mMac = null;
    /**
     * Whether Wi-Fi was already on at onCreate. onPause reads it to leave Wi-Fi as it found it.
     */
    private boolean mInitState = false;
    private boolean mAutoTestMode = false;
    /** Supplicant connection changes refresh the shown address. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getWifiAddress();
        }
    };
    /** Message 1001: show the Wi-Fi address (posted 2 s after start). */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                getWifiAddress();
            }
        }
    };
    public static final String TAG = CitWifiAddressCheckActivity.class.getSimpleName();

    /**
     * Only the first factory address is used. A null or empty array, or an empty first entry,
     * gives "" rather than null.
     */
    private String getMacAddress() {
        String[] factoryMacAddresses = this.mWifiManager.getFactoryMacAddresses();
        String str = (factoryMacAddresses == null || factoryMacAddresses.length <= 0) ? null : factoryMacAddresses[0];
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Picks one of two highlight colors. Because it calls isMacAddressValid, choosing the color
     * also sets the buttons and may finish the activity.
     */
    private int getMacAddressTextColor(WifiInfo wifiInfo) {
        return isMacAddressValid(wifiInfo) ? -16711936 : -65536;
    }

    /**
     * Beyond its answer, this has side effects. On failure it disables pass and enables refresh.
     * On success it enables pass and ends the test: in manual mode at once through testFinish, in
     * auto mode by queuing 1003 on the base handler 1.5 s later. It runs every time the connection
     * text is built.
     */
    private boolean isMacAddressValid(WifiInfo wifiInfo) {
        String macAddress = getMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            setPassButtonEnable(false);
            this.mRefreshWifiInfo.setEnabled(true);
            return false;
        }
        // Reject multicast or locally administered addresses
        if ((Integer.parseInt(macAddress.substring(0, 2), 16) & 3) != 0) {
            CitLog.v(TAG, "Invalid Mac: " + macAddress);
            setPassButtonEnable(false);
            this.mRefreshWifiInfo.setEnabled(true);
            return false;
        }
        setPassButtonEnable(true);
        if (!this.mAutoTestMode) {
            testFinish();
        } else {
            super.mHandler.sendEmptyMessageDelayed(1003, 1500L);
        }
        return true;
    }

    /**
     * A non-empty mMac gives result 1 with the address in the "mac" extra. A null or empty mMac
     * gives result 0 with an empty "mac".
     */
    private void testFinish() {
        Intent intent = new Intent();
        String str = this.mMac;
        if (str != null && !str.equals("")) {
            intent.putExtra("mac", this.mMac);
            setTestResult(1, intent);
        } else {
            intent.putExtra("mac", "");
            setTestResult(0, intent);
        }
        finish();
    }

    @Override
    public void autoTestFinish() {
        CitLog.v(TAG, "******* in autoTestFinish ,");
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_WLANMAC");
        intent.putExtra("itemData", this.mMac);
        if (TextUtils.isEmpty(this.mMac) || this.mMac == null) {
            setResult(-1, intent);
        } else {
            setResult(1, intent);
        }
        finish();
    }

    @Override
    public String getClassName() {
        return CitWifiAddressCheckActivity.class.getName();
    }

    public CharSequence getConnectionInfo() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        WifiInfo connectionInfo = this.mWifiManager.getConnectionInfo();
        // mMac is refreshed before the color check below, so whichever finish path that check
        // triggers reports the address read for this render.
        this.mMac = getMacAddress();
        spannableStringBuilder.append(CitUtils.getHighlightSpanString(" SSID: " + (connectionInfo.getSSID() == null ? "<none>" : connectionInfo.getSSID()), -16711936)).append(CitUtils.getHighlightSpanString(",\n IP: " + Formatter.formatIpAddress(connectionInfo.getIpAddress()), -16711936)).append(",\n BSSID: ").append((connectionInfo.getBSSID() == null ? "<none>" : connectionInfo.getBSSID()) + ",\n ");
        StringBuilder sb = new StringBuilder("MAC: ");
        String str = this.mMac;
        if (str == null) {
            str = "<none>";
        }
        sb.append(str);
        // Appending the MAC line calls getMacAddressTextColor, so this statement is where the
        // validity check and any finish happen.
        spannableStringBuilder.append(CitUtils.getHighlightSpanString(sb.toString(), getMacAddressTextColor(connectionInfo))).append(",\n Supplicant state: ").append(connectionInfo.getSupplicantState() != null ? connectionInfo.getSupplicantState().toString() : "<none>").append(",\n RSSI: ").append(String.valueOf(connectionInfo.getRssi())).append(",\n Link speed: ").append(String.valueOf(connectionInfo.getLinkSpeed())).append(",\n Net ID: ").append(String.valueOf(connectionInfo.getNetworkId()));
        return spannableStringBuilder;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690353);
    }

    @Override
    public int getSubContentView() {
        return 2131427432;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690353);
    }

    @Override
    public void initResources() {
        super.initResources();
        this.mWifiAddress = (TextView) findViewById(2131231432);
        Button button = (Button) findViewById(2131230870);
        this.mRefreshWifiInfo = button;
        // Refresh stays disabled until a failed validity check enables it.
        button.setEnabled(false);
        this.mRefreshWifiInfo.setOnClickListener(v -> getWifiAddress());
        IntentFilter intentFilter = new IntentFilter();
        this.mFilter = intentFilter;
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        // This receiver stays registered until onDestroy, so connection changes refresh the text
        // even while the screen is paused.
        registerReceiver(this.mReceiver, this.mFilter);
        setPassButtonEnable(false);
    }

    @Override
    @SuppressLint({"WifiManagerLeak"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CitLog.v(TAG, "onCreate event");
        this.mAutoTestMode = getTestMode();
        WifiManager wifiManager = (WifiManager) getSystemService("wifi");
        this.mWifiManager = wifiManager;
        // If Wi-Fi was off, it is switched on and that fact is recorded, so onPause switches it
        // off again.
        if (!wifiManager.isWifiEnabled()) {
            this.mInitState = false;
            CitLog.v(TAG, "onCreate event,will setWifiEnabled true");
            this.mWifiManager.setWifiEnabled(true);
        } else {
            this.mInitState = true;
        }
        this.mHandler.sendEmptyMessageDelayed(1001, 2000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.mReceiver);
        // Queued messages are dropped before the field is nulled, so no delayed 1001 reaches a
        // destroyed screen.
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wi-Fi is switched off only if this screen turned it on. The loop then blocks the calling
        // thread, checking every 100 ms for up to 2 s. If Wi-Fi was on at start, it is switched on
        // again instead.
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
        if (this.mAutoTestMode) {
            // In auto mode the pass and fail buttons are hidden, leaving the result to the
            // auto-test path.
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131690352);
    }

    public final void getWifiAddress() {
        // With Wi-Fi off a fixed message is shown and no MAC check runs, so pass stays disabled.
        if (this.mWifiManager.isWifiEnabled()) {
            this.mWifiAddress.setText(getConnectionInfo());
        } else {
            this.mWifiAddress.setText(getString(2131690354));
        }
    }
}
