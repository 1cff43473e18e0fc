/*
 * Shows Bluetooth devices in the shared base list. Callers hand in a device list through
 * setDataList, and getItemView binds each row's name and address, reusing recycled rows.
 */
package com.miui.cit.connect;

import com.miui.cit.R;
import R.b_2;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.cit.view.CitBaseListView;

import java.util.List;

public class BluetoothListView extends CitBaseListView {
    private static final String TAG = BluetoothListView.class.getSimpleName();

    public BluetoothListView(Context context) {
        this(context, null);
    }

    public BluetoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataList(List<BluetoothDevice> devices) {
        setData(devices);
    }

    @Override
    public void onItemClick(View view, int position) {
        b_2.k(TAG + ",onItemClick:", position, TAG);
    }

    @Override
    public View getItemView(int position, View convertView) {
        BluetoothViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. Its two text views are cached
        // in a holder stored as the view tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    com.miui.cit.R.layout.item_cit_bt_layout, null);

            viewHolder = new BluetoothViewHolder();
            viewHolder.name = convertView.findViewById(com.miui.cit.R.id.btName);
            viewHolder.address = convertView.findViewById(com.miui.cit.R.id.btAddress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BluetoothViewHolder) convertView.getTag();
        }
        // mData is the list last passed to setDataList, so every element must be a BluetoothDevice
        // or this cast fails. A null or empty name or address is shown as the text NULL.
        BluetoothDevice device = (BluetoothDevice) mData.get(position);
        viewHolder.name.setText(!TextUtils.isEmpty(device.getName()) ? device.getName() : "NULL");
        viewHolder.address.setText(!TextUtils.isEmpty(device.getAddress()) ? device.getAddress() : "NULL");
        return convertView;
    }
}
