/*
 * Creating an instance writes the node at once; the object then only keeps the value to compare
 * against.
 */
package com.miui.cit.autotest;

import com.miui.cit.utils.CitUtils;

import java.io.File;

/**
 * USB charging switch of the auto test: writes the charger's input_suspend node ("0" lets the
 * charger in, "1" suspends it) and keeps in {@link #expectedValue} the value the node must then
 * read back.
 */
public class UsbChargingSwitch {
    private static final String QCOM_PATH = "/sys/class/qcom-battery/input_suspend";
    private static final String MTK_PATH = "/sys/class/power_supply/battery/input_suspend";

    public final String expectedValue;

    public UsbChargingSwitch(boolean chargingOn) {
        expectedValue = chargingOn ? "0" : "1";
        CitUtils.handleNode(getInputSuspendPath(), expectedValue);
    }

    /** The input_suspend node of this platform. */
    public static String getInputSuspendPath() {
        // QCOM_PATH wins whenever it exists. Otherwise MTK_PATH is returned even if it does not
        // exist either.
        return new File(QCOM_PATH).exists() ? QCOM_PATH : MTK_PATH;
    }
}
