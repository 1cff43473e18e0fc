package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.interactive.CitLedActivity;
import com.miui.cit.interactive.CitSubDisplayCheckActivity;
import com.miui.cit.interactive.LedHelper;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.model.AbLedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The display and LED screens of the interaction menu, from their home rows or the host's start. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {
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

    /** The picture shown over the screen's layout, if any. */
    private static ImageView picture(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof ImageView ? (ImageView) top : null;
    }

    @Test
    public void displayCheckShowsThePicturesInTurnThenTakesTheVerdict() {
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitDisplayCheckActivity.class.getName()));
        String pass = screen.getString(R.string.cit_pass);
        host.tap(pass);
        assertEquals(screen, host.top().get());

        host.tap(screen.getString(R.string.cit_display_continue));
        List<Integer> colors = new ArrayList<>();
        while (picture(screen) != null && colors.size() < 20) {
            colors.add(((ColorDrawable) picture(screen).getBackground()).getColor());
            picture(screen).performClick();
        }
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), colors.subList(colors.size() - 3, colors.size()));
        host.tap(pass);
        assertEquals(1, HomeTest.row(CitDisplayCheckActivity.class.getName()).result);
    }

    @Test
    public void subDisplayTakesTouchesOnlyWhileTheFoldSensorReportsTheSubScreen() {
        Sensor fold = ShadowSensor.newInstance(33171087);
        ShadowSensorManager sensors = shadowOf(host.app.getSystemService(SensorManager.class));
        sensors.addSensor(fold);
        Activity screen = host.start(new Intent(host.app, CitSubDisplayCheckActivity.class));
        View panel = ((CitSubDisplayCheckActivity) screen).mTestPanelTextView;
        int[] at = new int[2];
        panel.getLocationInWindow(at);

        touch(screen, at[0] + 1, at[1] + 1);
        assertEquals(screen.getString(R.string.sub_screen_test_info), ShadowToast.getTextOfLatestToast());
        assertTrue(picture(screen) == null);

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(fold, new float[] {1.0f}).build(), fold);
        touch(screen, at[0] + 1, at[1] + 1);
        assertTrue(picture(screen) != null);
    }

    private static void touch(Activity screen, float x, float y) {
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, x, y));
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ledCheckWithoutNavigationBarAsksForTheKeyLightAndAWrongButtonEndsIt() throws Exception {
        SystemProperties.set("qemu.hw.mainkeys", "1");
        SystemProperties.set("ro.miui.ui.version.name", "V14");
        host.launch();
        CitLedActivity screen = (CitLedActivity) host.tap(HomeTest.titleOf(CitLedActivity.class.getName()));
        LedHelper helper = ReflectionHelpers.getField(screen, "mLedHelper");
        int[] buttons = {R.id.Backlight, R.id.ChargeLed, R.id.FirstFlashLed, R.id.SecondFlashLed, R.id.KeyboardLed};
        List<Integer> lit = new ArrayList<>();
        int items = ReflectionHelpers.<List<?>>getField(helper, "mShuffleList").size();
        while (lit.size() < items) {
            AbLedItem item = await(helper, lit);
            lit.add(item.id);
            screen.findViewById(buttons[item.id]).performClick();
        }
        assertTrue(lit.contains(4));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitLedActivity.class.getName()).result);

        host.tap(HomeTest.titleOf(CitLedActivity.class.getName()));
        screen = (CitLedActivity) host.top().get();
        helper = ReflectionHelpers.getField(screen, "mLedHelper");
        int wrong = await(helper, new ArrayList<>()).id == 1 ? R.id.Backlight : R.id.ChargeLed;
        screen.findViewById(wrong).performClick();
        assertFalse(screen.findViewById(R.id.KeyboardLed).isEnabled());
        assertFalse(screen.findViewById(R.id.Backlight).isEnabled());
    }

    /** The item the helper's thread lights next (one not yet answered). */
    private static AbLedItem await(LedHelper helper, List<Integer> answered) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            AbLedItem item = helper.getCurrentLedItem();
            if (item != null && !answered.contains(item.id)) {
                return item;
            }
            if (end < System.currentTimeMillis()) {
                throw new AssertionError("no LED lit");
            }
            Thread.sleep(10);
        }
    }
}
