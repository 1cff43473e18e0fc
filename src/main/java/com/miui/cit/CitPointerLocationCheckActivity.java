/*
 * Shows a full-screen touch-tracking view over a grid background for a touch-panel test, with the
 * window brightness forced to full.
 */
package com.miui.cit;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.widget.PointerLocationView;

public class CitPointerLocationCheckActivity extends CitBaseActivity {

    @Override
    protected void initResources() {
        super.initResources();
        // setContentView replaces whatever layout the base class set up, so the view must be set
        // after super.initResources().
        PointerLocationView v = new PointerLocationView(this);
        v.setBackgroundResource(R.drawable.pointer_location_grid);
        setContentView(v);
        // screenBrightness is a window override on a 0 to 1 scale and applies only while this
        // window is shown.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1.0f;  //set the max brightness
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public String getClassName() {
        return CitPointerLocationCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_pointer_location_title);
    }
}
