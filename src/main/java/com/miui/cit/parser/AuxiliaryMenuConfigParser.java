/*
 * Builds the auxiliary test menu from the "auxiliaryTestItems" array of the same JSON config the
 * other parsers read, using the vendor path when FileUtil.checkFile accepts it and the bundled
 * asset otherwise. Each entry passes two gates before becoming a MenuItem. The first is the
 * manager's filter checker; the second is a live SAR sensor lookup that applies only to the
 * "sar_sensor_collect_cali" entry. Surviving entries, with their caption and raw config map, are
 * appended to the manager's menu list in array order.
 */
package com.miui.cit.parser;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.FileUtil;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * read data from /vendor/etc/cit_param_config.json
 * parse the data in json file and set to AuxiliaryMenuConfigManager
 */
public class AuxiliaryMenuConfigParser extends ConfigParser {
    private static final String TAG = AuxiliaryMenuConfigParser.class.getSimpleName();
    private static final String CONFIG_FILE_PATH = "/vendor/etc/cit_param_config.json";
    private AuxiliaryMenuConfigManager mManager;
    private static final String AUXILIARY_TYPE = "auxiliary_test";
    //path of the config file actually read, falls back to the assets copy when missing
    private String mTargetConfigFilePath = CONFIG_FILE_PATH;
    /**
     * Fetched once in the constructor so the per-item sensor check in parseFromFile reuses it
     * instead of looking up the service for each entry.
     */
    private SensorManager mSensorManager;
    /**
     * Same numeric sensor type as AuxiliaryConfigFilterChecker.SarSensorCaliConfigFilter uses,
     * queried directly here for the item named "sar_sensor_collect_cali".
     */
    private static final int TYPE_SAR_SENSOR = 33171015;

    @Override
    public String getDescription() {
        return AuxiliaryMenuConfigParser.class.getSimpleName();
    }

    public AuxiliaryMenuConfigParser(AuxiliaryMenuConfigManager manager) {
        this.mManager = manager;
        mSensorManager = ((SensorManager) CitApplication.getApp().getSystemService("sensor"));
    }

    @Override
    public void parseFromFile() {
        //read test items config from the json file
        String data = null;
        String filePath = getConfigFilePath();
        // Stored before the file check, so getConfigName keeps this path even when the asset copy
        // is what gets parsed.
        mTargetConfigFilePath = filePath;
        if (FileUtil.checkFile(filePath, true, 4)) {
            CitLog.d(TAG, "the json file path is : " + filePath);
            data = readJSONFileToString(filePath);
        } else {
            try {
                CitLog.d(TAG, "the json file does not exists, will read json data from assests file");
                InputStream configInputStream = CitApplication.getApp().getResources().getAssets().open("cit_config/" + "cit_param_config.json");
                data = FileUtil.convertStreamToString(configInputStream);
            } catch (Exception e) {
                CitLog.e(TAG, Log.getStackTraceString(e));
            }
        }
        if (TextUtils.isEmpty(data)) {
            CitLog.e(TAG, "read the json file fail!");
            return;
        }
        //parse the json string
        try {
            // A missing "auxiliaryTestItems" array, or an entry lacking "name" or "caption",
            // throws JSONException to the catch below and ends the loop; entries already appended
            // remain.
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("auxiliaryTestItems");
            for (int i = 0; i < jsonArray.length(); i++) {
                MenuItem menuItem = new MenuItem();
                JSONObject object = jsonArray.getJSONObject(i);
                String objectName = object.getString("name");
                // An entry whose name the manager's filter checker reports is skipped before any
                // MenuItem field is set; the lookup uses the exact name string.
                if (mManager.getConfigFilterChecker().isFilter(object.getString("name"))) {
                    CitLog.d(TAG, "the test item : \'" + object.getString("name") + "\' is filtered !");
                    continue;
                }
                // This name is checked at parse time rather than through the filter checker, so
                // the sensor is queried on every parse; AuxiliaryConfigFilterChecker's SAR filter
                // uses the different key "sar_sensor_collect_cali_reformed".
                if (objectName.equals("sar_sensor_collect_cali")) {
                    Sensor sensor = mSensorManager.getDefaultSensor(TYPE_SAR_SENSOR);
                    if (sensor == null) {
                        CitLog.d(TAG, "** check it's a sar sensor collect and cali test item but there is no sar sensor from sys api,will jump to next **");
                        continue;
                    }
                }
                menuItem.setName(object.getString("name"));
                menuItem.setCaption(object.getString("caption"));
                if (object.has("config")) {
                    JSONObject configObject = object.getJSONObject("config");
                    Iterator<String> iterator = configObject.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        menuItem.appendConfig(key, configObject.get(key));
                    }
                }
                mManager.getMenuItems().add(menuItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMenuType() {
        return AUXILIARY_TYPE;
    }

    //returns the path of the config file that was parsed
    @Override
    public String getConfigName() {
        return mTargetConfigFilePath;
    }
}
