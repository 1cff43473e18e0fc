package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.cit.connect.CitBluetoothAddressCheckActivity;
import com.miui.cit.connect.CitBluetoothScanCheckActivity;
import com.miui.cit.connect.CitBluetoothToolEnhancedActivity;
import com.miui.cit.connect.CitFMCheckActivity;
import com.miui.cit.connect.CitNfcCheckActivity;
import com.miui.cit.connect.CitNfcTestActivity;
import com.miui.cit.connect.CitWifiAddressCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

/** The connectivity screens: their home rows or the host's start, fed through the radio shadows. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        HomeTest.forgetResults();
    }

    /** A phone's Wi-Fi service, which reports the factory MAC addresses Robolectric's lacks. */
    @Implements(WifiManager.class)
    public static class FactoryMacWifiManager extends ShadowWifiManager {
        static String[] factoryMacs;

        @Implementation
        protected String[] getFactoryMacAddresses() {
            return factoryMacs;
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void nfcTestPassesOnATagAndLeavesReaderModeOnPause() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(host.app);
        Activity screen = host.start(new Intent(host.app, CitNfcTestActivity.class));
        screen.findViewById(R.id.cit_nfc_start_test).performClick();
        shadowOf(adapter).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.texts().contains(screen.getString(R.string.cit_nfc_test_found)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void nfcTestWithoutAnAdapterSaysSo() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Activity screen = host.start(new Intent(host.app, CitNfcTestActivity.class));
        screen.findViewById(R.id.cit_nfc_start_test).performClick();
        assertEquals(screen.getString(R.string.cit_nfc_test_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
    }

    @Test
    @Config(shadows = FactoryMacWifiManager.class)
    public void wifiAddressRejectsALocalMacAndFinishesOnAGlobalOne() {
        FactoryMacWifiManager.factoryMacs = new String[] {"02:11:22:33:44:55"};
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitWifiAddressCheckActivity.class.getName()));
        idle(2000);
        assertTrue(host.texts().stream().anyMatch(text -> text.contains("MAC: 02:11:22:33:44:55")));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        assertFalse(screen.isFinishing());

        FactoryMacWifiManager.factoryMacs = new String[] {"00:11:22:33:44:55"};
        host.app.sendBroadcast(new Intent("android.net.wifi.supplicant.CONNECTION_CHANGE"));
        host.follow();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(1, HomeTest.row(CitWifiAddressCheckActivity.class.getName()).result);
    }

    private void bluetooth(String action, BluetoothDevice device) {
        host.app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothScanOffersARetryWhenNothingIsFoundAndPassesOnAFoundDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitBluetoothScanCheckActivity.class.getName()));
        assertTrue(host.texts().contains(screen.getString(R.string.cit_bt_check_scaning)));
        bluetooth(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_bt_check_scan_failed)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());

        screen.findViewById(R.id.cit_retry_scan).performClick();
        bluetooth(BluetoothDevice.ACTION_FOUND, adapter.getRemoteDevice("00:11:22:33:44:55"));
        bluetooth(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertTrue(host.texts().contains("00:11:22:33:44:55"));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitBluetoothScanCheckActivity.class.getName()).result);
    }

    @Test
    public void bluetoothAddressRejectsAPlaceholderAndFinishesWhenTheAdapterComesOnWithARealOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("22:22:33:44:55:66");
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitBluetoothAddressCheckActivity.class.getName()));
        assertTrue(host.texts().stream().anyMatch(text -> text.contains("Address:22:22:33:44:55:66")));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        assertFalse(screen.isFinishing());

        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        host.follow();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(1, HomeTest.row(CitBluetoothAddressCheckActivity.class.getName()).result);
    }

    @Test
    public void nfcCheckIgnoresOtherIntentsAndPassesOnADiscoveredTag() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitNfcCheckActivity.class.getName()));
        screen.findViewById(R.id.cit_bt_init_nfc).performClick();
        idle(2000);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(host.app);
        assertTrue(adapter.isEnabled());
        Intent dispatch = shadowOf(shadowOf(adapter).getIntent()).getSavedIntent();
        assertEquals(screen.getComponentName(), dispatch.getComponent());

        host.top().newIntent(new Intent(dispatch).setAction(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        host.top().newIntent(new Intent(dispatch).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("NFC test PASS")));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitNfcCheckActivity.class.getName()).result);
    }

    /** A phone's NFC adapter, which gives foreground dispatch only to a resumed activity. */
    @Implements(NfcAdapter.class)
    public static class PhoneNfcAdapter extends ShadowNfcAdapter {
        @Implementation
        protected void enableForegroundDispatch(Activity activity, PendingIntent intent,
                IntentFilter[] filters, String[][] techLists) {
            if (!activity.isResumed()) {
                throw new IllegalStateException("Foreground dispatch can only be enabled when your activity is resumed");
            }
            super.enableForegroundDispatch(activity, intent, filters, techLists);
        }
    }

    @Test
    @Config(shadows = PhoneNfcAdapter.class)
    public void nfcCheckLeftWhileNfcComesOnListensForTagsOnceBack() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitNfcCheckActivity.class.getName()));
        screen.findViewById(R.id.cit_bt_init_nfc).performClick();
        host.top().pause();
        idle(2000);
        host.top().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen, shadowOf(NfcAdapter.getDefaultAdapter(host.app)).getEnabledActivity());
    }

    private void headset(int state) {
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fmOpensTheRadioAppOnAHeadsetPlugAndSaysWhenTheAppIsMissing() {
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitFMCheckActivity.class.getName()));
        headset(1);
        assertEquals("target package com.miui.fm,no exist!!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());

        PackageInfo fm = new PackageInfo();
        fm.packageName = "com.miui.fm";
        shadowOf(host.app.getPackageManager()).installPackage(fm);
        shadowOf(host.app).clearNextStartedActivities();
        headset(1);
        Intent radio = shadowOf(host.app).getNextStartedActivity();
        assertEquals(new ComponentName("com.miui.fm", "com.miui.fmradio.FmRadioActivity"), radio.getComponent());
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitFMCheckActivity.class.getName()).result);
    }

    @Test
    public void bluetoothBrBurstKeepsTheStoredLevelWhenOnlyThePowerChanges() throws Exception {
        Activity screen = host.start(new Intent(host.app, CitBluetoothToolEnhancedActivity.class));
        ListAdapter rows = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        View burst = null;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            if (row.findViewById(R.id.br_tx_power_input) != null) {
                burst = row;
            }
        }
        View run = burst.findViewById(R.id.br_tx_burst_run_stop);
        ((EditText) burst.findViewById(R.id.br_tx_power_input)).setText("20");
        ((EditText) burst.findViewById(R.id.br_tx_level_input)).setText("5");
        run.performClick();
        Host.waitFor(run::isEnabled);
        ((EditText) burst.findViewById(R.id.br_tx_power_input)).setText("25");
        run.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(", power 25dBm, level 5,"));
        Host.waitFor(run::isEnabled);
        assertTrue(ShadowLog.getLogsForTag("CitBluetoothToolEnhancedActivity").stream()
                .anyMatch(log -> log.msg.equals("RunBrTxBurst power level:5")));
    }
}
