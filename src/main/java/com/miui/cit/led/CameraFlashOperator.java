/*
 * Flash LED with a separate switch node next to the torch node. open() and close() first update
 * brightness through the base class, then write 1 or 0 to the switch node's brightness file.
 */
package com.miui.cit.led;

import com.miui.cit.utils.CitUtils;

public class CameraFlashOperator extends BaseLedOperator {
    private static final String OPEN_SWITCH_VAL = "1";
    private static final String CLOSE_SWITCH_VAL = "0";
    private String mSwitchNodePath;

    public CameraFlashOperator(String name, String torchNodePath, String switchNodePath) {
        super(name, torchNodePath);
        mSwitchNodePath = switchNodePath;
    }

    @Override
    public void open() {
        super.open();
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, OPEN_SWITCH_VAL);
    }

    @Override
    public void close() {
        super.close();
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, CLOSE_SWITCH_VAL);
    }

    /**
     * The brightness change is wrapped in switch off and switch on, so the switch ends at 1 even
     * when the LED was closed before the call.
     */
    @Override
    public void updateVal(int val) {
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, CLOSE_SWITCH_VAL);
        super.updateVal(val);
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, OPEN_SWITCH_VAL);
    }

}
