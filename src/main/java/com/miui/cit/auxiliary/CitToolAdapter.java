/*
 * Builds every row through the inherited list adapter and passes only the context, activity and
 * items to its constructor.
 */
package com.miui.cit.auxiliary;

import android.app.Activity;
import android.content.Context;

/** Rows of the Bluetooth enhanced tool (0) and Wi-Fi sniffer (2) lists. */
class CitToolAdapter extends CitToolListAdapter {
    CitToolAdapter(Context context, Activity activity, Integer[] items, int which) {
        super(context, activity, items);
    }
}
