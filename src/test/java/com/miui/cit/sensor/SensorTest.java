/*
 * Drives the app's sensor screens under Robolectric. Each test registers fake sensors through
 * Host.addSensor, opens a screen by tapping its home row or by starting it directly, and pushes
 * readings with Host.feed. It then checks whether Pass is enabled and what was recorded, either in
 * HomeTest's row results or in the activity's result code. SensorHal shadows Calibrate so a test
 * can queue hall statuses and choose whether calibration succeeds, and HallDaemon is registered as
 * the CIT daemon service. Timers are driven with the main looper's idleFor, and work finishing off
 * the main thread is awaited with Host.waitFor.
 */
package com.miui.cit.sensor;

import static com.miui.cit.Host.addSensor;
import static com.miui.cit.Host.feed;
import static com.miui.cit.Host.passEnabled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.miui.cit.AutoTest;
import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.manager.HomeMenuListManager;
import com.xiaomi.sensor.Calibrate;
import com.xiaomi.sensor.aidl.ICitDaemon;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sensor screens from the home rows (or the host's start where no route reaches them), fed
 * through ShadowSensorManager with events sent to the sensor they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SensorTest.SensorHal.class)
public class SensorTest {
    /**
     * A new Host is built for every test in setUp.
     */
    private Host host;
    /**
     * Launched on the first openRow of a test and reused afterwards, so every row is tapped from
     * the same home screen.
     */
    private Activity home;
    /** The home config the test's newProcess replaced, given back after it. */

    @Before
    public void setUp() throws Exception {
        // Recorded row results are kept in static state, so clearing them here makes a later
        // "result == 1" assertion reflect only this test.
        HomeTest.forgetResults();
        // SensorHal's fields are static and outlive a test, so queued statuses and the calibration
        // flag are reset before each one.
        SensorHal.statuses.clear();
        SensorHal.calibrates = false;
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        HomeTest.forgetResults();
    }

    /** Taps the home row of this screen (by its place: two rows may share a title). */
    private Activity openRow(Class<?> screen) {
        // Home is launched only once per test; later calls reuse it.
        if (home == null) {
            home = host.launch();
        }
        // Home must be on top before the tap, so any screen opened earlier has to be finished
        // first (by tapping Pass, or by finish and follow).
        assertEquals(home, host.follow());
        // The row is found by its index in the current mode's list, because titles may repeat; the
        // same index is passed as both position and id.
        int row = HomeMenuListManager.getInstance().getCurrentModeMenuList().indexOf(HomeTest.row(screen.getName()));
        ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, row, row);
        // Returns the activity that the row click started.
        return host.follow();
    }

    /** Holds the phone still for the compass's reference readings, then turns it this far. */
    private void turn(Sensor acc, Sensor mag, int degrees) {
        // Gravity along +z only, so the phone lies flat and face up.
        feed(acc, 0, 0, 9.81f);
        // Ten identical readings at heading 0 (x 30, y 0) give the screen its reference before any
        // turning starts.
        for (int i = 0; i < 10; i++) {
            feed(mag, 30, 0, -40);
        }
        // The turn starts again at 0, so the first heading fed repeats the reference.
        turnOn(mag, 0, degrees);
    }

    /** Turns the held phone on from one heading to another. */
    private void turnOn(Sensor mag, int from, int to) {
        // Steps of 20 degrees, including both ends when they line up; from 0 to 180 this feeds ten
        // readings at 0, 20, ..., 180.
        for (int deg = from; deg <= to; deg += 20) {
            double rad = Math.toRadians(deg);
            // The horizontal field keeps magnitude 30 and rotates by deg, while the vertical -40
            // stays fixed, so only the heading changes.
            feed(mag, (float) (30 * Math.cos(rad)), (float) (30 * Math.sin(rad)), -40);
        }
    }

    @Test
    public void magneticPassesAfterAFullTurnNotAHalfOneByHandAndInAutoMode() throws Exception {
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity screen = openRow(CitMagneticSensorCheckActivity.class);
        // Half a turn alone must leave Pass off.
        turn(acc, mag, 180);
        assertFalse(passEnabled(screen));
        // Continues from 200 to 380, which carries the heading past a full turn.
        turnOn(mag, 200, 380);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitMagneticSensorCheckActivity.class.getName()).result);

        // AutoTest started in "vctools" mode runs one item for each broadcast whose action is
        // preActionStr plus the item's name.
        AutoTest auto = (AutoTest) host.start(new Intent().setClassName(host.app, AutoTest.class.getName())
                .putExtra("testmode", "vctools"));
        host.app.sendBroadcast(new Intent(auto.preActionStr + "TEST_MAGNETISM"));
        host.follow();
        // In auto mode the reference and a full turn are fed in a single pass.
        turn(acc, mag, 380);
        // Gives the auto test 1200 ms of main-looper time to judge the item and return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(auto, host.follow());
        File result = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        // The result file holds the item's name on one line and "name:PASS" on the next.
        assertEquals("TEST_MAGNETISM\nTEST_MAGNETISM:PASS\n", new String(Files.readAllBytes(result.toPath())));
    }

    @Test
    public void lightPassesOnTheRangeFromCoveredToLitNotOnOneBrightReading() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        // A second light sensor, registered under this numeric type, is read together with the
        // main one.
        Sensor back = addSensor(33171055);
        Activity screen = openRow(CitLightSensorCheckActivity.class);
        // One bright reading on each sensor is not enough; the later drop to 0 spans the range and
        // turns Pass on.
        feed(light, 300);
        feed(back, 300);
        assertFalse(passEnabled(screen));
        feed(light, 0);
        feed(back, 0);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitLightSensorCheckActivity.class.getName()).result);
    }

    @Test
    public void backLightPassesOnTheBackSensorAloneUnderItsOwnTitle() {
        Sensor back = addSensor(33171055);
        Activity screen = openRow(CitBackLightSensorCheckActivity.class);
        // The screen shows its own back-light title rather than the front light's.
        assertTrue(host.texts().contains(screen.getString(R.string.cit_back_light_sensor_check_title)));
        // Only the back sensor is registered; a dim 5 followed by a bright 250 covers the range.
        feed(back, 5);
        feed(back, 250);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitBackLightSensorCheckActivity.class.getName()).result);
    }

    @Test
    public void d5xSarOffersCalibrationWhichFailsWithoutTheSensorHal() throws Exception {
        Sensor sar = addSensor(33171015);
        ((ShadowSensor) Shadow.extract(sar)).setName(D5XSarSensorCheckActivity.SAX_ADUX);
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity screen = host.start(new Intent(host.app, D5XSarSensorCheckActivity.class));
        // y -6.94 and z 6.94 give a magnitude of about 9.81, so the phone is tilted 45 degrees
        // from face up.
        feed(acc, 0, -6.94f, 6.94f);
        // The calibration bridge's stand-in has no sensor HAL behind it.
        host.tap(screen.getString(R.string.cit_start_calibration));
        // Polls until the failure text appears, because the calibration result does not have to
        // arrive within the tap.
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.cit_calibration_fail)));
        assertFalse(passEnabled(screen));
    }

    /** The CIT daemon as a phone runs it: it hands out the hall statuses the magnet gives. */
    private static class HallDaemon implements ICitDaemon {
        /**
         * Statuses the test queues; getHallStatus hands them out first in, first out.
         */
        final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

        @Override
        public int openHall(int open) {
            // Always reports 0, whatever is asked.
            return 0;
        }

        @Override
        public int getHallStatus() {
            try {
                // Blocks for up to 100 ms per call; when nothing is queued it returns 3, so a
                // polling screen keeps seeing 3 until the test adds statuses.
                Integer status = statuses.poll(100, TimeUnit.MILLISECONDS);
                return status == null ? 3 : status;
            } catch (InterruptedException e) {
                // An interrupted wait returns -1 instead of throwing.
                return -1;
            }
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object; it is registered directly and called in-process.
            return null;
        }
    }

    @Test
    public void hallPassesOnNearAndFarFromTheCitDaemon() throws Exception {
        HallDaemon daemon = new HallDaemon();
        // Registered under DESCRIPTOR plus "/default", so the screen's lookup of that service name
        // gets this daemon.
        ShadowServiceManager.addBinderService(ICitDaemon.DESCRIPTOR + "/default", ICitDaemon.class, daemon);
        Activity screen = openRow(CitHallTestActivity.class);
        // Nothing is queued yet, so only the idle status 3 has been seen.
        assertFalse(passEnabled(screen));
        // 1 then 0 are handed out in this order, one for each poll of getHallStatus.
        daemon.statuses.add(1);
        daemon.statuses.add(0);
        // The statuses are taken by polling, so the test waits until Pass turns on rather than
        // checking at once.
        Host.waitFor(() -> passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitHallTestActivity.class.getName()).result);
    }

    /**
     * The sensor HAL behind the calibration bridge: hands out the main hall's statuses as the
     * magnet gives them, and calibrates a SAR sensor when the test says the phone has one.
     */
    @Implements(Calibrate.class)
    public static class SensorHal {
        /**
         * Static because the shadowed native methods are static; tests fill the queue and setUp
         * clears it.
         */
        static final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
        /**
         * Volatile, so a value set on the test thread is seen by whichever thread calls
         * nativeCalibrate.
         */
        static volatile boolean calibrates;

        @Implementation
        protected static int nativeHallEventListener() throws InterruptedException {
            // Waits up to 100 ms for a queued status; -1 when none arrives.
            Integer status = statuses.poll(100, TimeUnit.MILLISECONDS);
            return status == null ? -1 : status;
        }

        @Implementation
        protected static boolean nativeCalibrate(int type, int mode) {
            // Ignores type and mode and returns only the flag the test set.
            return calibrates;
        }
    }

    @Test
    public void hall2PassesOnlyOnceItsMainHallWentNearAndFar() throws Exception {
        Activity screen = host.start(new Intent(host.app, CitHallTest2_0Activity.class));
        // 0 then 1 are queued; the test waits until the screen has taken both, then ticks so they
        // are processed.
        SensorHal.statuses.add(0);
        SensorHal.statuses.add(1);
        Host.waitFor(() -> SensorHal.statuses.isEmpty());
        tick();
        // After only those two statuses Pass must still be off.
        assertFalse(passEnabled(screen));
        // A further 0 completes the sequence the screen needs.
        SensorHal.statuses.add(0);
        Host.waitFor(() -> passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        // Pass is expected to finish the screen with result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void hall2OnABoardWithoutHallsOutlivesARecreate() {
        // Removing "hall_sensors" from this entry's config leaves the screen with no halls listed.
        HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_hall_test_2").remove("hall_sensors");
        Activity screen = host.start(new Intent(host.app, CitHallTest2_0Activity.class));
        // The recreated screen must be a new instance that is still alive, not one that finished
        // itself.
        host.top().recreate();
        assertTrue(host.top().get() != screen);
        assertFalse(host.top().get().isFinishing());
    }

    private static void write(String path, String value) throws IOException {
        // Creates the parent folders first; the path is relative, so files land under the working
        // directory, and FileWriter replaces any earlier contents.
        new File(path).getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(path)) {
            w.write(value);
        }
    }

    private static void tick() throws InterruptedException {
        // 250 ms of main-looper time, then 100 ms of real sleep so threads that read the files
        // also get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(100);
    }

    @Test
    public void penHallPassesOnceEachOfItsFourHallsWentNearAndFar() throws Exception {
        // Every node starts at "1"; each then goes to "0" and back to "1", with a tick between
        // writes.
        String[] nodes = {"pen_hall3_s", "pen_hall4_s", "pen_ppe_hall_n", "pen_ppe_hall_s"};
        for (String node : nodes) {
            write("sys/class/qcom-battery/" + node, "1");
        }
        Activity screen = host.start(new Intent(host.app, CitPenHallTestActivity.class));
        try {
            for (String node : nodes) {
                tick();
                // Pass must stay off before each node's cycle, so it can only turn on once the
                // fourth hall has cycled.
                assertFalse(passEnabled(screen));
                write("sys/class/qcom-battery/" + node, "0");
                tick();
                write("sys/class/qcom-battery/" + node, "1");
                tick();
            }
            Host.waitFor(() -> passEnabled(screen));
            host.tap(screen.getString(R.string.cit_pass));
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            // The node files are deleted even when an assertion fails, so later tests never see
            // them.
            for (String node : nodes) {
                new File("sys/class/qcom-battery/" + node).delete();
            }
        }
    }

    @Test
    public void penHallOpensOnABoardThatListsFewerThanFourHalls() throws Exception {
        // The config lists a single hall, and the screen has to open with just that one.
        HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_pen_hall_test").put("hall_sensors",
                new JSONArray("[{\"x\": 200, \"y\": 300, \"type\": \"pencil_hall\", \"grep\": \"sys/class/qcom-battery/pen_hall3_s\"}]"));
        Activity screen = host.start(new Intent(host.app, CitPenHallTestActivity.class));
        // The listed hall's label shows it as waiting.
        assertTrue(host.texts().contains(screen.getString(R.string.gesture_pen_hall_open_s) + ": "
                + screen.getString(R.string.pen_hall_state_waiting)));
    }

    /** A reading out of range leaves Pass off; one in range turns it on, and Pass is recorded. */
    private void passesOnlyInRange(Class<?> screenClass, Runnable outOfRange, Runnable inRange) {
        // Opens from home, so the previous screen must have finished; tapping Pass at the end does
        // that before the next call.
        Activity screen = openRow(screenClass);
        outOfRange.run();
        // The screen's simple name is the assertion message, so a failure shows which screen it
        // was.
        assertFalse(screenClass.getSimpleName(), passEnabled(screen));
        inRange.run();
        assertTrue(screenClass.getSimpleName(), passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(screenClass.getName()).result);
    }

    @Test
    public void singleReadingScreensPassOnAReadingInTheirRangeOnly() {
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE);
        // 1300 is out of range and 1013 is in range.
        passesOnlyInRange(CitPressureSensorCheckActivity.class, () -> feed(pressure, 1300), () -> feed(pressure, 1013));
        Sensor tof = addSensor(33171040);
        passesOnlyInRange(CitTofSensorCheckActivity.class, () -> feed(tof, 0), () -> feed(tof, 250));
        Sensor flicker = addSensor(33171056);
        passesOnlyInRange(CitFlickSensorCheckActivity.class, () -> feed(flicker, 0), () -> feed(flicker, 60));
        Sensor voc = addSensor(33171053);
        Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = addSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        // voc, temperature and humidity are fed once; pressure at 1200 alone keeps Pass off, and
        // the pressure reading of 1013 that follows turns it on.
        passesOnlyInRange(CitVOCDataCheckActivity.class, () -> {
            feed(voc, 120);
            feed(temperature, 25);
            feed(humidity, 45);
            feed(pressure, 1200);
        }, () -> feed(pressure, 1013));
    }

    @Test
    public void accelerometerScreensPassOnlyAfterTiltingBothWays() {
        Sensor first = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor second = addSensor(33171043);
        // 45 degrees from face up, then 130.
        passesOnlyInRange(CitAccelermeterDataCheckActivity.class,
                () -> feed(first, 0, 6.94f, 6.94f), () -> feed(first, 0, 7.51f, -6.31f));
        // The second screen gets the same two tilts on its own sensor type.
        passesOnlyInRange(CitAccelermeterSecondCheckActivity.class,
                () -> feed(second, 0, 6.94f, 6.94f), () -> feed(second, 0, 7.51f, -6.31f));
    }

    @Test
    public void gyroscopeScreensShowTheReadingsOfTheirOwnSensor() {
        Sensor first = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor second = addSensor(33171044);
        Activity screen = openRow(CitGyroscopeDataCheckActivity.class);
        feed(first, 0.25f, -1.5f, 3);
        // The screen prints each axis with six decimals.
        assertTrue(host.texts().contains("Gyroscope:\nX: 0.250000\nY: -1.500000\nZ: 3.000000"));
        // The screen is finished and followed so that openRow finds home on top again.
        screen.finish();
        host.follow();
        openRow(CitGyroscopeSecondCheckActivity.class);
        // A reading on the first gyroscope comes before the second's, and the text must show the
        // second sensor's values.
        feed(first, 9, 9, 9);
        feed(second, 0.5f, 0, -2);
        assertTrue(host.texts().contains("Gyroscope:\nX: 0.500000\nY: 0.000000\nZ: -2.000000"));
    }

    @Test
    public void proximityPassesOnNearThenFarAndItsDataCheckOnBothInAnyOrder() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // Far, then near, is not enough for the check screen; Pass turns on only at the far
        // reading that follows.
        passesOnlyInRange(CitProximitySensorCheckActivity.class, () -> {
            feed(proximity, 5);
            feed(proximity, 0);
        }, () -> feed(proximity, 5));
        // The data check turns Pass on after just a far and a near reading.
        passesOnlyInRange(CitProximityDataCheckActivity.class, () -> feed(proximity, 5), () -> feed(proximity, 0));
    }

    @Test
    public void secondScreenProximityNamesTheScreenItWorksOnAndPassesOnNearThenFar() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        Sensor screenSensor = addSensor(33171068);
        Activity screen = host.start(new Intent(host.app, CitProximitySensorCheckSecondScreenActivity.class));
        // A reading of 1 on the screen sensor makes the page name the sub screen.
        feed(screenSensor, 1);
        assertTrue(host.texts().contains(screen.getString(R.string.sensor_location_sub_screen)));
        feed(proximity, 0);
        assertFalse(passEnabled(screen));
        feed(proximity, 5);
        assertTrue(passEnabled(screen));
    }

    @Test
    public void proximityCompateRoutesAnUltrasoundPhoneToItsCheckAndHandsBackItsVerdict() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // With this device name the screen routes to the ultrasound check, which here wants far
        // and then near.
        ShadowBuild.setDevice("umi");
        Activity compate = host.start(new Intent(host.app, CitProximitySensorCompateActivity.class));
        Activity us = host.follow();
        assertTrue(us instanceof CitProximitySensorUsCheckActivity);
        feed(proximity, 5);
        assertFalse(passEnabled(us));
        feed(proximity, 0);
        assertTrue(passEnabled(us));
        host.tap(us.getString(R.string.cit_pass));
        // The routing screen receives the ultrasound check's verdict as its own result code 1.
        assertEquals(1, shadowOf(compate).getResultCode());

        // Any other device name routes to the ordinary proximity check.
        ShadowBuild.setDevice("generic");
        host.start(new Intent(host.app, CitProximitySensorCompateActivity.class));
        assertTrue(host.follow() instanceof CitProximitySensorCheckActivity);
    }

    @Test
    public void autoTestSensorItemsReportPassFromTheirReadings() throws Exception {
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor backLight = addSensor(33171055);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        AutoTest auto = (AutoTest) host.start(new Intent().setClassName(host.app, AutoTest.class.getName())
                .putExtra("testmode", "vctools"));
        File result = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        String[] items = {"TEST_ACCELEROMETER", "TEST_GYRO", "TEST_LIGHTSENSOR", "TEST_PROXIMITYSENSOR"};
        // Each reading runs with the item at the same index.
        Runnable[] readings = {() -> feed(acc, 0, 0, 9.81f), () -> feed(gyro, 0.1f, 0, 0),
                () -> { feed(light, 120); feed(backLight, 80); }, () -> feed(proximity, 5)};
        for (int i = 0; i < items.length; i++) {
            host.app.sendBroadcast(new Intent(auto.preActionStr + items[i]));
            host.follow();
            readings[i].run();
            // 3500 ms lets each item finish before the result is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertEquals(items[i], auto, host.follow());
            // The file holds only the latest item's two lines, so each check sees one item.
            assertEquals(items[i] + "\n" + items[i] + ":PASS\n", new String(Files.readAllBytes(result.toPath())));
        }
    }

    @Test
    public void autoTestGyroscopeFailsWhenItsSensorStopsReporting() throws Exception {
        // Adds a menu entry for the gyroscope item carrying timeout 200, frequency 200 and three
        // timeouts.
        MenuItem board = new MenuItem();
        board.name = "home_sensor_gyroscope_test";
        board.putConfig("timeout_threshold_config", "200");
        board.putConfig("acquisition_frequnency_config", "200");
        board.putConfig("times_of_timeout_config", "3");
        HomeMenuConfigManager.getInstance().getMenuItemList().add(board);
        Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);
        AutoTest auto = (AutoTest) host.start(new Intent().setClassName(host.app, AutoTest.class.getName())
                .putExtra("testmode", "vctools"));
        host.app.sendBroadcast(new Intent(auto.preActionStr + "TEST_GYRO"));
        host.follow();
        // An event every 100 ms for over a second, past the watchdog's first look, then none,
        // before the auto test's three seconds are up.
        for (int i = 0; i < 12; i++) {
            feed(gyro, 0.1f, 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Real sleep, so threads off the main looper notice that the events have stopped.
        Thread.sleep(300);
        Host.waitFor(() -> host.follow() == auto);
        File result = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        assertEquals("TEST_GYRO\nTEST_GYRO:FAIL\n", new String(Files.readAllBytes(result.toPath())));
    }

    @Test
    public void digitalHallPassesOnItsHallAndAnOpenAngleWithinAHalfTurn() {
        Sensor digital = addSensor(33171103);
        Sensor angle = addSensor(36);
        Activity screen = host.start(new Intent(host.app, CitDigitalSensorCheckActivity.class));
        // The digital hall reports 12; the angle then goes from 200 to 90, and only the second
        // value turns Pass on.
        feed(digital, 12);
        feed(angle, 200);
        assertFalse(passEnabled(screen));
        feed(angle, 90);
        assertTrue(passEnabled(screen));
    }

    @Test
    public void foldHallPassesOnceItWasSeenFoldedAndOpen() {
        Sensor hall = addSensor(33171087);
        Activity screen = host.start(new Intent(host.app, CitFoldHallTestActivity.class));
        feed(hall, 1);
        // After 1100 ms on the folded reading, the page shows the pattern filled with the paste
        // text, and Pass stays off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(passEnabled(screen));
        assertTrue(host.texts().contains(String.format(screen.getString(R.string.sensor_pattern),
                screen.getString(R.string.sensor_hall_paste))));
        feed(hall, 0);
        // 600 ms after the open reading, Pass is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(passEnabled(screen));
    }

    @Test
    public void hallSensorCheckPassesOnNearAndTwoFarReadings() {
        Sensor hall = addSensor(33171131);
        Activity screen = host.start(new Intent(host.app, CitHallSensorCheckActivity.class));
        // Readings of 0, 1 and 0 are needed; Pass stays off until the second 0.
        feed(hall, 0);
        feed(hall, 1);
        assertFalse(passEnabled(screen));
        feed(hall, 0);
        assertTrue(passEnabled(screen));
    }

    @Test
    public void highAccelerometerPassesFaceUpAndItsChartShowsTheReadings() {
        Sensor high = addSensor(33171621);
        Activity screen = host.start(new Intent(host.app, CitHighAccelermeterCheckActivity.class));
        // A tilted reading leaves Pass off; one close to face up turns it on.
        feed(high, 5, 0, 8);
        assertFalse(passEnabled(screen));
        feed(high, 0.5f, -0.5f, 9.8f);
        assertTrue(passEnabled(screen));
        // The tap on the chart button opens the chart screen, which shows the reading it receives
        // next.
        Activity chart = host.tap(screen.getString(R.string.h_acc_gragh));
        assertTrue(chart instanceof CitHAccelerometerGraphActivity);
        feed(high, 1.5f, 2, 9);
        assertTrue(host.texts().contains("1.5"));
    }

    @Test
    public void rootLightCheckShowsTheLightReading() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        // The same-named screen in the app's root package, not the one in this package.
        host.start(new Intent(host.app, com.miui.cit.CitLightSensorCheckActivity.class));
        feed(light, 42);
        assertTrue(host.texts().contains("DAC: 42.000000 luxes"));
    }

    private static void touchWithPressure(Activity screen, float pressure) {
        long now = SystemClock.uptimeMillis();
        // Delivered straight to onTouchEvent as a move at (100, 100) with the given pressure and
        // size 1, without passing through the view tree.
        screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, pressure, 1, 0, 1, 1, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fodPressurePassesOnAMeanPressureInRangeAndNamesOneTooBig() {
        Activity screen = openRow(CitFodPressureSensorCheckActivity.class);
        // One touch, then 2100 ms, before the three touches whose mean is judged after a further
        // 3100 ms.
        touchWithPressure(screen, 0.05f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        for (int i = 0; i < 3; i++) {
            touchWithPressure(screen, 0.05f);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // A pressure of 0.05 gives the success text formatted with 102.
        assertTrue(host.texts().contains(screen.getString(R.string.fod_pressure_sensor_test_success, 102)));
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitFodPressureSensorCheckActivity.class.getName()).result);

        screen = openRow(CitFodPressureSensorCheckActivity.class);
        touchWithPressure(screen, 0.05f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // A touch at 0.1 after one at 0.05 gives the too-big text formatted with 204, and Pass
        // stays off.
        touchWithPressure(screen, 0.1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(host.texts().contains(screen.getString(R.string.fod_pressure_sensor_test_pressure_too_big, 204)));
        assertFalse(passEnabled(screen));
    }

    @Test
    public void gpsPassesOnceASatelliteIsSeenAndShowsTheLocation() {
        // The location permission is granted before the screen opens.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Activity screen = openRow(CitGpsCheckActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // An empty status with no satellites leaves Pass off.
        shadowOf(location).simulateGnssStatus(new GnssStatus.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(passEnabled(screen));
        // A single GPS satellite (svid 7) marked as used in the fix.
        shadowOf(location).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 38.5f, 45, 90, true, true, true, false, 0, false, 0)
                .build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(location).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        String texts = host.texts().toString();
        // The page shows a count of 1 and the location as "39.9, 116.4".
        assertTrue(texts, texts.contains(screen.getString(R.string.gps_text_count, 1)));
        assertTrue(texts, texts.contains(screen.getString(R.string.gps_text_loc, "39.9, 116.4")));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitGpsCheckActivity.class.getName()).result);
    }

    private void feedSar(Sensor sar, int times, float... values) {
        // Pads the values to nine with zeros; feedSar(sar, 5, 100, 500) sends [100, 500, 0, ...]
        // five times.
        float[] all = java.util.Arrays.copyOf(values, 9);
        for (int i = 0; i < times; i++) {
            feed(sar, all);
        }
    }

    @Test
    public void sarCheckPassesAfterCalibrationOnReadingsInAndUnderItsRange() throws Exception {
        // Calibration is made to succeed before the screen is opened.
        SensorHal.calibrates = true;
        Sensor sar = addSensor(33171015);
        Activity screen = openRow(CitSarSensorCheckActivity.class);
        host.tap(screen.getString(R.string.cit_start_calibration));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_success)));
        // Six readings at 2000 and then five at 500 leave Pass off; the sixth reading at 500 turns
        // it on.
        feedSar(sar, 6, 2000);
        feedSar(sar, 5, 500);
        assertFalse(passEnabled(screen));
        feedSar(sar, 1, 500);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitSarSensorCheckActivity.class.getName()).result);
    }

    @Test
    public void sarTestAtItsAngleCalibratesThenPassesOnFarThenNearAndRefusesAnotherAngle() throws Exception {
        SensorHal.calibrates = true;
        Sensor sar = addSensor(33171015);
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity screen = openRow(CitSarSensorTestActivity.class);
        // Lying face up, the start tap is refused with a toast; the 45-degree tilt is accepted.
        feed(acc, 0, 0, 9.81f);
        host.tap(screen.getString(R.string.cit_start_calibration));
        assertEquals(screen.getString(R.string.tips_not_placed_right_angle), ShadowToast.getTextOfLatestToast());
        feed(acc, 0, -6.94f, 6.94f);
        host.tap(screen.getString(R.string.cit_start_calibration));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.sar_sensor_calibrate_success)));
        // Five readings of [100, 500] lead to the next-step text.
        feedSar(sar, 5, 100, 500);
        assertTrue(host.texts().contains(screen.getString(R.string.sar_sensor_test_next_step)));
        // Two readings of [5000, 500] leave Pass off; the third turns it on.
        feedSar(sar, 2, 5000, 500);
        assertFalse(passEnabled(screen));
        feedSar(sar, 1, 5000, 500);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitSarSensorTestActivity.class.getName()).result);
    }

    @Test
    public void sarDataCheckPassesOnAFarAndANearReading() {
        Sensor sar = addSensor(33171015);
        addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity screen = openRow(CitSarSensorDataCheckActivity.class);
        // A reading of [100, 0, 12000] leaves Pass off, and one of [5000] turns it on.
        feedSar(sar, 1, 100, 0, 12000);
        assertFalse(passEnabled(screen));
        feedSar(sar, 1, 5000);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitSarSensorDataCheckActivity.class.getName()).result);
    }

    @Test
    public void sarCollectAtItsAngleCollectsFarThenNearToPass() throws Exception {
        Sensor sar = addSensor(33171015);
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        // The config is reloaded before the row is opened.
        HomeTest.reloadConfig();
        Activity screen = openRow(CitSarSensorCollectDataActivity.class);
        feed(acc, 0, -6.94f, 6.94f);
        host.tap(screen.getString(R.string.sar_collect_data));
        // Five readings at 500, then 3100 ms, then three at 5000: the first two leave Pass off and
        // the third turns it on.
        feedSar(sar, 5, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        feedSar(sar, 2, 5000);
        assertFalse(passEnabled(screen));
        feedSar(sar, 1, 5000);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitSarSensorCollectDataActivity.class.getName()).result);
    }

    @Test
    public void sarCollectStillPassesAfterTheScreenWasLeftAndCameBack() throws Exception {
        Sensor sar = addSensor(33171015);
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
        HomeTest.reloadConfig();
        Activity screen = openRow(CitSarSensorCollectDataActivity.class);
        // Pause, stop, restart, start and resume before collecting; the same reading sequence must
        // still pass.
        host.top().pause().stop().restart().start().resume();
        feed(acc, 0, -6.94f, 6.94f);
        host.tap(screen.getString(R.string.sar_collect_data));
        feedSar(sar, 5, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        feedSar(sar, 3, 5000);
        assertTrue(passEnabled(screen));
        assertTrue(host.texts().contains(screen.getString(R.string.sar_sensor_test_success)));
    }

    @Test
    public void odmSarScreensPassOnNearAndFarStatesTheTestOnlyAfterCalibrationNotPastAMinute() throws Exception {
        // With this device name, the collect screen passes on the reading 1 and then 2.
        ShadowBuild.setDevice("karna");
        Sensor sar = addSensor(33171015);
        Activity collect = openRow(CitOdmSarSensorCollectDataActivity.class);
        feedSar(sar, 1, 1);
        assertFalse(passEnabled(collect));
        feedSar(sar, 1, 2);
        assertTrue(passEnabled(collect));
        host.tap(collect.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitOdmSarSensorCollectDataActivity.class.getName()).result);

        Activity test = openRow(CitOdmSarSensorTestActivity.class);
        // The test screen ignores 1 and 2 until calibration has succeeded; after it, a single 1
        // turns Pass on.
        feedSar(sar, 1, 1);
        feedSar(sar, 1, 2);
        assertFalse(passEnabled(test));
        SensorHal.calibrates = true;
        host.tap(test.getString(R.string.cit_start_calibration));
        Host.waitFor(() -> host.texts().contains(test.getString(R.string.sar_sensor_calibrate_success)));
        feedSar(sar, 1, 1);
        assertTrue(passEnabled(test));
        // The test screen is finished so that openRow finds home again.
        test.finish();

        Activity late = openRow(CitOdmSarSensorCollectDataActivity.class);
        feedSar(sar, 1, 1);
        // Sixty-one seconds on the collect screen show the timeout text, and a reading after that
        // leaves Pass off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(host.texts().contains(late.getString(R.string.sar_sensor_test_timeout)));
        feedSar(sar, 1, 2);
        assertFalse(passEnabled(late));
    }
}
