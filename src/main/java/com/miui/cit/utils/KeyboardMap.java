/*
 * Builds a lookup table from integer key codes to key names such as "A", "DPAD_UP" or
 * "VOLUME_DOWN". The table is created fresh on every call and the class holds no state. Callers
 * may therefore change the returned map without affecting later calls.
 */
package com.miui.cit.utils;

import java.util.HashMap;

public class KeyboardMap {


    /**
     * Fills 111 entries whose keys cover every integer from 0 to 110 exactly once, so a code
     * outside that range gives null from get. Entries are written in name order, not code order.
     * Because no key repeats, the order of the put calls does not change the result; adding a code
     * already present would replace its earlier name.
     */
    public static HashMap<Integer, String> getKeyboardMapping() {
        HashMap<Integer, String> keyboardMapping = new HashMap<>();

        // Digits take consecutive codes: "0" is 7 and each next digit adds one, so "9" is 7 + 9 =
        // 16.
        keyboardMapping.put(7, "0");
        keyboardMapping.put(8, "1");
        keyboardMapping.put(9, "2");
        keyboardMapping.put(10, "3");
        keyboardMapping.put(11, "4");
        keyboardMapping.put(12, "5");
        keyboardMapping.put(13, "6");
        keyboardMapping.put(14, "7");
        keyboardMapping.put(15, "8");
        keyboardMapping.put(16, "9");
        // Letters are consecutive too, from "A" at 29 to "Z" at 54, though their puts are spread
        // through the list; "C" is 29 + 2 = 31.
        keyboardMapping.put(29, "A");
        keyboardMapping.put(57, "ALT_LEFT");
        keyboardMapping.put(58, "ALT_RIGHT");
        keyboardMapping.put(75, "APOSTROPHE");
        keyboardMapping.put(77, "AT");
        keyboardMapping.put(30, "B");
        keyboardMapping.put(4, "BACK");
        keyboardMapping.put(73, "BACKSLASH");
        // The BUTTON_ names take codes 96 through 110, one name each. The value for 109 is spelled
        // "BUTTON_SELEC", and callers matching on text must use that spelling.
        keyboardMapping.put(96, "BUTTON_A");
        keyboardMapping.put(97, "BUTTON_B");
        keyboardMapping.put(98, "BUTTON_C");
        keyboardMapping.put(102, "BUTTON_L1");
        keyboardMapping.put(104, "BUTTON_L2");
        keyboardMapping.put(110, "BUTTON_MODE");
        keyboardMapping.put(103, "BUTTON_R1");
        keyboardMapping.put(105, "BUTTON_R2");
        keyboardMapping.put(109, "BUTTON_SELEC");
        keyboardMapping.put(108, "BUTTON_START");
        keyboardMapping.put(106, "BUTTON_THUMBL");
        keyboardMapping.put(107, "BUTTON_THUMBR");
        keyboardMapping.put(99, "BUTTON_X");
        keyboardMapping.put(100, "BUTTON_Y");
        keyboardMapping.put(101, "BUTTON_Z");
        keyboardMapping.put(31, "C");
        keyboardMapping.put(5, "CALL");
        keyboardMapping.put(27, "CAMERA");
        keyboardMapping.put(28, "CLEAR");
        keyboardMapping.put(55, "COMMA");
        keyboardMapping.put(32, "D");
        keyboardMapping.put(67, "DEL");
        keyboardMapping.put(23, "DPAD_CENTER");
        keyboardMapping.put(20, "DPAD_DOWN");
        keyboardMapping.put(21, "DPAD_LEFT");
        keyboardMapping.put(22, "DPAD_RIGHT");
        keyboardMapping.put(19, "DPAD_UP");
        keyboardMapping.put(33, "E");
        keyboardMapping.put(6, "ENDCALL");
        keyboardMapping.put(66, "ENTER");
        keyboardMapping.put(65, "ENVELOPE");
        keyboardMapping.put(70, "EQUALS");
        keyboardMapping.put(64, "EXPLORER");
        keyboardMapping.put(34, "F");
        keyboardMapping.put(80, "FOCUS");
        keyboardMapping.put(35, "G");
        keyboardMapping.put(68, "GRAVE");
        keyboardMapping.put(36, "H");
        keyboardMapping.put(79, "HEADSETHOOK");
        keyboardMapping.put(3, "HOME");
        keyboardMapping.put(37, "I");
        keyboardMapping.put(38, "J");
        keyboardMapping.put(39, "K");
        keyboardMapping.put(40, "L");
        keyboardMapping.put(71, "LEFT_BRACKET");
        keyboardMapping.put(41, "M");
        keyboardMapping.put(90, "MEDIA_FAST_FORWARD");
        keyboardMapping.put(87, "MEDIA_NEXT");
        keyboardMapping.put(85, "MEDIA_PLAY_PAUSE");
        keyboardMapping.put(88, "MEDIA_PREVIOUS");
        keyboardMapping.put(89, "MEDIA_REWIND");
        keyboardMapping.put(86, "MEDIA_STOP");
        keyboardMapping.put(82, "MENU");
        keyboardMapping.put(69, "MINUS");
        keyboardMapping.put(91, "MUTE");
        keyboardMapping.put(42, "N");
        keyboardMapping.put(83, "NOTIFICATION");
        keyboardMapping.put(78, "NUM");
        keyboardMapping.put(43, "O");
        keyboardMapping.put(44, "P");
        keyboardMapping.put(93, "PAGE_DOWN");
        keyboardMapping.put(92, "PAGE_UP");
        keyboardMapping.put(56, "PERIOD");
        keyboardMapping.put(94, "PICTSYMBOLS");
        keyboardMapping.put(81, "PLUS");
        keyboardMapping.put(18, "POUND");
        keyboardMapping.put(26, "POWER");
        keyboardMapping.put(45, "Q");
        keyboardMapping.put(46, "R");
        keyboardMapping.put(72, "RIGHT_BRACKET");
        keyboardMapping.put(47, "S");
        keyboardMapping.put(84, "SEARCH");
        keyboardMapping.put(74, "SEMICOLON");
        keyboardMapping.put(59, "SHIFT_LEFT");
        keyboardMapping.put(60, "SHIFT_RIGHT");
        keyboardMapping.put(76, "SLASH");
        keyboardMapping.put(1, "SOFT_LEFT");
        keyboardMapping.put(2, "SOFT_RIGHT");
        keyboardMapping.put(62, "SPACE");
        keyboardMapping.put(17, "STAR");
        keyboardMapping.put(95, "SWITCH_CHARSET");
        keyboardMapping.put(63, "SYM");
        keyboardMapping.put(48, "T");
        keyboardMapping.put(61, "TAB");
        keyboardMapping.put(49, "U");
        // Code 0 maps to "UNKNOWN", so looking up 0 returns a name rather than null.
        keyboardMapping.put(0, "UNKNOWN");
        keyboardMapping.put(50, "V");
        keyboardMapping.put(25, "VOLUME_DOWN");
        keyboardMapping.put(24, "VOLUME_UP");
        keyboardMapping.put(51, "W");
        keyboardMapping.put(52, "X");
        keyboardMapping.put(53, "Y");
        keyboardMapping.put(54, "Z");

        // Returned as a HashMap, so iteration order follows hashing and not the order of the put
        // calls.
        return keyboardMapping;
    }

}
