/*
 * Robolectric tests that drive the app's launcher, home menus, auxiliary menu and several
 * standalone screens through a Host helper, which starts activities, taps visible text and follows
 * whichever screen comes to the front. Assertions check the class of the screen that opened, the
 * menu manager's test mode and row results, toasts, system state and the result files written
 * under the app's data directory. Each test begins as a new process: setUp and tearDown clear the
 * process-wide singletons, the saved result files and any binder services added since the first
 * test. Some tests write a PM test item config before starting a mode so that mode runs a short,
 * known item list, and tearDown deletes that file again.
 */
package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.miui.cit.activity.CitForToastActivity;
import com.miui.cit.activity.CitHistoryTestResultActivity;
import com.miui.cit.activity.CitJankLoggerCopyActivity;
import com.miui.cit.activity.CitLogToolActivity;
import com.miui.cit.activity.CitSignalLoggerCopyActivity;
import com.miui.cit.activity.CitToolListActivity;
import com.miui.cit.auxiliary.AuxiliaryActivity;
import com.miui.cit.connect.CitWifiScanCheckActivity;
import com.miui.cit.db.CitPreference;
import com.miui.cit.home.HomeFullActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.home.HomePartialActivity;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.receiver.CitBluetoothLoggingConfirmActivity;
import com.miui.cit.sensor.CitProximitySensorCheckActivity;
import com.miui.cit.sensor.CitSarSensorCollectDataActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's start and its home menu, through the host's routes: the launcher and its
 * actions, the secret codes, a tap on a row, a verdict recorded on return, the fast test and the
 * exit dialog; the tool list and log tool, the declared screens no route reaches (Bluetooth
 * logging, reset, log copy), the media-button receiver and the permission server check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Class name of the row most tests tap, kept as a string because it is compared both with
     * getClass().getName() of the opened screen and with HomeMenuItem.className.
     */
    static final String ROW_CLASS = "com.miui.cit.hardware.CitVersionCheckActivity";
    /**
     * Relative path, resolved against the test's working directory; tearDown deletes it so one
     * test's item list never shapes the rows of the next.
     */
    private static final File PM_XML = new File("vendor/etc/pm_test_item_config.xml");
    /**
     * Replaced in setUp and again wherever a test simulates a restart, always after resetManager
     * has run.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // State is cleared before the Host is built, so the new Host starts against an empty data
        // directory and fresh singletons.
        forgetResults();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // delete simply returns false when no test wrote the file.
        PM_XML.delete();
        forgetResults();
    }

    /**
     * A new process on a phone whose earlier verdicts are gone, and whose service manager holds
     * none of the services an earlier test registered.
     */
    public static void forgetResults() throws Exception {
        Host.endProcess();
        resetManager();
        // listFiles returns null when the directory does not exist yet, which the loop condition
        // guards; only files directly inside are deleted, so a non-empty subdirectory would stay.
        File[] files = new File("data/data/com.miui.cit").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        // Robolectric keeps registered binders in this static map of ShadowServiceManager; it is
        // read by reflection, so the field name must match the Robolectric in use.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        // The first call snapshots the service names present before any test adds one, and every
        // later call trims the map back to that set: with a snapshot {a, b}, a test that registers
        // c leaves {a, b} after retainAll.
        if (phoneServices == null) {
            phoneServices = new HashSet<>(services.keySet());
        }
        services.keySet().retainAll(phoneServices);
    }

    /**
     * Filled by the first forgetResults call and never changed after that.
     */
    private static Set<String> phoneServices;

    /** The manager is a process-wide singleton; each test starts a new process. */
    public static void resetManager() throws Exception {
        // Both singletons are dropped by nulling their static fields, so the previous test's
        // manager and preferences are no longer held.
        Field instance = HomeMenuListManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field prefs = CitPreference.class.getDeclaredField("sInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Static flag on the launcher; a fast-test run would otherwise leave it set for the next
        // test.
        CitLauncherActivity.mIsFastTest = false;
        // Runs last, after the other singletons are cleared.
        reloadConfig();
    }

    /**
     * The config managers, process-wide singletons, read the phone's config and sensors when the
     * process first needs them: a new process, or a phone with other sensors, reads them anew, and
     * no row's item is current.
     */
    public static void reloadConfig() throws Exception {
        // Each manager keeps its singleton in a nested holder class; every nested class whose
        // simple name ends in "Holder" gets its static INSTANCE replaced by a new object from the
        // private no-argument constructor.
        for (Class<?> manager : new Class<?>[]{AuxiliaryMenuConfigManager.class, HomeMenuConfigManager.class}) {
            Constructor<?> constructor = manager.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (Class<?> holder : manager.getDeclaredClasses()) {
                // Other nested classes are skipped, and a manager with no holder class is left
                // unchanged.
                if (holder.getSimpleName().endsWith("Holder")) {
                    Field instance = holder.getDeclaredField("INSTANCE");
                    instance.setAccessible(true);
                    instance.set(null, constructor.newInstance());
                }
            }
        }
    }

    /** The home row that starts this screen. */
    public static HomeMenuItem row(String className) {
        // Linear search of the current mode's list; if two rows share a class, the earlier one is
        // returned.
        for (HomeMenuItem item : HomeMenuListManager.getInstance().getCurrentModeMenuList()) {
            if (item.className.equals(className)) {
                return item;
            }
        }
        // Failing here, with the class name, keeps a missing row from surfacing later as a
        // NullPointerException.
        throw new AssertionError(className + " has no row");
    }

    static String titleOf(String className) {
        return row(className).title;
    }

    @Test
    public void launcherOpensFullHomeWithAllRows() {
        Activity home = host.launch();
        assertTrue(home instanceof HomeFullActivity);
        List<HomeMenuItem> rows = HomeMenuListManager.getInstance().getCurrentModeMenuList();
        // Only a lower bound, enough to tell the full menu from a short configured list.
        assertTrue(rows.size() > 50);
        assertTrue(host.texts().contains(titleOf(ROW_CLASS)));
    }

    @Test
    public void launcherStartedByNameWithoutActionOpensTheDefaultMenu() {
        // Explicit component and no action, so the launcher must choose a menu by itself.
        Activity home = host.start(new Intent(host.app, CitLauncherActivity.class));
        assertTrue(home instanceof HomeFullActivity);
        assertTrue(host.texts().contains(titleOf(ROW_CLASS)));
    }

    @Test
    public void secretCodeOpensHomeInMagicNumberModeAndOtherCodesNothing() {
        // secretCode returns null when no screen comes to the front.
        assertNull(host.secretCode("1234"));
        Activity home = host.secretCode("64663");
        assertTrue(home instanceof HomeFullActivity);
        assertEquals("com.miui.cit.MAGIC_NUMBER", HomeMenuListManager.getInstance().getTestMode());
        // The older code opens the same home.
        home.finish();
        // The finished home is settled before the second code is sent, so that code's home is not
        // confused with the first one.
        host.follow();
        assertTrue(host.secretCode("6484") instanceof HomeFullActivity);
    }

    @Test
    public void launcherActionsSetTheirModeAndOpenTheirHome() throws Exception {
        // Each pair is a launcher action and the home class it must open; both PARTIAL and FP_TEST
        // expect the partial home.
        String[][] cases = {
            {"com.miui.cit.action.FULL", HomeFullActivity.class.getName()},
            {"com.miui.cit.action.PARTIAL", HomePartialActivity.class.getName()},
            {"com.miui.cit.action.FP_TEST", HomePartialActivity.class.getName()},
        };
        for (String[] c : cases) {
            // Each action is tried as a fresh launch; without the reset, the mode set by the
            // previous case would still be held by the manager.
            resetManager();
            host = new Host();
            Activity home = host.start(new Intent(c[0]).setPackage("com.miui.cit"));
            // The action is the assertion message, naming which case failed.
            assertEquals(c[0], c[1], home.getClass().getName());
            assertEquals(c[0], HomeMenuListManager.getInstance().getTestMode());
            assertTrue(host.texts().contains(titleOf(ROW_CLASS)));
        }
    }

    @Test
    public void lastFastItemOnGrusOpensTheFastResult() throws IOException {
        // ShadowBuild sets Build.DEVICE for this test only.
        ShadowBuild.setDevice("grus");
        // A single item, so its pass verdict is the last one in the run and leads to the result
        // screen.
        writePmXml("com.miui.cit.action.FAST_TEST", "CitVersionCheckActivity");
        host.start(new Intent("com.miui.cit.action.FAST_TEST").setPackage("com.miui.cit"));
        Activity result = host.tap(host.app.getString(R.string.cit_pass));
        assertTrue(result instanceof FastTestResultActivity);
        // The expected text is the result title, a newline, then "<row title>: <pass text>".
        assertTrue(host.texts().contains(result.getString(R.string.cit_fast_test_result) + "\n"
                + titleOf(ROW_CLASS) + ": " + result.getString(R.string.home_result_pass)));
    }

    @Test
    public void rowTapStartsScreenWithFilterExtrasAndPassIsRecorded() throws IOException {
        // Two items in a magic-number module whose result_name gives the file magic_result.dat;
        // only the version item carries a filter, which the tapped screen must receive.
        new File("vendor/etc").mkdirs();
        try (FileWriter w = new FileWriter(PM_XML)) {
            w.write("<tests version=\"1\" product=\"test\"><testlist module_id=\"magic\""
                    + " action=\"com.miui.cit.MAGIC_NUMBER\" result_name=\"magic_result\">"
                    + "<testitem><id>CitVibratorCheckActivity</id></testitem>"
                    + "<testitem><id>CitVersionCheckActivity</id><filter><filter_key>k</filter_key>"
                    + "<filter_value>v</filter_value></filter></testitem></testlist></tests>");
        }
        host.secretCode("64663");
        String title = titleOf(ROW_CLASS);
        Activity screen = host.tap(title);
        assertEquals(ROW_CLASS, screen.getClass().getName());
        // The filter element arrives as a parcelable list under the "filter" extra, with key k and
        // value v.
        ArrayList<HomeMenuItem.Filter> filters = screen.getIntent().getParcelableArrayListExtra("filter");
        assertEquals("v", filters.get(0).filterValue);

        Activity home = host.tap(host.app.getString(R.string.cit_pass));
        // Pass finishes the screen with result code 1; the fail test below expects 0.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(home instanceof HomeFullActivity);
        assertTrue(host.texts().contains(host.app.getString(R.string.home_result_pass)));
        // One character per configured item, in config order: the vibrator item was never run (n)
        // and the version item passed (1), giving "n1".
        assertEquals("n1", read("data/data/com.miui.cit/magic_result.dat"));
        // The history file holds the same positions as "N1", and the history screen opened below
        // shows a line ending in it.
        assertEquals("N1", read("data/data/com.miui.cit/magic_number_his.dat"));
        host.tap(host.app.getString(R.string.cit_more));
        host.tap(host.app.getString(R.string.cit_home_history));
        assertTrue(host.texts().stream().anyMatch(text -> text.endsWith("N1")));
    }

    @Test
    public void screenShowsToolbarSummaryAndButtonsAndFailIsRecorded() throws IOException {
        host.launch();
        Activity screen = host.tap(titleOf(ROW_CLASS));
        List<String> texts = host.texts();
        assertTrue(texts.contains(screen.getString(R.string.cit_version_info_title)));
        assertTrue(texts.contains(screen.getString(2131690339)));
        assertTrue(texts.contains(screen.getString(R.string.cit_pass)));
        host.tap(screen.getString(R.string.cit_fail));
        assertEquals(0, shadowOf(screen).getResultCode());
        assertTrue(host.texts().contains(screen.getString(R.string.home_result_fail)));
        // Only the first character is checked: the verdict in the first position of result.dat.
        assertEquals('0', read("data/data/com.miui.cit/result.dat").charAt(0));
    }

    @Test
    public void resultsComeBackAfterARestartAndGoWithTheExit() throws Exception {
        host.launch();
        host.tap(titleOf(ROW_CLASS));
        host.tap(host.app.getString(R.string.cit_pass));
        // A restart resets singletons but keeps the data files, unlike forgetResults, so the pass
        // shown afterwards must be read back from result.dat.
        resetManager();
        host = new Host();
        Activity home = host.launch();
        assertTrue(host.texts().contains(host.app.getString(R.string.home_result_pass)));

        // Confirming the exit dialog must delete the saved results.
        home.onBackPressed();
        host.tap(home.getString(android.R.string.ok));
        assertTrue(!new File("data/data/com.miui.cit/result.dat").exists());
    }

    @Test
    public void fastTestGoesOnToTheNextItemAfterAVerdict() {
        Activity first = host.start(new Intent("com.miui.cit.action.FAST_TEST").setPackage("com.miui.cit"));
        List<HomeMenuItem> rows = HomeMenuListManager.getInstance().getCurrentModeMenuList();
        // A fast run opens the first row's screen directly, with no home menu in between.
        assertEquals(rows.get(0).className, first.getClass().getName());
        Activity second = host.tap(host.app.getString(R.string.cit_fail));
        assertEquals(rows.get(1).className, second.getClass().getName());
        // The fail verdict is stored as 0 on the row.
        assertEquals(0, rows.get(0).result);
    }

    @Test
    public void fastRunGoesOnFromAScreenThatEndsItselfAndRecordsItOnce() throws IOException {
        // The Wi-Fi item comes first because it finishes itself once scan results arrive, with no
        // tap.
        writePmXml("com.miui.cit.action.FAST_TEST", "CitWifiScanCheckActivity", "CitVersionCheckActivity");
        Activity first = host.start(new Intent("com.miui.cit.action.FAST_TEST").setPackage("com.miui.cit"));
        assertTrue(first instanceof CitWifiScanCheckActivity);
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // One empty scan result is enough for the Wi-Fi screen to pass.
        shadowOf(wifi).setScanResults(Collections.singletonList(new ScanResult()));
        host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Activity second = host.follow();
        assertEquals(ROW_CLASS, second.getClass().getName());
        assertEquals(1, row(CitWifiScanCheckActivity.class.getName()).result);
        // Wi-Fi passed (1) and the version item is not yet tested (n), giving "1n".
        assertEquals("1n", read("data/data/com.miui.cit/fast_result.dat"));
        // The next item was started once: after its verdict no screen is left.
        assertNull(host.tap(host.app.getString(R.string.cit_fail)));
        // After the second verdict the file becomes "10": Wi-Fi 1, version 0.
        assertEquals("10", read("data/data/com.miui.cit/fast_result.dat"));
    }

    /** A PM test item config whose one module, for this action, lists these item ids. */
    static void writePmXml(String action, String... ids) throws IOException {
        // mkdirs is needed because FileWriter throws when the directory is missing.
        new File("vendor/etc").mkdirs();
        StringBuilder items = new StringBuilder();
        for (String id : ids) {
            // Ids are written unescaped, so callers pass plain class simple names.
            items.append("<testitem><id>").append(id).append("</id></testitem>");
        }
        try (FileWriter w = new FileWriter(PM_XML)) {
            // Module "fast" writes its verdicts to fast_result.dat, one character per id, in the
            // order given.
            w.write("<tests version=\"1\" product=\"test\"><testlist module_id=\"fast\" action=\""
                    + action + "\" result_name=\"fast_result\">" + items + "</testlist></tests>");
        }
    }

    @Test
    public void homePopupOpensToolsAndHistory() {
        host.launch();
        host.tap(host.app.getString(R.string.cit_more));
        assertTrue(host.tap(host.app.getString(R.string.cit_home_tools)) instanceof CitToolListActivity);
        // The tool list is closed and the home followed back to the front before the popup is
        // opened again.
        host.top().get().finish();
        host.follow();
        host.tap(host.app.getString(R.string.cit_more));
        assertTrue(host.tap(host.app.getString(R.string.cit_home_history)) instanceof CitHistoryTestResultActivity);
    }

    @Test
    public void backOnHomeShowsTheExitDialog() {
        Activity home = host.launch();
        home.onBackPressed();
        assertNotNull(Host.shownDialog());
        assertTrue(host.texts().contains(home.getString(R.string.cit_exit_test_title)));
        host.tap(home.getString(android.R.string.ok));
        assertTrue(home.isFinishing());
    }

    @Test
    public void launcherWithASarSensorTitlesTheSarRows() {
        // The sensor is added before launch so the menu is built with it present.
        Host.addSensor(33171015);
        assertTrue(host.launch() instanceof HomeFullActivity);
        String title = titleOf(CitSarSensorCollectDataActivity.class.getName());
        // With that sensor present, the SAR row's title is the data-check description string.
        assertEquals(host.app.getString(R.string.sar_sensor_data_check_description), title);
        assertTrue(host.texts().contains(title));
    }

    @Test
    public void aScreenThatSetsItsOwnResultRecordsItsRow() throws IOException {
        host.launch();
        host.tap(titleOf(CitWifiScanCheckActivity.class.getName()));
        ScanResult ap = new ScanResult();
        // Unlike the fast-run test, this result has an SSID set; either way the screen sets its
        // own result.
        ap.SSID = "lab";
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The Wi-Fi screen finished itself, so following brings back the home.
        Activity home = host.follow();
        assertTrue(home instanceof HomeFullActivity);
        assertEquals(1, row(CitWifiScanCheckActivity.class.getName()).result);
        assertTrue(host.texts().contains(host.app.getString(R.string.home_result_pass)));
        // Only checks that some position holds a pass, not which one.
        assertTrue(read("data/data/com.miui.cit/result.dat").contains("1"));
    }

    @Test
    public void leavingTheAuxiliaryMenuEndsCleanly() {
        // Started by class name, without going through the launcher or the home.
        Activity menu = host.start(new Intent().setClassName(host.app, AuxiliaryActivity.class.getName()));
        assertTrue(menu instanceof AuxiliaryActivity);
        menu.onBackPressed();
        host.tap(menu.getString(android.R.string.ok));
        // isDestroyed, not just isFinishing: the menu must have run to the end of its lifecycle.
        assertTrue(menu.isDestroyed());
    }

    @Test
    public void aRowsScreenReadsTheConfigOfItsOwnItem() {
        // The phone's param config gives the proximity row a sensor of its own.
        MenuItem configured = new MenuItem();
        // The name ties this config entry to the proximity row; the caption is a plain label.
        configured.name = "home_sensor_proximity_test";
        configured.caption = "proximity";
        // The config value is a JSON array of sensor type ids.
        configured.putConfig("proximity_sensor_id_config", new JSONArray().put(33171099));
        List<MenuItem> config = HomeMenuConfigManager.getInstance().getMenuItemList();
        // The item is added to the list the manager returned; the finally block removes it even
        // when an assertion fails.
        config.add(configured);
        try {
            // Both a standard proximity sensor and the configured one exist, but events go only to
            // the configured one, so the pass button can turn on only if the screen listens to its
            // item's sensor.
            Host.addSensor(Sensor.TYPE_PROXIMITY);
            Sensor own = Host.addSensor(33171099);
            host.launch();
            Activity screen = host.tap(titleOf(CitProximitySensorCheckActivity.class.getName()));
            // Two readings, 0 then 5, after which the pass button must be enabled.
            Host.feed(own, 0);
            Host.feed(own, 5);
            assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        } finally {
            config.remove(configured);
        }
    }

    @Test
    public void toolListShowsTheToolsThePhoneCanRunAndOpensTheLogTool() {
        host.launch();
        host.tap(host.app.getString(R.string.cit_more));
        host.tap(host.app.getString(R.string.cit_home_tools));
        List<String> rows = host.texts();
        assertTrue(rows.contains(host.app.getString(R.string.cit_tool_bluetooth)));
        // Without the NFC feature and the SAR sensor, those tools must be absent; after both are
        // added below they must appear.
        assertFalse(rows.contains(host.app.getString(R.string.cit_tool_nfc)));
        assertFalse(rows.contains(host.app.getString(R.string.sar_sensor_test_description)));
        host.top().get().finish();
        host.follow();

        // The feature is set on the same package manager, and the tool list is opened again so it
        // is rebuilt.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Host.addSensor(33171015);
        host.tap(host.app.getString(R.string.cit_more));
        host.tap(host.app.getString(R.string.cit_home_tools));
        rows = host.texts();
        assertTrue(rows.contains(host.app.getString(R.string.cit_tool_nfc)));
        assertTrue(rows.contains(host.app.getString(R.string.sar_sensor_test_description)));
        assertTrue(host.tap(host.app.getString(R.string.cit_tool_log)) instanceof CitLogToolActivity);
    }

    @Test
    public void logToolSavesALogAndSaysSoAndNamesAMissingKernelLog() {
        Activity tool = host.start(new Intent(host.app, CitLogToolActivity.class));
        // /proc/last_kmsg does not exist under Robolectric, so the toast must name that path.
        host.tap(tool.getString(R.string.cit_tool_log_kmsg));
        assertEquals(tool.getString(R.string.cit_tool_log_file_not_exist, "/proc/last_kmsg"),
                ShadowToast.getTextOfLatestToast());

        host.tap(tool.getString(R.string.cit_tool_log_logcat));
        String saved = ShadowToast.getTextOfLatestToast();
        // Formatting the toast with an empty argument yields the text before the path, so the rest
        // of the toast is the saved file's path.
        String prefix = tool.getString(R.string.cit_tool_log_toast, "");
        assertTrue(saved, saved.startsWith(prefix) && saved.endsWith(".log"));
        // Example: a toast of prefix + ".../debug_log/logcat-X.log" yields a file named
        // logcat-X.log inside debug_log.
        File log = new File(saved.substring(prefix.length()));
        assertTrue(log.getName().startsWith("logcat-"));
        assertTrue(log.getParentFile().getName().equals("debug_log") && log.exists());
    }

    @Test
    public void bluetoothLoggingTurnsOnSnoopAndBluetoothAndSaysSo() {
        Activity confirm = host.start(new Intent(host.app, CitBluetoothLoggingConfirmActivity.class));
        // Bluetooth starts off, so the confirm tap must be what turns it on.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The tap opens no screen that stays in front; the toast is shown through
        // CitForToastActivity, seen as the last activity started.
        assertNull(host.tap(confirm.getString(R.string.cit_bluetooth_logging_confirm_ok)));
        assertEquals("true", SystemProperties.get("persist.bluetooth.btsnoopenable"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(CitForToastActivity.class.getName(), host.lastStarted);
        assertEquals("Enable bt logging", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetScreensRebootThenOfferPass() throws Exception {
        // Two classes with the same simple name: one in the activity package and one in this
        // package, each with its own pass button id.
        for (Class<? extends Activity> cls : Arrays.asList(
                com.miui.cit.activity.CitResetCheckActivity.class, CitResetCheckActivity.class)) {
            Activity screen = host.start(new Intent(host.app, cls));
            Button pass = (Button) screen.findViewById(cls == CitResetCheckActivity.class
                    ? R.id.cit_btn_pass : R.id.pass_btn);
            assertFalse(cls.getName(), pass.isEnabled());
            PowerManager power = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
            // The count is taken before the tap, so the check holds however many reboots happened
            // earlier.
            int reboots = shadowOf(power).getTimesRebooted();
            host.tap(screen.getString(R.string.cit_reset));
            assertEquals(cls.getName(), reboots + 1, shadowOf(power).getTimesRebooted());
            // Indexing the reason list by the earlier count picks the reason for this tap's
            // reboot.
            assertEquals("Finish cit test", shadowOf(power).getRebootReasons().get(reboots));
            // The reboot returned here, so the operator may pass.
            assertTrue(cls.getName(), pass.isEnabled());
            // Each screen is closed and the host follows before the next class is started.
            screen.finish();
            host.follow();
        }
    }

    @Test
    public void logCopyScreensEndWithTheCopyResultOfAMissingFile() throws Exception {
        for (Class<? extends Activity> cls : Arrays.asList(CitJankLoggerCopyActivity.class,
                CitSignalLoggerCopyActivity.class)) {
            // The copy may end the screen before the host looks at it again.
            Activity screen = Robolectric.buildActivity(cls).setup().get();
            // Polls until the screen finishes itself, since the copy ends it.
            Host.waitFor(screen::isFinishing);
            // The phone has no statistics file to copy: FileUtil's code for a missing source.
            assertEquals(cls.getName(), 4, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void mediaButtonIsPassedOnAsTheHeadsetButton() {
        // A key-down of the headset hook, with a state extra of 1 that must be passed through.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key)
                .putExtra("state", 1);
        // The app's own receiver for the action is looked up and targeted by component, so the
        // broadcast reaches it directly.
        List<ResolveInfo> receivers = host.app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(host.app.getPackageName()), 0);
        press.setComponent(new ComponentName(host.app, receivers.get(0).activityInfo.name));
        host.app.sendBroadcast(press);
        // Idling the main looper lets the receiver run and its own broadcast be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent headset = null;
        // If more than one headset broadcast was sent, the last one is kept.
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            if ("com.miui.cit.intent.action_headset_button".equals(sent.getAction())) {
                headset = sent;
            }
        }
        assertNotNull(headset);
        // Default 0, so a missing extra would fail this check.
        assertEquals(1, headset.getIntExtra("state", 0));
        KeyEvent passed = headset.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, passed.getKeyCode());
    }

    @Test
    public void permissionServerRefusesARootUserBuildSoSarControlsStayHidden() throws Exception {
        // A root user build starts with part permission (10); only the server can confirm it.
        ShadowSystemProperties.override("ro.build.type", "user");
        ShadowSystemProperties.override("ro.debuggable", "1");
        host.start(new Intent().setClassName(host.app, AuxiliaryActivity.class.getName()));
        Activity screen = host.tap(host.app.getString(R.string.cit_others));
        // mClass is polled until it becomes -1, the value the screen holds after the server's
        // answer arrives; only then are the controls checked.
        Host.waitFor(() -> (long) ReflectionHelpers.getField(screen, "mClass") == -1L);
        // The enhance button must stay hidden while the permission is refused.
        assertEquals(View.GONE, screen.findViewById(R.id.enhance_button).getVisibility());
        assertTrue(host.texts().contains(screen.getString(R.string.permission_error)));
    }

    private static String read(String path) throws IOException {
        // Decoded with the platform's default charset; the files checked here hold short verdict
        // strings.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }
}
