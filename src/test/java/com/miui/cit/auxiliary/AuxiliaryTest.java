/*
 * Robolectric tests that drive the app's auxiliary tools end to end. Each test builds a Host and
 * reaches a tool screen in one of two ways: through openTool, which starts the auxiliary menu and
 * taps the row carrying the tool's title, or by starting the tool's activity directly. It then
 * taps buttons, passes sensor values through Host.feed, and asserts on shown texts, toasts, the
 * Pass button and started intents. Fake platform pieces (the Calibration and Motor binders, the
 * SarCalibration shadow and the UwbChip) are registered inside a test to move a tool from its
 * failing path to its passing one. State shared between tests is reset in setUp and tearDown, and
 * rows or static fields a test adds are undone in finally blocks.
 */
package com.miui.cit.auxiliary;

import static com.miui.cit.Host.addSensor;
import static com.miui.cit.Host.feed;
import static com.miui.cit.Host.passEnabled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.auxiliary.airtightness.CitAirTightnessCheck;
import com.miui.cit.camera.CitCameraCheckActivity;
import com.miui.cit.hardware.SatComHardWare.CitSatCommunicationChipDetectionActivity;
import com.miui.cit.hardware.SatComHardWare.CitSatCommunicationRXTestActivity;
import com.miui.cit.hardware.SatComHardWare.CitSatCommunicationTXTestActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.xiaomi.sensor.Calibrate;
import com.xiaomi.sensor.aidl.ISensorCalibration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import miui.popupcamera.IPopupCameraManager;
import miui.util.IMiCharge;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The auxiliary tools, each opened from its row of the auxiliary menu (which the host starts),
 * or by the host's start where no row names it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryTest {
    /**
     * Rebuilt in setUp for every test; all helpers below reach the app, its started activities and
     * its shown texts through this one object.
     */
    private Host host;
    /**
     * Taken from the same Host application in setUp, so tearDown removes sensors from the very
     * manager the tests added them to.
     */
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        // Called here and again in tearDown, so the call brackets every test on both sides.
        HomeTest.forgetResults();
        // Runs before the Host is built, so screens the new Host opens meet the reset field values
        // rather than those left by an earlier test.
        restartBluetoothService();
        host = new Host();
        // The cast is needed because getSystemService(String) returns Object.
        sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // Sensor.TYPE_ALL lists every registered sensor. Removing them keeps a sensor added in one
        // test out of the next, for instance from the getDefaultSensor lookup that
        // Calibration.calibrate makes.
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            shadowOf(sensors).removeSensor(sensor);
        }
        HomeTest.forgetResults();
    }

    /** A new process: the running CIT Bluetooth service keeps nothing an earlier test set. */
    private static void restartBluetoothService() throws Exception {
        // The object is reset in place rather than replaced, so every holder of this same
        // reference sees the reset values.
        Object running = V0.c_2.get();
        // Needs a no-argument constructor on the runtime class; without one,
        // getDeclaredConstructor throws NoSuchMethodException and setUp fails.
        Object fresh = running.getClass().getDeclaredConstructor().newInstance();
        // getDeclaredFields returns only fields declared on that exact class, so fields inherited
        // from a superclass keep whatever values they had.
        for (Field field : running.getClass().getDeclaredFields()) {
            // Static fields are shared by every instance, the fresh one included, so copying them
            // would change nothing; they are skipped.
            if (!Modifier.isStatic(field.getModifiers())) {
                // Required for private and final instance fields; without it, Field.set throws
                // IllegalAccessException.
                field.setAccessible(true);
                field.set(running, field.get(fresh));
            }
        }
    }

    private Activity openTool(int title) {
        // The menu is started anew on every call, so a tool is always reached from a fresh menu
        // rather than from whatever screen is on top.
        host.start(new Intent().setClassName(host.app, "com.miui.cit.auxiliary.AuxiliaryActivity"));
        // Returns whatever host.tap yields for that title; several tests cast it to the tool's own
        // activity class.
        return host.tap(host.app.getString(title));
    }

    private boolean toasted(int text) {
        // Only the latest toast is compared. When there is none, the null text becomes "null"
        // through String.valueOf, so the check is false instead of throwing.
        return host.app.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** The sensor HAL's calibration service on a phone that has one: it calibrates what it has. */
    private class Calibration implements ISensorCalibration {
        @Override
        public boolean calibrate(int sensorType, int mode) {
            // Succeeds exactly when a default sensor of that type was added, whatever the mode.
            // For example, after addSensor(33171015) a calibrate(33171015, 0) call returns true,
            // while a type never added returns false.
            return sensors.getDefaultSensor(sensorType) != null;
        }

        @Override
        public double getOffset(int sensorType, int axis) {
            // Zero for every sensor and axis; focusRingCalibrationFailsWhereItCannotSaveTheValue
            // overrides it to return 50.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // No binder stands behind it; the object itself is handed to ShadowServiceManager
            // below.
            return null;
        }
    }

    private void registerCalibration() {
        // Registered under the descriptor followed by "/default". Until this runs, the calibration
        // tests see no service and take their failure path.
        ShadowServiceManager.addBinderService(ISensorCalibration.DESCRIPTOR + "/default",
                ISensorCalibration.class, new Calibration());
    }

    @Test
    public void sarCollectAndCaliCalibratesThroughTheServiceThenCollectsFarAndNear() throws Exception {
        // Added before HomeTest.reloadConfig, the order every SAR test here keeps.
        Sensor sar = addSensor(33171015);
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        HomeTest.reloadConfig();
        Activity screen = openTool(R.string.sar_sensor_check_title);
        // The accelerometer values 0, -6.94, 6.94 are passed before any calibration tap.
        feed(acc, 0, -6.94f, 6.94f);
        // This first tap runs with no calibration service registered, so the failure text is what
        // the wait expects.
        host.tap(screen.getString(R.string.cit_calibrate));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_fail)));

        // Registering afterwards lets the same screen retry. Calibration.calibrate now returns
        // true because the SAR type was added above.
        registerCalibration();
        host.tap(screen.getString(R.string.cit_calibrate));
        collectsFarThenNear(screen, sar);
        host.tap(screen.getString(R.string.cit_pass));
        // 1 is Activity.RESULT_FIRST_USER, the code the Pass tap is expected to leave.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    /** After a calibration, collection starts: far readings alone keep Pass off, near ones then turn it on. */
    private void collectsFarThenNear(Activity screen, Sensor sar) throws Exception {
        // Collection is taken to have begun once the collect button is disabled.
        Host.waitFor(() -> !screen.findViewById(R.id.button_collect_data).isEnabled());
        // Five readings of 500 go in before three of 5000; the Pass checks below depend on this
        // far-then-near order.
        for (int i = 0; i < 5; i++) {
            feed(sar, 500, 0, 0);
        }
        // Advances the main looper by three seconds of fake time, so delayed work posted in the
        // far phase runs before Pass is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(passEnabled(screen));
        for (int i = 0; i < 3; i++) {
            feed(sar, 5000, 0, 0);
        }
        // Checked straight after the third 5000 reading, with no further looper idle.
        assertTrue(passEnabled(screen));
    }

    @Test
    public void thpShowsBothModesAndKeepsPassOffWhileTheNodeReadsNoMode() throws Exception {
        Activity screen = openTool(R.string.cit_item_thp_test);
        // Waits until the THP choice is visible; the FW choice must be visible by then as well.
        Host.waitFor(() -> screen.findViewById(R.id.touch_thp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.touch_fw).getVisibility());
        assertFalse(passEnabled(screen));
        // Choosing FW mode is expected to hide the tips line, while Pass stays off before and
        // after the choice.
        host.tap(screen.getString(R.string.cit_touch_mode_fw));
        Host.waitFor(() -> screen.findViewById(R.id.touch_tips_tv).getVisibility() != View.VISIBLE);
        assertFalse(passEnabled(screen));
    }

    @Test
    public void sarAuthenticationRefusedHidesTheEnhanceButtonAndTheDsiChoice() {
        // A user build type; on it the tool is expected to refuse authentication, hiding the
        // enhance button and the DSI spinner and showing the permission error.
        ShadowSystemProperties.override("ro.build.type", "user");
        Activity screen = openTool(R.string.cit_others);
        // Runs posted main-looper work so the visibility changes are applied before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.enhance_button).getVisibility());
        // isShown is false if the spinner or any ancestor is not visible, so this also holds when
        // only a parent container is hidden.
        assertFalse(screen.findViewById(R.id.spinner_dsi).isShown());
        assertTrue(host.texts().contains(screen.getString(R.string.permission_error)));
    }

    private static View footer(Activity screen, int id) {
        // The ListView inside the screen's android.R.id.list; footer rows are reached through the
        // positions of the adapter it reports.
        ListAdapter adapter = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each position's view with a null convertView and parent, and returns the
            // first one containing the id.
            View found = adapter.getView(i, null, null).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        // Fails with the missing id named instead of leaving the caller a NullPointerException.
        throw new AssertionError("no footer holds " + id);
    }

    @Test
    public void bluetoothToolEntersTestModeAndSetsOnlyAValidAddress() throws Exception {
        // The returned screen is not kept; the next taps find their rows by text through the host.
        openTool(R.string.cit_communication_test_item_dut_bluetooth_test);
        host.tap(host.app.getString(R.string.cit_communication_test_item_rse_bluetooth_test));
        // A toast repeating the RSE row's title is taken as the sign that test mode was entered.
        Host.waitFor(() -> toasted(R.string.cit_communication_test_item_rse_bluetooth_test));
        // Tapping the stop-inquiry text is expected to open CitBTToolEnhancedTest.
        Activity enhanced = host.tap(host.app.getString(R.string.cit_packet_items_stop_inquiry));
        assertTrue(enhanced instanceof CitBTToolEnhancedTest);
        EditText address = (EditText) footer(enhanced, R.id.bt_addr_value);
        // Text that is not six colon-separated hex pairs must end in the failure toast.
        address.setText("not an address");
        footer(enhanced, R.id.bt_addr_start).performClick();
        Host.waitFor(() -> toasted(R.string.failure));
        // A well-formed address of six hex pairs must end in the success toast.
        address.setText("00:11:22:33:44:55");
        footer(enhanced, R.id.bt_addr_start).performClick();
        Host.waitFor(() -> toasted(R.string.success));
    }

    @Test
    public void wlanToolRunsATxTestOnTheChosenChain() throws Exception {
        Activity screen = openTool(R.string.cit_wlan_tool_title);
        // The TX button is clicked by id with no chain chosen first; the success toast is the only
        // check.
        screen.findViewById(R.id.wlan_tx_bg_btn).performClick();
        Host.waitFor(() -> toasted(R.string.success));
    }

    @Test
    public void snifferRunsWithWifiOffAndShowsTheCaptureSize() throws Exception {
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        // Wi-Fi starts on, so the run can be seen turning it off.
        wifi.setWifiEnabled(true);
        // A phone's scan has results, none here.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        // A relative path, so it resolves against the working directory of the JVM running the
        // tests.
        File capture = new File("data/vendor/wlan_logs/sniffer.pcap");
        // Creates any missing parent directories; mkdirs returning false when they already exist
        // is ignored.
        capture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(capture)) {
            // Exactly 1024 × 1024 = 1,048,576 zero bytes, so a size shown in megabytes to two
            // decimals reads 1.00M.
            out.write(new byte[1024 * 1024]);
        }
        try {
            Activity screen = openTool(R.string.auxiliary_wlan_sniffer_test);
            ((EditText) footer(screen, R.id.channel)).setText("6");
            ((EditText) footer(screen, R.id.bd)).setText("20");
            // Running with channel 6 and bandwidth 20 is expected to switch Wi-Fi off.
            footer(screen, R.id.button_run).performClick();
            assertFalse(wifi.isWifiEnabled());
            // Refreshing must list the capture's name together with its size.
            footer(screen, R.id.button_freshData).performClick();
            assertTrue(host.texts().stream().anyMatch(text -> text.contains("sniffer.pcap 1.00M")));
        } finally {
            // Deleted in finally so the file does not stay behind when an assertion fails.
            capture.delete();
        }
    }

    @Test
    public void snifferSkipsARunWithoutAChannelAndPutsWifiBackAfterTwoRuns() throws Exception {
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        Activity screen = openTool(R.string.auxiliary_wlan_sniffer_test);
        // The same button object is kept and clicked three times, so its enabled state carries
        // across the runs.
        View run = footer(screen, R.id.button_run);
        // The channel and bandwidth fields are still empty, so this run is skipped and Wi-Fi stays
        // on.
        run.performClick();
        assertTrue(wifi.isWifiEnabled());
        ((EditText) footer(screen, R.id.channel)).setText("6");
        ((EditText) footer(screen, R.id.bd)).setText("20");
        // The first real run, with channel 6 and bandwidth 20.
        run.performClick();
        // The run button comes back five seconds after a run.
        Thread.sleep(5000);
        // Polls after the sleep until the button is enabled again.
        Host.waitFor(run::isEnabled);
        // The second real run; after it, closing the screen is expected to turn Wi-Fi back on.
        run.performClick();
        screen.finish();
        host.follow();
        // Checked only after finish and host.follow, so it sees the state the screen leaves when
        // it closes.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void ispV3OpensTheCameraInItsConfiguredOperationMode() {
        // The phone's rear main camera, in the role the maker's camera HAL gives it.
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A vendor key built by name with Integer type; role value 0 on camera "0" is what the
        // tool is expected to pick.
        shadowOf(rear).set(new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class), 0);
        shadowOf(host.app.getSystemService(CameraManager.class)).addCamera("0", rear);
        openTool(R.string.cit_auxiliary_item_isp_v3_check);
        // The tool hands over to CitTakePicActivity instead of showing a screen of its own.
        assertEquals("com.miui.cit.camera.CitTakePicActivity", host.lastStarted);
        // The operation-mode extra must be 0x9510; the -1 default makes a missing extra fail the
        // check.
        assertEquals(0x9510, host.top().get().getIntent().getIntExtra(CitCameraCheckActivity.OperationModeTag, -1));
    }

    @Test
    public void uwbHardwareCheckOnAPhoneWithoutAUwbChipFailsItsCheck() throws Exception {
        Intent check = new Intent().setClassName(host.app, "com.miui.cit.auxiliary.uwb.CitUWBHardwareCheck");
        host.start(new Intent().setClassName(host.app, "com.miui.cit.auxiliary.AuxiliaryActivity"));
        // With no uwb_hardware_check_test row in the config, starting the check is expected to
        // leave the auxiliary menu on top.
        Activity menu = host.start(check);
        assertTrue(menu instanceof AuxiliaryActivity);

        MenuItem uwb = new MenuItem();
        uwb.name = "uwb_hardware_check_test";
        // Once the row is in the config manager's list, the check opens. The list is reached
        // through a static getInstance, so the row is removed in finally to keep it out of later
        // tests.
        AuxiliaryMenuConfigManager.getInstance().getMenuItems().add(uwb);
        try {
            // UWB_RANGING is granted before the start so the permission path does not stop the
            // check.
            shadowOf(host.app).grantPermissions(Manifest.permission.UWB_RANGING);
            Activity screen = host.start(check);
            host.tap(screen.getString(R.string.uwb_tra1));
            // With no chip, the TRA1 check must report failure and keep Pass off.
            Host.waitFor(() -> host.texts().contains("TRA1 check failed"));
            assertFalse(passEnabled(screen));
        } finally {
            AuxiliaryMenuConfigManager.getInstance().getMenuItems().remove(uwb);
        }
    }

    /**
     * The six accelerometer and gyroscope calibrations, one family: {row title, calibrate button,
     * sensor type, failure text}.
     */
    private static final int[][] CALIBRATIONS = {
            {R.string.cit_accelermeter_sensor_cali_title, R.string.cit_calibrate_button,
                    Sensor.TYPE_ACCELEROMETER, R.string.cit_sensor_calibrate_fail},
            {R.string.cit_accelermeter_second_sensor_cali_title, R.string.cit_calibrate_button, 33171043,
                    R.string.cit_sensor_calibrate_fail},
            {R.string.cit_auxiliary_gyroscope_sensor, R.string.cit_auxiliary_calibrate_text, Sensor.TYPE_GYROSCOPE,
                    R.string.cit_auxiliary_sensor_status_error},
            {R.string.cit_auxiliary_second_gyroscope_sensor, R.string.cit_auxiliary_calibrate_text, 33171044,
                    R.string.cit_auxiliary_sensor_status_error},
            {R.string.second_screen_accel_sensor_cali2_title, R.string.cit_calibrate, 268369921,
                    R.string.proximity_sensor_calibrate_fail},
            {R.string.cit_second_screen_gyroscope_sensor_calibration, R.string.cit_orientation_Calibrate, 0x0FFF0004,
                    R.string.calibrate_fail},
    };

    @Test
    public void sensorCalibrationsFailWithoutTheCalibrationServiceAndPassWithIt() throws Exception {
        // All six sensors are added and the config is reloaded once, so every row exists before
        // any is opened.
        for (int[] cali : CALIBRATIONS) {
            addSensor(cali[2]);
        }
        HomeTest.reloadConfig();
        // First pass, with no calibration service: each row must show its own failure text with
        // Pass off.
        for (int[] cali : CALIBRATIONS) {
            Activity screen = openTool(cali[0]);
            host.tap(screen.getString(cali[1]));
            // cali is a fresh variable on each iteration of the enhanced for loop, so each lambda
            // reads its own row's failure text.
            Host.waitFor(() -> host.texts().contains(screen.getString(cali[3])));
            assertFalse(passEnabled(screen));
        }
        // Second pass, after registering: every added type makes Calibration.calibrate return
        // true, so each row must turn Pass on.
        registerCalibration();
        for (int[] cali : CALIBRATIONS) {
            Activity screen = openTool(cali[0]);
            host.tap(screen.getString(cali[1]));
            Host.waitFor(() -> passEnabled(screen));
        }
    }

    @Test
    public void proximityCalibrationPassesOnTheTestersVerdictAfterNearAndFar() throws Exception {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // The offset property's value, 12.5, is expected right after the offset label.
        ShadowSystemProperties.override("prop.mmi.psensor.offset", "12.5");
        Activity screen = openTool(R.string.proximity_info);
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.label_offset) + "12.5"));
        // Readings of 5 and then 0; without the tester property below, the calibration still
        // fails.
        feed(proximity, 5);
        feed(proximity, 0);
        host.tap(screen.getString(R.string.calibrate));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.failure)));
        assertFalse(passEnabled(screen));

        // The property value is what the tool is expected to read as the tester's verdict; with it
        // set, the calibration succeeds.
        ShadowSystemProperties.override("losee.client.tester.psensorcalibrat", "P-sensor calibration success");
        Activity again = openTool(R.string.proximity_info);
        feed(proximity, 5);
        host.tap(again.getString(R.string.calibrate));
        Host.waitFor(() -> host.texts().contains(again.getString(R.string.success)));
        // Success alone keeps Pass off until a further reading of 0 arrives.
        assertFalse(passEnabled(again));
        feed(proximity, 0);
        assertTrue(passEnabled(again));
    }

    @Test
    public void digitalHallCalibratesOnlyWithTheHingeClosed() throws Exception {
        Sensor hinge = addSensor(36);
        addSensor(33171103);
        // The service is registered before the screen opens, so only the hinge value decides the
        // outcome.
        registerCalibration();
        Activity screen = openTool(R.string.cit_auxiliary_test_item_sensor_digital_hall_cali_item);
        // At a hinge value of 30 the calibrate tap must leave Pass off; at 2 it must pass.
        feed(hinge, 30);
        host.tap(screen.getString(R.string.sensor_cali_btn));
        assertFalse(passEnabled(screen));
        feed(hinge, 2);
        host.tap(screen.getString(R.string.sensor_cali_btn));
        assertTrue(host.texts().contains(screen.getString(R.string.cit_debug_pressure_sensor_cali_res_success)));
        assertTrue(passEnabled(screen));
    }

    @Test
    public void focusRingCalibrationFailsWhereItCannotSaveTheValue() throws Exception {
        Sensor ring = addSensor(33171136);
        // An anonymous Calibration that reports an offset of 50 on every axis, so the offset
        // itself is nonzero.
        ShadowServiceManager.addBinderService(ISensorCalibration.DESCRIPTOR + "/default", ISensorCalibration.class,
                new Calibration() {
                    @Override
                    public double getOffset(int sensorType, int axis) {
                        return 50;
                    }
                });
        // No MiSys service to write the calibration file.
        Activity screen = host.start(new Intent(host.app, CitFocusRingCalibrate.class));
        host.tap(screen.getString(R.string.start_cali_focus_ring));
        // One reading of 15000 comes between the start and stop taps.
        feed(ring, 15000);
        host.tap(screen.getString(R.string.stop_cali_focus_ring));
        // The error text is expected because the calibration value cannot be written.
        assertTrue(host.texts().contains(screen.getString(R.string.sensor_op_error)));
    }

    @Test
    public void airTightnessReadsThePressureSensorWhereDecimalsTakeAComma() throws Exception {
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        // The default Locale is process-wide; it is saved here and restored in finally so later
        // tests keep their formatting.
        Locale locale = Locale.getDefault();
        // GERMANY writes decimals with a comma, which is the case under test.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity screen = host.start(new Intent(host.app, CitAirTightnessCheck.class));
            // The first value, 1013.25, goes in before the check starts; 1012.5 follows after.
            feed(pressure, 1013.25f);
            host.tap(screen.getString(R.string.data_input_check));
            feed(pressure, 1012.5f);
            // The expected 101250 equals 1012.5 × 100, written with no decimal separator at all.
            assertTrue(host.texts().stream().anyMatch(text -> text.contains("Min Pressure: 101250")));
            host.tap(screen.getString(R.string.data_input_finish));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static View viewOf(View view, String className) {
        // Matches the exact runtime class name, so a subclass of the wanted class does not match.
        if (view.getClass().getName().equals(className)) {
            return view;
        }
        // A depth-first, pre-order walk; the instanceof test in the condition ends the loop at
        // once for a leaf view, and null comes back when nothing in the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewOf(((ViewGroup) view).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pointerLocationFillsTheScreenAndTracksATouch() {
        Activity screen = openTool(R.string.pointer_location_info);
        // FLAG_FULLSCREEN must be among the window's flags.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Found by class name because the class is internal to the platform and cannot be
        // referenced directly.
        View pointers = viewOf(screen.getWindow().getDecorView(), "com.android.internal.widget.PointerLocationView");
        assertTrue(pointers.isShown());
        // One ACTION_DOWN at (100, 200) must leave exactly one current pointer in the private
        // mCurNumPointers field.
        pointers.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 100, 200));
        assertEquals(1, (int) ReflectionHelpers.getField(pointers, "mCurNumPointers"));
    }

    @Test
    public void audioCalibrationRunsItsCommandsThenShowsTheMissingResult() throws Exception {
        Activity screen = openTool(R.string.cit_audio_cali_title);
        View calibrate = screen.findViewById(R.id.cali_btn);
        host.tap(screen.getString(R.string.cali_btn));
        // The button turns off while the commands run and must come back on afterwards.
        assertFalse(calibrate.isEnabled());
        Host.waitFor(calibrate::isEnabled);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_audio_cali_no_result)));
        // The property must read "true" once the commands have run.
        assertEquals("true", SystemProperties.get("vendor.audio.cit.spkcal.copy"));
    }

    @Test
    public void sarCollectSecondVersionReportsItsFailedCalibration() throws Exception {
        addSensor(33171015);
        HomeTest.reloadConfig();
        Activity screen = openTool(R.string.cit_sar_sensor_collect_cali_description);
        // No calibration service is registered, so the start tap must show the failure text with
        // Pass off.
        host.tap(screen.getString(R.string.cit_start_calibration));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_fail)));
        assertFalse(passEnabled(screen));
    }

    @Test
    public void modemToolOpensTheRfAntennaToolAndReportsTheMissingUserPanel() {
        // A phone throws when no app takes an intent.
        shadowOf(host.app).checkActivities(true);
        // With checkActivities on, an intent that no installed activity resolves throws, and the
        // user-panel row falls back to the "Not support" toast.
        openTool(R.string.cit_tool_modem);
        host.tap(host.app.getString(R.string.mtb_tool_modem_user_panel));
        assertEquals("Not support", ShadowToast.getTextOfLatestToast());
        Activity rfAnt = host.tap(host.app.getString(R.string.cit_tool_rf_ant));
        // The RF antenna row must open CitRfAntMainActivity.
        assertTrue(rfAnt instanceof CitRfAntMainActivity);
        host.tap(rfAnt.getString(R.string.cit_tool_asdiv_get_status));
        // No modem answers the request.
        assertTrue(host.texts().contains("NULL"));
        // Starting the PRX/DRX test must disable the RAT spinner, and stopping it must enable the
        // spinner again.
        host.tap(rfAnt.getString(R.string.cit_tool_prx_drx_start_test));
        assertFalse(rfAnt.findViewById(R.id.prxdrx_rat_spinner).isEnabled());
        host.tap(rfAnt.getString(R.string.cit_tool_prx_drx_stop_test));
        assertTrue(rfAnt.findViewById(R.id.prxdrx_rat_spinner).isEnabled());
    }

    @Test
    public void bluetoothRseStartsInTheTestModeTheToolEntered() throws Exception {
        openTool(R.string.cit_communication_test_item_dut_bluetooth_test);
        host.tap(host.app.getString(R.string.cit_communication_test_item_rse_bluetooth_test));
        // The same test-mode entry as in bluetoothToolEntersTestModeAndSetsOnlyAValidAddress,
        // waited on through the same toast.
        Host.waitFor(() -> toasted(R.string.cit_communication_test_item_rse_bluetooth_test));
        Activity rse = host.tap(host.app.getString(R.string.cit_communication_test_item_dut_rssi_spur_test_enhanced));
        // The enhanced row must open CitBluetoothToolRseActivity, whose start button must succeed
        // in the test mode entered above.
        assertTrue(rse instanceof CitBluetoothToolRseActivity);
        footer(rse, R.id.start_btn).performClick();
        Host.waitFor(() -> toasted(R.string.success));
    }

    @Test
    public void uwbCalibrationTakesOneColourThenFindsNoChipToRange() throws Exception {
        Activity screen = openTool(R.string.cit_uwb_calibrate_title);
        View start = screen.findViewById(R.id.uwb_data_cali_bt);
        // Start stays off until a colour is chosen.
        assertFalse(start.isEnabled());
        // Choosing black enables start and disables the gray choice, so only one colour can be
        // taken.
        host.tap(screen.getString(R.string.uwb_cali_black));
        assertTrue(start.isEnabled());
        assertFalse(screen.findViewById(R.id.uwb_cali_gray_bt).isEnabled());
        host.tap(screen.getString(R.string.cit_start_calibration_btn_text));
        // Idles the looper of the private mHandler first and the main looper second, so work that
        // handler posts back to the main thread also runs before the asserts.
        Handler work = ReflectionHelpers.getField(screen, "mHandler");
        shadowOf(work.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Afterwards both buttons must be enabled again, with no finish toast shown.
        assertTrue(start.isEnabled());
        assertTrue(screen.findViewById(R.id.uwb_cali_gray_bt).isEnabled());
        assertFalse(toasted(R.string.cit_calibration_finish));
    }

    /** The pop-up camera's motor service on a phone that has one: a calibration leaves it calibrated. */
    private static class Motor implements IPopupCameraManager {
        /**
         * Zero until calibrationMotor runs, and 17 from then on; getMotorStatus reports whichever
         * is current.
         */
        private int status;

        @Override
        public void popupMotor() {
        }

        @Override
        public void takebackMotor() {
        }

        @Override
        public void calibrationMotor() {
            status = 17;
        }

        @Override
        public int getMotorStatus() {
            return status;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void popupCameraCalibrationPassesOnlyThroughTheMotorService() throws Exception {
        Activity screen = openTool(R.string.cit_auxiliary_test_item_camera_motor_cali);
        // No service is registered yet, so the first calibration must fail with Pass off.
        host.tap(screen.getString(R.string.cit_calibrate));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.calibrate_fail)));
        assertFalse(passEnabled(screen));

        // Registered under the name "popupcamera"; the second screen is opened fresh after this,
        // so it finds the service.
        ShadowServiceManager.addBinderService("popupcamera", IPopupCameraManager.class, new Motor());
        Activity again = openTool(R.string.cit_auxiliary_test_item_camera_motor_cali);
        host.tap(again.getString(R.string.cit_calibrate));
        Host.waitFor(() -> passEnabled(again));
        assertTrue(host.texts().contains(again.getString(R.string.calibrate_success)));
    }

    @Test
    public void customImageShowsItsVersion() {
        // The property value must appear verbatim among the shown texts.
        ShadowSystemProperties.override("ro.miui.business.version", "cust-2.1");
        openTool(R.string.cit_auxiliary_test_item_cust_img_version);
        assertTrue(host.texts().contains("cust-2.1"));
    }

    @Test
    public void gnssPathLossShowsTheMostFrequentLossOfEachSignal() throws Exception {
        // Granted before the tool opens, so the location switch below is not refused.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CitGnssPathLossToolTest screen = (CitGnssPathLossToolTest) openTool(R.string.gnss_calibrate_title2);
        // Turns location path-loss collection on before any status arrives.
        screen.findViewById(R.id.switch_location_pathloss).performClick();
        LocationManager location = host.app.getSystemService(LocationManager.class);
        // Three status reports for GPS satellite 5 with a cn0 of 40 and baseband values 39, 38 and
        // 38. The expected 2.0 equals 40 minus 38, the baseband value seen twice.
        for (float baseband : new float[]{39, 38, 38}) {
            shadowOf(location).simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS,
                    5, 40, 0, 0, true, true, true, true, 1575.42e6f, true, baseband).build());
            // Idled after each report, so every status reaches the tool before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // get() blocks until the empty task has run on the tool's pool; the main looper is idled
        // afterwards to show the results.
        screen.singleThreadPool.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = host.texts();
        // Reads the text right after the GPS--1575.42 label. If the label is missing, indexOf
        // gives -1 and the first text is compared instead.
        assertEquals("2.0", texts.get(texts.indexOf("GPS--1575.42") + 1));
    }

    /** Rows of the phone's config for tools of other apps. */
    private Activity menuWith(String... names) {
        // Each name becomes a bare MenuItem added to the config manager's list before the menu is
        // started, so the menu is built with these rows.
        for (String name : names) {
            MenuItem item = new MenuItem();
            item.name = name;
            AuxiliaryMenuConfigManager.getInstance().getMenuItems().add(item);
        }
        return host.start(new Intent().setClassName(host.app, AuxiliaryActivity.class.getName()));
    }

    /** Taps a row of the menu; what it started, which this phone cannot open. */
    private Intent rowStarts(Activity menu, String title) {
        // Reads the menu's private mHomeListView. Every row whose title equals the text is
        // clicked, so two rows with one title would both fire.
        ListView list = ReflectionHelpers.getField(menu, "mHomeListView");
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((HomeMenuItem) list.getItemAtPosition(i)).title)) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling runs the click handling. getNextStartedActivity then takes the oldest started
        // intent not yet consumed, or null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void cameraRowsOpenTheCameraToolsOnlyWhereInstalled() {
        Activity menu = menuWith("camera_cali", "cam_otp_down_load_test");
        // Before the camera tools package is installed, the row starts nothing.
        assertNull(rowStarts(menu, "Camera calibration"));
        PackageInfo tools = new PackageInfo();
        tools.packageName = "com.xiaomi.cameratools";
        // A PackageInfo holding only the package name is enough for both camera rows to start
        // their tools.
        shadowOf(host.app.getPackageManager()).installPackage(tools);
        assertEquals("com.xiaomi.cameratools.calibration.CalibrationCheckActivity",
                rowStarts(menu, "Camera calibration").getComponent().getClassName());
        assertEquals("com.xiaomi.cameratools.otp.OtpWriter",
                rowStarts(menu, "Camera OTP download").getComponent().getClassName());
    }

    @Test
    public void fingerprintRowOpensTheVendorsCalibrationAfterTheRegionCheck() {
        Activity menu = menuWith("fp_fod_cali");
        String title = "Fingerprint (FOD) calibration";
        // The vendor property picks the target; "jiiov" starts that vendor's package directly.
        ShadowSystemProperties.override("persist.vendor.sys.fp.vendor", "jiiov");
        assertEquals("com.jiiov.fingerprint_factorytest", rowStarts(menu, title).getComponent().getPackageName());
        ShadowSystemProperties.override("persist.vendor.sys.fp.vendor", "goodix_us");
        // With goodix_us nothing starts at first; a dialog is shown and its positive button leads
        // on.
        assertNull(rowStarts(menu, title));
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent goodix = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.goodix.fingerprint.setting.DualRubberTestActivity", goodix.getComponent().getClassName());
        // The vendor string is passed through as the fp_vendor extra.
        assertEquals("goodix_us", goodix.getStringExtra("fp_vendor"));
    }

    @Test
    public void satelliteScreensFailWithoutASatelliteModem() throws Exception {
        for (Class<?> cls : new Class<?>[]{CitSatCommunicationChipDetectionActivity.class,
                CitSatCommunicationRXTestActivity.class, CitSatCommunicationTXTestActivity.class}) {
            Activity screen = host.start(new Intent(host.app, cls));
            // Each of the three screens must enable its fail button, show a text ending in FAIL
            // and keep Pass off.
            Host.waitFor(() -> screen.findViewById(R.id.fail_btn).isEnabled());
            assertTrue(host.texts().stream().anyMatch(text -> text.endsWith("FAIL")));
            assertFalse(passEnabled(screen));
        }
    }

    /** A UWB chip that opens the RF test session and takes its test parameters, and refuses the rest. */
    private static class UwbChip extends m0.f_2 {
        UwbChip(Context context) {
            super(context);
            // Replaces the field named "e" with an anonymous p0.b_2 whose initTestModeSession
            // returns 0 for any configs.
            ReflectionHelpers.setField(this, "e", new p0.b_2(this) {
                @Override
                public byte initTestModeSession(List appConfigs) {
                    return 0;
                }
            });
        }

        @Override
        public boolean d() {
            // Always true.
            return true;
        }

        @Override
        public byte[] f(int gid, int oid, byte[] payload) {
            // A one-byte reply: 0 only for gid 13 with oid 0, and 1 for every other pair. For
            // example, gid 13 with oid 1 gives 1, which matches the status=1 the test expects.
            return new byte[] {(byte) (gid == 13 && oid == 0 ? 0 : 1)};
        }
    }

    @Test
    public void uwbHardwareCheckFailsWhereTheChipRefusesTheAntennaConfiguration() throws Exception {
        MenuItem uwb = new MenuItem();
        uwb.name = "uwb_hardware_check_test";
        // The row is added before the check starts, because without it the menu stays on top, as
        // uwbHardwareCheckOnAPhoneWithoutAUwbChipFailsItsCheck shows.
        AuxiliaryMenuConfigManager.getInstance().getMenuItems().add(uwb);
        // Assigned to the static field p before the screen starts, and reset to null in finally so
        // later tests do not meet this chip.
        m0.f_2.p = new UwbChip(host.app);
        try {
            shadowOf(host.app).grantPermissions(Manifest.permission.UWB_RANGING);
            Activity screen = host.start(new Intent().setClassName(host.app, "com.miui.cit.auxiliary.uwb.CitUWBHardwareCheck"));
            // Polls the private hasOpenSession field until it reads true before tapping.
            Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(screen, "hasOpenSession"));
            host.tap(screen.getString(R.string.uwb_tra1));
            // The check waits five seconds after the chip takes the test parameters.
            Thread.sleep(5000);
            // The full expected text carries the status of 1 from UwbChip.f and params of null.
            Host.waitFor(() -> host.texts().contains("TRA1 check failed: status=1 params=null"));
        } finally {
            m0.f_2.p = null;
            AuxiliaryMenuConfigManager.getInstance().getMenuItems().remove(uwb);
        }
    }

    @Test
    public void proximityCalibrationShowsAnUnsetOffsetAsAFailure() throws Exception {
        addSensor(Sensor.TYPE_PROXIMITY);
        Activity screen = openTool(R.string.proximity_info);
        // With no offset property set, the failure text must follow the offset label.
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.label_offset)
                + screen.getString(R.string.failure)));
    }

    @Test
    public void proximityCalibrationsEndTheirWorkerThreadWhenClosed() throws Exception {
        addSensor(Sensor.TYPE_PROXIMITY);
        // A second sensor type is added for CitSecondProximitySensorCali, so both screens can
        // open.
        addSensor(33171123);
        for (Class<?> cls : new Class<?>[]{CitProximitySensorCali.class, CitSecondProximitySensorCali.class}) {
            Activity screen = host.start(new Intent(host.app, cls));
            // Read before finish, while the screen still holds the thread.
            Thread worker = ReflectionHelpers.getField(screen, "mHandlerThread");
            screen.finish();
            host.follow();
            // join waits at most 5000 ms; isAlive then shows whether the thread really ended.
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
    }

    /** The sensor HAL's SAR calibration on a phone that has one: each channel calibrates but the failing one. */
    @Implements(Calibrate.class)
    public static class SarCalibration {
        /**
         * With -1, every mode calibrates. It is static, so each test using the shadow sets it
         * first rather than relying on an earlier value.
         */
        static int failing = -1;

        @Implementation
        protected static boolean nativeCalibrate(int sensorType, int mode) {
            // Fails only for the one mode equal to failing; for example, failing = 0 makes mode 0
            // fail and mode 1 succeed.
            return mode != failing;
        }
    }

    @Test
    @Config(shadows = SarCalibration.class, instrumentedPackages = "com.xiaomi.sensor")
    public void sarCollectSecondVersionCalibratesThenCollectsFarAndNear() throws Exception {
        // Reset to -1 so no channel fails in this test.
        SarCalibration.failing = -1;
        Sensor sar = addSensor(33171015);
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        HomeTest.reloadConfig();
        Activity screen = openTool(R.string.cit_sar_sensor_collect_cali_description);
        feed(acc, 0, -6.94f, 6.94f);
        host.tap(screen.getString(R.string.cit_start_calibration));
        // The same far-then-near collection and Pass check as in the first-version tool.
        collectsFarThenNear(screen, sar);
    }

    @Test
    @Config(shadows = SarCalibration.class, instrumentedPackages = "com.xiaomi.sensor")
    public void sarCollectAndCaliFailsWhenTheFirstOfTwoSarsFailsToCalibrate() throws Exception {
        // Mode 0 fails both in the shadowed nativeCalibrate and in the service below, so whichever
        // path a tool takes, its first channel fails.
        SarCalibration.failing = 0;
        ShadowServiceManager.addBinderService(ISensorCalibration.DESCRIPTOR + "/default", ISensorCalibration.class,
                new Calibration() {
                    @Override
                    public boolean calibrate(int sensorType, int mode) {
                        return mode != 0;
                    }
                });
        addSensor(33171015);
        HomeTest.reloadConfig();
        for (int[] tool : new int[][]{{R.string.sar_sensor_check_title, R.string.cit_calibrate},
                {R.string.cit_sar_sensor_collect_cali_description, R.string.cit_start_calibration}}) {
            Activity screen = openTool(tool[0]);
            // Forces two SAR channels through the private mSarNumConfig, so a failing first
            // channel among two is exercised.
            ReflectionHelpers.setField(screen, "mSarNumConfig", 2);
            host.tap(screen.getString(tool[1]));
            Host.waitFor(() -> host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_fail)));
            // One failed channel must keep the success text off screen, even though the second
            // channel succeeds.
            assertFalse(host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_success)));
        }
    }

    @Test
    public void lpdCheckPollsOnlyWhileInFront() throws Exception {
        CitLpdCheck screen = (CitLpdCheck) host.start(new Intent(host.app, CitLpdCheck.class));
        // The expected line must appear before the polling checks begin.
        Host.waitFor(() -> host.texts().contains("176   sbu1:-1   sbu2:-1   dp:-1   dm:-1"));
        // A pending message 1001 on the screen's mHandler is taken as the sign that polling is
        // active.
        Host.waitFor(() -> screen.mHandler.hasMessages(1001));
        host.top().pause();
        // Checked at once after pause, with no wait, so pausing itself must remove the pending
        // message.
        assertFalse(screen.mHandler.hasMessages(1001));
        host.top().resume();
        // Resuming must queue message 1001 again.
        Host.waitFor(() -> screen.mHandler.hasMessages(1001));
    }

    @Test
    public void fanCheckPassesOnlyAfterTheHighAndTheLowSpeed() throws Exception {
        // The speed read through IMiCharge starts at 16000 for the high-speed phase.
        IMiCharge.getInstance().setMiChargePath("fan_real_speed", "16000");
        CitFanHardwareCheck screen = (CitFanHardwareCheck) host.start(new Intent(host.app, CitFanHardwareCheck.class));
        host.tap(screen.getString(R.string.check_fan_start_high_speed));
        // Waits for an empty status line and an enabled stop button before checking that Pass is
        // still off.
        Host.waitFor(() -> screen.curStatusTv.getText().length() == 0
                && screen.findViewById(R.id.check_fan_stop_high_speed).isEnabled());
        assertFalse(passEnabled(screen));
        // Lowered to 12000 before stopping the high speed and starting the low speed.
        IMiCharge.getInstance().setMiChargePath("fan_real_speed", "12000");
        host.tap(screen.getString(R.string.check_fan_stop_high_speed));
        Host.waitFor(() -> screen.findViewById(R.id.check_fan_start_low_speed).isEnabled());
        host.tap(screen.getString(R.string.check_fan_start_low_speed));
        // Pass turns on only after both phases have run.
        Host.waitFor(() -> passEnabled(screen));
        Thread worker = ReflectionHelpers.getField(screen, "mHandlerThread");
        // join returns after at most one second; the worker thread must still be alive afterwards.
        worker.join(1000);
        assertTrue(worker.isAlive());
    }
}
