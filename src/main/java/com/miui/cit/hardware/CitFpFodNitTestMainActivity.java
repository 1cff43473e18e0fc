/*
 * Runs the parent's under-display fingerprint test unchanged and only changes the strings it shows
 * and the window brightness. onResume lets the parent resume first and then lowers the brightness.
 * onPause gives brightness back to the system before the parent pauses, so the dim setting holds
 * only while this screen is in front.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.view.WindowManager;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

/**
 * The under-display fingerprint test of CitFpFodTestMainActivity run at a fixed low screen
 * luminance: while the screen is in front its window brightness is held at the lowest level, so
 * enrolment and verification must work with the dim panel lighting the finger.
 */
public class CitFpFodNitTestMainActivity extends CitFpFodTestMainActivity {
    /** Window brightness during the test (0..1): the lowest level that keeps the panel lit. */
    private static final float TEST_BRIGHTNESS = 0.01f;

    @Override
    public String getClassName() {
        return CitFpFodNitTestMainActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_fp_fod_nit_item_test);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_fp_fod_nit_item_test);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_fp_fod_nit_item_test);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_fp_fod_nit_summary);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume, so within this method this is the last brightness written
        // while resuming.
        setWindowBrightness(TEST_BRIGHTNESS);
    }

    @Override
    public void onPause() {
        // BRIGHTNESS_OVERRIDE_NONE removes the window's override so the system brightness applies
        // again; it is reset before super.onPause runs.
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        super.onPause();
    }

    /**
     * Reads the window's current attributes, changes only screenBrightness and writes them back;
     * the setAttributes call is what makes the change take effect.
     */
    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }
}
