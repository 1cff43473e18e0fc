/*
 * Switches the torch on in execute() and off in cancel() by calling pulseTorch on a
 * CitLedsCheckActivity instance that the item creates for itself.
 */
package com.miui.cit.model;

import android.app.Activity;

import com.miui.cit.CitLog;
import com.miui.cit.interactive.CitLedsCheckActivity;
import com.miui.cit.interactive.FlashDevice;

import java.lang.ref.WeakReference;

public class LedThreeTorchItem extends AbLedItem {

    private FlashDevice mFlashDevice;
    /**
     * Created with new when the item is built, not taken from getActivity().
     */
    CitLedsCheckActivity ledCheck = new CitLedsCheckActivity();

    public final static int THTREE_TORCH_ID = 5;

    public LedThreeTorchItem(WeakReference<Activity> activity) {
        super(activity);
        this.id = THTREE_TORCH_ID;
    }

    @Override
    public void execute() {
        CitLog.i(TAG, "three torch");
        toggleTorch(true);
    }

    @Override
    public void cancel() {
        toggleTorch(false);
    }

    /**
     * Passes isSwitch straight through: true from execute(), false from cancel().
     */
    private void toggleTorch(boolean isSwitch) {
        if (isSwitch) {
            ledCheck.pulseTorch(true);
        } else {
            ledCheck.pulseTorch(false);
        }
    }
}
