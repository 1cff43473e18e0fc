/*
 * Drives the audio test screens under Robolectric the way an operator would. Each test reaches a
 * screen through the home menu, the tools list, the auto test or a direct start, feeds it input,
 * and then checks what is enabled, shown or stored. A shared Host launches activities and taps
 * views by their visible text, and HomeTest exposes each home row's title and recorded result.
 * Microphone input comes from a fixed-level source installed before a screen opens, and the
 * headset comes from sticky plug broadcasts and key events. Tests that add config entries or files
 * undo them in finally blocks, because the manager singletons outlive a test.
 */
package com.miui.cit.audio;

import static com.miui.cit.Host.passEnabled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitAudioLoopbackDualmicEarpActivity;
import com.miui.cit.CitAudioLoopbackOneActivity;
import com.miui.cit.CitAudioLoopbackTwoActivity;
import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.activity.CitPlaySdCardMp3Activity;
import com.miui.cit.activity.CitPlaySdCardMp3HIFIActivity;
import com.miui.cit.autotest.AutoTestAudioLBConfigedMicToEarpieceActivity;
import com.miui.cit.autotest.AutoTestTest;
import com.miui.cit.home.HomeFullActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.manager.HomeMenuListManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The audio screens from their routes: home rows (digits, mics, loopbacks, headset screens, fast
 * calibration), the tool list (calibration), the auto test's command (headset), and the host's
 * start for the screens no route reaches. The microphone plays a steady level, the headset comes
 * as the sticky plug broadcast and its buttons as key events.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Built fresh for each test in setUp, after earlier results have been forgotten.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Cleared first, so no row starts with a result left over from an earlier test.
        HomeTest.forgetResults();
        // The headset listener registers once per process on the application of its time.
        Field instance = HeadsetListenerManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the static field lets the next use build a new instance, bound to this test's
        // application.
        instance.set(null, null);
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // Removes the microphone source, so a level set by mic() does not carry into the next
        // test.
        ShadowAudioRecord.clearSource();
        HomeTest.forgetResults();
    }

    /** Launches the home and taps the row of this screen. */
    public static Activity openRow(Host host, Class<?> screen) {
        host.launch();
        // Taps the row by its title text, so the row must be visible on the launched home. Returns
        // the activity that host.tap reports.
        return host.tap(HomeTest.row(screen.getName()).title);
    }

    /** The microphone hears a steady level; a read blocks a while, as a phone's does. */
    public static void mic(short level) {
        // Installed globally on ShadowAudioRecord: every later AudioRecord read, on any thread,
        // gets this level until clearSource or the next mic() call.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, level);
                // The real 20 ms sleep paces the reader threads. That is why tests sleep in real
                // time before idling the looper.
                sleep(20);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes each 16-bit sample low byte first: 4000 (0x0FA0) becomes 0xA0 and then
                // 0x0F. The i + 1 bound skips a trailing odd byte, yet size is still returned.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) level;
                    data[i + 1] = (byte) (level >> 8);
                }
                sleep(20);
                return size;
            }
        });
    }

    static Object field(Object target, Class<?> owner, String name) throws Exception {
        // getDeclaredField sees only fields of owner itself, so owner must be the class that
        // declares the field, which may be a superclass of target's class.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The plug as a phone sends it: a sticky broadcast, which a receiver registered later gets too. */
    private void headset(int state) {
        // State 1 means plugged in and 0 means pulled out.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        // Idling the main looper delivers the broadcast before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A wired headset is in the jack when the screen opens. */
    private void headsetIn() {
        // Sets the output devices that AudioManager reports, for code that asks for devices at
        // start instead of waiting for a broadcast.
        shadowOf(host.app.getSystemService(AudioManager.class)).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
    }

    /** A key of the headset, as the phone's input reports it (a scan code for volume-key buttons). */
    private void key(int code, int scanCode) {
        // Sent to the top activity as a down and then an up event. The last argument of KeyEvent
        // is the scan code.
        host.top().get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 0, scanCode));
        host.top().get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, 0, scanCode));
    }

    /** Play/pause, next and previous, as a headset's three buttons send them. */
    private void threeKeys() {
        // The same three presses are sent again after a replug in the tests that need every key
        // seen in both orientations.
        key(KeyEvent.KEYCODE_HEADSETHOOK, 0);
        key(KeyEvent.KEYCODE_MEDIA_NEXT, 258);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 257);
    }

    private String pass() {
        return host.app.getString(R.string.cit_pass);
    }

    /**
     * The result stored on the home row for the screen: tests expect 1 after a pass and 0 after a
     * fail.
     */
    private static int result(Class<?> screen) {
        return HomeTest.row(screen.getName()).result;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again instead of swallowing it, so code on that thread can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock on by millis and runs the delayed work that falls due in
        // that span, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void digitTestPassesAndAPlugAfterAPauseStillStopsTheDigits() {
        CitTopSpeakerActivity screen = (CitTopSpeakerActivity) openRow(host, CitTopSpeakerActivity.class);
        // A pause and resume come first, so every check below covers a screen that has already
        // been through onPause.
        host.top().pause().resume();
        // Half a second of looper time lets the delayed playback start.
        idleFor(500);
        assertTrue(screen.mMediaPlayer.isPlaying());
        assertEquals("speaker_number=top",
                host.app.getSystemService(AudioManager.class).getParameters("speaker_number"));
        headset(1);
        assertFalse(screen.mMediaPlayer.isPlaying());

        // Taps the two digits the screen chose, by their text, and then pass. The row result 1
        // records the pass.
        host.tap(String.valueOf(screen.musicNum1));
        host.tap(String.valueOf(screen.musicNum2));
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitTopSpeakerActivity.class.getName()).result);
    }

    @Test
    public void oldDigitTestFailsOnAWrongDigitAndHearsAPlugAfterAPause() throws Exception {
        SpeakerActivity screen = (SpeakerActivity) openRow(host, SpeakerActivity.class);
        host.top().pause().resume();
        headset(1);
        assertEquals(true, field(screen, BaseMediaPlayerActivity.class, "mIsStop"));

        // Takes the smallest digit from 1 upward that matches neither played digit: with digits 1
        // and 2, wrong ends at 3.
        int wrong = 1;
        while (wrong == (int) field(screen, BaseMediaPlayerActivity.class, "musicNum1")
                || wrong == (int) field(screen, BaseMediaPlayerActivity.class, "musicNum2")) {
            wrong++;
        }
        host.tap(String.valueOf(wrong));
        // Pass after a wrong digit leaves the screen open. Only the fail tap then finishes it,
        // with result 0.
        host.tap(host.app.getString(R.string.cit_pass));
        assertFalse(screen.isFinishing());
        host.tap(host.app.getString(R.string.cit_fail));
        assertEquals(0, HomeTest.row(SpeakerActivity.class.getName()).result);
    }

    @Test
    public void oldDigitTestPlaysAgainAfterAPauseAndOnceTheHeadsetIsPulledOut() {
        SpeakerActivity screen = (SpeakerActivity) openRow(host, SpeakerActivity.class);
        host.top().pause().resume();
        idleFor(500);
        assertTrue(screen.mMediaPlayer.isPlaying());
        headset(1);
        assertFalse(screen.mMediaPlayer.isPlaying());
        // Pulling the headset out starts playback again, and 100 ms of looper time lets it
        // restart.
        headset(0);
        idleFor(100);
        assertTrue(screen.mMediaPlayer.isPlaying());
    }

    @Test
    public void micTestPassesOnALoudRecordingPlayedBackInTheHeadset() throws Exception {
        // Mean |sample| 4000 reads as 10 log10(1 + 4000 / 4) = 30 dB, above the 25 needed.
        mic((short) 4000);
        Activity screen = openRow(host, MainMicActivity.class);
        // The real sleep lets the recording thread read the paced source. Idling the looper then
        // runs what the thread posted.
        Thread.sleep(200);
        idleFor(10);
        // Plugging in and then pulling out plays the recording in the headset before pass is
        // tapped.
        headset(1);
        headset(0);
        host.tap(host.app.getString(R.string.cit_pass));
        assertTrue(screen.isFinishing());
        assertEquals(1, HomeTest.row(MainMicActivity.class.getName()).result);
    }

    @Test
    public void newMicTestHearsTheMicAfterAPause() throws Exception {
        // Silent at start and loud only after the pause, so a pass can only come from reading the
        // mic again after resume.
        mic((short) 0);
        Activity screen = host.start(new Intent(host.app, CitMainMicActivity.class));
        host.top().pause();
        mic((short) 4000);
        host.top().resume();
        Thread.sleep(200);
        idleFor(10);
        headset(1);
        headset(0);
        assertTrue(passEnabled(screen));
    }

    @Test
    public void frontMicPassesWhileTheRecordingPlaysInTheHeadsetAndNotOnceItIsPulled() throws Exception {
        mic((short) 4000);
        Activity screen = openRow(host, FrontMicActivity.class);
        Thread.sleep(200);
        idleFor(10);
        headset(1);
        // Pass is enabled only while the headset is in. Pulling it out turns pass off, and a
        // replug turns it back on before the tap.
        assertTrue(passEnabled(screen));
        headset(0);
        assertFalse(passEnabled(screen));
        headset(1);
        host.tap(pass());
        assertEquals(1, result(FrontMicActivity.class));
    }

    @Test
    public void headsetLoopbackPassesOnlyOnceAHeadsetIsIn() {
        mic((short) 1000);
        Activity screen = openRow(host, CitHeadsetLoopbackCheckActivity.class);
        // A pass tap while no headset is in leaves the screen open.
        host.tap(host.app.getString(R.string.cit_pass));
        assertFalse(screen.isFinishing());
        headset(1);
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitHeadsetLoopbackCheckActivity.class.getName()).result);
    }

    @Test
    public void loopbackShowsTheLevelHeardAndRunsOneRecorderAfterAPause() throws Exception {
        mic((short) 1000);
        CitAudioLBMainMicToSpeakerActivity screen =
                (CitAudioLBMainMicToSpeakerActivity) openRow(host, CitAudioLBMainMicToSpeakerActivity.class);
        // Kept so the test can check that, after the pause and resume, this recorder thread ended
        // and a new one replaced it.
        CitLoopbackRecorder first = screen.mSoundRecorder;
        Thread.sleep(100);
        idleFor(10);
        // Mean |sample| 1000: 10 log10(1001) dB.
        assertEquals("30.0 dB", ((TextView) screen.findViewById(R.id.audio_show_result_text)).getText().toString());

        host.top().pause().resume();
        // Waits up to one second for the old thread to stop.
        first.join(1000);
        assertFalse(first.isAlive());
        assertNotSame(first, screen.mSoundRecorder);
        assertTrue(screen.mSoundRecorder.isAlive());
        host.tap(host.app.getString(R.string.cit_pass));
        assertEquals(1, HomeTest.row(CitAudioLBMainMicToSpeakerActivity.class.getName()).result);
    }

    @Test
    public void oldLoopbacksRecordUntilTheVerdict() throws Exception {
        mic((short) 1000);
        // Each loopback is started directly, seen recording and then passed. After the pass the
        // home must be on top again before the next start.
        for (Class<?> cls : new Class<?>[] {CitAudioLoopbackOneActivity.class,
                CitAudioLoopbackTwoActivity.class, CitAudioLoopbackDualmicEarpActivity.class}) {
            Activity screen = host.start(new Intent(host.app, cls));
            assertTrue(((com.miui.cit.SoundRecorder) field(screen, com.miui.cit.CitAudioLoopbackActivity.class,
                    "mSoundRecorder")).isRecording());
            host.tap(host.app.getString(R.string.cit_pass));
            assertTrue(screen.isFinishing());
            assertTrue(host.top().get() instanceof HomeFullActivity);
        }
    }

    @Test
    public void integrationSpeakerPlaysEachSpeakerThenPasses() throws Exception {
        // Two speakers, each given as a parameter string and a string resource name. The panel
        // title is formatted with the count 2.
        JSONArray speakers = new JSONArray()
                .put(new JSONObject().put("speaker_type", "speaker_number=top").put("speaker_string", "test_top_speaker"))
                .put(new JSONObject().put("speaker_type", "speaker_number=bottom").put("speaker_string", "test_bottom_speaker"));
        MenuItem item = new MenuItem();
        item.setName("auto_test_integration_speaker");
        item.appendConfig("speaker_type_and_string_params", speakers);
        AutoTestConfigManager manager = AutoTestConfigManager.getInstance();
        // Appended and made current, so the screen reads this item's config. The finally block
        // removes it and sets the position back to -1.
        manager.getItems().add(item);
        manager.setCurTestPos(manager.getItems().size() - 1);
        try {
            Activity screen = host.start(new Intent(host.app, CitIntegrationSpeakerTestActivity.class));
            AudioManager audio = host.app.getSystemService(AudioManager.class);
            assertTrue(host.texts().contains(host.app.getString(R.string.audio_spker_panel_title, 2)));
            // After 10 ms the first speaker's parameter is set. The first pass only moves on to
            // the next speaker, whose parameter shows a second later.
            idleFor(10);
            assertEquals("speaker_number=top", audio.getParameters("speaker_number"));
            host.tap(host.app.getString(R.string.cit_pass));
            assertFalse(screen.isFinishing());
            idleFor(1000);
            assertEquals("speaker_number=bottom", audio.getParameters("speaker_number"));
            idleFor(1000);
            host.tap(host.app.getString(R.string.cit_pass));
            // The result code 1 and the itemName extra are what the auto test reads back.
            assertEquals(1, shadowOf(screen).getResultCode());
            assertEquals("TEST_INTEGRATIONSPEAKER", shadowOf(screen).getResultIntent().getStringExtra("itemName"));
        } finally {
            manager.getItems().remove(item);
            manager.setCurTestPos(-1);
        }
    }

    @Test
    public void integrationSpeakerPlaysTheSpeakersOfAPlainListThenPasses() throws Exception {
        MenuItem item = new MenuItem();
        item.setName("auto_test_integration_speaker");
        // A plain comma-separated list. The screen shows each entry on its own line.
        item.appendConfig("speaker_type_params", "speaker_number=tlh-spk, speaker_number=brl-spk");
        AutoTestConfigManager manager = AutoTestConfigManager.getInstance();
        manager.getItems().add(item);
        manager.setCurTestPos(manager.getItems().size() - 1);
        try {
            Activity screen = host.start(new Intent(host.app, CitIntegrationSpeakerTestActivity.class));
            assertTrue(host.texts().contains("speaker_number=tlh-spk\nspeaker_number=brl-spk\n"));
            // 2100 ms of looper time lets both speakers play before the pass.
            idleFor(2100);
            host.tap(host.app.getString(R.string.cit_pass));
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            manager.getItems().remove(item);
            manager.setCurTestPos(-1);
        }
    }

    @Test
    public void speakerCalibrationThatFailsReportsFail() {
        // With auto_test_flag set, the screen finishes on its own with a result instead of waiting
        // for a tap.
        Activity screen = host.start(new Intent(host.app, CitAudioSpkCalTfaActivity.class)
                .putExtra("auto_test_flag", true));
        // The calibration file's folder is missing here: the run fails at once.
        idleFor(600);
        // At most 50 rounds of a 50 ms real sleep plus looper idling, about 2.5 s in all, so
        // background work can end the screen.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            sleep(50);
            idleFor(10);
        }
        assertTrue(screen.isFinishing());
        // A failed run still finishes with RESULT_OK, which is -1.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void receiverPlaysTheDigitsInTheEarpieceAndPassesOnBothDigits() throws Exception {
        ReceiverActivity screen = (ReceiverActivity) openRow(host, ReceiverActivity.class);
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // Routed to the earpiece: communication mode with the speakerphone off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        host.tap(String.valueOf(field(screen, BaseMediaPlayerActivity.class, "musicNum1")));
        // One digit is not enough: pass stays off until both digits are tapped.
        assertFalse(passEnabled(screen));
        host.tap(String.valueOf(field(screen, BaseMediaPlayerActivity.class, "musicNum2")));
        host.tap(pass());
        assertEquals(1, result(ReceiverActivity.class));
    }

    @Test
    public void headsetTestPassesAfterPlaybackAndEveryKeyInBothOrientations() {
        mic((short) 1000);
        Activity screen = openRow(host, HeadsetActivity.class);
        // First orientation: plug in, press every key, then three seconds of recording followed by
        // the playback.
        headset(1);
        threeKeys();
        // Three seconds of recording, then the playback.
        idleFor(3000);
        // Pulling out and plugging back in starts the second orientation, and pass must stay off
        // before its keys arrive.
        headset(0);
        headset(1);
        assertFalse(passEnabled(screen));
        // Plugged the other way round: the keys count for the second orientation.
        threeKeys();
        host.tap(pass());
        assertEquals(1, result(HeadsetActivity.class));
    }

    @Test
    public void newHeadsetTestKeepsPassOffOnAnImpedanceOutOfRangeAndPassesOnceItIsIn() throws Exception {
        // Relative paths under the working directory. The finally block deletes these files and
        // removes the config keys.
        File left = new File("hph/left");
        File right = new File("hph/right");
        left.getParentFile().mkdirs();
        // The config points the screen at these files, so the left side reads 60 and the right
        // side 80.
        Files.write(left.toPath(), "60".getBytes());
        Files.write(right.toPath(), "80".getBytes());
        // The row's config map is changed in place, so the added keys must be removed in finally
        // or later tests would see them.
        Map<String, Object> config =
                HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_audio_head_set_test");
        config.put("need_check_hph", true);
        config.put("headset_hph_left_config_path", left.getPath());
        config.put("headset_hph_right_config_path", right.getPath());
        try {
            mic((short) 1000);
            Activity screen = host.start(new Intent(host.app, CitHeadsetActivity.class));
            headset(1);
            threeKeys();
            idleFor(3000);
            headset(0);
            headset(1);
            threeKeys();
            // Recorded, played back, pulled out, every key seen both ways: but the right side
            // reads 80 ohms.
            assertFalse(passEnabled(screen));

            // With the right side at 60 as well, a replug and three more seconds let the screen
            // pass.
            Files.write(right.toPath(), "60".getBytes());
            headset(0);
            headset(1);
            idleFor(3000);
            host.tap(pass());
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            config.remove("need_check_hph");
            config.remove("headset_hph_left_config_path");
            config.remove("headset_hph_right_config_path");
            left.delete();
            right.delete();
        }
    }

    @Test
    public void twoPortHeadsetTestPassesOnceBothPortsPassed() throws Exception {
        File longSide = new File("port/long");
        File shortSide = new File("port/short");
        longSide.getParentFile().mkdirs();
        // The first round has the long side at 3 and the short side at 0. The second round swaps
        // them, so each port gets one full round.
        Files.write(longSide.toPath(), "3".getBytes());
        Files.write(shortSide.toPath(), "0".getBytes());
        Map<String, Object> config =
                HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_audio_head_set_test");
        config.put("tow_typec", true);
        config.put("head_set_config", "3-5mm");
        config.put("long_side_port_path", longSide.getPath());
        config.put("short_side_port_path", shortSide.getPath());
        try {
            mic((short) 1000);
            Activity screen = host.start(new Intent(host.app, CitHeadsetActivity.class));
            headset(1);
            threeKeys();
            idleFor(3000);
            headset(0);
            // One port done is not enough for pass.
            assertFalse(passEnabled(screen));

            Files.write(longSide.toPath(), "0".getBytes());
            Files.write(shortSide.toPath(), "3".getBytes());
            headset(1);
            threeKeys();
            idleFor(3000);
            headset(0);
            host.tap(pass());
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            config.remove("tow_typec");
            config.remove("head_set_config");
            config.remove("long_side_port_path");
            config.remove("short_side_port_path");
            longSide.delete();
            shortSide.delete();
        }
    }

    @Test
    public void headsetAutoTestReportsTheHeadsetInAtTheStart() throws Exception {
        // The headset is reported as an output device before the auto test starts, with no plug
        // broadcast at all.
        headsetIn();
        AutoTestTest.startAutoTest(host);
        assertTrue(AutoTestTest.command(host, "TEST_HEADSET") instanceof CitHeadsetActivity);
        // After 600 ms the screen reports. follow returns to the auto test, whose result file then
        // lists the item with its PASS line.
        idleFor(600);
        host.follow();
        assertEquals("TEST_HEADSET\nTEST_HEADSET:PASS\n", AutoTestTest.resultFile());
    }

    @Test
    public void headsetButtonsPassOnceEachKeyIsSeenInBothOrientations() {
        Activity screen = openRow(host, CitHeadsetButton2CheckActivity.class);
        headset(1);
        // Play/pause comes as a media-button broadcast, not as a key event. The volume keys follow
        // as key events with their scan codes.
        host.app.sendBroadcast(new Intent(CitHeadSetCheckActivity.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        shadowOf(Looper.getMainLooper()).idle();
        key(KeyEvent.KEYCODE_VOLUME_DOWN, 258);
        key(KeyEvent.KEYCODE_VOLUME_UP, 257);
        // A replug starts the second orientation, and pass stays off until all three keys are seen
        // again.
        headset(0);
        headset(1);
        assertFalse(passEnabled(screen));
        threeKeys();
        host.tap(pass());
        assertEquals(1, result(CitHeadsetButton2CheckActivity.class));
    }

    @Test
    public void headsetButtonsOnRaphaelPassOnEachKeyOnceButNotOnThePhonesVolumeKey() {
        // Overrides the product name the screen reads, which changes how it handles the keys.
        ShadowSystemProperties.override("ro.product.name", "raphael");
        Activity screen = openRow(host, CitHeadsetButtonCheckActivity.class);
        headset(1);
        key(KeyEvent.KEYCODE_HEADSETHOOK, 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN, 258);
        // The phone's own volume-up key, with its own scan code: not the headset's previous.
        key(KeyEvent.KEYCODE_VOLUME_UP, 115);
        assertFalse(passEnabled(screen));
        // The same key with the other scan code counts, and pass is enabled.
        key(KeyEvent.KEYCODE_VOLUME_UP, 257);
        host.tap(pass());
        assertEquals(1, result(CitHeadsetButtonCheckActivity.class));
    }

    @Test
    public void plugDetectPassesOnAPlugIn() {
        Activity screen = openRow(host, CitHeadsetPlugDetectActivity.class);
        assertFalse(passEnabled(screen));
        headset(1);
        // The finished text appears once the plug arrives.
        assertTrue(host.texts().contains(host.app.getString(R.string.cit_headset_plug_finish)));
        host.tap(pass());
        assertEquals(1, result(CitHeadsetPlugDetectActivity.class));
    }

    @Test
    public void plugDetectAutoTestWaitsForThePlugIn() {
        Activity screen = host.start(new Intent(host.app, CitHeadsetPlugDetectActivity.class)
                .putExtra("auto_test_flag", true));
        // In auto mode the screen has not finished after a second of looper time with no plug. It
        // reports 1 within 600 ms of the plug.
        idleFor(1000);
        assertFalse(screen.isFinishing());
        headset(1);
        idleFor(600);
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void pullDetectPassesOnlyOnceTheHeadsetIsPulledOut() {
        Activity screen = openRow(host, CitHeadsetPullDetectActivity.class);
        headset(1);
        // Plugging in alone does not enable pass.
        assertFalse(passEnabled(screen));
        headset(0);
        assertTrue(host.texts().contains(host.app.getString(R.string.cit_headset_pull_finish)));
        host.tap(pass());
        assertEquals(1, result(CitHeadsetPullDetectActivity.class));
    }

    @Test
    public void earpieceLoopbackRecordsTheOperatorsFailAndPass() {
        mic((short) 1000);
        openRow(host, CitAudioLBMainMicToEarpieceActivity.class);
        // The title is kept so the row can be tapped again after the fail returns to the home.
        String title = HomeTest.row(CitAudioLBMainMicToEarpieceActivity.class.getName()).title;
        host.tap(host.app.getString(R.string.cit_fail));
        assertEquals(0, result(CitAudioLBMainMicToEarpieceActivity.class));
        // The same row opened again: the later pass replaces the stored 0 with 1.
        host.tap(title);
        host.tap(pass());
        assertEquals(1, result(CitAudioLBMainMicToEarpieceActivity.class));
    }

    @Test
    public void backMicLoopbackRunsOnlyOnAPhoneWithABackMic() throws Exception {
        mic((short) 1000);
        Activity screen = openRow(host, CitAudioLBBackMicToSpeakerActivity.class);
        Thread.sleep(100);
        idleFor(10);
        TextView level = screen.findViewById(R.id.audio_show_result_text);
        // Without a mic config that names a back mic, the level text stays empty.
        assertEquals("", level.getText().toString());
        host.tap(host.app.getString(R.string.cit_fail));

        ShadowSystemProperties.override("ro.audio.mic.config", "main-back-top");
        // With the override set, the same row opened again shows the level of the 1000 source.
        screen = host.tap(HomeTest.row(CitAudioLBBackMicToSpeakerActivity.class.getName()).title);
        Thread.sleep(100);
        idleFor(10);
        assertEquals("30.0 dB", ((TextView) screen.findViewById(R.id.audio_show_result_text)).getText().toString());
    }

    @Test
    public void configuredMicRecordsFromItsMicAndPassesOnALoudRecording() throws Exception {
        mic((short) 4000);
        MenuItem item = new MenuItem();
        item.setName("home_configed_mic_test");
        item.appendConfig("mic_type_params", "top_ns");
        item.appendConfig("mic_tip_params", "test_top_mic");
        HomeMenuConfigManager manager = HomeMenuConfigManager.getInstance();
        // Same pattern as the auto test items: append the item, make it current, and undo both in
        // finally.
        manager.getMenuItemList().add(item);
        manager.setCurTestPos(manager.getMenuItemList().size() - 1);
        try {
            Activity screen = host.start(new Intent(host.app, CitConfigedMicActivity.class));
            // The screen sets mic_mode from mic_type_params, and PhoneAudioManager lets the test
            // read it back.
            assertEquals("mic_mode=top_ns", host.app.getSystemService(AudioManager.class).getParameters("mic_mode"));
            assertTrue(host.texts().contains(host.app.getString(R.string.test_top_mic)));
            Thread.sleep(200);
            idleFor(10);
            // Pass stays off while the headset is in. After it is pulled out, the tap passes.
            headset(1);
            assertFalse(passEnabled(screen));
            headset(0);
            host.tap(pass());
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            manager.getMenuItemList().remove(item);
            manager.setCurTestPos(-1);
        }
    }

    @Test
    public void configuredMicEarpieceLoopbackTakesAnEmptyMicModeAndPasses() {
        MenuItem item = new MenuItem();
        item.setName("auto_test_configed_mic_earpiece");
        // An empty mic_type_params makes the screen send "mic_mode=". PhoneAudioManager stores it
        // with an empty value and returns it unchanged.
        item.appendConfig("mic_type_params", "");
        AutoTestConfigManager manager = AutoTestConfigManager.getInstance();
        manager.getItems().add(item);
        manager.setCurTestPos(manager.getItems().size() - 1);
        try {
            mic((short) 1000);
            Activity screen = host.start(new Intent(host.app, AutoTestAudioLBConfigedMicToEarpieceActivity.class)
                    .putExtra("auto_test_item_name", "TEST_MIC_EARPIECE"));
            assertEquals("mic_mode=", host.app.getSystemService(AudioManager.class).getParameters("mic_mode"));
            host.tap(pass());
            assertEquals(1, shadowOf(screen).getResultCode());
            // The itemName in the result comes from the auto_test_item_name extra.
            assertEquals("TEST_MIC_EARPIECE", shadowOf(screen).getResultIntent().getStringExtra("itemName"));
        } finally {
            manager.getItems().remove(item);
            manager.setCurTestPos(-1);
        }
    }

    @Test
    public void hornMotorVibratesTheOtherPatternAndPassesOnItAndTheDigits() throws Exception {
        // The last run vibrated at intervals: this one vibrates continuously.
        CitApplication.setVibratorMode(1);
        try {
            CitHornMotorTestActivity screen = (CitHornMotorTestActivity) host.start(
                    new Intent(host.app, CitHornMotorTestActivity.class));
            Vibrator vibrator = host.app.getSystemService(Vibrator.class);
            Host.waitFor(() -> shadowOf(vibrator).isVibrating());
            // Mode 1 was set before the start, so one 1000 ms vibration is expected.
            assertEquals(1000, shadowOf(vibrator).getMilliseconds());
            host.tap(String.valueOf(screen.musicNum1));
            host.tap(String.valueOf(screen.musicNum2));
            // Both digits alone leave pass off: the vibration pattern must also be chosen, here
            // "Continuous".
            assertFalse(passEnabled(screen));
            host.tap("Continuous");
            host.tap(pass());
            assertEquals(1, shadowOf(screen).getResultCode());
        } finally {
            // Set back to -1 in finally, so later tests do not inherit the mode.
            CitApplication.setVibratorMode(-1);
        }
    }

    @Test
    public void fastCalibrationFailsWhenTheToolGivesNothing() throws Exception {
        // No spkcal on this machine: the command prints nothing.
        Activity screen = openRow(host, CitAudioCaliSelfFastTestActivity.class);
        // The screen finishes on its own after the empty output. follow returns to the home so the
        // row result 0 can be read.
        Host.waitFor(screen::isFinishing);
        host.follow();
        assertEquals(0, result(CitAudioCaliSelfFastTestActivity.class));
    }

    /**
     * Goes from the home to More, then Tools, then the entry with this title, and returns the
     * activity the last tap opened.
     */
    private Activity toolRow(int title) {
        host.launch();
        host.tap(host.app.getString(R.string.cit_more));
        host.tap(host.app.getString(R.string.cit_home_tools));
        return host.tap(host.app.getString(title));
    }

    @Test
    public void selfCalibrationShowsTheFailureWhenTheToolGivesNothing() throws Exception {
        Activity screen = toolRow(R.string.cit_audio_cali_summary);
        assertTrue(screen instanceof CitAudioCaliSelfTestActivity);
        View button = screen.findViewById(R.id.calib_btn);
        TextView shown = screen.findViewById(R.id.calib_result_tv);
        button.performClick();
        // The wait text shows while the run goes on, and the button stays disabled until the run
        // ends.
        assertEquals(host.app.getString(R.string.audio_spk_cal_wait), shown.getText().toString());
        Host.waitFor(button::isEnabled);
        assertEquals(host.app.getString(R.string.audio_spk_def), shown.getText().toString());
        // The run also sets this system property to "true".
        assertEquals("true", SystemProperties.get("vendor.audio.cit.spkcal.copy"));
    }

    @Test
    public void tfaCalibrationOnSagitFailsWithoutItsFolder() throws Exception {
        // The device override changes which calibration screen the tools entry opens.
        ShadowSystemProperties.override("ro.product.device", "sagit");
        Activity screen = toolRow(R.string.cit_audio_cali_summary);
        assertTrue(screen instanceof CitAudioSpkCalTfaActivity);
        View button = screen.findViewById(R.id.btn_aud_spkcal);
        button.performClick();
        Host.waitFor(button::isEnabled);
        assertEquals("calibration failed!",
                ((TextView) screen.findViewById(R.id.cit_aud_cal_total_state_value)).getText().toString());
        assertFalse(passEnabled(screen));
    }

    @Test
    public void tasSpeakerCalibrationSavesNothingOnTheStandInAndShowsOutOfBounds() throws Exception {
        // Started directly. A run ends with "out of bounds!" shown and pass left off.
        Activity screen = host.start(new Intent(host.app, CitAudioSpkrCalActivity.class));
        View button = screen.findViewById(R.id.btn_aud_spkcal);
        button.performClick();
        Host.waitFor(button::isEnabled);
        assertEquals("out of bounds!",
                ((TextView) screen.findViewById(R.id.cit_aud_cal_total_state_value)).getText().toString());
        assertFalse(passEnabled(screen));
    }

    @Test
    public void audioHardwareCheckPassesOnlyOnAReadyState() {
        // State "1" makes the screen finish at once with RESULT_FIRST_USER, and state "0" gives
        // RESULT_CANCELED.
        ShadowSystemProperties.override("vendor.audio.hw.state", "1");
        // Built with Robolectric instead of the host, so the screen runs through setup alone.
        Activity screen = Robolectric.buildActivity(CitAudioHardwareCheckActivity.class).setup().get();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        ShadowSystemProperties.override("vendor.audio.hw.state", "0");
        screen = Robolectric.buildActivity(CitAudioHardwareCheckActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void mp3PlaysTheCardsMusicAndHifiTurnsItsModeOffWithoutIt() {
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // The plain player turns the speakerphone on and shows the playing text. Finishing it and
        // following returns to the previous screen before the HIFI start.
        Activity plain = host.start(new Intent(host.app, CitPlaySdCardMp3Activity.class));
        assertTrue(host.texts().contains(host.app.getString(R.string.cit_playing_sd_mp3)));
        assertTrue(audio.isSpeakerphoneOn());
        plain.finish();
        host.follow();

        // Setting this path as the data source now throws IOException, so the HIFI screen takes
        // its missing-file branch.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/data/music.mp3"), new IOException("no such file"));
        host.start(new Intent(host.app, CitPlaySdCardMp3HIFIActivity.class));
        assertTrue(host.texts().contains(host.app.getString(R.string.cit_sd_mp3_not_existed)));
        // That branch also sets hifi_mode to false.
        assertEquals("hifi_mode=false", audio.getParameters("hifi_mode"));
    }
}
