/*
 * Builds the hardware test menu: on each call a static list of test screen class names is copied
 * into a growable list, at most one pop-camera screen name is appended when the lowercased device
 * codename matches, and the parent's wrappMenuList turns every name into a menu item with a title,
 * which is stored in mResultList and returned.
 */
package com.miui.cit.home;

import android.os.Build;

import com.miui.cit.hardware.CitVersionCheckActivity;
import com.miui.cit.hardware.CitFpFodNitTestMainActivity;
import com.miui.cit.hardware.CitFpFodSensorCheckActivity;
import com.miui.cit.hardware.CitFpFodTestMainActivity;
import com.miui.cit.hardware.CitFpSensorCheckActivity;
import com.miui.cit.hardware.CitFpTestMainActivity;
import com.miui.cit.hardware.CitKeyBoardTestActivity;
import com.miui.cit.hardware.CitKeyboardTestActivity;
import com.miui.cit.hardware.CitOTGPluginCheckActivity;
import com.miui.cit.hardware.CitOTGPlugoutCheckActivity;
import com.miui.cit.hardware.CitReverseChargeActivity;
import com.miui.cit.hardware.CitTCard;
import com.miui.cit.hardware.CitVibratorCheckActivity;
import com.miui.cit.hardware.CitVibratorTestActivity;
import com.miui.cit.intercomapp.CitInterphoneTestActivity;

import java.util.ArrayList;
import java.util.List;

public class HardwareMenuList extends MenuList {
	private static final String TAG = HardwareMenuList.class.getSimpleName();
	/**
	 * Entry order here is the order of the returned items; the array is filled once when the class
	 * loads and is shared by every instance.
	 */
	private static String[] mMenuArray = null;
	
	static {
		mMenuArray = new String[] {
				CitVersionCheckActivity.class.getName(),
				CitKeyBoardTestActivity.class.getName(),
				CitVibratorTestActivity.class.getName(),
				CitKeyboardTestActivity.class.getName(),
				CitOTGPluginCheckActivity.class.getName(),
				CitOTGPlugoutCheckActivity.class.getName(),
				CitVibratorCheckActivity.class.getName(),
				CitReverseChargeActivity.class.getName(),
				CitTCard.class.getName(),
				CitFpTestMainActivity.class.getName(),
				CitFpSensorCheckActivity.class.getName(),
				CitInterphoneTestActivity.class.getName(),
				CitFpFodTestMainActivity.class.getName(),
				CitFpFodNitTestMainActivity.class.getName(),
				CitFpFodSensorCheckActivity.class.getName(),
		};
	}
	
	public List<HomeMenuItem> getMenuList() {
		super.getMenuList();
		// Copying keeps the shared static array unchanged, so the device-specific entry goes into
		// a fresh list and never builds up across calls.
		List<String> tempMenuArray = new ArrayList<String>();
		for(String tmp : mMenuArray) {
			tempMenuArray.add(tmp);
		}
		
		// Only for raphael/davinci
		if (Build.DEVICE.toLowerCase().contains("raphael") 
				|| Build.DEVICE.toLowerCase().contains("davinci")) {
			// Added as a name string rather than a class literal; if the class cannot be loaded,
			// getTitle in MenuList catches the error and the item keeps an empty title.
			tempMenuArray.add("com.miui.cit.hardware.CitPopCameraTestActivity");
		} else if (Build.DEVICE.toLowerCase().contains("lmi")){
			tempMenuArray.add("com.miui.cit.hardware.CitPopCameraTestActivityReflect");
		}
		
		mResultList = wrappMenuList(tempMenuArray);

		return mResultList;
	}

}
