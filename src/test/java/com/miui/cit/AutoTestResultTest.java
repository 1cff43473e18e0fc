package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.miui.cit.activity.CitTFCardCheckActivity;
import com.miui.cit.autotest.AutoTestTouchSelfCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The auto test as the factory tool drives it: AutoTest started with testmode=vctools, then an
 * action.mi.autotest.* broadcast; the screen's verdict is read back from AutoTest's result file.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTestResultTest {
    private Host host;
    private AutoTest autoTest;

    @Before
    public void setUp() {
        host = new Host();
        autoTest = (AutoTest) host.start(new Intent().setClassName(host.app, AutoTest.class.getName())
                .putExtra("testmode", "vctools"));
    }

    private void command(String item) {
        host.app.sendBroadcast(new Intent(autoTest.preActionStr + item));
        host.follow();
    }

    @Test
    public void theScreensOwnVerdictReachesTheResultFile() throws Exception {
        // A phone without a TF card slot: the screen computes "not available" when its auto task
        // ends. AutoTest starts it as its receiver starts a mapped item.
        ShadowSystemProperties.override("ro.build.characteristics", "default,nosdcard");
        autoTest.starTargetActivity(CitTFCardCheckActivity.class.getName(), 1, "TEST_TFCARD");
        autoTest.mTestItemName = "TEST_TFCARD";
        host.follow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(autoTest, host.follow());
        File result = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        assertEquals("TEST_TFCARD\nTEST_TFCARD:NOTAVAILABLE\n", new String(Files.readAllBytes(result.toPath())));
    }

    @Test
    public void anAutoTestItemInTheConfigLetsItsScreenStart() {
        // The bundled config names the touch self-check among its autoTestItems.
        command("TEST_TOUCHAUTO");
        assertEquals(AutoTestTouchSelfCheckActivity.class.getName(), host.lastStarted);
        assertFalse(autoTest.isFinishing());
    }
}
