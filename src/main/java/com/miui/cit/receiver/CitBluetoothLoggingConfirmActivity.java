/*
 * Shows a confirmation dialog for Bluetooth logging. Accepting sets a persistent system property
 * and then restarts the Bluetooth adapter so it comes up with that property set, opens a toast
 * activity and closes the dialog. Declining just closes it.
 */
package com.miui.cit.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.miui.cit.R;
import com.miui.cit.activity.CitForToastActivity;

public class CitBluetoothLoggingConfirmActivity extends AlertActivity implements
        DialogInterface.OnClickListener {
    private static final String TAG = CitBluetoothLoggingConfirmActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the AlertActivity's dialog params before setupAlert builds the dialog from them;
        // both buttons report to this activity's onClick.
        final AlertController.AlertParams p = mAlertParams;
        p.mIconAttrId = android.R.attr.alertDialogIcon;
        p.mTitle = getString(R.string.cit_bluetooth_logging_confirm_title);
        p.mView = createView();
        p.mPositiveButtonText = getString(R.string.cit_bluetooth_logging_confirm_ok);
        p.mPositiveButtonListener = this;
        p.mNegativeButtonText = getString(R.string.cit_bluetooth_logging_confirm_ng);
        p.mNegativeButtonListener = this;
        setupAlert();
    }

    private View createView() {
        // Inflated without a parent; its text is the info string, a blank line, then the notify
        // string.
        View view = getLayoutInflater().inflate(R.layout.cit_bt_logging_confirm_dialog, null);
        final TextView contentView = view.findViewById(R.id.content);
        String content = getString(R.string.cit_bluetooth_logging_confirm_info)
                + "\n\n" + getString(R.string.cit_bluetooth_logging_confirm_notify) + "\n";
        contentView.setText(content);
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClass(this, CitForToastActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The property is written before the adapter is cycled, so the enable below
                // happens with logging already requested.
                SystemProperties.set("persist.bluetooth.btsnoopenable", "true");
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                // An adapter that is already on is turned off first and given a second to settle,
                // so the enable afterwards is a real restart; an adapter that is off is only
                // enabled.
                if (mAdapter.isEnabled()) {
                    Log.d(TAG, "Disable BT for logging");
                    mAdapter.disable();
                    try {
                        // just wait bt disabled completely
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "Enable BT for logging");
                mAdapter.enable();
                // The toast activity starts in a new task and receives this text under the "extra"
                // key.
                intent.putExtra("extra", "Enable bt logging");
                startActivity(intent);
                finish();
                break;
            // Declining leaves both the property and the adapter untouched.
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
