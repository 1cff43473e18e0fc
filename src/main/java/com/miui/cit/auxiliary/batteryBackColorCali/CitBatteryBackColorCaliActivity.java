/*
 * Lets the user pick the battery back-cover colour from a configured list and stores the chosen
 * colour code in a persist file. onCreate first builds the colour list from the "color_properties"
 * config table, then hands that same list to CitBatteryBackColorView inside a ScrollView. Next it
 * gets the system service, reads the stored code and preselects the matching cell. The view
 * changes each entry's cellColor in place while the activity reads colorCode by index, so both
 * depend on one shared list in one order. Pass writes the chosen code and closes the screen; fail
 * closes without writing.
 */
package com.miui.cit.auxiliary.batteryBackColorCali;

import W.CitBackColor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ScrollView;

import b1.b_2;
import b1.d_2;

import com.miui.cit.R;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.List;

import l0.c_2;

import org.json.JSONObject;

public class CitBatteryBackColorCaliActivity extends CitBaseActivity {
    private static final String TAG = "CitBatteryBackColorCaliActivity";

    private static final String COLOR_BIN_FOLDER_PATH = "/mnt/vendor/persist/Wallpaper/";
    private static final String COLOR_BIN_NAME = "color.bin";
    private static final String COLOR_BIN_FULL_PATH = "/mnt/vendor/persist/Wallpaper/color.bin";
    /**
     * Shared with the view by reference; the index of an entry here is the cell id the view
     * reports.
     */
    private List mConfigedColorList = new ArrayList();
    private CitBatteryBackColorView batterBackColorView;
    private d_2 mMiSysImpl;

    private void paraseConfigedInfo() {
        // A missing key yields the empty default list, which produces a grid with no cells.
        List<JSONObject> colorList = AuxiliaryMenuConfigManager.getInstance().getCurConfigTable().getList("color_properties", new ArrayList<>(), JSONObject.class);
        for (int i = 0; i < colorList.size(); i++) {
            // An entry lacking colorName or colorCode throws, is logged and skipped, so the list
            // holds only complete entries and indices shift past a skipped one.
            try {
                String colorName = colorList.get(i).getString("colorName");
                String colorCode = colorList.get(i).getString("colorCode");
                Log.d(TAG, " colorName: " + colorName + " ,colorCode: " + colorCode);

                CitBackColor citBackColorObj = new CitBackColor();
                // -1 marks a cell that has no state yet; the view paints it in its default grey.
                citBackColorObj.cellColor = -1;
                citBackColorObj.colorCode = colorCode;
                citBackColorObj.colorName = colorName;
                mConfigedColorList.add(citBackColorObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String readConfigurationColor() {
        String configColorStr = null;

        try {
            // If the service was not obtained, mMiSysImpl is null; the resulting exception is
            // caught and null is returned, and the view then preselects nothing.
            configColorStr = ((b_2) mMiSysImpl).g(COLOR_BIN_FOLDER_PATH, COLOR_BIN_NAME);
            c_2.logDebug(TAG, " MiSysReadFile: " + configColorStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configColorStr;
    }

    private void writeColorToPersist(String seData) {
        // getBytes uses the platform default charset; the exact byte count is passed along with
        // the data.
        byte[] data = seData.getBytes();
        try {
            ((b_2) mMiSysImpl).h(COLOR_BIN_FOLDER_PATH, COLOR_BIN_NAME, data, (long) data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getClassName() {
        return CitBatteryBackColorCaliActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return "电池后盖颜色与主题校准";
    }

    public String getItemTitle() {
        return "电池后盖颜色与主题校准";
    }

    @Override
    public int getSubContentView() {
        return R.layout.battery_back_color_cali_layout;
    }

    @Override
    public String getSummary(Context context) {
        return "选择与您的手机电池后盖颜色一致的项，选中确认后手动重启系统后主题生效";
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, " ==> onCreate");
        super.onCreate(savedInstanceState);

        super.setPassText(R.string.str_passt);
        super.setFailText(R.string.str_failt);
        // This must run before the view is constructed, because the view reads the list size only
        // once, in its constructor, to size the grid and hit-test.
        paraseConfigedInfo();

        ScrollView svResultContainer = findViewById(R.id.view_container);
        batterBackColorView = new CitBatteryBackColorView(this, mConfigedColorList);
        batterBackColorView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        svResultContainer.setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        svResultContainer.addView(batterBackColorView);

        try {
            // On failure mMiSysImpl stays null; the read below and the later write then fail
            // inside their own try blocks instead of crashing.
            mMiSysImpl = c_2.getMiSysService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored code must be read after the view exists, since it is pushed straight into the
        // view for preselection.
        String configurationColor = readConfigurationColor();
        batterBackColorView.setConfigurationColor(configurationColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " ==> onDestroy");
    }

    @Override
    public void onFailClickListener() {
        c_2.logInfo(TAG, "click fail button:");
        finish();
    }

    @Override
    public void onPassClickListener() {
        int choosenColorID = batterBackColorView.getChoosenColorID();
        // 未选中任何颜色时不写入
        if (choosenColorID < 0 || choosenColorID >= mConfigedColorList.size()) {
            c_2.logInfo(TAG, "no color chosen, choosenColorID: " + choosenColorID);
            return;
        }
        CitBackColor citBackColorObj = (CitBackColor) mConfigedColorList.get(choosenColorID);

        // A failed write is only logged; the activity still finishes.
        writeColorToPersist(citBackColorObj.colorCode);
        c_2.logInfo(TAG, "getColorName:" + citBackColorObj.colorName + " ,getColorCode: " + citBackColorObj.colorCode);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, " ==> onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " ==> onResume");
    }
}
