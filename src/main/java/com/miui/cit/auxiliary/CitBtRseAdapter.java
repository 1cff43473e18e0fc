/*
 * Passes the context, activity and item ids on to CitToolListAdapter, which supplies the row
 * handling.
 */
package com.miui.cit.auxiliary;

import android.app.Activity;
import android.content.Context;

/** Rows of the Bluetooth RSE tool list. */
class CitBtRseAdapter extends CitToolListAdapter {
    CitBtRseAdapter(Context context, Activity activity, Integer[] items, int which) {
        super(context, activity, items);
    }
}
