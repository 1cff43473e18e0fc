package com.miui.cit.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.miui.cit.AutoTest;
import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.xiaomi.sensor.Calibrate;
import com.xiaomi.sensor.aidl.ICitDaemon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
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
@Config(shadows = SensorTest.HallSocket.class)
public class SensorTest {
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
        HomeTest.forgetResults();
    }

    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    private void feed(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openRow(Class<?> screen) {
        host.launch();
        return host.tap(HomeTest.row(screen.getName()).title);
    }

    private static boolean passEnabled(Activity screen) {
        return screen.findViewById(R.id.pass_btn).isEnabled();
    }

    /** Holds the phone still for the compass's reference readings, then turns it this far. */
    private void turn(Sensor acc, Sensor mag, int degrees) {
        feed(acc, 0, 0, 9.81f);
        for (int i = 0; i < 10; i++) {
            feed(mag, 30, 0, -40);
        }
        turnOn(mag, 0, degrees);
    }

    /** Turns the held phone on from one heading to another. */
    private void turnOn(Sensor mag, int from, int to) {
        for (int deg = from; deg <= to; deg += 20) {
            double rad = Math.toRadians(deg);
            feed(mag, (float) (30 * Math.cos(rad)), (float) (30 * Math.sin(rad)), -40);
        }
    }

    @Test
    public void magneticPassesAfterAFullTurnNotAHalfOneByHandAndInAutoMode() throws Exception {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity screen = openRow(CitMagneticSensorCheckActivity.class);
        turn(acc, mag, 180);
        assertFalse(passEnabled(screen));
        turnOn(mag, 200, 380);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitMagneticSensorCheckActivity.class.getName()).result);

        AutoTest auto = (AutoTest) host.start(new Intent().setClassName(host.app, AutoTest.class.getName())
                .putExtra("testmode", "vctools"));
        host.app.sendBroadcast(new Intent(auto.preActionStr + "TEST_MAGNETISM"));
        host.follow();
        turn(acc, mag, 380);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(auto, host.follow());
        File result = new File(Environment.getExternalStorageDirectory(), "autotestfile");
        assertEquals("TEST_MAGNETISM\nTEST_MAGNETISM:PASS\n", new String(Files.readAllBytes(result.toPath())));
    }

    @Test
    public void lightPassesOnTheRangeFromCoveredToLitNotOnOneBrightReading() {
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        Sensor back = sensor(33171055);
        Activity screen = openRow(CitLightSensorCheckActivity.class);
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
        Sensor back = sensor(33171055);
        Activity screen = openRow(CitBackLightSensorCheckActivity.class);
        assertTrue(host.texts().contains(screen.getString(R.string.cit_back_light_sensor_check_title)));
        feed(back, 5);
        feed(back, 250);
        assertTrue(passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitBackLightSensorCheckActivity.class.getName()).result);
    }

    @Test
    public void d5xSarOffersCalibrationWhichFailsWithoutTheSensorHal() throws Exception {
        Sensor sar = sensor(33171015);
        ((ShadowSensor) Shadow.extract(sar)).setName(D5XSarSensorCheckActivity.SAX_ADUX);
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        Activity screen = host.start(new Intent(host.app, D5XSarSensorCheckActivity.class));
        feed(acc, 0, -6.94f, 6.94f);
        // The calibration bridge's stand-in has no sensor HAL behind it.
        host.tap(screen.getString(R.string.cit_start_calibration));
        Host.waitFor(() -> host.texts().contains(screen.getString(R.string.cit_calibration_fail)));
        assertFalse(passEnabled(screen));
    }

    /** The CIT daemon as a phone runs it: it hands out the hall statuses the magnet gives. */
    private static class HallDaemon implements ICitDaemon {
        final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

        @Override
        public int openHall(int open) {
            return 0;
        }

        @Override
        public int getHallStatus() {
            try {
                Integer status = statuses.poll(100, TimeUnit.MILLISECONDS);
                return status == null ? 3 : status;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void hallPassesOnNearAndFarFromTheCitDaemon() throws Exception {
        HallDaemon daemon = new HallDaemon();
        ShadowServiceManager.addBinderService(ICitDaemon.DESCRIPTOR + "/default", ICitDaemon.class, daemon);
        Activity screen = openRow(CitHallTestActivity.class);
        assertFalse(passEnabled(screen));
        daemon.statuses.add(1);
        daemon.statuses.add(0);
        Host.waitFor(() -> passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitHallTestActivity.class.getName()).result);
    }

    /** The sensor HAL's hall socket: hands out the main hall's statuses as the magnet gives them. */
    @Implements(Calibrate.class)
    public static class HallSocket {
        static final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

        @Implementation
        protected static int nativeHallEventListener() throws InterruptedException {
            Integer status = statuses.poll(100, TimeUnit.MILLISECONDS);
            return status == null ? -1 : status;
        }
    }

    @Test
    public void hall2PassesOnlyOnceItsMainHallWentNearAndFar() throws Exception {
        HallSocket.statuses.clear();
        Activity screen = host.start(new Intent(host.app, CitHallTest2_0Activity.class));
        HallSocket.statuses.add(0);
        HallSocket.statuses.add(1);
        Host.waitFor(() -> HallSocket.statuses.isEmpty());
        tick();
        assertFalse(passEnabled(screen));
        HallSocket.statuses.add(0);
        Host.waitFor(() -> passEnabled(screen));
        host.tap(screen.getString(R.string.cit_pass));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    private static void write(String path, String value) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(path)) {
            w.write(value);
        }
    }

    private static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(100);
    }

    @Test
    public void penHallPassesOnceEachOfItsFourHallsWentNearAndFar() throws Exception {
        String[] nodes = {"pen_hall3_s", "pen_hall4_s", "pen_ppe_hall_n", "pen_ppe_hall_s"};
        for (String node : nodes) {
            write("sys/class/qcom-battery/" + node, "1");
        }
        Activity screen = host.start(new Intent(host.app, CitPenHallTestActivity.class));
        try {
            for (String node : nodes) {
                tick();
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
            for (String node : nodes) {
                new File("sys/class/qcom-battery/" + node).delete();
            }
        }
    }
}
