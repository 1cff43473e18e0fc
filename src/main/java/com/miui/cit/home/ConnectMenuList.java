/*
 * Builds the connectivity test menu from seven test screen class names and drops the NFC check
 * when the device does not support NFC. It then wraps the names and keeps the result in
 * mResultList.
 */
package com.miui.cit.home;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.connect.CitBluetoothAddressCheckActivity;
import com.miui.cit.connect.CitBluetoothScanCheckActivity;
import com.miui.cit.connect.CitFMCheckActivity;
import com.miui.cit.connect.CitNfcCheckActivity;
import com.miui.cit.connect.CitWifiAddressCheckActivity;
import com.miui.cit.connect.CitWifiScanCheckActivity;
import com.miui.cit.sensor.CitGpsCheckActivity;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectMenuList extends MenuList {
    private static final String TAG = ConnectMenuList.class.getSimpleName();

    private static String[] mMenuArray = null;

    static {
        // The GPS check, from the sensor package, is listed here with the radio tests.
        mMenuArray = new String[]{
                CitWifiScanCheckActivity.class.getName(),
                CitWifiAddressCheckActivity.class.getName(),
                CitBluetoothScanCheckActivity.class.getName(),
                CitBluetoothAddressCheckActivity.class.getName(),
                CitNfcCheckActivity.class.getName(),
                CitGpsCheckActivity.class.getName(),
                CitFMCheckActivity.class.getName()
        };
    }

    @Override
    public List<HomeMenuItem> getMenuList() {
        super.getMenuList();

        List<String> tempMenuList = new ArrayList<String>();
        for (String connectItem : mMenuArray) {
            tempMenuList.add(connectItem);
        }

        // Checked against the application context on every call; without NFC the 7 rows become 6,
        // and the rest keep their order.
        if (!CitUtils.isSupportNfc(CitApplication.getApp())) {
            CitLog.i(TAG, "current device not support NFC");
            tempMenuList.remove(CitNfcCheckActivity.class.getName());
        } else {
            CitLog.i(TAG, "current device support NFC");
        }

        mResultList = wrappMenuList(tempMenuList);



        return mResultList;
    }
}
