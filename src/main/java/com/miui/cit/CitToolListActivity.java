/*
 * Shows a fixed list of three tool entries and opens the matching activity when one is tapped. The
 * string resource ids in the array serve as the labels the adapter draws and as the keys the click
 * handler switches on, so array order decides both the display order and the position lookup. The
 * list is rebuilt on every resume, and the first visible row saved in onPause is restored there.
 */
package com.miui.cit;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CitToolListActivity extends ListActivity implements OnItemClickListener {

    /**
     * Each element is a string resource id. Adding a tool needs a new entry here and a matching
     * case in onItemClick, or tapping it does nothing.
     */
    private static final Integer[] s_citToolsArray = new Integer[] {
            new Integer(R.string.cit_tool_log),
            new Integer(R.string.cit_tool_bluetooth),
            new Integer(R.string.cit_tool_wifi)
        };

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mPosition = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved so that refreshList can scroll back to the same row after returning from a tool.
        mPosition = getListView().getFirstVisiblePosition();
    }

    private void refreshList() {
        setListAdapter(new ArrayAdapter<Integer>(this, R.layout.cit_tool_list_item,
                s_citToolsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;

                // Reuses a recycled row when one is offered and inflates a new one only when none
                // is given.
                if (null == convertView) {
                    row = LayoutInflater.from(CitToolListActivity.this).inflate(
                            R.layout.cit_tool_list_item, null);
                } else {
                    row = convertView;
                }

                TextView tv = (TextView) row
                        .findViewById(R.id.cit_tool_name);
                // getItem returns the boxed resource id, which unboxes to the int that getString
                // expects.
                tv.setText(getString(getItem(position)));

                return row;
            }
        });
        getListView().setOnItemClickListener(this);
        // Runs after the new adapter is set so the saved position applies to the fresh list; after
        // onCreate it is 0.
        getListView().setSelection(mPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the same array the adapter shows, and the Integer unboxes
        // for the switch.
        switch(s_citToolsArray[position]) {
            case R.string.cit_tool_log:
                startActivity(new Intent(this, CitLogToolActivity.class));
                break;
            case R.string.cit_tool_bluetooth:
                startActivity(new Intent(this, CitBluetoothToolActivity.class));
                break;
            case R.string.cit_tool_wifi:
                startActivity(new Intent(this, CitWifiToolActivity.class));
                break;
            default: break;
        }
    }
}
