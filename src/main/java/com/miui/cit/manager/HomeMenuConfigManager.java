/*
 * Builds the home test menu from the same JSON parameter source once, when the holder-based
 * singleton is first requested, and starts the activity for a chosen item. The constructor reads
 * version and product from the file, then walks testitems. An item is kept when the filter checker
 * passes it or its distinguish_region flag is true, and each kept item gets its optional title and
 * summary resolved from string resources and its config map copied. The resulting list is shared
 * directly through the getters. runTest launches only mapped classes that extend CitBaseActivity,
 * for a result whose request code is getCurTestPos().
 */
package com.miui.cit.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.home.MenuItem;
import com.miui.cit.view.CitBaseActivity;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.miui.cit.parser.ConfigFilterChecker;
import k0.HomeParamConfigLoader;

import l0.ConfigUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMenuConfigManager extends ConfigManager {
    private static final String TAG = HomeMenuConfigManager.class.getSimpleName();
    private static HomeMenuConfigManager mInstance = null;
    private ConfigFilterChecker mConfigFilterChecker;
    /**
     * The live list returned by both getMenuItemList and getHomeMenuItems.
     */
    private List mHomeMenuItems = new ArrayList();
    private String mProductName;
    private String mVersion;

    public static HomeMenuConfigManager getInstance() {
        return HomeHolder.INSTANCE;
    }

    public String getDescription() {
        return TAG;
    }

    @Override 
    public List getMenuItemList() {
        return this.mHomeMenuItems;
    }

    @Override 
    public HashMap getMenuListConfig(String str) {
        for (int i = 0; i < this.mHomeMenuItems.size(); i++) {
            MenuItem menuItem = (MenuItem) this.mHomeMenuItems.get(i);
            if (menuItem.name.equals(str)) {
                return menuItem.config;
            }
        }
        return null;
    }

    public ConfigFilterChecker getConfigFilterChecker() {
        return this.mConfigFilterChecker;
    }

    /**
     * Private, so only HomeHolder creates it. Read or parse failures leave the list empty or cut
     * short rather than throwing.
     */
    private HomeMenuConfigManager() {
        this.mConfigFilterChecker = ConfigFilterChecker.create();
        HomeParamConfigLoader paramConfigLoader = new HomeParamConfigLoader();
        paramConfigLoader.path = "/odm/etc/cit_param_config.json";
        // resolvePath may replace the seeded default path; if the resolved path does not exist,
        // the bundled asset is read instead.
        paramConfigLoader.path = paramConfigLoader.resolvePath();
        boolean zExists = ConfigUtils.exists(paramConfigLoader.path);
        String strReadFile = null;
        if (zExists) {
            ConfigUtils.logDebug("n", "the json file path is : " + paramConfigLoader.path);
            strReadFile = ConfigUtils.readFile(paramConfigLoader.path);
        } else {
            try {
                ConfigUtils.logDebug("n", "the json file does not exists, will read json data from assests file");
                strReadFile = ConfigUtils.readStream(CitApplication.getApp().getResources().getAssets().open("cit_config/cit_param_config.json"));
            } catch (Exception e) {
                ConfigUtils.logError("n", Log.getStackTraceString(e));
            }
        }
        // A failed asset read or an empty file stops loading, with version, product and the list
        // all left unset.
        if (TextUtils.isEmpty(strReadFile)) {
            ConfigUtils.logError("n", "read the json file fail!");
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(strReadFile);
            // version and product are required keys; if either is missing, the JSONException skips
            // the whole testitems array.
            setVersion(jSONObject.getString("version"));
            setProductName(jSONObject.getString("product"));
            JSONArray jSONArray = jSONObject.getJSONArray("testitems");
            for (int i = 0; i < jSONArray.length(); i++) {
                MenuItem menuItem = new MenuItem();
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                boolean zOptBoolean = jSONObject2.optBoolean("distinguish_region", false);
                ConfigUtils.logDebug("n", jSONObject2.getString("name") + ",needDistinguishRegion: " + zOptBoolean);
                // An item is kept unless it is filtered and not region-flagged. For example, a
                // filtered name with distinguish_region true is still added, while a filtered name
                // without the flag is logged and skipped.
                if (!getConfigFilterChecker().isFilter(jSONObject2.getString("name")) || zOptBoolean) {
                    menuItem.name = jSONObject2.getString("name");
                    menuItem.caption = jSONObject2.getString("caption");
                    if (jSONObject2.has("title")) {
                        try {
                            // title and summary are resource names looked up as string resources
                            // of this package. A failed lookup, including a missing summary key,
                            // is caught and logged, and the item is still added with whatever was
                            // set before the failure.
                            menuItem.title = CitApplication.getApp().getString(CitApplication.getApp().getResources().getIdentifier(jSONObject2.getString("title"), "string", CitApplication.getApp().getPackageName()));
                            menuItem.summary = CitApplication.getApp().getString(CitApplication.getApp().getResources().getIdentifier(jSONObject2.getString("summary"), "string", CitApplication.getApp().getPackageName()));
                        } catch (Exception e2) {
                            ConfigUtils.logDebug("n", "the test item : '" + jSONObject2.getString("name") + " parse title failed !");
                            ConfigUtils.logError("n", Log.getStackTraceString(e2));
                        }
                    }
                    if (jSONObject2.has("config")) {
                        JSONObject jSONObject3 = jSONObject2.getJSONObject("config");
                        Iterator<String> itKeys = jSONObject3.keys();
                        while (itKeys.hasNext()) {
                            String next = itKeys.next();
                            menuItem.putConfig(next, jSONObject3.get(next));
                        }
                    }
                    // Kept items enter the list in file order.
                    getHomeMenuItems().add(menuItem);
                } else {
                    ConfigUtils.logDebug("n", "the test item : '" + jSONObject2.getString("name") + "' is filtered !");
                }
            }
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    public String getProductName() {
        return this.mProductName;
    }

    public void setProductName(String str) {
        this.mProductName = str;
    }

    public String getVersion() {
        return this.mVersion;
    }

    public void setVersion(String str) {
        this.mVersion = str;
    }

    @Override 
    public void runTest(Context context, MenuItem menuItem) {
        ConfigUtils.logInfo(TAG, "Run test " + menuItem.name);
        // Names without a class mapping are logged and ignored.
        String str2 = HomeMenuNameActivityMapping.getClassName(menuItem.name);
        if (str2 == null) {
            ConfigUtils.logError(TAG, "Unable to locate the test activity!!");
            return;
        }
        try {
            Class cls = Class.forName(str2);
            // Classes that are not CitBaseActivity subclasses are silently skipped. context must
            // be an Activity because of the cast, and a missing class or a SecurityException is
            // swallowed.
            if (CitBaseActivity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(context, (Class<?>) cls);
                ((Activity) context).startActivityForResult(intent, getCurTestPos());
            }
        } catch (ClassNotFoundException | SecurityException unused) {
        }
    }

    public List getHomeMenuItems() {
        return this.mHomeMenuItems;
    }

    /**
     * Returns a fresh list of names in menu order on every call.
     */
    public List getHomeMenuItemNames() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.mHomeMenuItems.size(); i++) {
            arrayList.add(((MenuItem) this.mHomeMenuItems.get(i)).name);
        }
        return arrayList;
    }

    public String getHomeMenuItemCaption(String str) {
        for (int i = 0; i < this.mHomeMenuItems.size(); i++) {
            MenuItem menuItem = (MenuItem) this.mHomeMenuItems.get(i);
            if (menuItem.name.equals(str)) {
                return menuItem.caption;
            }
        }
        return null;
    }

    /**
     * Same lookup as getMenuListConfig, returning null for an unknown name.
     */
    public HashMap getHomeMenuListConfig(String str) {
        for (int i = 0; i < this.mHomeMenuItems.size(); i++) {
            MenuItem menuItem = (MenuItem) this.mHomeMenuItems.get(i);
            if (menuItem.name.equals(str)) {
                return menuItem.config;
            }
        }
        return null;
    }

    // Holder for the lazily created singleton
    static class HomeHolder {
        static HomeMenuConfigManager INSTANCE = new HomeMenuConfigManager();

        private HomeHolder() {
        }
    }
}
