/*
 * List screen for Bluetooth test tools whose controls live entirely in six inflated footer views.
 * onCreate first asks l0.c_2.getCitBtService for citAidlBtService. Only if that is null does it
 * fall back to W0.b_2.a() into citBtService, and a null result there returns before any footer is
 * added. The footers are attached in onCreate, and onResume installs a new adapter on every
 * resume.
 */
package com.miui.cit.auxiliary;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.cit.R;

/**
 * List activity of Bluetooth test tools. Its footers start RX, TX, test mode, antenna, power and
 * address operations, each through an EnhancedFooterButtonListener with its own index.
 */
public class CitBTToolEnhancedTest extends ListActivity implements AdapterView.OnItemClickListener{
    static final String TAG = CitBTToolEnhancedTest.class.getSimpleName();

    private ListView mList;
    /**
     * Item ids passed to CitToolAdapter in refreshList. The array has no entries.
     */
    private static final Integer[] s_citToolsArray = new Integer[]{
    };

    /**
     * At most one of these two is set by onCreate. When the Aidl lookup succeeds, citBtService
     * stays null.
     */
    W0.b_2 citBtService = null;
    V0.c_2 citAidlBtService = null;

    private static final String ANT_STR = "antenna ";
    private static final String CHANNEL_STR = ", channel ";

    /**
     * Builds a new adapter and resets the item listener on each call.
     */
    private void refreshList()
    {
        setListAdapter( new CitToolAdapter( this, this, s_citToolsArray, 0));
        getListView().setOnItemClickListener( this );
    }

    /**
     * Set to false in onCreate and cleared again in onDestroy.
     */
    boolean rx_btn_trigger;
    /**
     * Initial TX power and level values, held as text.
     */
    String tx_pwr_store = "32";
    String tx_level_store = "11";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        citAidlBtService = l0.c_2.getCitBtService();
        if (citAidlBtService == null) {
            l0.c_2.logDebug(TAG, "** use aidl jar fail, will use vendor.xiaomi.cit.bluetooth-V1.0-java.jar file ");
            try {
                citBtService = W0.b_2.a();
                if (citBtService == null) {
                    l0.c_2.logError(TAG, "cannot get bluetooth@1.0 Service, citBtService is null ,will return ");
                    // Returning here leaves the list with no footers, so none of the test controls
                    // appear. An exception instead is only logged, and setup continues with
                    // citBtService null.
                    return;
                }
            } catch (Exception e) {
                l0.c_2.logError(TAG, "please check whether cit bt service is running");
                e.printStackTrace();
            }
        } else {
            l0.c_2.logDebug(TAG, "** aidl jar success, will use vendor.xiaomi.cit.bluetooth-V1-java.jar file ");
        }

        // Footers are added in onCreate, before onResume first sets the adapter. Each listener
        // gets an index from 0 to 5 matching the order in which its footer is added.
        mList = getListView();
        View footView;
        LayoutInflater mInflater = LayoutInflater.from(this);

        rx_btn_trigger = false;

        footView = mInflater.inflate(2131427374, null);
        footView.findViewById(R.id.bt_rx_start).setOnClickListener(new EnhancedFooterButtonListener(this, footView, 0));
        mList.addFooterView(footView);

        footView = mInflater.inflate(2131427372, null);
        footView.findViewById(R.id.bt_tx_start).setOnClickListener(new EnhancedFooterButtonListener(this, footView, 1));
        mList.addFooterView(footView);

        footView = mInflater.inflate(2131427375, null);
        footView.findViewById(R.id.test_mode_start).setOnClickListener(new EnhancedFooterButtonListener(this, footView, 2));
        mList.addFooterView(footView);

        footView = mInflater.inflate(2131427373, null);
        footView.findViewById(R.id.bt_start_an).setOnClickListener(new EnhancedFooterButtonListener(this, footView, 3));
        mList.addFooterView(footView);

        footView = mInflater.inflate(2131427378, null);
        footView.findViewById(R.id.bt_power_start).setOnClickListener(new EnhancedFooterButtonListener(this, footView, 4));
        mList.addFooterView(footView);

        footView = mInflater.inflate(2131427376, null);
        footView.findViewById(R.id.bt_addr_start).setOnClickListener(new EnhancedFooterButtonListener(this, footView, 5));
        mList.addFooterView(footView);
    }

    @Override
    public void onDestroy()
    {
          // The flag is cleared after the superclass teardown.
          super.onDestroy();
          rx_btn_trigger = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
         super.onResume();
         // The adapter is rebuilt on every resume, not only the first one.
         refreshList();
    }

    @Override
    public void onItemClick(AdapterView<?> arg, View view, int index, long id)
    {
       l0.c_2.logDebug(TAG, "onItemClick");
    }

    final void toggleActionButton(View footView, int resourceId)
    {
        // Runs the action for resourceId asynchronously through ToolActionTask.
        new ToolActionTask(this, footView, resourceId).execute( new Void[] {} );
    }
}
