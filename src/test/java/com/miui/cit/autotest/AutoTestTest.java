/*
 * Drives AutoTest the way the factory tool does: start it in vctools mode, broadcast an
 * action.mi.autotest.<item> intent, follow whatever screen opens, then read the result file on
 * external storage. Each test sets up the phone's inputs before starting AutoTest: system property
 * overrides, files under the working directory, items added to the shared AutoTestConfigManager,
 * and sensors fed through Host. The result file holds the item line, any detail lines, then
 * ITEM:VERDICT. Each command replaces the previous content, so a second command's assert sees only
 * its own lines.
 */
package com.miui.cit.autotest;

import static com.miui.cit.Host.addSensor;
import static com.miui.cit.Host.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.miui.cit.AutoTest;
import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.audio.AudioTest;
import com.miui.cit.R;
import com.miui.cit.activity.CitTFCardCheckActivity;
import com.miui.cit.auxiliary.batteryBackColorCali.CitBatteryBackColorCaliActivity;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The auto test as the factory tool drives it: AutoTest in vctools mode, an action.mi.autotest.*
 * broadcast per item or command, the verdict read back from the result file.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTestTest {
    /**
     * Items this class put into the shared AutoTestConfigManager list. It is static because
     * configure is static. tearDown removes exactly these, so a later test sees only the phone's
     * own config.
     */
    private static final List<MenuItem> CONFIGURED = new ArrayList<>();
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
        // resultFile returns an empty string when the file is missing, so deleting it here keeps
        // an earlier test's verdict out of this test's asserts.
        new File(Environment.getExternalStorageDirectory(), "autotestfile").delete();
    }

    @After
    public void tearDown() throws Exception {
        // removeAll takes out only the instances configure added; items the manager loaded itself
        // stay.
        AutoTestConfigManager.getInstance().getItems().removeAll(CONFIGURED);
        CONFIGURED.clear();
        ShadowAudioRecord.clearSource();
        // The id is static and outlives the test, so it is reset even when the test that set it
        // failed halfway.
        PlayServices.id = null;
        HomeTest.forgetResults();
    }

    /** A phone's Play services: the advertising id it holds; none where it is null. */
    @Implements(AdvertisingIdClient.class)
    public static class PlayServices {
        /**
         * Set on the test thread and read while a command's own thread asks for the advertising
         * id, hence volatile.
         */
        static volatile String id;

        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context)
                throws GooglePlayServicesNotAvailableException {
            // A null id stands for a phone without Play services. The command then writes
            // NOTAVAILABLE, as googleAdIdIsWrittenWhenPlayServicesHasOne checks.
            if (id == null) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }
            // The second argument is the limit-ad-tracking flag, always off here.
            return new AdvertisingIdClient.Info(id, false);
        }
    }

    /** The factory tool starts AutoTest in vctools mode. */
    public static void startAutoTest(Host host) {
        host.start(new Intent(host.app, AutoTest.class).putExtra("testmode", "vctools"));
    }

    /** The factory tool's command for one item; returns the screen it opens. */
    public static Activity command(Host host, String item) {
        // The action is the prefix plus the item, so "TEST_MIC" becomes
        // "action.mi.autotest.TEST_MIC". follow returns the activity now on top, or null once
        // AutoTest has quit.
        host.app.sendBroadcast(new Intent("action.mi.autotest." + item));
        return host.follow();
    }

    /** The result file the factory tool reads back. */
    public static String resultFile() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /** The phone's config file holds this auto-test item (key, value, ...). */
    static void configure(String name, Object... keysAndValues) {
        // keysAndValues alternates key and value. An even index is cast to String and the next
        // index is its value, so an odd count throws ArrayIndexOutOfBoundsException. For example,
        // ("lcd_info_path_config", "panel_info") makes one appendConfig call.
        MenuItem item = new MenuItem();
        item.setName(name);
        item.setCaption(name);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            item.appendConfig((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Inserted at index 0, ahead of the items already in the list, and recorded in CONFIGURED
        // for tearDown.
        AutoTestConfigManager.getInstance().getItems().add(0, item);
        CONFIGURED.add(item);
    }

    private static void write(String path, String text) throws IOException {
        // Made absolute so that a bare name such as "panel_info" has a parent: a relative File
        // with no separator returns null from getParentFile.
        File file = new File(path).getAbsoluteFile();
        // Creates folders such as "leds/red" under the working directory when they are missing.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * Real time for the screen's own threads and timers, the main looper running what they post;
     * Robolectric's clock stands still.
     */
    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls 20 times a second. With seconds = 5 that is at most 100 rounds of 50 ms, about
        // five seconds of wall time. Each round idles the main looper so the screen's threads can
        // get their posted work run.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so running out of time fails with this message instead
        // of returning silently.
        assertTrue("the screen never got there", condition.getAsBoolean());
    }

    /**
     * A screen whose worker thread computes the verdict and whose clock then ends it; a quick one
     * may have handed its result back to AutoTest already.
     */
    private void untilEnd(Activity screen) throws InterruptedException {
        // A quick screen has already finished and put AutoTest back on top, so there is nothing to
        // wait for. Any other screen is waited on until it finishes, and follow then returns to
        // AutoTest, which writes the result.
        if (!(screen instanceof AutoTest)) {
            Host.waitFor(screen::isFinishing);
        }
        host.follow();
    }

    private static void idleFor(long millis) {
        // Advances Robolectric's clock and runs the delayed main-looper messages due within it,
        // unlike await, which spends real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loopbackCommandsWriteTheOperatorsVerdict() throws Exception {
        AudioTest.mic((short) 1000);
        startAutoTest(host);
        command(host, "TEST_MIC");
        // Tapping pass closes the loopback screen. AutoTest then writes the item line followed by
        // TEST_MIC:PASS.
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals("TEST_MIC\nTEST_MIC:PASS\n", resultFile());
        command(host, "TEST_PHONECALL");
        // The second command's verdict replaces the first in the file.
        host.tap(host.app.getString(R.string.cit_fail));
        assertEquals("TEST_PHONECALL\nTEST_PHONECALL:FAIL\n", resultFile());
    }

    @Test
    public void deviceInfoCommandWritesTheModulesFound() throws Exception {
        // The property's two modules are split at ';' into two lines. As the expected text shows,
        // no newline follows the last module, so "TP:" joins it.
        ShadowSystemProperties.override("persist.vendor.camera.mi.module.info", "back_camera=imx582;front_camera=s5k3t2");
        // The config points the screen at this relative file. Its trailing newline survives into
        // "LCD:tianma\n".
        write("panel_info", "tianma\n");
        configure("auto_test_device_info", "lcd_info_path_config", "panel_info");
        startAutoTest(host);
        untilEnd(command(host, "TEST_DEVICEINFO"));
        assertEquals("TEST_DEVICEINFO\nCamera:back_camera=imx582\nfront_camera=s5k3t2TP:XIAOMI TP firmware\n"
                + "LCD:tianma\nTEST_DEVICEINFO:PASS\n", resultFile());
    }

    @Test
    public void deviceInfoWithAMissingCameraModuleFails() throws Exception {
        // A module reported as none prints the same way but turns the verdict to FAIL.
        ShadowSystemProperties.override("persist.vendor.camera.mi.module.info", "back_camera=imx582;front_camera=none");
        write("panel_info", "tianma\n");
        configure("auto_test_device_info", "lcd_info_path_config", "panel_info");
        startAutoTest(host);
        untilEnd(command(host, "TEST_DEVICEINFO"));
        assertEquals("TEST_DEVICEINFO\nCamera:back_camera=imx582\nfront_camera=noneTP:XIAOMI TP firmware\n"
                + "LCD:tianma\nTEST_DEVICEINFO:FAIL\n", resultFile());
    }

    @Test
    public void anAutoTaskEndsWithTheScreensOwnVerdict() throws Exception {
        // A phone without a TF card slot: the screen computes "not available" when its auto task
        // ends. AutoTest starts it as its receiver starts a mapped item.
        ShadowSystemProperties.override("ro.build.characteristics", "default,nosdcard");
        startAutoTest(host);
        // Stands in for AutoTest's receiver: the item name is set first because the result is
        // written under it, and then the screen is started with request code 1.
        AutoTest autoTest = (AutoTest) host.top().get();
        autoTest.mTestItemName = "TEST_TFCARD";
        autoTest.starTargetActivity(CitTFCardCheckActivity.class.getName(), 1, "TEST_TFCARD");
        host.follow();
        // Two seconds of clock let the screen's auto task end and compute its own verdict without
        // any tap.
        idleFor(2000);
        // follow returning AutoTest itself shows that the screen finished and handed its result
        // back.
        assertEquals(autoTest, host.follow());
        assertEquals("TEST_TFCARD\nTEST_TFCARD:NOTAVAILABLE\n", resultFile());
    }

    @Test
    public void failedLoudspeakerCalibrationIsWrittenAsFail() throws Exception {
        startAutoTest(host);
        // Here the calibration file's folder is missing: the run fails as soon as it starts.
        untilEnd(command(host, "TEST_LOUDSPEAKERPACALIBRATION"));
        assertEquals("TEST_LOUDSPEAKERPACALIBRATION\nTEST_LOUDSPEAKERPACALIBRATION:FAIL\n", resultFile());
    }

    @Test
    public void touchSelfCheckOnTheNewNodePasses() throws Exception {
        // The node starts empty. The screen writes each self-test's name into it, and the await
        // below answers.
        write("tp_selftest", "");
        configure("auto_test_touch_self_check", "new_touch_panel_node_path", "tp_selftest");
        startAutoTest(host);
        Activity screen = command(host, "TEST_TOUCHAUTO");
        idleFor(600);
        // Short, open and i2c each wait a few seconds for the panel, on the screen's own thread.
        // The panel answers each self-test written to its node with a pass.
        await(() -> {
            try {
                // The match is against the whole file, so the "Pass\n" written back never matches
                // again. Only a fresh test name from the screen triggers another answer.
                if (Arrays.asList("short", "open", "i2c").contains(read("tp_selftest"))) {
                    write("tp_selftest", "Pass\n");
                }
            } catch (IOException e) {
                // BooleanSupplier cannot throw a checked exception, so an IOException fails the
                // test as an AssertionError.
                throw new AssertionError(e);
            }
            return screen.isFinishing();
        }, 20);
        host.follow();
        assertEquals("TEST_TOUCHAUTO\nTEST_TOUCHAUTO:PASS\n", resultFile());
    }

    @Test
    public void touchSelfCheckOfAFoldScreenChecksTheSecondScreenTheConfiguredSensorReports() throws Exception {
        // Absolute, because the config value is used as the node path as given.
        String vice = new File("vice_tp_selftest").getAbsolutePath();
        write(vice, "");
        // The same sensor type number goes into the config as screen_change_sensor_id, so the
        // screen listens to this sensor. The int is boxed to Integer by configure's varargs.
        Sensor screens = addSensor(33171099);
        configure("auto_test_touch_self_check", "auto_test_vice_touch_panel_node_path", vice,
                "screen_change_sensor_id", 33171099);
        startAutoTest(host);
        AutoTestTouchSelfCheckActivity screen = (AutoTestTouchSelfCheckActivity) command(host, "TEST_TOUCHAUTO");
        // A reading of 1 reports the second screen, whose self-test runs first.
        feed(screens, 1f);
        idleFor(1000);
        // The second screen's panel answers each self-test written to its node with a pass.
        await(() -> {
            try {
                if (Arrays.asList("short", "open", "i2c").contains(read(vice))) {
                    write(vice, "2");
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // The await ends when the screen records that the second screen's test passed.
            return screen.mViceScreenTestRes;
        }, 20);
        // Unfolded to the main screen, whose panel node this phone lacks.
        feed(screens, 0f);
        // After the reading of 0, this waits in real time until the screen's async handler has
        // message 1004 queued. The clock is then advanced, and the test waits for the screen to
        // finish.
        await(() -> screen.mAsyncHandler.hasMessages(1004), 5);
        idleFor(1000);
        await(screen::isFinishing, 10);
        host.follow();
        // The detail line names only "main", the screen whose panel node is missing, so the item
        // fails even though the second screen passed.
        assertEquals("TEST_TOUCHAUTO\nmain;\nTEST_TOUCHAUTO:FAIL\n", resultFile());
    }

    @Test
    public void ledLightCommandEndsWithTheOperatorsVerdict() throws Exception {
        write("leds/red/max_brightness", "255");
        write("leds/red/brightness", "0");
        // The LED list is a JSON array with one object: the name shown, plus the brightness and
        // max-brightness file paths written above.
        configure("auto_test_power_ledlight", "support_checked_leds", new JSONArray().put(new JSONObject()
                .put("led_type", "red").put("brightness_path_config", "leds/red/brightness")
                .put("max_brightness_val_path_config", "leds/red/max_brightness")));
        startAutoTest(host);
        command(host, "TEST_LEDLIGHT");
        String red = host.app.getString(R.string.red);
        // The screen shows the configured LED by its name before the operator decides.
        assertTrue(host.texts().stream().anyMatch(text -> text.contains(red)));
        host.tap(host.app.getString(R.string.cit_fail));
        assertEquals("TEST_LEDLIGHT\nTEST_LEDLIGHT:FAIL\n", resultFile());
    }

    @Test
    public void flashCommandsCheckTheTorchNodesOfEachSide() throws Exception {
        // The front flash's torch node does not take the brightness written; no rear flash.
        configure("auto_test_front_flash", "support_checked_flashes", new JSONArray().put(new JSONObject()
                .put("name", "front").put("torch_node_path", "no_flash/torch")));
        startAutoTest(host);
        // The front flash is configured, but its torch node does not take the brightness written,
        // so the check fails.
        untilEnd(command(host, "TEST_FRONTFLASH"));
        assertEquals("TEST_FRONTFLASH\nTEST_FRONTFLASH:FAIL\n", resultFile());
        // No rear flash is configured, so that command writes NOTAVAILABLE rather than FAIL.
        untilEnd(command(host, "TEST_REARFLASH"));
        assertEquals("TEST_REARFLASH\nTEST_REARFLASH:NOTAVAILABLE\n", resultFile());
    }

    @Test
    public void powerLedCommandNamesTheLedThatDidNotLight() throws Exception {
        write("leds/red/max_brightness", "255");
        write("leds/red/brightness", "0");
        write("leds/green/max_brightness", "255");
        // Red's brightness file exists, but green's brightness path was never written. Only green
        // is named in the result, as "green;".
        configure("auto_test_power_led", "support_checked_leds", new JSONArray()
                .put(new JSONObject().put("led_type", "red").put("brightness_path_config", "leds/red/brightness")
                        .put("max_brightness_val_path_config", "leds/red/max_brightness"))
                .put(new JSONObject().put("led_type", "green").put("brightness_path_config", "leds/green/none/brightness")
                        .put("max_brightness_val_path_config", "leds/green/max_brightness")));
        startAutoTest(host);
        untilEnd(command(host, "TEST_LED"));
        assertEquals("TEST_LED\ngreen;\nTEST_LED:FAIL\n", resultFile());
    }

    @Test
    public void vibrationCommandPassesWhenTheAccelerometerFeelsTheMotor() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        startAutoTest(host);
        AutoTestMotorCheckActivity screen = (AutoTestMotorCheckActivity) command(host, "TEST_VIBRATION");
        // A reading at rest, before the motor starts.
        feed(accelerometer, 0f, 0f, 9.8f);
        // The motor's timers run in real time.
        await(() -> screen.isVibration, 5);
        // The two opposite x readings are fed only after the screen reports the motor running, and
        // the last rest reading only after canCheck, so each lands in the phase the screen is in.
        feed(accelerometer, 1f, 0f, 9.8f);
        feed(accelerometer, -1f, 0f, 9.8f);
        await(() -> screen.canCheck, 8);
        feed(accelerometer, 0f, 0f, 9.8f);
        host.follow();
        assertEquals("TEST_VIBRATION\nTEST_VIBRATION:PASS\n", resultFile());
    }

    @Test
    public void batteryAuthCommandPassesAGenuineBattery() throws Exception {
        write("battery/chip_ok", "1");
        write("battery/authentic", "1");
        configure("auto_test_battery_auth", "battery_chip_ok_path_config", "battery/chip_ok",
                "battery_autnentic_path_config", "battery/authentic");
        startAutoTest(host);
        untilEnd(command(host, "TEST_BATAUTH"));
        assertEquals("TEST_BATAUTH\nTEST_BATAUTH:PASS\n", resultFile());
    }

    @Test
    public void batteryConnectorCommandFailsOnALowThirdConnector() throws Exception {
        write("battery/present", "1");
        // A present battery with 5000 on the third connector fails. No untilEnd is needed: the
        // verdict is already in the file when command returns.
        write("battery/third", "5000");
        configure("auto_test_battery_dual_connector", "battery_dual_connector_path_config", "battery/present",
                "battery_third_connector_path_config", "battery/third");
        startAutoTest(host);
        command(host, "TEST_BATCON");
        assertEquals("TEST_BATCON\nTEST_BATCON:FAIL\n", resultFile());
    }

    @Test
    public void batteryConnectorCommandFailsOnAnEmptyThirdConnector() throws Exception {
        write("battery/present", "1");
        // An empty third-connector file also fails rather than throwing.
        write("battery/third", "");
        configure("auto_test_battery_dual_connector", "battery_dual_connector_path_config", "battery/present",
                "battery_third_connector_path_config", "battery/third");
        startAutoTest(host);
        command(host, "TEST_BATCON");
        assertEquals("TEST_BATCON\nTEST_BATCON:FAIL\n", resultFile());
    }

    @Test
    public void chargingLogCommandCopiesTheLog() throws Exception {
        write("charge/charge_logger_a.csv", "time,current\n1,500\n");
        configure("auto_test_battery_charge_logger", "battery_charge_logger_path_config_a", "charge/charge_logger_a.csv");
        startAutoTest(host);
        untilEnd(command(host, "DIAG_CHARGING"));
        assertEquals("DIAG_CHARGING\nDIAG_CHARGING:PASS\n", resultFile());
        // The log is copied byte for byte to external storage under its own file name.
        assertEquals("time,current\n1,500\n",
                read(new File(Environment.getExternalStorageDirectory(), "charge_logger_a.csv").getPath()));
    }

    @Test
    public void nfcCommandWithoutAnEseIsNotAvailable() throws Exception {
        startAutoTest(host);
        command(host, "TEST_NFC");
        assertEquals("TEST_NFC\nTEST_NFC:NOTAVAILABLE\n", resultFile());
    }

    @Test
    public void keyCommandNamesTheKeysNotPressed() throws Exception {
        startAutoTest(host);
        Activity screen = command(host, "TEST_KEY");
        // Volume up and power each get a down and an up. Volume down never does, so both of its
        // events are named, each followed by two spaces.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_POWER}) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Clock time for the key screen's timer to end the test.
        idleFor(700);
        host.follow();
        assertEquals("TEST_KEY\nvolumeDown_down  volumeDown_up  \nTEST_KEY:FAIL\n", resultFile());
    }

    @Test
    public void lcdCommandFailsWithTheSpotsTheTesterMarked() throws Exception {
        startAutoTest(host);
        Activity screen = command(host, "TEST_LCD");
        // One tap is recorded as spot p1, with its coordinates as floats: (100.0,200.0).
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 100, 200));
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, 100, 200));
        // Volume down steps red, green, blue, then ends.
        for (int i = 0; i < 3; i++) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        host.follow();
        assertEquals("TEST_LCD\np1:(100.0,200.0);\nTEST_LCD:FAIL\n", resultFile());
    }

    @Test
    public void printMenuListsEveryCommand() throws Exception {
        startAutoTest(host);
        command(host, "PRINT_MENU");
        List<String> lines = Arrays.asList(resultFile().split("\n"));
        // The file ends with "\n", and String.split drops the trailing empty string, so 47 entries
        // mean 47 lines.
        assertEquals(47, lines.size());
        assertTrue(lines.containsAll(Arrays.asList("TEST_MIC", "TEST_LEDLIGHT", "TEST_FRONTFLASH", "TEST_REARFLASH")));
    }

    @Test
    public void quitEndsAutoTestAndItsCommands() throws Exception {
        startAutoTest(host);
        // TEST_QUIT opens no screen. The next broadcast opens none either, so AutoTest no longer
        // answers commands.
        assertNull(command(host, "TEST_QUIT"));
        host.app.sendBroadcast(new Intent("action.mi.autotest.TEST_NFC"));
        assertNull(host.follow());
    }

    @Test
    public void deleteKeepsTheResultFileOutsideMaintenanceMode() throws Exception {
        startAutoTest(host);
        command(host, "TEST_NFC");
        // In vctools mode the delete command leaves the previous result in place.
        command(host, "DELETE_AUTOTESTFILE");
        assertEquals("TEST_NFC\nTEST_NFC:NOTAVAILABLE\n", resultFile());
    }

    @Test
    public void triggerLogAsksTheBugReportForALog() throws Exception {
        startAutoTest(host);
        command(host, "DIAG_TRIGGERLOG");
        // findFirst().get() throws NoSuchElementException when no secret-code broadcast was sent,
        // which fails the test.
        Intent sent = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(intent -> "android.provider.Telephony.SECRET_CODE".equals(intent.getAction()))
                .findFirst().get();
        assertEquals("android_secret_code://284", sent.getDataString());
        assertEquals("com.miui.bugreport", sent.getPackage());
        assertEquals("DIAG_TRIGGERLOG\nDIAG_TRIGGERLOG:PASS\n", resultFile());
    }

    @Test
    public void sealingStatusWritesTheSavedCheckOnce() throws Exception {
        // The saved check is stored before AutoTest starts. With savedCheckRes 0 the first command
        // writes its four values and PASS.
        host.app.getSharedPreferences("airTightnessData", 0).edit().putInt("savedCheckRes", 0)
                .putString("totalTime", "30").putString("pressureChanges", "12")
                .putString("recoverPressureMax", "101").putString("recoverPressureMin", "99").commit();
        startAutoTest(host);
        command(host, "TEST_SEALINGSTATUS");
        assertEquals("TEST_SEALINGSTATUS\nTIME:30\nBPCV:12\nMAX:101\nMIN:99\nTEST_SEALINGSTATUS:PASS\n", resultFile());
        // The second command writes NOTEST with no values: the saved check is reported only once.
        command(host, "TEST_SEALINGSTATUS");
        assertEquals("TEST_SEALINGSTATUS\nTEST_SEALINGSTATUS:NOTEST\n", resultFile());
    }

    @Test
    public void cellIdNamesTheServingCell() throws Exception {
        // Without fine location the cell list cannot be read.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CellInfo neighbour = CellInfoLteBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(111).build()).build();
        CellInfo serving = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01").setCi(23456).build()).build();
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Arrays.asList(neighbour, serving));
        startAutoTest(host);
        command(host, "TEST_CELLID");
        // The detail line is the serving cell identity's own toString.
        assertEquals("TEST_CELLID\n" + serving.getCellIdentity() + "\nTEST_CELLID:PASS\n", resultFile());
    }

    @Test
    public void screenReworkReadsTheRepairRecordAndIsNotAvailableWithoutOne() throws Exception {
        startAutoTest(host);
        // The keyword extra selects which line of the repair record is reported.
        Intent rework = new Intent("action.mi.autotest.TEST_SCREENREWORK").putExtra("keyword", "rework");
        host.app.sendBroadcast(rework);
        host.follow();
        // No MiSys service is registered yet, so there is no record and the item is not available.
        assertEquals("TEST_SCREENREWORK\nTEST_SCREENREWORK:NOTAVAILABLE\n", resultFile());

        // The phone's MiSys service holds the repair record the repair station wrote.
        b1.b_2 miSys = new b1.b_2();
        // Registered under this service name with b1.d_2 as the interface class.
        ShadowServiceManager.addBinderService("vendor.xiaomi.hardware.misys.IMiSys/default", b1.d_2.class, miSys);
        byte[] record = "panel:2\nrework:1\n".getBytes();
        miSys.h("/mnt/vendor/persist/display/", "panel_screen_repair.txt", record, record.length);
        try {
            // Deleted so that the assert sees only the second command's result.
            new File(Environment.getExternalStorageDirectory(), "autotestfile").delete();
            host.app.sendBroadcast(rework);
            host.follow();
            // The keyword "rework" picks the line "rework:1" from the record, and its value 1 is
            // the detail line.
            assertEquals("TEST_SCREENREWORK\n1\nTEST_SCREENREWORK:PASS\n", resultFile());
        } finally {
            // Called with the same folder and file name in finally, so a failed assert still
            // leaves nothing behind for later tests.
            miSys.c("/mnt/vendor/persist/display/", "panel_screen_repair.txt");
        }
    }

    @Test
    public void usbChargingSwitchFailsWithoutTheChargerNode() throws Exception {
        // No input_suspend node here: nothing is written, and it reads back nothing. A machine
        // that has one is not switched.
        assertFalse(new File(UsbChargingSwitch.getInputSuspendPath()).exists());
        startAutoTest(host);
        command(host, "DIAG_USB_CHARGING_SWITCH_OFF");
        assertEquals("DIAG_USB_CHARGING_SWITCH_OFF\nDIAG_USB_CHARGING_SWITCH_OFF:FAIL\n", resultFile());
    }

    @Test
    public void backColorCalibrationTimesOutWithoutAnOperator() throws Exception {
        startAutoTest(host);
        assertTrue(command(host, "CALI_BACK_COLOR") instanceof CitBatteryBackColorCaliActivity);
        // Thirty seconds of clock pass without an operator, long enough for the screen to give up.
        idleFor(30000);
        host.follow();
        String name = CitBatteryBackColorCaliActivity.class.getName();
        // The result is written under the activity's class name, not an action.mi.autotest item
        // name.
        assertEquals(name + "\n" + name + ":FAIL\n", resultFile());
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void googleAdIdIsWrittenWhenPlayServicesHasOne() throws Exception {
        startAutoTest(host);
        // Set after AutoTest starts but before the command, because the command asks for the id
        // only when it runs.
        PlayServices.id = "38400000-8cf0-11bd-b23e-10b96e40000d";
        command(host, "GET_GOOGLEGAID");
        // The command writes on its own thread, so the result is polled for instead of read once.
        awaitResult("GET_GOOGLEGAID\n38400000-8cf0-11bd-b23e-10b96e40000d\nGET_GOOGLEGAID:PASS\n");
        PlayServices.id = null;
        command(host, "GET_GOOGLEGAID");
        awaitResult("GET_GOOGLEGAID\nGET_GOOGLEGAID:NOTAVAILABLE\n");
    }

    /** The result a command's own thread writes. */
    private static void awaitResult(String expected) throws InterruptedException {
        // Waits up to five seconds for the file to equal the expected text exactly. A partial
        // write keeps it polling.
        await(() -> {
            try {
                return expected.equals(resultFile());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, 5);
    }
}
