package com.miui.cit.connect;

import android.widget.TextView;

/** View holder of a BluetoothListView row: a the name, b the address. */
class a_2 {
    TextView a;
    TextView b;
}
