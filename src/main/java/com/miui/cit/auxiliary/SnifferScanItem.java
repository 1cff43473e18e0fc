/*
 * Mutable record filled per scan result and rendered by SnifferScanAdapter.
 */
package com.miui.cit.auxiliary;

/** One scanned access point on the Wi-Fi sniffer screen: SSID, BSSID, channel, bandwidth (MHz). */
class SnifferScanItem {
    String ssid;
    String bssid;
    int channel;
    int bandWidth;
}
