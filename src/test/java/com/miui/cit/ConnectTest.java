package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.miui.cit.connect.CitNfcTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** The NFC reader-mode test, started by the host. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Host host = new Host();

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
}
