package com.miui.cit.home;

import com.miui.cit.utils.CitLog;

import java.util.HashMap;

public class MenuItem {

    public static final int RESULT_NONE = -1;
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_PASS = 1;

    private static final String TAG = MenuItem.class.getSimpleName();
    /**
     * Stays null until the first appendConfig call.
     */
    private HashMap<String, Object> mConfigs;
    private int result;

    private String mName;
    private String mSummary;
    private String mCaption;
    private String mItemTitle;

    public MenuItem(){

        result = RESULT_NONE;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int value) {

        // Only -1, 0 and 1 are accepted. Any other value is logged and the old result kept.
        if (value >= RESULT_NONE && value <= RESULT_PASS) { // Verify the input result value is valid.
            result = value;
        } else {
            CitLog.e(TAG, "Trying to set an invalid result " + value + " to item " + mName);
        }
    }

    /**
     * Returns null both when there are no configs and when the key is missing. A missing key is
     * only logged, so a key stored with a null value looks the same as an absent one.
     */
    public Object getConfigByKey(String key) {
        if (mConfigs == null) {
            CitLog.e(TAG, "Test item " + mName + " does not contain configs.");
            return null;
        } else if (!mConfigs.containsKey(key)){
            CitLog.e(TAG, "Test item " + mName + " does not contain such config: " + key);
        }
        return mConfigs.get(key);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public void setItemTitle(String itemTitle) {
        mItemTitle = itemTitle;
    }

    public String getItemSummary() {
        return mSummary;
    }

    public void setItemSummary(String summary) {
        mSummary = summary;
    }

    /**
     * Returns the live map, or null if no config was ever added; changes made by the caller affect
     * this item.
     */
    public HashMap<String, Object> getAllConfig() {
        return mConfigs;
    }

    public void appendConfig(String key, Object config) {
        if (mConfigs == null) {
            mConfigs = new HashMap<>();
        }
        mConfigs.put(key, config);
    }

}
