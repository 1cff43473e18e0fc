/*
 * Shows a list screen built from an empty item array, whose only control is a footer start button
 * wired to FooterButtonListener with code 6. onCreate looks up the AIDL Bluetooth test service and
 * falls back to W0.b_2.a() only when that is null; if both fail, it returns before adding the
 * footer. onResume rebuilds the adapter each time, and toggleActionButton hands a view and request
 * code to a ToggleActionTask.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class CitBluetoothToolRseActivity extends ListActivity implements AdapterView.OnItemClickListener {
    /**
     * Empty, so the adapter has no item rows and the footer holds the only button.
     */
    private static final Integer[] s_citToolsArray = new Integer[]{
    };
    W0.b_2 citBtService = null;
    V0.c_2 citAidlBtService = null;
    static final String TAG = CitBluetoothToolRseActivity.class.getSimpleName();
    private ListView mList;

    private void refreshList() {
        // A new CitBtRseAdapter, with 1 as its last argument, replaces the old one on every
        // resume.
        setListAdapter(new CitBtRseAdapter(this, this, s_citToolsArray, 1));
        getListView().setOnItemClickListener(this);
    }

    final void toggleActionButton(View view, int requestCode) {
        ToggleActionTask task = new ToggleActionTask(this, view, requestCode);
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        citAidlBtService = CitDebugUtils.getAidlService();
        if (citAidlBtService == null) {
            CitDebugUtils.logInfo(TAG, "** use aidl jar fail, will use vendor.xiaomi.cit.bluetooth-V1.0-java.jar file " );
            try {
                citBtService = W0.b_2.a();
                if (citBtService == null) {
                    CitDebugUtils.logWarn(TAG, "cannot get bluetooth@1.0 Service, citBtService is null ,will return ");
                    return;
                }
            } catch (Exception e) {
                // Exceptions from the fallback lookup are logged and setup continues, so the
                // footer is still added while citBtService is null.
                CitDebugUtils.logWarn(TAG, "please check whether cit bt service is running");
                e.printStackTrace();
            }
        } else {
            CitDebugUtils.logInfo(TAG, "** aidl jar success, will use vendor.xiaomi.cit.bluetooth-V1-java.jar file " );
        }
        mList = getListView();
        View footer = LayoutInflater.from(this).inflate(R.layout.cit_foot_buttons_layout, null);
        Button startBtn = (Button) footer.findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new FooterButtonListener(this, footer, 6));
        mList.addFooterView(footer);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Taps on list rows only log; the work starts from the footer button.
        CitDebugUtils.logInfo(TAG, "onItemClick");
    }
}
