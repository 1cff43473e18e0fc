/*
 * Click listener keyed by a kind number; only kind 2 does anything, starting the high-g
 * accelerometer graph screen from the given activity.
 */
package com.miui.cit.sensor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Click listener of sensor screens; kind 2 opens the high-g accelerometer graph. */
class ChartClickListener implements View.OnClickListener {
    private final Activity mActivity;
    private final int mKind;

    ChartClickListener(Activity activity, int kind) {
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any other kind leaves the click without effect.
        if (mKind == 2) {
            mActivity.startActivity(new Intent(mActivity, CitHAccelerometerGraphActivity.class));
        }
    }
}
