/*
 * Despite its name this is not an Activity but an IProxy. isNeeded reports whether the lowercased
 * Build.DEVICE appears in a fixed product list, checked by CitUtils.checkProductInList. execute
 * starts an external fingerprint test activity, choosing between two explicit components by the
 * persist.vendor.sys.fp.vendor property. getTitle returns an empty string.
 */
package com.miui.cit.hardware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.miui.cit.compate.IProxy;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;

import java.util.Arrays;
import java.util.List;

public class CitFpFodCalibrationActivity implements IProxy {
    private final static String FP_SENSOR_TYPE_FPC_FOD = "fpc_fod";

    /**
     * Entries are lowercase because they are matched against Build.DEVICE after lowercasing.
     */
    private static List<String> isNeedFpFodCalProductList = Arrays.asList(
            "cepheus", "grus", "pyxis", "raphael", "davinci",
            "vela", "tucana", "crux", "draco",
            "cmi", "umi", "lmi", "toco", "monet", "vangogh", "cas"
    );

    public static boolean isNeeded() {
        String productName = Build.DEVICE.toLowerCase();
        Log.i("CitFpFodCalibration", "The phone product name is: " + productName);

        return CitUtils.checkProductInList(productName, isNeedFpFodCalProductList);
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent();
        ComponentName componetn;
        // The constant is on the left of equals, so a null property value falls into the else
        // branch instead of throwing.
        if(FP_SENSOR_TYPE_FPC_FOD.equals(getFpType())){
            componetn = new ComponentName("com.fingerprints.sensortesttool","com.fingerprints.sensortesttool.activities.MainActivity");
            intent.setComponent(componetn);
        } else {
            componetn = new ComponentName("com.goodix.fingerprint.setting","com.goodix.fingerprint.setting.DualRubberTestActivity");
            intent.setComponent(componetn);
        }
        // The explicit component is launched directly. If it is not installed, startActivity
        // throws ActivityNotFoundException, which is not caught here and reaches the caller.
        context.startActivity(intent);
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    private String getFpType() {
        String  value = SystemProperty.getProperty("persist.vendor.sys.fp.vendor");
        return value;
    }
}
