package com.miui.cit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.miui.cit.CitAudioLoopbackDualmicEarpActivity;
import com.miui.cit.CitAudioLoopbackOneActivity;
import com.miui.cit.CitAudioLoopbackTwoActivity;
import com.miui.cit.HomeTest;
import com.miui.cit.Host;
import com.miui.cit.R;
import com.miui.cit.home.HomeFullActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.HomeMenuListManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * The audio screens from their routes: home rows (digits, loopbacks, headset loopback), and the
 * host's start for the screens no route reaches; the microphone plays a steady level.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        HomeTest.forgetResults();
        // The headset listener registers once per process on the application of its time.
        Field instance = HeadsetListenerManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        HomeTest.forgetResults();
    }

    /** Launches the home and taps the row of this screen. */
    public static Activity openRow(Host host, Class<?> screen) {
        host.launch();
        return host.tap(HomeTest.row(screen.getName()).title);
    }

    /** The microphone hears a steady level; a read blocks a while, as a phone's does. */
    private static void mic(short level) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, level);
                sleep(20);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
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
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private void headset(int state) {
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void digitTestPassesAndAPlugAfterAPauseStillStopsTheDigits() {
        CitTopSpeakerActivity screen = (CitTopSpeakerActivity) openRow(host, CitTopSpeakerActivity.class);
        host.top().pause().resume();
        idleFor(500);
        assertTrue(screen.mMediaPlayer.isPlaying());
        assertEquals("speaker_number=top",
                host.app.getSystemService(AudioManager.class).getParameters("speaker_number"));
        headset(1);
        assertFalse(screen.mMediaPlayer.isPlaying());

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

        int wrong = 1;
        while (wrong == (int) field(screen, BaseMediaPlayerActivity.class, "musicNum1")
                || wrong == (int) field(screen, BaseMediaPlayerActivity.class, "musicNum2")) {
            wrong++;
        }
        host.tap(String.valueOf(wrong));
        host.tap(host.app.getString(R.string.cit_pass));
        assertFalse(screen.isFinishing());
        host.tap(host.app.getString(R.string.cit_fail));
        assertEquals(0, HomeTest.row(SpeakerActivity.class.getName()).result);
    }

    @Test
    public void micTestPassesOnALoudRecordingPlayedBackInTheHeadset() throws Exception {
        // Mean |sample| 4000 reads as 10 log10(1 + 4000 / 4) = 30 dB, above the 25 needed.
        mic((short) 4000);
        Activity screen = openRow(host, MainMicActivity.class);
        Thread.sleep(200);
        idleFor(10);
        headset(1);
        headset(0);
        host.tap(host.app.getString(R.string.cit_pass));
        assertTrue(screen.isFinishing());
        assertEquals(1, HomeTest.row(MainMicActivity.class.getName()).result);
    }

    @Test
    public void headsetLoopbackPassesOnlyOnceAHeadsetIsIn() {
        mic((short) 1000);
        Activity screen = openRow(host, CitHeadsetLoopbackCheckActivity.class);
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
        v_2 first = screen.mSoundRecorder;
        Thread.sleep(100);
        idleFor(10);
        // Mean |sample| 1000: 10 log10(1001) dB.
        assertEquals("30.0 dB", ((TextView) screen.findViewById(R.id.audio_show_result_text)).getText().toString());

        host.top().pause().resume();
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
        JSONArray speakers = new JSONArray()
                .put(new JSONObject().put("speaker_type", "speaker_number=top").put("speaker_string", "test_top_speaker"))
                .put(new JSONObject().put("speaker_type", "speaker_number=bottom").put("speaker_string", "test_bottom_speaker"));
        MenuItem item = new MenuItem();
        item.setName("auto_test_integration_speaker");
        item.appendConfig("speaker_type_and_string_params", speakers);
        AutoTestConfigManager manager = AutoTestConfigManager.getInstance();
        manager.getItems().add(item);
        manager.setCurTestPos(manager.getItems().size() - 1);
        try {
            Activity screen = host.start(new Intent(host.app, CitIntegrationSpeakerTestActivity.class));
            AudioManager audio = host.app.getSystemService(AudioManager.class);
            assertTrue(host.texts().contains(host.app.getString(R.string.audio_spker_panel_title, 2)));
            idleFor(10);
            assertEquals("speaker_number=top", audio.getParameters("speaker_number"));
            host.tap(host.app.getString(R.string.cit_pass));
            assertFalse(screen.isFinishing());
            idleFor(1000);
            assertEquals("speaker_number=bottom", audio.getParameters("speaker_number"));
            idleFor(1000);
            host.tap(host.app.getString(R.string.cit_pass));
            assertEquals(1, shadowOf(screen).getResultCode());
            assertEquals("TEST_INTEGRATIONSPEAKER", shadowOf(screen).getResultIntent().getStringExtra("itemName"));
        } finally {
            manager.getItems().remove(item);
            manager.setCurTestPos(-1);
        }
    }

    @Test
    public void speakerCalibrationThatFailsReportsFail() {
        Activity screen = host.start(new Intent(host.app, CitAudioSpkCalTfaActivity.class)
                .putExtra("auto_test_flag", true));
        // The calibration file's folder is missing here: the run fails at once.
        idleFor(600);
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            sleep(50);
            idleFor(10);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
