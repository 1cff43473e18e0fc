/*
 * Common contract the LED test operators implement: open, close, name and check.
 */
package com.miui.cit.autotest.led;

public interface IAutoTestLedOperater {
    void open();
    void close();
    String getType();
    String checkLeds();
}
