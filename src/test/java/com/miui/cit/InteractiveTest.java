/*
 * Drives the interaction menu's display, LED, touch, light and node-driven screens through a Host,
 * which builds each activity, follows what it starts and pops finished ones. Each test opens a
 * screen from its home row or by intent, acts on it with taps, finger strokes, keys, sensor
 * events, broadcasts or writes to node files, then checks the screen's result code or the home
 * row's stored result. Screens that work on their own threads are awaited by polling, either with
 * Host.waitFor or with await's wall-clock loop. setUp and tearDown run around every test, and each
 * new Host ends whatever screens the previous test left open.
 */
package com.miui.cit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ListView;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.interactive.CitAdbDisplayCheckActivity;
import com.miui.cit.interactive.CitF11AdbDisplayCheckActivity;
import com.miui.cit.interactive.CitF1DisplayCheckActivity;
import com.miui.cit.interactive.CitLcdCheckActivity;
import com.miui.cit.interactive.CitLedActivity;
import com.miui.cit.interactive.CitPhoneLightTestActivity;
import com.miui.cit.interactive.CitScreenOnOffTestActivity;
import com.miui.cit.interactive.CitSliderHallTestActivity;
import com.miui.cit.interactive.CitSoftLightCheckActivity;
import com.miui.cit.interactive.CitSubDisplayCheckActivity;
import com.miui.cit.interactive.CitSubScreenTouchPanelCheckActivity;
import com.miui.cit.interactive.CitTouchpanelCheckActivity;
import com.miui.cit.interactive.CitViceDisplayCheckActivity;
import com.miui.cit.interactive.CitViceDisplayCheckPresentation;
import com.miui.cit.interactive.LedHelper;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.model.AbLedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The display and LED screens of the interaction menu, from their home rows or the host's start. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {
    /**
     * The current test's Host; a fresh one per test, whose constructor ends the screens of the
     * last.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        BatteryTest.forgetBoard();
        HomeTest.forgetResults();
    }

    /**
     * Advances the main looper's clock by this many milliseconds, running the tasks that fall due
     * in that span, such as the F1 pictures that unlock after 2000 ms or the vice display's 1000
     * ms pauses.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the home row of this class by its place in the list (two LED rows share a title). */
    private Activity openRow(Activity home, String className) {
        // The row's position in the current mode's list is passed both as the position and as the
        // id of the click; a class with no row there gives -1.
        List<HomeMenuItem> rows = HomeMenuListManager.getInstance().getCurrentModeMenuList();
        int i = rows.indexOf(HomeTest.row(className));
        ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, i, i);
        // follow builds the activity the click started and returns it as the new top of the stack.
        return host.follow();
    }

    /** One finger stroke through these screen points, delivered as the touch screen does. */
    private static void stroke(Activity screen, float[][] points) {
        // The first point goes down and every later one moves, so 21 points give one DOWN and 20
        // MOVEs before the closing UP.
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            screen.dispatchTouchEvent(Host.touch(action, points[i][0], points[i][1]));
        }
        float[] last = points[points.length - 1];
        // The finger lifts where the stroke ended, and idling afterwards lets the screen run what
        // the stroke posted.
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, last[0], last[1]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the touch panel test's pattern: the three row bands, the three column bands and, when
     * asked, both diagonals, in 20 steps each.
     */
    private static void drawPattern(Activity screen, boolean diagonals) {
        // The real metrics give the whole display, so the strokes reach the screen's edges.
        DisplayMetrics metrics = new DisplayMetrics();
        screen.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The last pixel of each side, so that every point lies on the screen.
        float w = metrics.widthPixels - 1;
        float h = metrics.heightPixels - 1;
        for (int band = 0; band < 3; band++) {
            // Band 0, 1 and 2 put the row at 0.5, 6.5 and 12.5 thirteenths of the height and the
            // column at 0.5, 4.5 and 8.5 ninths of the width: for a height of 1919 the rows run at
            // about 73.8, 959.5 and 1845.2.
            float y = (band * 6 + 0.5f) * h / 13;
            float x = (band * 4 + 0.5f) * w / 9;
            // Points 0 to 20 step by a twentieth of the side, so each stroke crosses the whole
            // width or height in 21 points.
            float[][] row = new float[21][];
            float[][] column = new float[21][];
            for (int i = 0; i <= 20; i++) {
                row[i] = new float[] {i * w / 20, y};
                column[i] = new float[] {x, i * h / 20};
            }
            stroke(screen, row);
            stroke(screen, column);
        }
        if (diagonals) {
            float[][] down = new float[21][];
            float[][] across = new float[21][];
            for (int i = 0; i <= 20; i++) {
                // One diagonal runs from the top-left corner to the bottom-right, the other from
                // the top-right to the bottom-left.
                down[i] = new float[] {i * w / 20, i * h / 20};
                across[i] = new float[] {w - i * w / 20, i * h / 20};
            }
            stroke(screen, down);
            stroke(screen, across);
        }
    }

    /** The picture shown over the screen's layout, if any. */
    private static ImageView picture(Activity screen) {
        // The last child of the content frame is the picture a screen lays over its layout;
        // anything else gives null, which the picture loops take as the end.
        ViewGroup content = screen.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof ImageView ? (ImageView) top : null;
    }

    @Test
    public void displayCheckShowsThePicturesInTurnThenTakesTheVerdict() {
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitDisplayCheckActivity.class.getName()));
        String pass = screen.getString(R.string.cit_pass);
        // A Pass before the pictures have run leaves the screen open and on top.
        host.tap(pass);
        assertEquals(screen, host.top().get());

        host.tap(screen.getString(R.string.cit_display_continue));
        List<Integer> colors = new ArrayList<>();
        // Each click moves to the next picture until none is left; the cap of 20 stops the loop
        // should the pictures never end.
        while (picture(screen) != null && colors.size() < 20) {
            colors.add(((ColorDrawable) picture(screen).getBackground()).getColor());
            picture(screen).performClick();
        }
        // Whatever comes before, the run ends with red, green and blue.
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), colors.subList(colors.size() - 3, colors.size()));
        host.tap(pass);
        assertEquals(1, HomeTest.row(CitDisplayCheckActivity.class.getName()).result);
    }

    @Test
    public void subDisplayTakesTouchesOnlyWhileTheFoldSensorReportsTheSubScreen() {
        // The test's fold sensor; until it is fed, it has reported nothing.
        Sensor fold = Host.addSensor(33171087);
        Activity screen = host.start(new Intent(host.app, CitSubDisplayCheckActivity.class));
        View panel = ((CitSubDisplayCheckActivity) screen).mTestPanelTextView;
        int[] at = new int[2];
        panel.getLocationInWindow(at);

        // The offset of one pixel puts the touch just inside the panel's corner, in window
        // coordinates; with no sensor event yet, the screen only shows its toast.
        touch(screen, at[0] + 1, at[1] + 1);
        assertEquals(screen.getString(R.string.sub_screen_test_info), ShadowToast.getTextOfLatestToast());
        assertTrue(picture(screen) == null);

        // After the sensor reports 1.0, the same touch brings up the picture.
        Host.feed(fold, 1.0f);
        touch(screen, at[0] + 1, at[1] + 1);
        assertTrue(picture(screen) != null);
    }

    /**
     * A tap at one point: down, up, then the main looper runs what they posted.
     */
    private static void touch(Activity screen, float x, float y) {
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, x, y));
        screen.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ledCheckWithoutNavigationBarAsksForTheKeyLightAndAWrongButtonEndsIt() throws Exception {
        // Both properties are set before launch so that the LED screen reads them when it is
        // built.
        SystemProperties.set("qemu.hw.mainkeys", "1");
        SystemProperties.set("ro.miui.ui.version.name", "V14");
        host.launch();
        CitLedActivity screen = (CitLedActivity) host.tap(HomeTest.titleOf(CitLedActivity.class.getName()));
        LedHelper helper = ReflectionHelpers.getField(screen, "mLedHelper");
        // Indexed by AbLedItem.id: id 0 is Backlight and id 4 is KeyboardLed.
        int[] buttons = {R.id.Backlight, R.id.ChargeLed, R.id.FirstFlashLed, R.id.SecondFlashLed, R.id.KeyboardLed};
        List<Integer> lit = new ArrayList<>();
        // Each item of the helper's shuffled list is lit once, and its button is clicked as the
        // answer.
        int items = ReflectionHelpers.<List<?>>getField(helper, "mShuffleList").size();
        while (lit.size() < items) {
            AbLedItem item = await(helper, lit);
            lit.add(item.id);
            screen.findViewById(buttons[item.id]).performClick();
        }
        // Id 4 is the keyboard light, which must have been among those lit.
        assertTrue(lit.contains(4));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitLedActivity.class.getName()).result);

        // The LED row is tapped again by its title; the screen it opens is read from the top of
        // the stack.
        host.tap(HomeTest.titleOf(CitLedActivity.class.getName()));
        screen = (CitLedActivity) host.top().get();
        helper = ReflectionHelpers.getField(screen, "mLedHelper");
        // Any button but the lit one is wrong: with id 1 (ChargeLed) lit, Backlight is pressed,
        // otherwise ChargeLed.
        int wrong = await(helper, new ArrayList<>()).id == 1 ? R.id.Backlight : R.id.ChargeLed;
        screen.findViewById(wrong).performClick();
        assertFalse(screen.findViewById(R.id.KeyboardLed).isEnabled());
        assertFalse(screen.findViewById(R.id.Backlight).isEnabled());
    }

    /** The item the helper's thread lights next (one not yet answered). */
    private static AbLedItem await(LedHelper helper, List<Integer> answered) throws InterruptedException {
        // The helper lights items from its own thread, not from the main looper, so this polls
        // every 10 ms for up to five seconds of wall time; an item already answered is skipped so
        // the same one is not answered twice.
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

    @Test
    public void touchPanelFinishesWithAPassOnlyOnceTheBandsAndBothDiagonalsAreDrawn() {
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitTouchpanelCheckActivity.class.getName()));
        // The row and column bands alone leave the screen open.
        drawPattern(screen, false);
        assertFalse(screen.isFinishing());
        drawPattern(screen, true);
        // With the diagonals drawn the screen finishes, and follow pops it so its result reaches
        // the home row.
        host.follow();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(1, HomeTest.row(CitTouchpanelCheckActivity.class.getName()).result);
    }

    @Test
    public void subTouchPanelTakesThePatternOnlyOnTheSubScreen() {
        // No follow runs here, so the finished screen stays on the stack until the next Host ends
        // it.
        Sensor fold = Host.addSensor(33171087);
        Activity screen = host.start(new Intent(host.app, CitSubScreenTouchPanelCheckActivity.class));
        // Before the sensor reports the sub screen, the whole pattern only brings the toast.
        drawPattern(screen, true);
        assertEquals(screen.getString(R.string.sub_screen_test_info), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        Host.feed(fold, 1.0f);
        drawPattern(screen, true);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void f1DisplayStepsThroughItsPicturesTakingNoTapUntilEachHasBeenShown() {
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitF1DisplayCheckActivity.class.getName()));
        // The panel below the summary, which shows the same text.
        ((CitF1DisplayCheckActivity) screen).mTestPanelTextView.performClick();
        // Counts the pictures; each stays disabled, and so does Pass, until two seconds of the
        // clock have passed.
        int shown = 0;
        while (picture(screen) != null && picture(screen).getVisibility() == View.VISIBLE) {
            ImageView picture = picture(screen);
            assertFalse(picture.isEnabled());
            assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
            idle(2000);
            assertTrue(picture.isEnabled());
            picture.performClick();
            shown++;
        }
        // The run shows eleven pictures before Pass is allowed.
        assertEquals(11, shown);
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitF1DisplayCheckActivity.class.getName()).result);
    }

    @Test
    public void viceDisplayNeedsASecondDisplayAndPassesOnceEachPictureWasShownThere() {
        // With only the main display no presentation is shown and Pass stays disabled; follow then
        // pops the finished screen.
        Activity screen = host.start(new Intent(host.app, CitViceDisplayCheckActivity.class));
        assertTrue(Host.shownDialog() == null);
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        screen.finish();
        host.follow();

        // Robolectric adds a second display described by these resource qualifiers.
        ShadowDisplayManager.addDisplay("w200dp-h300dp");
        screen = host.start(new Intent(host.app, CitViceDisplayCheckActivity.class));
        CitViceDisplayCheckPresentation presentation = (CitViceDisplayCheckPresentation) ShadowDialog.getLatestDialog();
        // Each click on the presentation's picture disables it for a second; Pass opens only after
        // the third.
        for (int i = 0; i < 3; i++) {
            assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
            presentation.mDisplayIv.performClick();
            assertFalse(presentation.mDisplayIv.isEnabled());
            idle(1000);
        }
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        screen.findViewById(R.id.pass_btn).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    /**
     * Indexed by the screen's mCurrentTestLightId: positions 1 to 4 hold the four light buttons,
     * and position 0 holds no view id.
     */
    private static final int[] LIGHT_BUTTONS = {0, R.id.btn_back_light, R.id.btn_pwoer_light, R.id.btn_back_flash_light_1,
            R.id.btn_back_flash_light_2};

    @Test
    public void phoneLightPassesWhenEachLitLightIsAnsweredAndAWrongAnswerEndsIt() {
        Activity home = host.launch();
        Activity screen = openRow(home, CitPhoneLightTestActivity.class.getName());
        // Four rounds, each reading the light now lit and pressing its button; Pass stays disabled
        // until all four are answered.
        for (int i = 0; i < 4; i++) {
            assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
            int lit = ReflectionHelpers.getField(screen, "mCurrentTestLightId");
            screen.findViewById(LIGHT_BUTTONS[lit]).performClick();
        }
        assertTrue(screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitPhoneLightTestActivity.class.getName()).result);

        // A second run from the same home screen, answering the first light wrongly: with light 1
        // lit the power light is pressed, otherwise the back light.
        screen = openRow(home, CitPhoneLightTestActivity.class.getName());
        int lit = ReflectionHelpers.getField(screen, "mCurrentTestLightId");
        screen.findViewById(lit == 1 ? R.id.btn_pwoer_light : R.id.btn_back_light).performClick();
        // A wrong answer disables the lit light's button and leaves Pass disabled.
        assertFalse(screen.findViewById(LIGHT_BUTTONS[lit]).isEnabled());
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
    }

    @Test
    public void sliderHallPassesOnceTheNodeHasReadOpenAndClosed() throws Exception {
        // The board config points the screen at this file, which it reads on its own thread, hence
        // the waits.
        File node = new File("data/node_a");
        BatteryTest.board("home_slider_hall_test", "slider_hall_status_node_config", node.getPath());
        host.launch();
        Activity screen = host.tap(HomeTest.titleOf(CitSliderHallTestActivity.class.getName()));
        // Before the file holds a value, the screen shows its read error.
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.cit_slider_hall_read_error)));
        // Writing 1 shows open; Pass needs a later 0, which shows closed.
        BatteryTest.write(node, "1");
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.cit_slider_hall_open)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        BatteryTest.write(node, "0");
        Host.waitFor(() -> screen.findViewById(R.id.pass_btn).isEnabled());
        assertTrue(host.texts().contains(screen.getString(R.string.cit_slider_hall_closed)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitSliderHallTestActivity.class.getName()).result);
    }

    @Test
    public void softLightLightsEachNodeAndPassesOnceAllThreeWereSwitchedOff() throws Exception {
        File soft = new File("data/node_a");
        File cold = new File("data/node_b");
        File warm = new File("data/node_c");
        // The three nodes start empty, so every value read later was written by the screen.
        for (File node : List.of(soft, cold, warm)) {
            BatteryTest.write(node, "");
        }
        BatteryTest.board("home_soft_light_test", "torch_soft_brightness_node_path", soft.getPath(),
                "cold_soft_brightness_node_path", cold.getPath(), "warm_soft_brightness_node_path", warm.getPath());
        Activity screen = host.start(new Intent(host.app, CitSoftLightCheckActivity.class));
        // On start the screen lights the nodes at 15, 10 and 5.
        assertEquals(List.of("15", "10", "5"), List.of(read(soft), read(cold), read(warm)));
        screen.findViewById(R.id.cit_soft_btn).performClick();
        screen.findViewById(R.id.cit_cold_btn).performClick();
        // Soft and cold are switched off while warm still reads 5, and Pass waits for the third.
        assertEquals(List.of("0", "0", "5"), List.of(read(soft), read(cold), read(warm)));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        screen.findViewById(R.id.cit_warm_btn).performClick();
        assertEquals("0", read(warm));
        assertTrue(host.texts().contains(screen.getString(R.string.keep_lighting)));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    /**
     * The whole node file as a string, with the platform's default charset.
     */
    private static String read(File node) throws Exception {
        return new String(Files.readAllBytes(node.toPath()));
    }

    @Test
    public void screenOnOffTakesThePassOnlyAfterItsCycles() throws InterruptedException {
        Activity screen = host.start(new Intent(host.app, CitScreenOnOffTestActivity.class));
        assertFalse(screen.findViewById(R.id.pass_btn).isEnabled());
        // The start button disables itself while the cycles run on their own.
        screen.findViewById(R.id.btn_start).performClick();
        assertFalse(screen.findViewById(R.id.btn_start).isEnabled());
        // waitFor allows up to 150 rounds of 100 ms on the clock and 30 ms of real sleep.
        Host.waitFor(() -> screen.findViewById(R.id.pass_btn).isEnabled());
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    /**
     * One key press, down then up, dispatched through the activity.
     */
    private static void key(Activity screen, int keyCode) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void lcdStepsColoursByVolumeKeysAndReportsTheMarkedDefects() {
        Activity screen = host.start(new Intent(host.app, CitLcdCheckActivity.class));
        // The colour panel is the content frame's first child.
        View panel = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Volume down steps from red to green and volume up steps back to red.
        key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(Color.GREEN, ((ColorDrawable) panel.getBackground()).getColor());
        key(screen, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(Color.RED, ((ColorDrawable) panel.getBackground()).getColor());
        // Three more presses of volume down end the run.
        for (int i = 0; i < 3; i++) {
            key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        // With no marks, the result is RESULT_FIRST_USER and the extra reads NODATA.
        assertEquals("NODATA", shadowOf(screen).getResultIntent().getStringExtra("screen"));
        host.follow();

        screen = host.start(new Intent(host.app, CitLcdCheckActivity.class));
        panel = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A tap at (50, 60) on the panel marks one defect, which the result reports as
        // p1:(50.0,60.0); with RESULT_OK.
        panel.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 50, 60));
        panel.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, 50, 60));
        for (int i = 0; i < 3; i++) {
            key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("p1:(50.0,60.0);", shadowOf(screen).getResultIntent().getStringExtra("screen"));
    }

    @Test
    public void adbDisplayShowsTheBroadcastColourAndClosesOnClose() {
        Activity screen = host.start(new Intent(host.app, CitAdbDisplayCheckActivity.class));
        ImageView display = screen.findViewById(R.id.display_iv);
        // Each broadcast's action names a command; idling delivers it to the screen's receiver.
        host.app.sendBroadcast(new Intent("green"));
        shadowOf(Looper.getMainLooper()).idle();
        // Green comes as a GradientDrawable, while full white replaces it with a ColorDrawable.
        assertEquals(Color.GREEN, ((GradientDrawable) display.getBackground()).getColor().getDefaultColor());
        host.app.sendBroadcast(new Intent("full_white"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, ((ColorDrawable) display.getBackground()).getColor());
        host.app.sendBroadcast(new Intent("close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void f11AdbDisplayClosesWithoutItsCommandFileAndFollowsTheCommandsWrittenThere() throws Exception {
        // Without the file the screen closes at once, leaving nothing on the stack.
        assertTrue(host.start(new Intent(host.app, CitF11AdbDisplayCheckActivity.class)) == null);

        // The command file lives in external storage; the screen answers each command by writing
        // to the same file.
        File commands = new File(Environment.getExternalStorageDirectory(), "lsensor_calibrate.txt");
        commands.getParentFile().mkdirs();
        BatteryTest.write(commands, "");
        Activity screen = host.start(new Intent(host.app, CitF11AdbDisplayCheckActivity.class));
        // On start the screen writes START COMPLETE over the empty file.
        assertEquals("START COMPLETE", read(commands));
        ImageView display = screen.findViewById(R.id.display_iv);
        // The factory tool writes each command as a line of its own, ended with CR LF.
        BatteryTest.write(commands, "GREEN\r\n");
        Host.waitFor(() -> display.getBackground() instanceof GradientDrawable
                && ((GradientDrawable) display.getBackground()).getColor().getDefaultColor() == Color.GREEN);
        // The screen keeps the command and adds its name with COMPLETE after it.
        assertEquals("GREEN\r\nGREEN COMPLETE", read(commands));
        BatteryTest.write(commands, "CLOSE\r\n");
        Host.waitFor(screen::isFinishing);
        // CLOSE finishes the screen and deletes the command file.
        assertFalse(commands.exists());
    }

    @Test
    public void f11AdbDisplayPollsItsCommandFileWithOneThreadAfterAPauseAndResume() throws Exception {
        // The screen keeps the path of the first test's storage.
        File commands = new File((String) ReflectionHelpers.getStaticField(CitF11AdbDisplayCheckActivity.class,
                "SCREEN_CALIBRATION_FILE_PATH"));
        // The file must exist before the screen starts, or the screen closes at once.
        commands.getParentFile().mkdirs();
        BatteryTest.write(commands, "");
        Activity screen = host.start(new Intent(host.app, CitF11AdbDisplayCheckActivity.class));
        // A pause and resume must not leave a second polling thread behind.
        host.top().pause().resume();
        // Counts the live threads with a frame in one of the screen's nested classes; exactly one
        // must remain.
        Host.waitFor(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(CitF11AdbDisplayCheckActivity.class.getName() + "$"))).count() == 1);
        // CLOSE ends the screen so that its polling thread stops with it.
        BatteryTest.write(commands, "CLOSE\r\n");
        Host.waitFor(screen::isFinishing);
    }
}
