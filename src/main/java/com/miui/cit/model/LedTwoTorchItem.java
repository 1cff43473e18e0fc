/*
 * Turns a camera flash on as a torch in execute() and off in cancel(), through the shared
 * FlashDevice.
 */
package com.miui.cit.model;

import android.app.Activity;

import com.miui.cit.CitLog;
import com.miui.cit.interactive.FlashDevice;

import java.lang.ref.WeakReference;

public class LedTwoTorchItem extends AbLedItem {

    private FlashDevice mFlashDevice;

    public final static int TWO_TORCH_ID = 3;

    public LedTwoTorchItem(WeakReference<Activity> activity) {
        super(activity);
        this.id = TWO_TORCH_ID;
        // Setup runs at construction: torch mode 2 is selected and flash mode 0 is set before any
        // execute().
        mFlashDevice = FlashDevice.get();
        mFlashDevice.setFlashTorchMode(2);
        mFlashDevice.setFlashMode(0);
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "two torch");
        toggleTorch(true);
    }

    @Override
    public void cancel() {
        toggleTorch(false);
    }

    private void toggleTorch(boolean isSwitch) {
        if (isSwitch) {
            // execute() passes 599 here and cancel() passes 0, the same 0 that the constructor
            // sets.
            mFlashDevice.setFlashMode(599);
        } else {
            mFlashDevice.setFlashMode(0);
        }
    }
}
