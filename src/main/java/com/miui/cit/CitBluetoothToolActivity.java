/*
 * Lists three Bluetooth tool actions. Each resume disables the adapter through the framework and
 * rebuilds the list. A tap maps the row position to its string id and runs fixed command lines
 * through CitUtils.rootExecProgram, then toasts that row's label. The mode item runs four hcitool
 * invocations in a fixed order.
 */
package com.miui.cit;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class CitBluetoothToolActivity extends ListActivity implements AdapterView.OnItemClickListener {
    
    private static final String TAG = CitBluetoothToolActivity.class.getSimpleName();
    
    /**
     * The array order sets both the row order and the command each position runs; the string ids
     * also serve as row labels.
     */
    private static final Integer[] s_citToolsArray = {
        new Integer(R.string.cit_tool_bluetooth_on),
        new Integer(R.string.cit_tool_bluetooth_mode),
        new Integer(R.string.cit_tool_bluetooth_off)
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter.getDefaultAdapter().disable();
        refreshList();
    }

    private void refreshList() {
        // Each refresh installs a new adapter whose rows show the label text for each stored
        // string id.
        setListAdapter(new ArrayAdapter<Integer>(this, R.layout.cit_tool_list_item, s_citToolsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // Reuses the recycled row when given; a fresh row is inflated without a parent.
                if (row == null) {
                    row = LayoutInflater.from(CitBluetoothToolActivity.this)
                            .inflate(R.layout.cit_tool_list_item, null);
                }
                TextView tv = (TextView) row.findViewById(R.id.cit_tool_name);
                tv.setText(getString(getItem(position)));
                return row;
            }
        });
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The Integer is unboxed for the switch, and each case compares it to the resource id
            // of one row.
            switch (s_citToolsArray[position]) {
            case R.string.cit_tool_bluetooth_on:
                final String[] cmd_enable = {"/system/xbin/bttest", "enable"};
                CitUtils.rootExecProgram(TAG, cmd_enable, true);
                break;
            case R.string.cit_tool_bluetooth_mode:
                final String[] cmd1 = {"/system/xbin/hcitool", "cmd", "03", "03"};
                final String[] cmd2 = {"/system/xbin/hcitool", "cmd", "03", "1a", "03"};
                final String[] cmd3 = {"/system/xbin/hcitool", "cmd", "03", "05", "02", "00", "03"};
                final String[] cmd4 = {"/system/xbin/hcitool", "cmd", "06", "03"};
                // The four commands run one after another; an exception from any one skips the
                // rest and the toast.
                CitUtils.rootExecProgram(TAG, cmd1, true);
                CitUtils.rootExecProgram(TAG, cmd2, true);
                CitUtils.rootExecProgram(TAG, cmd3, true);
                CitUtils.rootExecProgram(TAG, cmd4, true);
                break;
            case R.string.cit_tool_bluetooth_off:
                final String[] cmd_disable = {"/system/xbin/bttest", "disable"};
                CitUtils.rootExecProgram(TAG, cmd_disable, true);
                break;
            }
            // The Integer is unboxed to pick the resource-id overload of makeText, so the toast
            // shows the row's label text.
            Toast.makeText(this, s_citToolsArray[position], Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
