package com.miui.cit.autotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.miui.cit.AutoTest;
import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.activity.CitTFCardCheckActivity;
import com.miui.cit.autotest.flash.AutoTestRearFlashActivity;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The auto test as the factory tool drives it: AutoTest in vctools mode, an action.mi.autotest.*
 * broadcast per item, the verdict read back from the result file; and the auto screens no command
 * reaches, started by the host in auto mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTestTest {
    private static final List<MenuItem> CONFIGURED = new ArrayList<>();
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        AutoTestConfigManager.getInstance().getItems().removeAll(CONFIGURED);
        CONFIGURED.clear();
        ShadowAudioRecord.clearSource();
        HomeTest.forgetResults();
    }

    /** The factory tool starts AutoTest in vctools mode. */
    public static void startAutoTest(Host host) {
        host.start(new Intent(host.app, AutoTest.class).putExtra("testmode", "vctools"));
    }

    /** The factory tool's command for one item; returns the screen it opens. */
    public static Activity command(Host host, String item) {
        host.app.sendBroadcast(new Intent("action.mi.autotest." + item));
        return host.follow();
    }

    /** The result file the factory tool reads back. */
    public static String resultFile() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /** The phone's config file holds this auto-test item, ahead of the bundled one. */
    static void configure(String name, String key, Object value) {
        MenuItem item = new MenuItem();
        item.setName(name);
        item.setCaption(name);
        item.appendConfig(key, value);
        AutoTestConfigManager.getInstance().getItems().add(0, item);
        CONFIGURED.add(item);
    }

    private static void write(String path, String text) throws IOException {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /** Lets the screen's own threads work until it ends, up to the given seconds. */
    private Activity waitForEnd(Activity screen, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return host.follow();
    }

    @Test
    public void micLoopbackCommandWritesTheOperatorsPass() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        startAutoTest(host);
        command(host, "TEST_MIC");
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals("TEST_MIC\nTEST_MIC:PASS\n", resultFile());
    }

    @Test
    public void deviceInfoCommandWritesTheModulesFound() throws Exception {
        ShadowSystemProperties.override("persist.vendor.camera.mi.module.info", "back_camera=imx582;front_camera=s5k3t2");
        write("panel_info", "tianma\n");
        configure("auto_test_device_info", "lcd_info_path_config", "panel_info");
        startAutoTest(host);
        Activity screen = command(host, "TEST_DEVICEINFO");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForEnd(screen, 5);
        assertEquals("TEST_DEVICEINFO\nCamera:back_camera=imx582\nfront_camera=s5k3t2TP:XIAOMI TP firmware\n"
                + "LCD:tianma\nTEST_DEVICEINFO:PASS\n", resultFile());
    }

    @Test
    public void anAutoTaskEndsWithTheScreensOwnVerdict() throws Exception {
        // A phone without a TF card slot: the screen computes "not available" when its auto task
        // ends. AutoTest starts it as its receiver starts a mapped item.
        ShadowSystemProperties.override("ro.build.characteristics", "default,nosdcard");
        startAutoTest(host);
        AutoTest autoTest = (AutoTest) host.top().get();
        autoTest.mTestItemName = "TEST_TFCARD";
        autoTest.starTargetActivity(CitTFCardCheckActivity.class.getName(), 1, "TEST_TFCARD");
        host.follow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(autoTest, host.follow());
        assertEquals("TEST_TFCARD\nTEST_TFCARD:NOTAVAILABLE\n", resultFile());
    }

    @Test
    public void failedLoudspeakerCalibrationIsWrittenAsFail() throws Exception {
        startAutoTest(host);
        Activity screen = command(host, "TEST_LOUDSPEAKERPACALIBRATION");
        // Here the calibration file's folder is missing: the run fails as soon as it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForEnd(screen, 5);
        assertEquals("TEST_LOUDSPEAKERPACALIBRATION\nTEST_LOUDSPEAKERPACALIBRATION:FAIL\n", resultFile());
    }

    @Test
    public void touchSelfCheckOnTheNewNodePasses() throws Exception {
        write("tp_selftest", "Pass\n");
        configure("auto_test_touch_self_check", "new_touch_panel_node_path", "tp_selftest");
        startAutoTest(host);
        Activity screen = command(host, "TEST_TOUCHAUTO");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Short, open and i2c each wait a few seconds for the panel.
        waitForEnd(screen, 20);
        assertEquals("TEST_TOUCHAUTO\nTEST_TOUCHAUTO:PASS\n", resultFile());
    }

    @Test
    public void newLedTestEndsWithTheOperatorsVerdict() throws Exception {
        write("leds/red/max_brightness", "255");
        write("leds/red/brightness", "0");
        configure("auto_test_power_ledlight", "support_checked_leds", new JSONArray().put(new JSONObject()
                .put("led_type", "red").put("brightness_path_config", "leds/red/brightness")
                .put("max_brightness_val_path_config", "leds/red/max_brightness")));
        Activity screen = host.start(new Intent(host.app, AutoTestPowerNewLEDActivity.class)
                .putExtra("auto_test_flag", true));
        String red = host.app.getString(R.string.red);
        assertTrue(host.texts().stream().anyMatch(text -> text.contains(red)));
        host.tap(host.app.getString(R.string.cit_fail));
        assertEquals(-1, shadowOf(screen).getResultCode());
        assertEquals("TEST_LEDLIGHT", shadowOf(screen).getResultIntent().getStringExtra("itemName"));
    }

    @Test
    public void rearFlashWithoutFlashesIsNotAvailableUnderItsName() throws Exception {
        // Started as am start does; without flashes it may end before the host looks at it.
        Activity screen = Robolectric.buildActivity(AutoTestRearFlashActivity.class,
                new Intent().putExtra("auto_test_flag", true)).setup().get();
        waitForEnd(screen, 5);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("TEST_REARFLASH", shadowOf(screen).getResultIntent().getStringExtra("itemName"));
    }
}
