package com.miui.cit.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.camera.CitCameraCheckActivity;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.xiaomi.sensor.aidl.ISensorCalibration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The auxiliary tools, each opened from its row of the auxiliary menu (which the host starts),
 * or by the host's start where no row names it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryTest {
    private Host host;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
        sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            shadowOf(sensors).removeSensor(sensor);
        }
        reloadConfig();
        HomeTest.forgetResults();
    }

    /** The config managers read the phone's sensors once, when the process first needs them. */
    private static void reloadConfig() throws Exception {
        for (Class<?> manager : new Class<?>[]{AuxiliaryMenuConfigManager.class, HomeMenuConfigManager.class}) {
            Constructor<?> constructor = manager.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (Class<?> holder : manager.getDeclaredClasses()) {
                if (holder.getSimpleName().endsWith("Holder")) {
                    Field instance = holder.getDeclaredField("INSTANCE");
                    instance.setAccessible(true);
                    instance.set(null, constructor.newInstance());
                }
            }
        }
    }

    private Activity openTool(int title) {
        host.start(new Intent().setClassName(host.app, "com.miui.cit.auxiliary.AuxiliaryActivity"));
        return host.tap(host.app.getString(title));
    }

    private void feed(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean passEnabled(Activity screen) {
        return screen.findViewById(R.id.pass_btn).isEnabled();
    }

    private boolean toasted(int text) {
        return host.app.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** The sensor HAL's calibration service on a phone that has one: it calibrates what it has. */
    private class Calibration implements ISensorCalibration {
        @Override
        public boolean calibrate(int sensorType, int mode) {
            return sensors.getDefaultSensor(sensorType) != null;
        }

        @Override
        public double getOffset(int sensorType, int axis) {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void sarCollectAndCaliCalibratesThroughTheServiceThenCollectsFarAndNear() throws Exception {
        Sensor sar = ShadowSensor.newInstance(33171015);
        shadowOf(sensors).addSensor(sar);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(acc);
        reloadConfig();
        Activity screen = openTool(R.string.sar_sensor_check_title);
        feed(acc, 0, -6.94f, 6.94f);
        host.tap(screen.getString(R.string.cit_calibrate));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_fail)));

        ShadowServiceManager.addBinderService(ISensorCalibration.DESCRIPTOR + "/default",
                ISensorCalibration.class, new Calibration());
        host.tap(screen.getString(R.string.cit_calibrate));
        Host.waitFor(() -> !screen.findViewById(R.id.button_collect_data).isEnabled());
        for (int i = 0; i < 5; i++) {
            feed(sar, 500, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(passEnabled(screen));
        for (int i = 0; i < 3; i++) {
            feed(sar, 5000, 0, 0);
        }
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void thpShowsBothModesAndKeepsPassOffWhileTheNodeReadsNoMode() throws Exception {
        Activity screen = openTool(R.string.cit_item_thp_test);
        Host.waitFor(() -> screen.findViewById(R.id.touch_thp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.touch_fw).getVisibility());
        assertFalse(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_touch_mode_fw));
        Host.waitFor(() -> screen.findViewById(R.id.touch_tips_tv).getVisibility() != View.VISIBLE);
        assertFalse(passEnabled(screen));
    }

    @Test
    public void sarAuthenticationRefusedHidesTheEnhanceButton() {
        ShadowSystemProperties.override("ro.build.type", "user");
        Activity screen = openTool(R.string.cit_others);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.enhance_button).getVisibility());
        assertTrue(host.texts().contains(screen.getString(R.string.permission_error)));
    }

    private static View footer(Activity screen, int id) {
        ListAdapter adapter = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View found = adapter.getView(i, null, null).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no footer holds " + id);
    }

    @Test
    public void bluetoothToolEntersTestModeAndSetsOnlyAValidAddress() throws Exception {
        openTool(R.string.cit_communication_test_item_dut_bluetooth_test);
        host.tap(host.app.getString(R.string.cit_communication_test_item_rse_bluetooth_test));
        Host.waitFor(() -> toasted(R.string.cit_communication_test_item_rse_bluetooth_test));
        Activity enhanced = host.tap(host.app.getString(R.string.cit_packet_items_stop_inquiry));
        assertTrue(enhanced instanceof CitBTToolEnhancedTest);
        EditText address = (EditText) footer(enhanced, R.id.bt_addr_value);
        address.setText("not an address");
        footer(enhanced, R.id.bt_addr_start).performClick();
        Host.waitFor(() -> toasted(R.string.failure));
        address.setText("00:11:22:33:44:55");
        footer(enhanced, R.id.bt_addr_start).performClick();
        Host.waitFor(() -> toasted(R.string.success));
    }

    @Test
    public void wlanToolRunsATxTestOnTheChosenChain() throws Exception {
        Activity screen = openTool(R.string.cit_wlan_tool_title);
        screen.findViewById(R.id.wlan_tx_bg_btn).performClick();
        Host.waitFor(() -> toasted(R.string.success));
    }

    @Test
    public void snifferRunsWithWifiOffAndShowsTheCaptureSize() throws Exception {
        WifiManager wifi = host.app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // A phone's scan has results, none here.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        File capture = new File("data/vendor/wlan_logs/sniffer.pcap");
        capture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(capture)) {
            out.write(new byte[1024 * 1024]);
        }
        try {
            Activity screen = openTool(R.string.auxiliary_wlan_sniffer_test);
            ((EditText) footer(screen, R.id.channel)).setText("6");
            ((EditText) footer(screen, R.id.bd)).setText("20");
            footer(screen, R.id.button_run).performClick();
            assertFalse(wifi.isWifiEnabled());
            footer(screen, R.id.button_freshData).performClick();
            assertTrue(host.texts().stream().anyMatch(text -> text.contains("sniffer.pcap 1.00M")));
        } finally {
            capture.delete();
        }
    }

    @Test
    public void ispV3OpensTheCameraInItsConfiguredOperationMode() {
        // The phone's rear main camera, in the role the maker's camera HAL gives it.
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class), 0);
        shadowOf(host.app.getSystemService(CameraManager.class)).addCamera("0", rear);
        openTool(R.string.cit_auxiliary_item_isp_v3_check);
        assertEquals("com.miui.cit.camera.CitTakePicActivity", host.lastStarted);
        assertEquals(0x9510, host.top().get().getIntent().getIntExtra(CitCameraCheckActivity.OperationModeTag, -1));
    }

    @Test
    public void uwbHardwareCheckOnAPhoneWithoutAUwbChipFailsItsCheck() throws Exception {
        Intent check = new Intent().setClassName(host.app, "com.miui.cit.auxiliary.uwb.CitUWBHardwareCheck");
        host.start(new Intent().setClassName(host.app, "com.miui.cit.auxiliary.AuxiliaryActivity"));
        Activity menu = host.start(check);
        assertTrue(menu instanceof AuxiliaryActivity);

        MenuItem uwb = new MenuItem();
        uwb.name = "uwb_hardware_check_test";
        AuxiliaryMenuConfigManager.getInstance().getMenuItems().add(uwb);
        try {
            shadowOf(host.app).grantPermissions(Manifest.permission.UWB_RANGING);
            Activity screen = host.start(check);
            host.tap(screen.getString(R.string.uwb_tra1));
            Host.waitFor(() -> host.texts().contains("TRA1 check failed"));
            assertFalse(passEnabled(screen));
        } finally {
            AuxiliaryMenuConfigManager.getInstance().getMenuItems().remove(uwb);
        }
    }
}
