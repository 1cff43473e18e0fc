/*
 * Drives a light through a fixed hardware-enable node plus a configurable effect node and an
 * effect config node. open() first runs the base class's open, then enables the chip, writes the
 * configured effect value and writes 1 to the config node. close() runs the base close, writes 0
 * to the effect node, writes 1 to the config node and disables the chip last.
 */
package com.miui.cit.led;

import com.miui.cit.utils.CitUtils;

public class AwPowerLedOperator extends BaseLedOperator {
    private static final String IC_PATH = "/sys/class/leds/aw22xxx_led/hwen";
    private String mEffectPath;
    private String mEfectConfigPath;
    int mEfectPathVal = 0;
    /**
     * 构造函数
     *
     * @param name : 闪光灯名称
     * @param type : 闪光灯类型
     */
    public AwPowerLedOperator(String name, String type, String effectPath, int effectPathVal, String effectConfigPath) {
        super(name, type);
        mEffectPath = effectPath;
        mEfectConfigPath = effectConfigPath;
        mEfectPathVal = effectPathVal;
    }

    @Override
    public void open() {
        super.open();
        // 开效果
        CitUtils.handleNode(IC_PATH, "1");
        CitUtils.handleNode(mEffectPath, String.valueOf(mEfectPathVal));
        CitUtils.handleNode(mEfectConfigPath, "1");
    }

    @Override
    public void close() {
        super.close();
        CitUtils.handleNode(mEffectPath, "0");
        // The config node gets 1 on close as on open, after the effect is set to 0 and before the
        // chip is disabled.
        CitUtils.handleNode(mEfectConfigPath, "1");
        CitUtils.handleNode(IC_PATH, "0");
    }

    @Override
    public void updateVal(int val) {
        super.updateVal(val);
    }

}
