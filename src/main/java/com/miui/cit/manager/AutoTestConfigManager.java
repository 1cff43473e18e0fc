/*
 * Holds the auto-test menu configuration in a single lazily created instance and serves it through
 * the ConfigManager hooks. The constructor first builds the ConfigFilterChecker, then hands the
 * instance itself to AutoTestConfigParser.parseFromFile, so anything the parser sets or adds lands
 * here before getInstance returns. Lookups by item name scan the shared item list, and runTest
 * only logs.
 */
package com.miui.cit.manager;

import android.content.Context;

import com.miui.cit.home.MenuItem;
import com.miui.cit.parser.AutoTestConfigParser;
import com.miui.cit.parser.ConfigFilterChecker;
import com.miui.cit.utils.CitLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoTestConfigManager extends ConfigManager {
    private static final String TAG = AutoTestConfigManager.class.getSimpleName();
    /**
     * The holder class is initialized on the first getInstance call, so the constructor, and with
     * it the file parse, runs once and only when first needed.
     */
    private static class SingletonHolder{
        private static final AutoTestConfigManager INSTANCE= new AutoTestConfigManager();
    }
    private String mProductName;
    private String mVersion;
    /**
     * The same list object is returned by getItems and getMenuItemList, so changes made through
     * either reach every later lookup.
     */
    private List<MenuItem> mItems = new ArrayList<>();
    private ConfigFilterChecker mConfigFilterChecker;

    private AutoTestConfigManager() {
        // Created before parsing, so it is already set if the parser reaches it through
        // getConfigFilterChecker.
        mConfigFilterChecker = ConfigFilterChecker.create();
        AutoTestConfigParser autoTestConfigParser = new AutoTestConfigParser(this);
        autoTestConfigParser.parseFromFile();
    }

    public static AutoTestConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public List<MenuItem> getItems() {
        return mItems;
    }

    /**
     * 根据名字，获取测试项参数配置
     * @return HashMap
     */
    @Override
    public HashMap<String, Object> getMenuListConfig(String name) {
        // The first item with an equal name wins, and with no match the result is null.
        for (int i =0 ; i<mItems.size(); i++){
            MenuItem menuItem = mItems.get(i);
            if(menuItem.getName().equals(name)){
                return menuItem.getAllConfig();
            }
        }
        return null;
    }

    @Override
    protected List<MenuItem> getMenuItemList() {
        return  mItems;
    }

    @Override
    public void runTest(Context context, MenuItem item) {
       // todo :开始run 测试项
        CitLog.i(TAG,"Run test " + item.getName());
    }

    @Override
    public String getDescription() {
        return AutoTestConfigManager.class.getSimpleName();
    }


    public ConfigFilterChecker getConfigFilterChecker() {
        return mConfigFilterChecker;
    }
}
