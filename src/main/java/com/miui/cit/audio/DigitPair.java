/*
 * A plain holder with no logic; callers read and write both fields directly.
 */
package com.miui.cit.audio;

/** The two distinct random digits (1..9) of a listening test: num1 is played first, num2 second. */
class DigitPair {
    int num1;
    int num2;
}
