/*
 * Home menu test item whose result is kept in the range -1 to 1 and whose inherited fields are
 * reached through getters and setters. The result starts at RESULT_NONE, and an out-of-range value
 * is logged and ignored rather than stored. Config lookups log an error when the map or the key is
 * missing.
 */
package com.miui.cit.home;

import com.miui.cit.utils.CitLog;

import java.util.HashMap;

public class MenuItem extends HomeMenuItem {

    public static final int RESULT_NONE = -1;
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_PASS = 1;

    private static final String TAG = MenuItem.class.getSimpleName();
    public MenuItem(){

        result = RESULT_NONE;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int value) {

        // Example: setResult(2) logs an error and leaves the previous result in place.
        if (value >= RESULT_NONE && value <= RESULT_PASS) { // Verify the input result value is valid.
            result = value;
        } else {
            CitLog.e(TAG, "Trying to set an invalid result " + value + " to item " + name);
        }
    }

    /**
     * Returns null with an error log when there is no map. A missing key is also logged, and then
     * the value comes from config.get, which for a HashMap is null.
     */
    public Object getConfigByKey(String key) {
        if (config == null) {
            CitLog.e(TAG, "Test item " + name + " does not contain configs.");
            return null;
        } else if (!config.containsKey(key)){
            CitLog.e(TAG, "Test item " + name + " does not contain such config: " + key);
        }
        return config.get(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getItemTitle() {
        return title;
    }

    public void setItemTitle(String itemTitle) {
        title = itemTitle;
    }

    public String getItesummary() {
        return summary;
    }

    public void setItesummary(String summary) {
        this.summary = summary;
    }

    public HashMap<String, Object> getAllConfig() {
        return config;
    }

    /**
     * Delegates to the inherited putConfig; the parameter named config hides the field of the same
     * name.
     */
    public void appendConfig(String key, Object config) {
        putConfig(key, config);
    }

}
