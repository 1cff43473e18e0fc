/*
 * Drives an LED through three file nodes: a chip-enable node, an effect-value node and an
 * effect-config node. Each step is a string written with CitUtils.handleNode. open enables the
 * chip before it writes the effect and config. close writes them the other way round, disabling
 * the chip last. checkLeds reads the config node back and compares two of its entries.
 */
package com.miui.cit.autotest.led;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class AutoTestAwRGBLedOperater implements IAutoTestLedOperater {
    private static final String TAG = "AutoTestAwRGBLedOperater";
    private static final String IC_PATH = "/sys/class/leds/aw22xxx_led/hwen";

    private String mType;
    private String mEffectFilePath;
    private int mEffectVal;
    private String mEffectConfigPath;

    public AutoTestAwRGBLedOperater(String type, String effectFilePath, int effectVal, String effectConfigPath) {
        mEffectFilePath = effectFilePath;
        mEffectConfigPath = effectConfigPath;
        mEffectVal = effectVal;
        mType = type;
    }

    @Override
    public void open() {
        CitUtils.handleNode(IC_PATH, "1");
        CitUtils.handleNode(mEffectFilePath, String.valueOf(mEffectVal));
        CitUtils.handleNode(mEffectConfigPath, "1");
    }

    @Override
    public void close() {
        CitUtils.handleNode(mEffectFilePath, "0");
        CitUtils.handleNode(mEffectConfigPath, "1");
        CitUtils.handleNode(IC_PATH, "0");
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String checkLeds() {
        try {
            // The text is split on the pattern ".bin", which String.split treats as a regular
            // expression. For example, "e0=a.bin e1=b.bin cur=b" becomes ["e0=a", " e1=b", "
            // cur=b"].
            String[] tmpArray = CitUtils.readFileNode(mEffectConfigPath).split(".bin");
            int count = tmpArray.length;
            // The last piece holds the current config. In the example this gives "b".
            String curConfig = tmpArray[count - 1].split("=")[1].trim();
            // The piece at index mEffectVal is the target. With mEffectVal 1 the example gives
            // "b", so the check passes.
            String target = tmpArray[mEffectVal].split("=")[1].trim();

            CitLog.d(TAG, "** curConfig: " + curConfig + "," + "target: " + target);

            // An empty string means pass. The type name means failure.
            return curConfig.equals(target) ? "" : getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getType();
    }
}
