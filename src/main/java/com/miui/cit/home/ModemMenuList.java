/*
 * Builds the modem test menu from a fixed list of activity class names: it copies them into a
 * list, drops the emergency call check when CitUtils.isChinese() is false, and wraps the rest as
 * menu items.
 */
package com.miui.cit.home;

import com.miui.cit.modem.CitEmergencyCallCheckActivity;
import com.miui.cit.modem.CitNoSimCardCheckActivity;
import com.miui.cit.modem.CitSimCardCheckActivity;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;
import java.util.List;

public class ModemMenuList extends MenuList {
    private static final String TAG = ModemMenuList.class.getSimpleName();

    private static String[] mMenuArray = null;

    static {
        mMenuArray = new String[] {
                CitEmergencyCallCheckActivity.class.getName(),
                CitSimCardCheckActivity.class.getName(),
                CitNoSimCardCheckActivity.class.getName(),
        };
    }

    public ModemMenuList() {
        super();
    }

    @Override
    public List<HomeMenuItem> getMenuList() {
        super.getMenuList();
        // Copying into a mutable list leaves the shared static array intact, so each call starts
        // again from the full set.
        ArrayList<String> tempList = new ArrayList<>();
        for (String item : mMenuArray) {
            tempList.add(item);
        }
        if (!CitUtils.isChinese()) {
            tempList.remove(CitEmergencyCallCheckActivity.class.getName());
        }
        mResultList = wrappMenuList(tempList);
        return mResultList;
    }
}
