/*
 * Offers a one-entry menu holding the LED check, but only in loggable builds; in other builds
 * getMenuList returns null.
 */
package com.miui.cit.home;

import com.miui.cit.CitBuildConfig;
import com.miui.cit.interactive.CitLedActivity;

import java.util.List;

public class RunLeeTestMenuList extends MenuList {
    private static final String TAG = RunLeeTestMenuList.class.getSimpleName();

    private static String[] mMenuArray = null;

    static {
        mMenuArray = new String[] {
                CitLedActivity.class.getName(),
        };
    }

    public RunLeeTestMenuList() {
        super();
    }

    @Override
    public List<HomeMenuItem> getMenuList() {
        super.getMenuList();
        mResultList = wrappMenuList(mMenuArray);
        // The list is still wrapped and stored first and then discarded, so mResultList is null
        // afterwards whenever CitBuildConfig.LOGGABLE is false.
        if (!CitBuildConfig.LOGGABLE) {
            mResultList = null;
        }

        return mResultList;
    }
}
