/*
 * Builds the main home test menu. parseFromFile reads the JSON config from the vendor path when
 * FileUtil.checkFile accepts it, otherwise from the bundled asset. It stores the top-level
 * "version" and "product" strings on the manager, then walks "testitems". Entries whose name the
 * manager's filter checker reports are dropped; the rest become MenuItems carrying name, caption,
 * optional localized title and summary, and the raw config map, appended in array order to the
 * manager's home list.
 */
package com.miui.cit.parser;

import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.FileUtil;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * read data from /vendor/etc/cit_param_config.json
 * parse the data in json file and set to HomeMenuConfigManager
 */
public class HomeMenuConfigParser extends ConfigParser{
    private static final String TAG = HomeMenuConfigParser.class.getSimpleName();
    private static final String CONFIG_FILE_PATH = "/vendor/etc/cit_param_config.json";
    private HomeMenuConfigManager mManager;
    private static final String MAIN_TEST_TYPE = "main_test";
    //path of the config file actually read, falls back to the assets copy when missing
    private String mTargetConfigFilePath = CONFIG_FILE_PATH;

    @Override
    public String getDescription(){
        return HomeMenuConfigParser.class.getSimpleName();
    }

    public HomeMenuConfigParser(HomeMenuConfigManager manager){
        this.mManager = manager;
    }

    @Override
    public void parseFromFile() {
        //read test items config from the json file
        String data = null;
        String filePath = getConfigFilePath();
        // Set before the check, so getConfigName returns this path even when the data came from
        // the asset copy.
        mTargetConfigFilePath = filePath;
        if (FileUtil.checkFile(filePath, true, 4)) {
            CitLog.d(TAG, "the json file path is : " + filePath);
            data = readJSONFileToString(filePath);
        } else {
            try {
                CitLog.d(TAG, "the json file does not exists, will read json data from assests file");
                InputStream configInputStream = CitApplication.getApp().getResources().getAssets().open("cit_config/"+"cit_param_config.json");
                data = FileUtil.convertStreamToString(configInputStream);
            }catch (Exception e) {
                CitLog.e(TAG, Log.getStackTraceString(e));
            }
        }
        // Covers both a null result from a failed asset open and an empty file; nothing on the
        // manager is touched in that case, including version and product.
        if(TextUtils.isEmpty(data)){
            CitLog.e(TAG, "read the json file fail!");
            return;
        }
        //parse the json string
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both top-level strings are required: if either is missing, the JSONException skips
            // the whole item loop, and a version already set stays set even when product then
            // fails.
            mManager.setVersion(jsonObject.getString("version"));
            mManager.setProductName(jsonObject.getString("product"));
            JSONArray jsonArray = jsonObject.getJSONArray("testitems");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                //skip the items the filter checker marked
                if (mManager.getConfigFilterChecker().isFilter(object.getString("name"))) {
                    CitLog.d(TAG, "the test item : \'"+object.getString("name")+"\' is filtered !");
                    continue;
                }
                MenuItem menuItem = new MenuItem();
                menuItem.setName(object.getString("name"));
                menuItem.setCaption(object.getString("caption"));

                //title and summary are names of string resources
                if(object.has("title")) {
                    // Resolved inside its own try so a bad entry loses only its title or summary:
                    // an unknown resource name gives id 0, getString(0) throws, and the item is
                    // still added; if "title" resolves but "summary" is missing, the title is kept
                    // and the summary left unset.
                    try {
                        int title_id = CitApplication.getApp().getResources().getIdentifier(object.getString("title"), "string", CitApplication.getApp().getPackageName());
                        menuItem.setItemTitle(CitApplication.getApp().getString(title_id));
                        // The summary is only looked up when the entry has "title", so an entry
                        // with a summary but no title gets neither.
                        title_id = CitApplication.getApp().getResources().getIdentifier(object.getString("summary"), "string", CitApplication.getApp().getPackageName());
                        menuItem.setItesummary(CitApplication.getApp().getString(title_id));
                    } catch (Exception e){
                        CitLog.d(TAG, "the test item : \'" + object.getString("name") + " parse title failed !");
                        CitLog.e(TAG, Log.getStackTraceString(e));
                    }
                }

                if(object.has("config")){
                    JSONObject configObject = object.getJSONObject("config");
                    Iterator<String> iterator = configObject.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        menuItem.appendConfig(key, configObject.get(key));
                    }
                }
                mManager.getHomeMenuItems().add(menuItem);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public String getMenuType() {
        return MAIN_TEST_TYPE;
    }

    //returns the path of the config file that was parsed
    @Override
    public String getConfigName() {
        return mTargetConfigFilePath;
    }

}
