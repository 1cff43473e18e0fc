/*
 * Builds the interaction test menu from a fixed static array of test screen class names: each call
 * hands the array to the parent's wrappMenuList, stores the new items in mResultList and returns
 * them, with no device-specific additions.
 */
package com.miui.cit.home;

import com.miui.cit.interactive.AutoTouchSelfFastCheckActivity;
import com.miui.cit.CitDisplayCheckActivity;
import com.miui.cit.interactive.CitF1DisplayCheckActivity;
import com.miui.cit.sensor.CitHallTestActivity;
import com.miui.cit.interactive.CitLedActivity;
import com.miui.cit.interactive.CitLedsCheckActivity;
import com.miui.cit.interactive.CitPhoneLightTestActivity;
import com.miui.cit.interactive.CitSliderHallTestActivity;
import com.miui.cit.interactive.CitTouchSelfCheckActivity;
import com.miui.cit.interactive.CitTouchpanelCheckActivity;

import java.util.List;

public class InteractionMenuList extends MenuList {
	private static final String TAG = InteractionMenuList.class.getSimpleName();
	private static String[] mMenuArray = null;
	static {
		mMenuArray = new String[] {
				CitTouchpanelCheckActivity.class.getName(),
				CitLedsCheckActivity.class.getName(),
				CitHallTestActivity.class.getName(),
				CitSliderHallTestActivity.class.getName(),
				CitDisplayCheckActivity.class.getName(),
				CitTouchSelfCheckActivity.class.getName(),
				CitLedActivity.class.getName(),
				CitPhoneLightTestActivity.class.getName(),
				AutoTouchSelfFastCheckActivity.class.getName(),
				CitF1DisplayCheckActivity.class.getName()
		};
	}
	
	public List<HomeMenuItem> getMenuList() {
		super.getMenuList();
		// Items are rebuilt on every call in array order, each title looked up anew by reflection
		// in MenuList.getTitle.
		mResultList = wrappMenuList(mMenuArray);
		return mResultList;
	}

}
