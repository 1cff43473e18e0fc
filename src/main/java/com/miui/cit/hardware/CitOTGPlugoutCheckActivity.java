/*
 * Plug-out check that reuses the parent's listeners and switches to simple mode, with its own
 * update that enables pass whenever UsbManager lists no device and disables it while any device is
 * listed.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class CitOTGPlugoutCheckActivity extends CitOTGPluginCheckActivity {
    private static final String TAG = CitOTGPlugoutCheckActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the parent's setup first, including its start text and plug in/out mode, which the
        // next line replaces; input-device events still go to the parent's private
        // updateOTGStatus(int).
        super.onCreate(savedInstanceState);
        // Every attach and detach then takes the no-argument update below.
        setOperType(OPER_TYPE_REVERSE_CHARGE);
    }

    @Override
    public String getClassName() {
        return CitOTGPlugoutCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_OTG_plugout_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_OTG_plugout_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_OTG_plugout_check_summary);
    }

    /**
     * No history is kept: each event decides pass from the current list alone, so plugging a
     * device back in disables pass again.
     */
    @Override
    protected void updateOTGStatus() {
        StringBuilder sb = new StringBuilder();
        String Status = GetUSBDevices();
        if (Status.length() == 0) {
            sb.append(getString(R.string.cit_usb_OTG_out));
            setPassButtonEnable(true);
            Logger.t(TAG).i("usb otg removed");
        } else {
            sb.append(getString(R.string.cit_OTG_waiting_out));
            sb.append("\n");
            sb.append(Status);
            setPassButtonEnable(false);
            Logger.t(TAG).i("wait disconnect usb otg");
        }
        mTestPanelTextView.setText(sb.toString());
    }
}
