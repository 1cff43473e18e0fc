/*
 * Shows the current Wi-Fi connection details on a test screen, once on creation and again whenever
 * the refresh button is pressed. getWifiAddress shows either the text built by getConnectionInfo
 * or an error string when Wi-Fi is off.
 */
package com.miui.cit;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CitWifiAddressCheckActivity extends CitBaseActivity {
    private Button mRefreshWifiInfo;
    private TextView mWifiAddress;
    private WifiManager mWifiManager;

    /**
     * Fills the display once at start; this relies on initResources having already assigned
     * mWifiManager and mWifiAddress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWifiAddress();
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_wifi_address_check;
    }

    public CharSequence getConnectionInfo() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        String noneString = "<none>";
        String sssidString = wifiInfo.getSSID() == null ? noneString : wifiInfo.getSSID();
        sb.append(CitUtils.getHighlightSpanString(" SSID: " + sssidString, Color.GREEN))
            .append(CitUtils.getHighlightSpanString(",\n IP: " + Formatter.formatIpAddress(wifiInfo.getIpAddress()), Color.GREEN))
            .append(",\n BSSID: " + (wifiInfo.getBSSID() == null ? noneString : wifiInfo.getBSSID()))
            .append(",\n ").append(CitUtils.getHighlightSpanString("MAC: " + (wifiInfo.getMacAddress() == null ? noneString : wifiInfo.getMacAddress()), Color.GREEN))
            .append(",\n Supplicant state: " + (wifiInfo.getSupplicantState() == null ? noneString : wifiInfo.getSupplicantState().toString()))
            .append(",\n RSSI: " + wifiInfo.getRssi())
            .append(",\n Link speed: " + wifiInfo.getLinkSpeed())
            .append(",\n Net ID: " + wifiInfo.getNetworkId());

        return sb;
    }

    /**
     * Checks only that Wi-Fi is enabled, not that it is connected, before reading connection info.
     */
    private void getWifiAddress() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiAddress.setText(getConnectionInfo());
        } else
            mWifiAddress.setText(getString(R.string.cit_wifi_address_error));
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_wifi_address_check_summary);
    }

    public String getClassName() {
        return CitWifiAddressCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_wifi_address_check_title);
    }

    public void initResources() {
        super.initResources();

        mWifiAddress = (TextView) findViewById(R.id.tv_wifi_address);
        mRefreshWifiInfo = (Button) findViewById(R.id.btn_refresh);
        mRefreshWifiInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWifiAddress();
            }
        });

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

}
