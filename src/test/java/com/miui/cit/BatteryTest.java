package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.miui.cit.battery.BatteryInfoActivity;
import com.miui.cit.battery.CitChargerPluginCheckActivity;
import com.miui.cit.battery.CitOTGPlugCheckActivity;
import com.miui.cit.manager.HomeMenuConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/** Battery and charging screens: a home row or the host's start, fed by the plug broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private static final File CC_NODE = new File("data/otg_cc_orientation");
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        CC_NODE.delete();
        otgConfig().put("tow_typec", false);
        otgConfig().remove("cc_orientation_path_config");
        HomeTest.forgetResults();
    }

    /** The board's OTG settings (cit_param_config.json), which the process keeps. */
    private static Map<String, Object> otgConfig() {
        return HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_otg_test");
    }

    private void plug(int plugged) {
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargerPluginPassesOnAUsbChargerAndNotAfterTheUnplug() {
        plug(0);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitChargerPluginCheckActivity.class.getName()));
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_usb_charger_in)));
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());

        plug(0);
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        assertTrue(host.texts().contains(screen.getString(R.string.cit_charger_waiting_in)));
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitChargerPluginCheckActivity.class.getName()).result);
    }

    private static UsbDevice usbDevice() {
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x18d1, 0x4ee7, 0, 0, 0, "maker", "disk",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private void otg(Activity screen, boolean attach, String orientation) throws IOException {
        try (FileWriter w = new FileWriter(CC_NODE)) {
            w.write(orientation);
        }
        ShadowUsbManager usb = shadowOf(screen.getSystemService(UsbManager.class));
        if (attach) {
            usb.addOrUpdateUsbDevice(usbDevice(), true);
        } else {
            usb.removeUsbDevice(usbDevice());
        }
        host.app.sendBroadcast(new Intent(attach ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otgPassesAfterBothOrientationsAndATwoPortPhoneToastsAnUnknownPort() throws IOException {
        Map<String, Object> config = otgConfig();
        config.put("cc_orientation_path_config", CC_NODE.getPath());
        Activity screen = host.start(new Intent(host.app, CitOTGPlugCheckActivity.class));
        otg(screen, true, "1");
        otg(screen, false, "0");
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        otg(screen, true, "2");
        otg(screen, false, "0");
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());

        config.put("tow_typec", true);
        screen = host.start(new Intent(host.app, CitOTGPlugCheckActivity.class));
        otg(screen, true, "1");
        // No port node here: the read fails with -1, which names neither port.
        assertEquals(screen.getString(R.string.cit_typec_no_port_inserted) + "-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryInfoListsEachNodeWithItsValue() throws InterruptedException {
        Activity screen = host.start(new Intent(host.app, BatteryInfoActivity.class));
        android.widget.ListView list = screen.findViewById(R.id.list);
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        // The capacity node is absent here, which the reader reports as -1.
        assertTrue(host.texts().contains("capacity"));
        assertTrue(host.texts().contains("-1"));
    }
}
