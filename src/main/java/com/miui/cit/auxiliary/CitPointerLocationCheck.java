/*
 * Shows the platform's PointerLocationView full screen, at full brightness and extending into the
 * display cutout. onCreate requests the overlay action bar feature, sets the fullscreen flag and
 * cutout mode, and hands the reflectively built view to the base class through setView. It calls
 * super.onCreate only after those steps, then passes the activity to CitLog.setupWindow.
 */
package com.miui.cit.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

public class CitPointerLocationCheck extends CitBaseActivity {
    private static WeakReference activityReference;

    /**
     * Builds com.android.internal.widget.PointerLocationView through its Context constructor by
     * reflection, because the class is not public API. Any failure is printed and null is
     * returned.
     */
    private View getPointerLocationViewObj(Context context) {
        View ret = null;
        Log.d("CitPointerLocationCheck", "** getPointerLocationViewObj **");
        try {
            Class<?> cl = Class.forName("com.android.internal.widget.PointerLocationView");
            Constructor<?> ctor = cl.getConstructor(Context.class);
            Object obj = ctor.newInstance(context);
            ret =  (View)obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String getClassName() {
        return CitPointerLocationCheck.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.pointer_location_info);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.pointer_location_info);
    }

    @Override
    public void initResources() {
        super.initResources();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0f is the maximum window brightness; it overrides the system setting while this window
        // is shown.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it and the window
        // attributes come before setView and super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        getWindow().setAttributes(params);

        View pointerLocationView = getPointerLocationViewObj(this);
        pointerLocationView.setBackgroundResource(R.drawable.pointer_location_layout_bg);
        super.setView(pointerLocationView);
        super.onCreate(savedInstanceState);

        // The static field keeps only a weak reference, so it does not hold the activity after it
        // is destroyed.
        activityReference = new WeakReference(this);
        CitLog.setupWindow((Activity) activityReference.get());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
