/*
 * Maps physical key events to test entries, each with a single-bit id, a key code, an action and a
 * display name. The first access to the class runs the static block, which builds every
 * KeyboardInfo, resolves display strings through CitApplication.getApp().getString, and stores
 * each entry in a LongSparseArray. The map key is the code in the high 32 bits and the action in
 * the low 32. A caller with a KeyEvent rebuilds that long through KeyboardInfo.calSparseKey and
 * gets the matching entry. That first access must therefore happen only once
 * CitApplication.getApp() can serve string resources.
 */
package com.miui.cit.constants;

import android.util.LongSparseArray;
import android.view.KeyEvent;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class KeyboardCheckConstants {

    /**
     * Each key number is a distinct single bit, so several can be ORed into one int mask. For
     * example, VOLUMEUP_DOWM | POWER_DOWN = 1 | 16 = 17. Bits 0 through 25 are each used exactly
     * once.
     */
    public static final int KEY_NUMBER_VOLUMEUP_DOWM = 1;
    public static final int KEY_NUMBER_VOLUMEUP_UP = 2;
    public static final int KEY_NUMBER_VOLUMEDOWN_DOWN = 4;
    public static final int KEY_NUMBER_VOLUMEDOWN_UP = 8;
    public static final int KEY_NUMBER_POWER_DOWN = 16;
    public static final int KEY_NUMBER_POWER_UP = 32;
    public static final int KEY_NUMBER_AI_DOWN = 64;
    public static final int KEY_NUMBER_AI_UP = 128;
    public static final int KEY_NUMBER_HOME_DOWN = 256;
    public static final int KEY_NUMBER_HOME_UP = 512;
    public static final int KEY_NUMBER_MENU_DOWN = 1024;
    public static final int KEY_NUMBER_MENU_UP = 2048;
    public static final int KEY_NUMBER_BACK_DOWN = 4096;
    public static final int KEY_NUMBER_BACK_UP = 8192;
    /**
     * From here on, bits are not in name order: left game-key down is bit 15 and up is bit 14. The
     * right shoulder switch pairs use bits 20/21 and 24/25, after the left pairs at 18/19 and
     * 22/23.
     */
    public static final int KEY_NUMBER_LEFT_SHOULDER_GAME_KEY_DOWN = 1 << 15;
    public static final int KEY_NUMBER_LEFT_SHOULDER_GAME_KEY_UP = 1 << 14;
    public static final int KEY_NUMBER_RIGHT_SHOULDER_GAME_KEY_UP = 1 << 16;
    public static final int KEY_NUMBER_RIGHT_SHOULDER_GAMEK_KEY_DOWN = 1 << 17;
    public static final int KEY_NUMBER_RIGHT_SHOULDER_SWITCH_ON = 1 << 20;
    public static final int KEY_NUMBER_RIGHT_SHOULDER_SWITCH_OFF = 1 << 21;
    public static final int KEY_NUMBER_LEFT_SHOULDER_SWITCH_ON = 1 << 18;
    public static final int KEY_NUMBER_LEFT_SHOULDER_SWITCH_OFF = 1 << 19;
    public static final int KEY_NUMBER_RIGHT_SHOULDER_SWITCH_ON_2 = 1 << 24;
    public static final int KEY_NUMBER_RIGHT_SHOULDER_SWITCH_OFF_2 = 1 << 25;
    public static final int KEY_NUMBER_LEFT_SHOULDER_SWITCH_ON_2 = 1 << 22;
    public static final int KEY_NUMBER_LEFT_SHOULDER_SWITCH_OFF_2 = 1 << 23;

    /**
     * AI_KEY not registered in keyevent
     */
    private static final int KEYCODE_AI = 689;

    /**
     * Key info looked up by KeyEvent key code and action.
     * Shoulder key numbers start with 0x4000
     */
    public static final LongSparseArray<KeyboardInfo> sKeyEventAndKeyNumRelationship;

    static {
        // Action 0 and 1 match KeyEvent.ACTION_DOWN and ACTION_UP. A key's down and up entries
        // share a code and differ only in action. The CTRL shoulder switches map on to 1 and off
        // to 0, while the _2 switches use separate F-keys for on and off. The AI, home, menu and
        // back entries use the four-argument constructor, so their showName is their internal
        // name. Every other showName is a resource string fixed when the class initializes.
        KeyboardInfo[] keyboardInfos = {
                new KeyboardInfo(KEY_NUMBER_VOLUMEUP_DOWM, KeyEvent.KEYCODE_VOLUME_UP, 0, "volumeUp_down",
                        CitApplication.getApp().getString(R.string.cit_keyboard_test_volume_up_down)),
                new KeyboardInfo(KEY_NUMBER_VOLUMEUP_UP, KeyEvent.KEYCODE_VOLUME_UP, 1, "volumeUp_up",
                        CitApplication.getApp().getString(R.string.cit_keyboard_test_volume_up_up)),
                new KeyboardInfo(KEY_NUMBER_VOLUMEDOWN_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0, "volumeDown_down",
                        CitApplication.getApp().getString(R.string.cit_keyboard_test_volume_down_down)),
                new KeyboardInfo(KEY_NUMBER_VOLUMEDOWN_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 1, "volumeDown_up",
                        CitApplication.getApp().getString(R.string.cit_keyboard_test_volume_down_up)),
                new KeyboardInfo(KEY_NUMBER_POWER_DOWN, KeyEvent.KEYCODE_POWER, 0, "power_down",
                        CitApplication.getApp().getString(R.string.cit_keyboard_test_power_down)),
                new KeyboardInfo(KEY_NUMBER_POWER_UP, KeyEvent.KEYCODE_POWER, 1, "power_up",
                        CitApplication.getApp().getString(R.string.cit_keyboard_test_power_up)),
                new KeyboardInfo(KEY_NUMBER_AI_DOWN, KEYCODE_AI, 0, "AI_down"),
                new KeyboardInfo(KEY_NUMBER_AI_UP, KEYCODE_AI, 1, "AI_up"),
                new KeyboardInfo(KEY_NUMBER_HOME_DOWN, KeyEvent.KEYCODE_HOME, 0, "home_down"),
                new KeyboardInfo(KEY_NUMBER_HOME_UP, KeyEvent.KEYCODE_HOME, 1, "home_up"),
                new KeyboardInfo(KEY_NUMBER_MENU_DOWN, KeyEvent.KEYCODE_MENU, 0, "menu_down"),
                new KeyboardInfo(KEY_NUMBER_MENU_UP, KeyEvent.KEYCODE_MENU, 1, "menu_up"),
                new KeyboardInfo(KEY_NUMBER_BACK_DOWN, KeyEvent.KEYCODE_BACK, 0, "back_down"),
                new KeyboardInfo(KEY_NUMBER_BACK_UP, KeyEvent.KEYCODE_BACK, 1, "back_up"),
                new KeyboardInfo(KEY_NUMBER_LEFT_SHOULDER_GAME_KEY_DOWN,
                        KeyEvent.KEYCODE_F2, 0, "left_game_key_down",
                        CitApplication.getApp().getString(R.string.cit_keyboard_left_gamekey_down)),
                new KeyboardInfo(KEY_NUMBER_LEFT_SHOULDER_GAME_KEY_UP,
                        KeyEvent.KEYCODE_F2, 1, "left_game_key_up",
                        CitApplication.getApp().getString(R.string.cit_keyboard_left_gamekey_up)),
                new KeyboardInfo(KEY_NUMBER_RIGHT_SHOULDER_GAMEK_KEY_DOWN,
                        KeyEvent.KEYCODE_F1, 0, "right_game_key_down",
                        CitApplication.getApp().getString(R.string.cit_keyboard_right_gamekey_down)),
                new KeyboardInfo(KEY_NUMBER_RIGHT_SHOULDER_GAME_KEY_UP,
                        KeyEvent.KEYCODE_F1, 1, "right_game_key_up",
                        CitApplication.getApp().getString(R.string.cit_keyboard_right_gamekey_up)),
                new KeyboardInfo(KEY_NUMBER_RIGHT_SHOULDER_SWITCH_ON,
                        KeyEvent.KEYCODE_CTRL_RIGHT, 1, "right_shoulder_switch_on",
                        CitApplication.getApp().getString(R.string.cit_keyboard_right_shoulder_switch_on)),
                new KeyboardInfo(KEY_NUMBER_RIGHT_SHOULDER_SWITCH_OFF,
                        KeyEvent.KEYCODE_CTRL_RIGHT, 0, "right_shoulder_switch_off",
                        CitApplication.getApp().getString(R.string.cit_keyboard_right_shoulder_switch_off)),
                new KeyboardInfo(KEY_NUMBER_LEFT_SHOULDER_SWITCH_ON,
                        KeyEvent.KEYCODE_CTRL_LEFT, 1, "left_shoulder_switch_on",
                        CitApplication.getApp().getString(R.string.cit_keyboard_left_shoulder_switch_on)),
                new KeyboardInfo(KEY_NUMBER_LEFT_SHOULDER_SWITCH_OFF,
                        KeyEvent.KEYCODE_CTRL_LEFT, 0, "left_shoulder_switch_off",
                        CitApplication.getApp().getString(R.string.cit_keyboard_left_shoulder_switch_off)),
                new KeyboardInfo(KEY_NUMBER_RIGHT_SHOULDER_SWITCH_ON_2,
                        KeyEvent.KEYCODE_F5, 0, "right_shoulder_switch_on_2",
                        CitApplication.getApp().getString(R.string.cit_keyboard_right_shoulder_switch_on)),
                new KeyboardInfo(KEY_NUMBER_RIGHT_SHOULDER_SWITCH_OFF_2,
                        KeyEvent.KEYCODE_F6, 1, "right_shoulder_switch_off_2",
                        CitApplication.getApp().getString(R.string.cit_keyboard_right_shoulder_switch_off)),
                new KeyboardInfo(KEY_NUMBER_LEFT_SHOULDER_SWITCH_ON_2,
                        KeyEvent.KEYCODE_F3, 0, "left_shoulder_switch_on_2",
                        CitApplication.getApp().getString(R.string.cit_keyboard_left_shoulder_switch_on)),
                new KeyboardInfo(KEY_NUMBER_LEFT_SHOULDER_SWITCH_OFF_2,
                        KeyEvent.KEYCODE_F4, 1, "left_shoulder_switch_off_2",
                        CitApplication.getApp().getString(R.string.cit_keyboard_left_shoulder_switch_off)),
        };

        // Map keys must be unique per code and action pair; if two entries shared both, put would
        // keep the later one. In this table every pair is distinct.
        sKeyEventAndKeyNumRelationship = new LongSparseArray<>();
        for (KeyboardInfo keyboardInfo : keyboardInfos) {
            // A caller looks up an entry by building the same key. For example, KEYCODE_POWER (26)
            // with action 1 gives (26 << 32) | 1 = 111669149697.
            sKeyEventAndKeyNumRelationship.put(KeyboardInfo.calSparseKey(keyboardInfo.code, keyboardInfo.action),
                    keyboardInfo);
        }
    }

    /**
     * Holds one table entry: id is the bit flag, code and action identify the event, name is the
     * internal label and showName the display text. The fields are public and mutable, and the
     * shared map hands out the same instances to every reader, so a change made through one
     * reference is seen by all.
     */
    public static class KeyboardInfo {
        public int id;
        public int action;
        public int code;
        public String name;

        // Showname in Keyboard Information Interface
        public String showName;

        /**
         * With no display string given, showName falls back to name.
         */
        public KeyboardInfo(int id, int code, int action, String name) {
            this.id = id;
            this.code = code;
            this.action = action;
            this.name = name;
            this.showName = name;
        }

        /**
         * Takes code before action, the same order calSparseKey uses.
         */
        public KeyboardInfo(int id, int code, int action, String name, String showName) {
            this.id = id;
            this.code = code;
            this.action = action;
            this.name = name;
            this.showName = showName;
        }

        /**
         * Puts code in the high 32 bits and action in the low 32. The int action is sign-extended
         * when widened to long, so it must be non-negative, or its high bits would overwrite the
         * code. Example: code 24, action 0 gives 24 × 2^32 = 103079215104.
         */
        public static long calSparseKey(int code, int action) {
            return ((long) code << 32) | action;
        }

        /**
         * Reverses calSparseKey: the unsigned shift recovers the code from the high half, and the
         * int cast keeps the low half as the action. It then delegates to the four-argument
         * constructor, so showName equals name. Example: key (24 << 32) | 1 gives code 24, action
         * 1.
         */
        public KeyboardInfo(int id, long key, String name) {
            this(id, (int) (key >>> 32), (int) key, name);
        }
    }
}
