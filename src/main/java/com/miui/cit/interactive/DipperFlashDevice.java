/*
 * FlashDevice variant with fixed paths. Its four getters return the led:torch_0/1 and
 * led:switch_0/1 brightness nodes directly, without consulting CitSetting. Its labels and torch
 * type 1 match DefaultFlashDevice.
 */
package com.miui.cit.interactive;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class DipperFlashDevice extends FlashDevice {
    /**
     * These are the same strings DefaultFlashDevice falls back to when its settings are empty.
     */
    private static final String DEVICE_0 = "/sys/class/leds/led:torch_0/brightness";
    private static final String DEVICE_1 = "/sys/class/leds/led:torch_1/brightness";
    private static final String DEVICE_SWITCH = "/sys/class/leds/led:switch_0/brightness";
    private static final String DEVICE_SWITCH_1 = "/sys/class/leds/led:switch_1/brightness";

    @Override
    public String getFilePath0() {
        return DEVICE_0;
    }

	@Override
	public String getFilePath1() {
        return DEVICE_1;
    }

    @Override
    public String getFilePathSwitch() {
        return DEVICE_SWITCH;
    }

    @Override
    public String getFilePathSwitch1() {
        return DEVICE_SWITCH_1;
    }

	@Override
	public String getLedLightOneText() {
		return CitApplication.getApp().getString(R.string.cit_def_torch_on_one);
	}

	@Override
	public String getLedLightTwoText() {
		return CitApplication.getApp().getString(R.string.cit_def_torch_on_two);
	}

        @Override
        public int getTorchType() {
                    return 1;
        }

}
