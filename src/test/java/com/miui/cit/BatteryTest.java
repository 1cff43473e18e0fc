/*
 * Robolectric tests for the battery, charging, OTG, USB3, DP and charger-hall screens. Each test
 * opens a screen through Host, either by tapping its home row or by starting its intent. It then
 * fakes hardware: sticky battery-changed broadcasts for plug state, level and temperature;
 * ShadowUsbManager plus attach or detach broadcasts for USB; and node files under data/ that board
 * config items point at. After each broadcast the main looper is idled, so receivers run before
 * the asserts. HomeTest results and the node files are shared state, so setUp and tearDown clear
 * them.
 */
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
import com.miui.cit.battery.CitBatteryCheckActivity;
import com.miui.cit.battery.CitChargerHallCheckActivity;
import com.miui.cit.battery.CitChargerInOutCheckActivity;
import com.miui.cit.battery.CitChargerPluginCheckActivity;
import com.miui.cit.battery.CitChargerPlugoutCheckActivity;
import com.miui.cit.battery.CitChargerWirelessCheckActivity;
import com.miui.cit.battery.CitDPCheckActivity;
import com.miui.cit.battery.CitOTGPlugCheckActivity;
import com.miui.cit.battery.CitPowerCheckActivity;
import com.miui.cit.battery.CitReverseWirelessChargeActivity;
import com.miui.cit.battery.CitUSB3CheckActivity;
import com.miui.cit.home.MenuItem;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Battery and charging screens: a home row or the host's start, fed by the plug broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    /**
     * The CC orientation node that the OTG and charger in/out tests point their config at; the
     * tests write "1" and "2" to it for the two orientations.
     */
    private static final File CC_NODE = new File("data/otg_cc_orientation");
    /** Nodes a board's config points at; none exists until a test writes it. */
    private static final File NODE = new File("data/node_a");
    private static final File NODE_B = new File("data/node_b");
    /**
     * Made fresh in setUp, so each test starts from its own Host.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Results are cleared before the Host exists, so no home row shows a result left by an
        // earlier test.
        HomeTest.forgetResults();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // Deleted so that a later test sees no orientation left over.
        CC_NODE.delete();
        forgetBoard();
        HomeTest.forgetResults();
    }

    /** Drops the nodes a test's board config items named; the items go with the process. */
    static void forgetBoard() {
        // Covers node_c too; deleting a file that does not exist just returns false.
        for (String node : List.of("data/node_a", "data/node_b", "data/node_c")) {
            new File(node).delete();
        }
    }

    private static Map<String, Object> chargerConfig() {
        // Tests put keys into this map, and screens opened afterwards read them.
        return HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_charger_test");
    }

    /**
     * The board's config item of a test (an entry of cit_param_config.json), which the screen
     * reads when it is made.
     */
    static void board(String name, String key, Object value, Object... more) {
        MenuItem item = new MenuItem();
        item.name = name;
        item.putConfig(key, value);
        // more is read as key/value pairs: board(n, k1, v1, k2, v2) stores two configs. An
        // odd-length tail throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < more.length; i += 2) {
            item.putConfig((String) more[i], more[i + 1]);
        }
        // Appended to the manager's shared list, where it stays for the rest of the process.
        HomeMenuConfigManager.getInstance().getMenuItemList().add(item);
    }

    /** Sets a node's or file's whole value at once, so a reader never sees it half written. */
    static void write(File node, String value) throws IOException {
        // The temporary file sits beside the node, so the move stays within one directory, which
        // ATOMIC_MOVE needs.
        File next = new File(node.getPath() + ".next");
        try (FileWriter w = new FileWriter(next)) {
            w.write(value);
        }
        // With ATOMIC_MOVE, a move that cannot be done atomically throws
        // AtomicMoveNotSupportedException instead of falling back to a copy.
        Files.move(next.toPath(), node.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the messages that fall due, that is,
        // those posted with delays up to millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean shows(String text) {
        // Substring match on every shown text, for texts that carry more around the value, such as
        // the level line checked for ":74%".
        return host.texts().stream().anyMatch(shown -> shown.contains(text));
    }

    /** The board's OTG settings (cit_param_config.json), which the process keeps. */
    private static Map<String, Object> otgConfig() {
        return HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_otg_test");
    }

    private void plug(int plugged) {
        // Sticky, so a screen that registers afterwards still gets the last plug state; status is
        // discharging only when plugged is 0.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING));
        // Delivers the broadcast to the receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargerPluginPassesOnAUsbChargerAndNotAfterTheUnplug() {
        // Unplugged before launch, so the sticky state the screen sees at start is "no charger".
        plug(0);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitChargerPluginCheckActivity.class.getName()));
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_usb_charger_in)));
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());

        // Unplugging takes Pass away again, so Pass holds only while a charger is in.
        plug(0);
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        assertTrue(host.texts().contains(screen.getString(R.string.cit_charger_waiting_in)));
        // An AC charger counts too: Pass is tapped after it, and the row records 1.
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitChargerPluginCheckActivity.class.getName()).result);
    }

    @Test
    public void chargerPluginAutoRunWaitsForAChargerBeforeItPasses() {
        plug(0);
        // With auto_test_flag, the screen finishes on its own with result 1 once a charger
        // arrives; the idle(1000) shows that it keeps waiting without one.
        Activity screen = host.start(new Intent(host.app, CitChargerPluginCheckActivity.class).putExtra("auto_test_flag", true));
        idle(1000);
        assertFalse(screen.isFinishing());
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        idle(500);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    private static UsbDevice usbDevice() {
        // A fixed device is built on each call with the same name and a serial reader answering
        // "1", so attach and detach pass the same description.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x18d1, 0x4ee7, 0, 0, 0, "maker", "disk",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private void otg(Activity screen, boolean attach, String orientation) throws IOException {
        // Written before the attach broadcast, so the screen reads the new orientation when it
        // handles the attach.
        write(CC_NODE, orientation);
        usb(screen, attach);
    }

    private void usb(Activity screen, boolean attach) {
        // The shadow's device list changes before the broadcast, so a screen that queries
        // UsbManager while handling it finds the device present or gone.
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
        // One orientation alone is not enough for Pass.
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        otg(screen, true, "2");
        otg(screen, false, "0");
        // After "1" and then "2", both orientations have been seen and Pass is enabled.
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());

        // Put into the same map, so the second screen started below reads it.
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
        // The list fills after the start, so the test waits until the adapter has rows.
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        // The capacity node is absent here, which the reader reports as -1.
        assertTrue(host.texts().contains("capacity"));
        assertTrue(host.texts().contains("-1"));
    }

    private void battery(int level, int temperature, int status, int plugged) {
        // EXTRA_SCALE is 50, and the temperature is in tenths of a degree: level 37 shows as 74%,
        // and 315 shows as 31.5.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargerPlugoutIgnoresAnUnplugBeforeAPlugInAndPassesOnTheUnplugAfterOne() {
        plug(0);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitChargerPlugoutCheckActivity.class.getName()));
        idle(1000);
        // An unplug before any plug-in leaves Pass off.
        host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        // A plug-in only sets the screen waiting for the charger to come out.
        assertTrue(host.texts().contains(screen.getString(R.string.cit_charger_waiting_out)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        plug(0);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_usb_charger_out)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitChargerPlugoutCheckActivity.class.getName()).result);
    }

    @Test
    public void chargerInOutPassesAfterBothOrientationsAndATwoPortPhoneToastsAnUnknownPort() throws IOException {
        plug(0);
        chargerConfig().put("cc_orientation_path_config", CC_NODE.getPath());
        host.launch();
        String title = HomeTest.titleOf(CitChargerInOutCheckActivity.class.getName());
        Activity screen = host.tap(title);
        idle(1000);
        // Orientation "1" is in the node before the charger arrives; unplugging then shows the
        // remove tip with Pass still off.
        write(CC_NODE, "1");
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_battery_usb_charger)));
        plug(0);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_charger_remove_check_tips)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        // The second orientation: a plug-in and unplug with "2" complete the pair, and Pass is
        // taken.
        write(CC_NODE, "2");
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        plug(0);
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitChargerInOutCheckActivity.class.getName()).result);

        chargerConfig().put("tow_typec", true);
        // Tapping the title again opens a new screen that reads tow_typec; the old screen is used
        // only for its strings.
        host.tap(title);
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        // No port node here: the read fails with -1, which names neither port.
        assertEquals(screen.getString(R.string.cit_charger_in_out_check_fail) + "-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargerInOutStillPassesAfterTheScreenIsLeftAndResumed() throws IOException {
        plug(0);
        chargerConfig().put("cc_orientation_path_config", CC_NODE.getPath());
        Activity screen = host.start(new Intent(host.app, CitChargerInOutCheckActivity.class));
        idle(1000);
        // The user leaves the screen for a moment and comes back.
        host.top().pause().stop().restart().resume();
        write(CC_NODE, "1");
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        plug(0);
        write(CC_NODE, "2");
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        plug(0);
        assertTrue(Host.passEnabled(screen));
    }

    @Test
    public void wirelessChargingPassesOnAWirelessConnectThenDisconnectButNotOnAWiredOne() {
        plug(0);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitChargerWirelessCheckActivity.class.getName()));
        idle(1000);
        // A wired plug-in and unplug do not count for the wireless check.
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        plug(0);
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        plug(BatteryManager.BATTERY_PLUGGED_WIRELESS);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_charger_wireless_connect)));
        // Connecting wirelessly shows the text, but Pass waits for the disconnect.
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        plug(0);
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitChargerWirelessCheckActivity.class.getName()).result);
    }

    @Test
    public void powerCheckShowsLevelAndTemperatureAndTakesPassOnlyBelowFortyDegrees() throws InterruptedException {
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitPowerCheckActivity.class.getName()));
        // 37 of 50 is 74%, and 315 tenths is 31.5 degrees, which is under 40, so Pass is enabled.
        battery(37, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        Host.waitFor(() -> screen.findViewById(R.id.pass_btn).isEnabled());
        assertTrue(shows(screen.getString(R.string.battery_value) + ":74%"));
        assertTrue(shows("31.5"));
        // 450 tenths is 45.0 degrees, which is over 40, so Pass turns off, and Fail then records
        // 0.
        battery(37, 450, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        Host.waitFor(() -> shows("45.0"));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_fail));
        assertEquals(0, HomeTest.row(CitPowerCheckActivity.class.getName()).result);
    }

    @Test
    public void reverseChargingSwitchesOnAndTimesOutThenPassesWhenTheStateNodeReadsFour() throws Exception {
        // NODE is the switch node and NODE_B the state node; both start at "0".
        write(NODE, "0");
        write(NODE_B, "0");
        board("home_reverse_wireless_charger_test", "reverse_wireless_charge_switch_path_config", NODE.getPath(),
                "reverse_wireless_charge_state_path_config", NODE_B.getPath());
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitReverseWirelessChargeActivity.class.getName()));
        // Opening the screen writes exactly "1" to the switch node.
        assertEquals("1", read(NODE));
        String timeout = screen.getString(R.string.cit_reverse_charge_timeout);
        // With the state left at "0", the screen shows its timeout text.
        Host.waitFor(() -> host.texts().contains(timeout));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());

        // State "4" is written before the charging broadcast, and Pass follows once the screen has
        // read it.
        write(NODE_B, "4");
        battery(50, 250, BatteryManager.BATTERY_STATUS_CHARGING, 0);
        Host.waitFor(() -> screen.findViewById(R.id.pass_btn).isEnabled());
        assertTrue(host.texts().contains(screen.getString(R.string.cit_reverse_charge_success)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitReverseWirelessChargeActivity.class.getName()).result);
        // After Pass, the switch node is set back to "0".
        assertEquals("0", read(NODE));
    }

    @Test
    public void reverseChargingChecksTheStateAgainWhenTheScreenReturnsAfterATimeout() throws Exception {
        write(NODE, "0");
        write(NODE_B, "0");
        board("home_reverse_wireless_charger_test", "reverse_wireless_charge_switch_path_config", NODE.getPath(),
                "reverse_wireless_charge_state_path_config", NODE_B.getPath());
        Activity screen = host.start(new Intent(host.app, CitReverseWirelessChargeActivity.class));
        String timeout = screen.getString(R.string.cit_reverse_charge_timeout);
        Host.waitFor(() -> host.texts().contains(timeout));
        // A dialog covers the screen for a moment.
        host.top().pause();
        host.top().resume();
        write(NODE_B, "4");
        Host.waitFor(() -> Host.passEnabled(screen));
        assertTrue(host.texts().contains(screen.getString(R.string.cit_reverse_charge_success)));
    }

    private static String read(File node) throws IOException {
        // Reads with the platform charset and no trimming, so "1" means exactly that content was
        // written.
        return new String(Files.readAllBytes(node.toPath()));
    }

    @Test
    public void batteryCheckFailsWithoutTheChipNodesAndPassesOnAnAuthenticBattery() throws Exception {
        battery(40, 250, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        Activity screen = host.start(new Intent(host.app, CitBatteryCheckActivity.class));
        String authentic = screen.getString(R.string.batteryauthentic);
        // Without chip nodes, the authenticity line shows FAIL; 250 tenths shows as 25.0.
        Host.waitFor(() -> shows(authentic + ":FAIL"));
        assertTrue(shows("25.0"));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        // The first screen is finished before the board items are added, so only the second
        // screen, made afterwards, reads them.
        screen.finish();
        host.follow();

        // "1" in the chip-ok node and the authentic node makes the second screen report PASS.
        write(NODE, "1");
        write(NODE_B, "1");
        board("home_battery_test", "battery_chip_ok_path_config", NODE.getPath(),
                "battery_autnentic_path_config", NODE_B.getPath());
        Activity authenticScreen = host.start(new Intent(host.app, CitBatteryCheckActivity.class));
        Host.waitFor(() -> shows(authentic + ":PASS"));
        assertTrue(authenticScreen.findViewById(R.id.pass_btn).isEnabled());
        // The first screen serves only for the string; the result is read from the second screen.
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(authenticScreen).getResultCode());
    }

    @Test
    public void batteryCheckPassesWhenBothBatteryChipsReportADirectPass() throws Exception {
        battery(40, 250, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // "2" in both the main and the slave chip nodes gives Pass without an authenticity node.
        write(NODE, "2");
        write(NODE_B, "2");
        board("home_battery_test", "battery_chip_ok_path_config", NODE.getPath(),
                "battery_slave_chip_ok_path_config", NODE_B.getPath());
        Activity screen = host.start(new Intent(host.app, CitBatteryCheckActivity.class));
        Host.waitFor(() -> Host.passEnabled(screen));
    }

    @Test
    public void usb3CannotReadAnAbsentSpeedNodeAndPassesOnASuperSpeedLink() throws IOException {
        board("home_usb3_test", "file_path_for_usb3_config", NODE.getPath());
        Activity screen = host.start(new Intent(host.app, CitUSB3CheckActivity.class));
        // The speed node does not exist yet, so attaching shows the cannot-read text and detaching
        // shows the can't-read result.
        usb(screen, true);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_cannot_read_usb_data)));
        usb(screen, false);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_usb_cant_read_data_test)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());

        // A super-speed value read on the next attach enables Pass.
        write(NODE, "super-speed");
        usb(screen, true);
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        usb(screen, false);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_usb_supported_test_pass)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void dpCannotReadAnAbsentNodeAndPassesWhenTheNodeReportsDp() throws IOException {
        board("home_dp_test", "dp_check_config_path", NODE.getPath());
        Activity screen = host.start(new Intent(host.app, CitDPCheckActivity.class));
        // idle(500) gives the screen 500 ms after each USB event before its text is checked.
        usb(screen, true);
        idle(500);
        assertTrue(host.texts().contains(screen.getString(R.string.item_Cit_dp_read_test_node_fail_first_plugin)));
        usb(screen, false);
        idle(500);
        assertTrue(host.texts().contains(screen.getString(R.string.item_Cit_dp_read_test_node_fail_second_plugin)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());

        // "1" in the node reads as DP support on the next plug-in.
        write(NODE, "1");
        usb(screen, true);
        idle(500);
        assertTrue(host.texts().contains(screen.getString(R.string.item_Cit_dp_support)));
        usb(screen, false);
        idle(500);
        assertTrue(host.texts().contains(screen.getString(R.string.item_Cit_dp_plugout_second)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void chargerHallReportsAnUnreadableNodeAndPassesOnceItReadsNear() throws Exception {
        board("home_charger_hall_test", "charge_hall_status_node_config", NODE.getPath());
        Activity screen = host.start(new Intent(host.app, CitChargerHallCheckActivity.class));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.cit_charger_hall_status_read_error)));
        // The node is given the screen's own far string, which the screen then shows while Pass
        // stays off.
        write(NODE, screen.getString(R.string.cit_charger_hall_status_far));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.cit_charger_hall_status_far)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        // The near string in the node enables Pass.
        write(NODE, screen.getString(R.string.cit_charger_hall_status_near));
        Host.waitFor(() -> screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }
}
