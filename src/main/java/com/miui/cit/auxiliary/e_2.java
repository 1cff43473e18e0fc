package com.miui.cit.auxiliary;

import android.app.Activity;
import android.content.Context;

/** Rows of the Bluetooth enhanced tool (0) and Wi-Fi sniffer (2) lists. */
class e_2 extends Z_2 {
    e_2(Context context, Activity activity, Integer[] items, int which) {
        super(context, activity, items);
    }
}
