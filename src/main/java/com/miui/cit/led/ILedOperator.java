/*
 * Common contract for the LED operators: status constants, the brightness file name appended to
 * node directories, open/close/update operations, and getters for range, value, status, name and
 * type.
 */
package com.miui.cit.led;

public interface ILedOperator {
    /**
     * 闪光灯状态（关闭/开启）
     */
    int CLOSED = 0;
    /**
     * mStatus fields start at 0, which is CLOSED, before any open().
     */
    int OPENED = 1;
    /**
     * 设置闪光灯亮度值所对应的节点
     */
    String BRIGHTNESS_PATH = "/brightness";

    /**
     * 操作闪光灯
     */
    void open();
    void close();

    /**
     * 更新亮度
     */
    void updateVal(int val);

    // 其他
    Range getBrightnessRange();
    int getCurVal();
    int getStatus();
    String getName();
    String getType();
}
