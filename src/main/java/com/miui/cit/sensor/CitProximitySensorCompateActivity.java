/*
 * Routes the proximity test to one of two check screens and relays that screen's result as its
 * own. Device names in ULTRASOUND_PROXIMITY_ARRAY go to CitProximitySensorUsCheckActivity, and all
 * others go to CitProximitySensorCheckActivity. When started in auto test, it passes the
 * auto_test_flag extra on to the chosen screen. When that screen returns, onActivityResult copies
 * its result code and finishes this activity.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.Arrays;

public class CitProximitySensorCompateActivity extends CitBaseActivity {

    private static final String TAG = "CitProximitySensorCompateActivity";

    /**
     * Lowercase device names, compared against the lowercased Build.DEVICE by
     * CitUtils.checkProductInList.
     */
    public static final String[] ULTRASOUND_PROXIMITY_ARRAY = { "chiron",
            "polaris", "perseus", "cepheus", "grus", "andromeda", "tucana",
            "toco", "crux", "cmi", "umi", "picasso", "phoenix", "picassoin",
            "phoenixin", "lmi", "lmiin", "lmipro", "monet", "monetin",
            "vangogh", "gauguin", "cas", "apollo" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String device = Build.DEVICE.toLowerCase();
        boolean isRecognution = CitUtils.checkProductInList(device,
                Arrays.asList(ULTRASOUND_PROXIMITY_ARRAY));
        Intent intent = new Intent();
        if (isRecognution) {
            intent.setClass(this, CitProximitySensorUsCheckActivity.class);
        } else {
            intent.setClass(this, CitProximitySensorCheckActivity.class);
        }
        if(mIsAutoTest) {
            // Forwards auto-test mode so the child screen can report its result without a user
            // click.
            intent.putExtra("auto_test_flag",true);
        }
        // Uses request code 8; onActivityResult logs it but does not check it.
        startActivityForResult(intent, 8);
    }

    @Override
    protected void postDelayedAutoTask() {
        Log.i(TAG, "** in postDelayedAutoTask ");
    }

    @Override
    public String getClassName() {
        return CitProximitySensorCompateActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_proximity_sensor_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_proximity_sensor_check_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "** requestCode is "+requestCode+", resultCode is "+resultCode);
        Intent intent = new Intent();
        // The child's result code, for example 1 or -1 from CitProximityDataCheckActivity, is
        // passed on in a new empty intent.
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destory cit activity:" + this.getClassName());
    }

}
