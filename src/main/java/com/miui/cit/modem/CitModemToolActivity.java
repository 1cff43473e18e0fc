/*
 * Shows a list of modem tool entries and opens the RF antenna screen when the matching entry is
 * tapped. onCreate picks one of two entry arrays from the ro.product.device system property and
 * gives it to a CitToolsAdapter. It also points the list's click events back to this activity.
 * onResume asks the adapter to redraw its rows each time the screen returns.
 */
package com.miui.cit.modem;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.CommonToolbar;

import j0.CitToolsAdapter;

public class CitModemToolActivity extends CitBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "CitModemToolActivity";
    private CitToolsAdapter mAdapter;
    private CommonToolbar mCommBar;
    private ListView mList;

    /**
     * Used when the device property matches neither full-model name; each Integer is a string
     * resource id handed to the adapter as one list item.
     */
    private static final Integer[] s_citToolsArray_cut = {
            new Integer(2131690226)
    };

    private static final Integer[] s_citToolsArray = {
            new Integer(2131690226)
    };

    @Override
    public String getClassName() {
        return CitModemToolActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return (CitApplication.getApp().getString(2131690189)).toString();
    }

    public String getItemTitle() {
        return (CitApplication.getApp().getString(2131690189)).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427410);
        String device = SystemProperties.get("ro.product.device");
        // Only these two exact device strings count as the full model; every other value takes the
        // cut list, though both arrays currently hold the same single entry.
        boolean isFullModel = device.equals("toco") || device.equals("tocoin");
        if (!isFullModel) {
            mAdapter = new CitToolsAdapter(this, this, s_citToolsArray_cut);
        } else {
            mAdapter = new CitToolsAdapter(this, this, s_citToolsArray);
        }
        mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
        // The toolbar title reuses getDescription, and the navigation and option menu are turned
        // off, so leaving the screen relies on the system back action.
        mCommBar.setLeftText(getDescription());
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);
        mList = (ListView) findViewById(R.id.list_view_tools);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onItemClick(AdapterView a, View v, int position, long id) {
        try {
            // The tapped position is looked up in s_citToolsArray whichever array the adapter got;
            // with one identical entry in both, position 0 matches in either case.
            if (s_citToolsArray[position].intValue() == 2131690226) {
                Intent rfSwitchIntent = new Intent(this, CitRfAntMainActivity.class);
                startActivity(rfSwitchIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
