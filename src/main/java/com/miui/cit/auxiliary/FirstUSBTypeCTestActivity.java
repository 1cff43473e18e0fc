/*
 * Offers buttons that pass the USB 2.0 and USB 3.0 power-control nodes to background
 * UsbPowerControlRunnable threads, and a resume button that passes both nodes again with the other
 * mode. Clicks reach the private handlers through FirstUsbClickListener codes 0, 1 and 2 and the
 * static click methods. The static setNodeOn and setNodeAuto hand the values "on" and "auto" to
 * CitUtils.handleNode. onPause runs the same reset as the resume button, so leaving the screen
 * hands both nodes the "on" mode again.
 */
package com.miui.cit.auxiliary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

@com.miui.cit.manager.Configuration(type = 3, value = "usb_type_c_test")
public class FirstUSBTypeCTestActivity extends CitBaseActivity {
    private static final String TAG = "FirstUSBTypeCTestActivity";
    /**
     * Neither path field is assigned in this class; the annotation pairs a key with a default
     * sysfs path.
     */
    @com.miui.cit.manager.Value(def = "/sys/bus/usb/devices/1-1/power/control", key = "first_charger_usb_test_path_usb2")
    private String mUSB2Path;
    @com.miui.cit.manager.Value(def = "/sys/bus/usb/devices/2-1/power/control", key = "first_charger_usb_test_path_usb3")
    private String mUSB3Path;
    private Button mButUSB2;
    private Button mButUSB3;
    private Button mButResume;

    // Static entry points for the listener and runnable classes of this package.
    public static void setNodeOn(String str) {
        handleOnNode(str);
    }

    public static void clickResume(FirstUSBTypeCTestActivity activity, View view) {
        activity.onResumeClicked(view);
    }

    public static void clickUsb2(FirstUSBTypeCTestActivity activity, View view) {
        activity.onUsb2Clicked(view);
    }

    public static void setNodeAuto(String str) {
        handleAutoNode(str);
    }

    public static void clickUsb3(FirstUSBTypeCTestActivity activity, View view) {
        activity.onUsb3Clicked(view);
    }

    private void echoAuto(final String str) {
        // An empty or null path is only logged; otherwise the node work runs off the UI thread,
        // with mode 1 here and mode 0 in echoOn.
        if (TextUtils.isEmpty(str)) {
            l0.c_2.logDebug(TAG, "path is null");
        } else {
            new Thread(new UsbPowerControlRunnable(1,str)).start();
        }
    }

    private void echoOn(final String str) {
        if (TextUtils.isEmpty(str)) {
            l0.c_2.logDebug(TAG, "path is null");
        } else {
            new Thread(new UsbPowerControlRunnable(0,str)).start();
        }
    }

    private static void handleAutoNode(String str) {
        CitUtils.handleNode(str, "auto");
    }

    private void onUsb2Clicked(View view) {
        echoAuto(mUSB2Path);
        Toast.makeText(this, getResources().getString(2131690565), Toast.LENGTH_SHORT).show();
    }

    private void onUsb3Clicked(View view) {
        echoAuto(mUSB3Path);
        Toast.makeText(this, getResources().getString(2131690565), Toast.LENGTH_SHORT).show();
    }

    private void onResumeClicked(View view) {
        reset();
        Toast.makeText(this, getResources().getString(2131690568), Toast.LENGTH_SHORT).show();
    }

    private void reset() {
        // Each path goes through echoOn on its own, so an empty path is skipped without stopping
        // the other one.
        echoOn(mUSB2Path);
        echoOn(mUSB3Path);
    }

    private static void handleOnNode(String str) {
        CitUtils.handleNode(str, "on");
    }

    @Override
    public int getSubContentView() {
        return 2131427358;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setPassFailBtnVisiblity(false);
        mButUSB2 = findViewById(2131230888);
        mButUSB3 = findViewById(2131230889);
        mButResume = findViewById(2131230887);
        R.b_2.o(new StringBuilder("USB2.0 path:").append(mUSB2Path).append(" USB3.0 path:"), mUSB3Path, TAG);
        // A port whose node does not exist has its button hidden, so only present
        // ports can be switched.
        if (!CitUtils.isFileExits(mUSB2Path)) {
            mButUSB2.setVisibility(View.GONE);
        }
        if (!CitUtils.isFileExits(mUSB3Path)) {
            mButUSB3.setVisibility(View.GONE);
        }
        // Listeners are set even on hidden buttons; codes 0, 1 and 2 go with the USB2, USB3 and
        // resume buttons.
        mButUSB2.setOnClickListener(new FirstUsbClickListener(this,0));
        mButUSB3.setOnClickListener(new FirstUsbClickListener(this,1));
        mButResume.setOnClickListener(new FirstUsbClickListener(this,2));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause runs reset, which starts two new threads even if no button was pressed.
        reset();
    }

    @Override
    public String getClassName() {
        return FirstUSBTypeCTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690569);
    }
}
