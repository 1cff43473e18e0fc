/*
 * Builds the battery and charging test menu from a fixed list of six test screen class names, with
 * no device-specific changes.
 */
package com.miui.cit.home;

import com.miui.cit.battery.CitChargerInOutCheckActivity;
import com.miui.cit.battery.CitChargerPluginCheckActivity;
import com.miui.cit.battery.CitChargerPlugoutCheckActivity;
import com.miui.cit.battery.CitChargerWirelessCheckActivity;
import com.miui.cit.battery.CitPowerCheckActivity;
import com.miui.cit.battery.CitReverseWirelessChargeActivity;

import java.util.ArrayList;
import java.util.List;

public class BatteryMenuList extends MenuList{
    private static String[] mMenuArray = null;
    private static final String TAG = BatteryMenuList.class.getSimpleName();

    static {
        // This order is the order handed to wrappMenuList.
        mMenuArray = new String[] {
                CitChargerPluginCheckActivity.class.getName(),
                CitChargerPlugoutCheckActivity.class.getName(),
                CitChargerInOutCheckActivity.class.getName(),
                CitChargerWirelessCheckActivity.class.getName(),
                CitPowerCheckActivity.class.getName(),
                CitReverseWirelessChargeActivity.class.getName()
        };
    }
    @Override
    public List<HomeMenuItem> getMenuList() {
        super.getMenuList();

        // Copied into a new list on each call; the wrapped result is stored in mResultList and
        // also returned.
        List<String> tempMenuList = new ArrayList<String>();
        for(String batteryItem:mMenuArray){
            tempMenuList.add(batteryItem);
        }

        mResultList =  wrappMenuList(tempMenuList);
        return mResultList;
    }
}
