package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.parser.AuxiliaryConfigFilterChecker;
import com.miui.cit.parser.ConfigFilterChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The param config (asset cit_config/cit_param_config.json) read by the home and auxiliary
 * config menus, and the filters that hide items the phone cannot test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
    }

    @After
    public void tearDown() throws Exception {
        HomeTest.forgetResults();
    }

    @Test
    public void homeConfigReadsTheItemsAndTheirConfig() {
        HomeMenuConfigManager home = HomeMenuConfigManager.getInstance();
        assertTrue(home.getHomeMenuItemNames().contains("home_keyboard_check_test"));
        List<String> keys = home.getItemConfig("home_keyboard_check_test")
                .getList("support_check_keys", null, String.class);
        assertTrue(keys.contains("power_down"));
        // An item without config gives the default.
        assertEquals(7, home.getItemConfig("no_such_item").getInt("x", 7));
    }

    @Test
    public void homeFilterHidesNfcAndEmergencyCallByFeatureAndLanguage() {
        ConfigFilterChecker withoutNfc = ConfigFilterChecker.create();
        assertTrue(withoutNfc.isFilter("home_nfc_test"));
        assertTrue(withoutNfc.isFilter("home_emergency_call_test"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertFalse(ConfigFilterChecker.create().isFilter("home_nfc_test"));
    }

    @Test
    public void auxiliaryMenuHidesSarCalibrationWithoutTheSensor() {
        List<String> names = new ArrayList<>();
        for (Object item : AuxiliaryMenuConfigManager.getInstance().getMenuItems()) {
            names.add(((MenuItem) item).name);
        }
        assertTrue(names.contains("proximity_sensor_cali"));
        assertFalse(names.contains("sar_sensor_collect_cali_reformed"));

        Host.addSensor(33171015);
        assertFalse(AuxiliaryConfigFilterChecker.create().isFilter("sar_sensor_collect_cali_reformed"));
    }
}
