/*
 * Turns one camera flash on as a torch in execute() and off in cancel(), through the shared
 * FlashDevice.
 */
package com.miui.cit.model;

import android.app.Activity;

import com.miui.cit.CitLog;
import com.miui.cit.interactive.FlashDevice;

import java.lang.ref.WeakReference;

public class LedOneTorchItem extends AbLedItem {

    private FlashDevice mFlashDevice;

    public final static int ONE_TORCH_ID = 2;

    public LedOneTorchItem(WeakReference<Activity> activity) {
        super(activity);
        this.id = ONE_TORCH_ID;
        // Setup runs at construction: torch mode 1 is selected and flash mode 0 is set before any
        // execute().
        mFlashDevice = FlashDevice.get();
        mFlashDevice.setFlashTorchMode(1);
        mFlashDevice.setFlashMode(0);
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "one torch");
        toggleTorch(true);
    }

    @Override
    public void cancel() {
        toggleTorch(false);
    }

    private void toggleTorch(boolean isSwitch) {
        if (isSwitch) {
            // execute() passes 75 here and cancel() passes 0, the same 0 that the constructor
            // sets.
            mFlashDevice.setFlashMode(75);
        } else {
            mFlashDevice.setFlashMode(0);
        }
    }
}
