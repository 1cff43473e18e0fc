package com.miui.cit.auxiliary;

/** One scanned access point on the Wi-Fi sniffer screen: SSID, BSSID, channel, bandwidth (MHz). */
class N_2 {
    String a;
    String b;
    int c;
    int d;
}
