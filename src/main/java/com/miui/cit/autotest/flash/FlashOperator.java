/*
 * check returns the pass verdict, while close returns nothing, so a failed switch-off is not
 * reported.
 */
package com.miui.cit.autotest.flash;

/** One flash of the flash auto test: check() lights it and says whether it answered, close() switches it off. */
public interface FlashOperator {
    boolean check();

    void close();
}
