/*
 * Chooses the SAR test screen to launch: the D5X activity when the compatibility layer reports the
 * product "polaris", otherwise the generic launcher activity.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.compate.IProxy;
import com.miui.cit.manager.CompateMgr;

public class SarSensorProxy implements IProxy {

    private static final String D5X = "polaris";

    @Override
    public void execute(Context context) {
        Compate compate = CompateMgr.getCompate("compate_type");
        String product_name = compate.getProductName();

        Intent sarSensorIntent;
        // Calling equals on the constant sends a null product name to the generic screen.
        if (D5X.equals(product_name)) {
            sarSensorIntent = new Intent(context, D5XSarSensorCheckActivity.class);
        } else {
            sarSensorIntent = new Intent(context, CitLauncerSarSensorActivity.class);
        }
        context.startActivity(sarSensorIntent);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.cit_sar_sensor_check_title);
    }
}
