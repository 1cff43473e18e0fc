/*
 * Passes everything on to CitToolListAdapter; the rows come from the given item ids.
 */
package com.miui.cit.auxiliary;

import android.app.Activity;
import android.content.Context;

/** Rows of the Bluetooth tool menu. */
class CitBtToolAdapter extends CitToolListAdapter {
    CitBtToolAdapter(Context context, Activity activity, Integer[] items) {
        super(context, activity, items);
    }
}
