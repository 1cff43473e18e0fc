/*
 * Lists modem tools as string resource ids and opens the one that is tapped. The adapter shows
 * each id as its text. onCreate chooses one of two arrays based on the device property, and both
 * arrays currently hold the same entries in the same order. A tap maps the list position back to a
 * resource id through s_citToolsArray. It then starts either the RF antenna screen or an external
 * action in another package. If the external action can't be started, a toast says it is not
 * supported.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.CommonToolbar;

public class CitModemToolActivity extends CitBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = CitModemToolActivity.class.getSimpleName();
    private MyAdapter mAdapter;

    private CommonToolbar mCommBar;
    private ListView mList;

    /**
     * Each entry is a string resource id, and its position is its list row. onItemClick always
     * looks up s_citToolsArray, so this array must stay aligned with it position by position.
     */
    private static final Integer[] s_citToolsArray_cut = {
            new Integer(R.string.mtb_tool_modem_user_panel),
            new Integer(R.string.cit_tool_rf_ant),
    };
    private static final Integer[] s_citToolsArray = {
            new Integer(R.string.mtb_tool_modem_user_panel),
            new Integer(R.string.cit_tool_rf_ant),
    };

    /**
     * Renders each Integer item as the string resource it names.
     */
    private class MyAdapter extends ArrayAdapter<Integer> {

        public MyAdapter(Context context, int textViewResourceId, Integer[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (row == null) {
                row = LayoutInflater.from(CitModemToolActivity.this).inflate(
                        R.layout.cit_tool_list_item, null);
            }
            TextView name = (TextView) row.findViewById(R.id.cit_tool_name);
            // getItem returns the Integer resource id, which is unboxed for getString.
            name.setText(getString(getItem(position)));
            return row;
        }
    }

    @Override
    public String getClassName() {
        return CitModemToolActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_tool_modem);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_tool_modem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_modem_tool_activity);
        // SystemProperties.get returns an empty string when the property is unset, so the cut list
        // is used in that case.
        String product = SystemProperties.get("ro.product.device");
        if(product.equals("toco") || product.equals("tocoin")) {
            mAdapter = new MyAdapter(this, R.layout.cit_tool_list_item, s_citToolsArray);
        } else {
            mAdapter = new MyAdapter(this, R.layout.cit_tool_list_item, s_citToolsArray_cut);
        }

        mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
        mCommBar.setLeftText(getDescription());

        // The toolbar's navigation view is made unclickable and its option menu hidden, so only
        // the list is interactive.
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);

        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and redraws the rows from the same fixed array.
        refreshList();
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The switch unboxes the Integer, and it indexes s_citToolsArray even when the adapter
            // holds the cut array.
            switch (s_citToolsArray[position]) {
                case R.string.cit_tool_rf_ant:
                    Intent rfAntIntent = new Intent(this, CitRfAntMainActivity.class);
                    startActivity(rfAntIntent);
                    break;
                case R.string.mtb_tool_modem_user_panel:
                    Intent intent = new Intent();
                    intent.setPackage("com.xiaomi.mtb");
                    intent.setAction("com.xiaomi.mtb.USER");
                    Log.d(TAG, "cit start com.xiaomi.mtb.USER");
                    // The inner try is for the case where no installed activity handles this
                    // action. That failure shows a toast instead of escaping.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG,"Exception: " + e);
                        Toast.makeText(this,"Not support",  Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
