/*
 * A bare holder: both fields are package-private and are set directly, with no accessors.
 */
package com.miui.cit.connect;

import android.widget.TextView;

/** View holder of a BluetoothListView row: the device's name and address. */
class BluetoothViewHolder {
    TextView name;
    TextView address;
}
