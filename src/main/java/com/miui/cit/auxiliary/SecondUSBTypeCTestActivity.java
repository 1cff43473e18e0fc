/*
 * Lets the tester drive the USB 2.0 or USB 3.0 authorized node from a repeating java.util.Timer
 * that runs an UsbAuthorizeTimerTask once per second. Each port has a counter and a timer, and a
 * click on one port cancels the other port's timer and zeroes its counter before scheduling its
 * own. reset, run by the exit button and by onStop, cancels both timers, zeroes both counters and
 * starts an UsbAuthorizeRestoreRunnable on a new thread.
 */
package com.miui.cit.auxiliary;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.Timer;

@com.miui.cit.manager.Configuration(type = 3, value = "usb_type_c_test")
public class SecondUSBTypeCTestActivity extends CitBaseActivity {
    private static final String TAG = "SecondUSBTypeCTestActivity";
    @com.miui.cit.manager.Value(def = "/sys/bus/usb/devices/usb1/authorized", key = "second_charger_usb_test_path_usb2")
    String mSecondUsbTestPathUsb2_0;
    @com.miui.cit.manager.Value(def = "/sys/bus/usb/devices/usb2/authorized", key = "second_charger_usb_test_path_usb3")
    String mSecondUsbTestPathUsb3_0;
    /**
     * A click on a port is ignored while that port's counter is nonzero; this class itself only
     * sets the counters back to 0.
     */
    int mUsb2CurrentNUm = 0;
    int mUsb3CurrentNUm = 0;
    Timer mUsb2Timer;
    Timer mUsb3Timer;
    private Button mButUsb2;
    private Button mButUsb3;
    private Button mButExit;

    // Static entry points for the click listener class of this package.
    public static void clickExit(SecondUSBTypeCTestActivity activity, View view) {
        activity.onExitClicked(view);
    }

    public static void clickUsb3(SecondUSBTypeCTestActivity activity, View view) {
        activity.onUsb3Clicked(view);
    }

    public static void clickUsb2(SecondUSBTypeCTestActivity activity, View view) {
        activity.onUsb2Clicked(view);
    }

    private void onUsb2Clicked(View view) {
        if (mUsb2CurrentNUm != 0) {
            return;
        }
        // The USB3 timer is stopped so a USB2 click does not leave the USB3 task repeating; the
        // field is nulled because a cancelled java.util.Timer rejects new tasks, so a new Timer
        // must be made next time.
        if (mUsb3Timer != null) {
            mUsb3Timer.cancel();
            mUsb3Timer = null;
            mUsb3CurrentNUm = 0;
        }
        if (mUsb2Timer == null) {
            mUsb2Timer = new Timer();
        }
        // The first run is immediate (delay 0), then one run every 1000 ms until the timer is
        // cancelled; task code 0 goes with USB2 here and 1 with USB3.
        mUsb2Timer.schedule(new UsbAuthorizeTimerTask(this, 0), 0L, 1000L);
        Toast.makeText(this, getResources().getString(2131690565), Toast.LENGTH_SHORT).show();
    }

    private void onUsb3Clicked(View view) {
        if (mUsb3CurrentNUm != 0) {
            return;
        }
        if (mUsb2Timer != null) {
            mUsb2Timer.cancel();
            mUsb2Timer = null;
            mUsb2CurrentNUm = 0;
        }
        if (mUsb3Timer == null) {
            mUsb3Timer = new Timer();
        }
        mUsb3Timer.schedule(new UsbAuthorizeTimerTask(this, 1), 0L, 1000L);
        Toast.makeText(this, getResources().getString(2131690565), Toast.LENGTH_SHORT).show();
    }

    private void onExitClicked(View view) {
        reset();
        Toast.makeText(this, getResources().getString(2131690572), Toast.LENGTH_SHORT).show();
    }

    private void reset() {
        l0.c_2.logDebug(TAG, "reset: ");
        mUsb2CurrentNUm = 0;
        mUsb3CurrentNUm = 0;
        // Each timer is cancelled and nulled, so the next click builds a fresh Timer.
        if (mUsb2Timer != null) {
            mUsb2Timer.cancel();
            mUsb2Timer = null;
        }
        if (mUsb3Timer != null) {
            mUsb3Timer.cancel();
            mUsb3Timer = null;
        }
        // the nodes are restored on a worker thread
        new Thread(new UsbAuthorizeRestoreRunnable(6,this)).start();
    }

    @Override
    public int getSubContentView() {
        return 2131427359;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setPassFailBtnVisiblity(false);
        mButUsb2 = findViewById(2131230890);
        mButUsb3 = findViewById(2131230891);
        mButExit = findViewById(2131230886);
        R.b_2.o(new StringBuilder("onCreate: , mSecondUsbTestPathUsb2_0: ").append(mSecondUsbTestPathUsb2_0)
                .append(", mSecondUsbTestPathUsb3_0: "), mSecondUsbTestPathUsb3_0, TAG);
        // A missing node hides its button.
        mButUsb2.setVisibility(CitUtils.isFileExits(mSecondUsbTestPathUsb2_0) ? View.VISIBLE : View.GONE);
        mButUsb3.setVisibility(CitUtils.isFileExits(mSecondUsbTestPathUsb3_0) ? View.VISIBLE : View.GONE);
        // Listener codes 0, 1 and 2 go with the USB2, USB3 and exit buttons.
        mButUsb2.setOnClickListener(new SecondUsbClickListener(this,0));
        mButUsb3.setOnClickListener(new SecondUsbClickListener(this,1));
        mButExit.setOnClickListener(new SecondUsbClickListener(this,2));
    }

    @Override
    public void onStop() {
        // reset runs on every onStop, so no timer keeps repeating once the screen is no longer
        // visible.
        super.onStop();
        l0.c_2.logDebug(TAG, "onStop: ");
        reset();
    }

    @Override
    public String getClassName() {
        return SecondUSBTypeCTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690573);
    }
}
