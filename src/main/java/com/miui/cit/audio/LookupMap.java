/*
 * The constructor ignores its index, so every instance starts empty and get returns null for any
 * code.
 */
package com.miui.cit.audio;

import java.util.HashMap;

/**
 * A lookup table chosen by index, code to display name. 2-6 are the modem SAR enhanced screen's
 * smart-transmit tables (regulatory body, exposure mode, sensing mode, QST generation, QST mode);
 * their names are not known here, so they hold no entries and the screen shows the raw codes.
 */
public class LookupMap extends HashMap<Integer, String> {
    public LookupMap(int which) {
    }
}
