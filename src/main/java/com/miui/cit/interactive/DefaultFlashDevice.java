/*
 * Supplies torch LED sysfs paths for a FlashDevice. Each stored path from CitSetting is preferred,
 * with fixed led:torch_N and led:switch_N brightness nodes as fallbacks when the stored value is
 * empty. Each of the four path getters reads its setting on every call, logs which source it used,
 * and returns that path. The two label getters return localized texts for the first and second
 * torch, and getTorchType reports 1.
 */
package com.miui.cit.interactive;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;

public class DefaultFlashDevice extends FlashDevice {
	private static final String TAG = DefaultFlashDevice.class.getSimpleName();
    private static final String DEVICE_0 = "/sys/class/leds/led:torch_0/brightness";
    private static final String DEVICE_1 = "/sys/class/leds/led:torch_1/brightness";
    private static final String DEVICE_SWITCH = "/sys/class/leds/led:switch_0/brightness";
    private static final String DEVICE_SWITCH_1 = "/sys/class/leds/led:switch_1/brightness";

	
    @Override
    public String getFilePath0() {
		// An empty string means no override; the setting must not be null, because isEmpty is
		// called on it directly.
		String tmp = CitSetting.get().getFirstTorchPath();
		if(!tmp.isEmpty()) {
			CitLog.d(TAG, "** " + "CitSetting.get().getFirstTorchPath:" + tmp);
			return tmp;
		} else {
			CitLog.d(TAG, "** " + "getFirstTorchPath is empty,will return default val **");
			return DEVICE_0;
		}
    }

    @Override
    public String getFilePath1() {
		// The same rule as getFilePath0, applied to the second torch and its own fallback node.
		String tmp = CitSetting.get().getSecondTorchPath();
		if(!tmp.isEmpty()) {
			CitLog.d(TAG, "** " + "CitSetting.get().getSecondTorchPath:" + tmp);
			return tmp;
		} else {
			CitLog.d(TAG, "** " + "getSecondTorchPath is empty,will return default val **");
			return DEVICE_1;
		}
    }

	@Override
	public String getFilePathSwitch() {
		// The switch node paths follow the same empty-means-default rule as the torch paths.
		String tmp = CitSetting.get().getFirstSwitchPath();
		if(!tmp.isEmpty()) {
			CitLog.d(TAG, "** " + "CitSetting.get().getFirstSwitchPath:" + tmp);
			return tmp;
		} else {
			CitLog.d(TAG, "** " + "getFirstSwitchPath is empty,will return default val **");
			return DEVICE_SWITCH;
		}
	}
	
	@Override
	public String getFilePathSwitch1() {
		String tmp = CitSetting.get().getSecondSwitchPath();
		if(!tmp.isEmpty()) {
			CitLog.d(TAG, "** " + "CitSetting.get().getSecondSwitchPath:" + tmp);
			return tmp;
		} else {
			CitLog.d(TAG, "** " + "getSecondSwitchPath is empty,will return default val **");
			return DEVICE_SWITCH_1;
		}
	}

	@Override
	public String getLedLightOneText() {
		return CitApplication.getApp().getString(R.string.cit_def_torch_on_one);
	}

	@Override
	public String getLedLightTwoText() {
		return CitApplication.getApp().getString(R.string.cit_def_torch_on_two);
	}

        /**
         * Returns the same type value, 1, as DipperFlashDevice.
         */
        @Override
        public int getTorchType() {
                    return 1;
        }

}
