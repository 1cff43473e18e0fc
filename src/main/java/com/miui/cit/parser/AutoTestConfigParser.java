/*
 * Loads the auto-test item list. parseFromFile takes the path from getConfigFilePath and reads
 * that file when FileUtil.checkFile accepts it, otherwise the bundled
 * cit_config/cit_param_config.json asset. It then turns each entry of the "autoTestItems" array
 * into a MenuItem appended to the manager's list. Unlike the home and auxiliary parsers, no filter
 * checker is consulted, so every entry in the array is added. getConfigName reports the path
 * chosen during the last parseFromFile call, so it only reflects the source after parsing has run.
 */
package com.miui.cit.parser;

import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.FileUtil;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * read data from /vendor/etc/cit_param_config.json
 * parse the data in json file and set to AutoTestConfigManager
 */
public class AutoTestConfigParser extends ConfigParser{
    private static final String TAG = AutoTestConfigParser.class.getSimpleName();
    private static final String CONFIG_FILE_PATH = "/vendor/etc/cit_param_config.json";

    /**
     * Receives the parsed items; this class only appends to the list returned by getItems and
     * never clears it.
     */
    private AutoTestConfigManager mManager;
    private static final String MAIN_TEST_TYPE = "auto_test";
    //path of the config file actually read, falls back to the assets copy when missing
    private String mTargetConfigFilePath = CONFIG_FILE_PATH;

    @Override
    public String getDescription(){
        return AutoTestConfigParser.class.getSimpleName();
    }

    public AutoTestConfigParser(AutoTestConfigManager manager){
        this.mManager = manager;
    }

    @Override
    public void parseFromFile() {
        //read test items config from the json file cit_param_config.json
        String data = null;
        String filePath = getConfigFilePath();
        // Recorded before the existence check, so getConfigName returns this path even when the
        // data ends up coming from the asset copy.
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
                // A failed asset open leaves data null, which the empty check below turns into a
                // logged early return with no items added.
                CitLog.e(TAG, Log.getStackTraceString(e));
            }
        }
        if(TextUtils.isEmpty(data)){
            CitLog.e(TAG, "read the json file fail!");
            return;
        }
        //parse the json string
        try {
            // A missing "autoTestItems" array, or an entry without "name" or "caption", throws
            // JSONException to the catch at the end, which stops the loop; items appended before
            // the bad entry stay in the manager.
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("autoTestItems");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                MenuItem menuItem = new MenuItem();
                menuItem.setName(object.getString("name"));
                menuItem.setCaption(object.getString("caption"));
                if(object.has("config")){
                    JSONObject configObject = object.getJSONObject("config");
                    Iterator<String> iterator = configObject.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        // Values are passed on as whatever org.json produced (String, Integer,
                        // Boolean, nested JSONObject or JSONArray), so readers of the config must
                        // cast per key.
                        menuItem.appendConfig(key, configObject.get(key));
                    }
                }
                mManager.getItems().add(menuItem);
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
