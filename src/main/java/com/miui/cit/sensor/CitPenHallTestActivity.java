/*
 * Runs the pen hall sensor test screen. On creation it builds a HallSensorTestHelper and reads up
 * to four sysfs path strings from the "hall_sensors" config list, which replace the defaults. It
 * then initialises the helper from the same config and maps each path to a title resource. Last,
 * it lists the helper's sensor info in a RecyclerView through PenHallTestAdapter. The config must
 * be read before the map is built, because the map keys are the path values current at that
 * moment.
 */
package com.miui.cit.sensor;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import R.LogHelper;

@com.miui.cit.manager.Configuration("home_sensor_pen_hall_test")
public class CitPenHallTestActivity extends CitHallTest2_0Activity {
    private static final String TAG = CitPenHallTestActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * These defaults stay in effect only when onCreate cannot read the matching config entry.
     */
    private String PEN_UP_S_HALL_PATH = "sys/class/qcom-battery/pen_hall3_s";
    private String PEN_DOWN_S_HALL_PATH = "sys/class/qcom-battery/pen_hall4_s";
    private String PEN_PPE_N_HALL_PATH = "sys/class/qcom-battery/pen_ppe_hall_n";
    private String PEN_PPE_S_HALL_PATH = "sys/class/qcom-battery/pen_ppe_hall_s";
    PenHallTestAdapter mPenHallTestAdapter;
    /**
     * Keys are sysfs paths and values are string resource ids. If two paths are equal, the later
     * put overwrites the earlier title, so the map holds fewer than four entries.
     */
    HashMap<String, Integer> mPenHallTestTitleMap;

    /**
     * Must run after onCreate has read the paths from config; otherwise the keys would be the
     * default paths.
     */
    private void initPenHallMap() {
        this.mPenHallTestTitleMap = new HashMap<>();
        this.mPenHallTestTitleMap.put(this.PEN_UP_S_HALL_PATH, Integer.valueOf(R.string.gesture_pen_hall_open_s));
        this.mPenHallTestTitleMap.put(this.PEN_DOWN_S_HALL_PATH, Integer.valueOf(R.string.gesture_pen_hall_close_s));
        this.mPenHallTestTitleMap.put(this.PEN_PPE_N_HALL_PATH, Integer.valueOf(R.string.gesture_pen_hall_close_for_pen_n));
        this.mPenHallTestTitleMap.put(this.PEN_PPE_S_HALL_PATH, Integer.valueOf(R.string.gesture_pen_hall_open_for_pen_s));
        // Logs all four paths, separated by newlines, for checking which config values took
        // effect.
        LogHelper.logAll(new StringBuilder().append(this.PEN_UP_S_HALL_PATH).append('\n').append(this.PEN_DOWN_S_HALL_PATH).append('\n').append(this.PEN_PPE_N_HALL_PATH).append('\n'), this.PEN_PPE_S_HALL_PATH, TAG);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.label_sensor_pen_hall_test);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.label_sensor_pen_hall_test);
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_pen_hall_test;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The helper is created before the config is read, and TestCallback(this, 1) is its
        // callback.
        this.mHallSensorTestHelper = new HallSensorTestHelper(new TestCallback(this, 1));
        // Looks up the config table under the same key that the class annotation declares.
        com.miui.cit.manager.ConfigManager.ConfigTable curMenuItemConfig = HomeMenuConfigManager.getInstance().getItemConfig("home_sensor_pen_hall_test");
        // Each of the first four "hall_sensors" entries must carry a "grep" string. A missing key
        // leaves the remaining paths at their defaults, and so does a list shorter than four
        // entries.
        List list = curMenuItemConfig.getList("hall_sensors", new ArrayList(), JSONObject.class);
        try {
            this.PEN_UP_S_HALL_PATH = ((JSONObject) list.get(0)).getString("grep");
            this.PEN_DOWN_S_HALL_PATH = ((JSONObject) list.get(1)).getString("grep");
            this.PEN_PPE_N_HALL_PATH = ((JSONObject) list.get(2)).getString("grep");
            this.PEN_PPE_S_HALL_PATH = ((JSONObject) list.get(3)).getString("grep");
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The helper is initialised only after the path fields are settled, and it receives the
        // whole config table.
        this.mHallSensorTestHelper.init(curMenuItemConfig);
        initPenHallMap();
        this.mRecyclerView = (RecyclerView) findViewById(R.id.RecycleView);
        // The adapter is given the helper's list after init, so the rows reflect the config just
        // loaded.
        this.mPenHallTestAdapter = new PenHallTestAdapter(this, this.mHallSensorTestHelper.getHallSensorInfoList());
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.mRecyclerView.setAdapter(this.mPenHallTestAdapter);
    }
}
