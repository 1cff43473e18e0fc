/*
 * Records from a microphone chosen by config and lets the operator check it with a headset
 * loopback. onCreate reads mic_type_params and mic_tip_params, then sets up the track, recorder
 * and views. mic_type_params gives the mic type passed to the base recorder and picks the .pcm
 * file name; mic_tip_params names a string resource used as the prompt. onResume registers for
 * headset events and centers the system master balance, then starts recording unless a headset is
 * already in. Plugging a headset stops recording and starts the track at half volume. Unplugging
 * stops the track and decides whether to record again and whether pass may be pressed.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;

public class CitConfigedMicActivity extends CitBaseAudioRecordActivity
        implements OnHeadsetListener, CitAudioRecord.OnVolumeValueListener {

    /**
     * Static and overwritten only for known mic types, so an unmatched type keeps the name an
     * earlier instance set, starting from mic_test.pcm.
     */
    private static String AUDIO_FILE_NAME = "mic_test.pcm";
    private static final String DEFAULT_MIC_PARAMETER = "default";
    private static final String TAG = CitConfigedMicActivity.class
            .getSimpleName();
    /**
     * Last headset state seen, so repeated plug or unplug callbacks are ignored.
     */
    private boolean isHeadsetPlug;
    private AudioManager mAudioManager;
    DashboardView mAudioPointV;
    /**
     * System master_balance value saved in onResume and written back in onPause.
     */
    private float mDefaultMasterBalance;
    /**
     * Set on the first plug handled here and never cleared in this class, so after one plug every
     * unplug shows the reopen prompt instead of restarting recording.
     */
    private boolean mIsFirstPlug = false;
    private boolean mIsHeadset;
    /**
     * Keeps a second plug callback from restarting the track while it already plays.
     */
    private boolean mIsHeadsetAndStartudioTrack = false;
    /**
     * Read on unplug to decide whether the pass button is enabled.
     */
    boolean mIsMicPass;
    private String mMicCheckParameter;
    private String mMicCheckTip;
    private TextView mMicCheckTipTv;
    private TextView mMicTipTv;
    TextView mMicVolumeTipTv;

    @Override
    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    public String getClassName() {
        return CitConfigedMicActivity.class.getName();
    }

    /**
     * Falls back to a fixed text when the current menu item has no title; getItemTitle and
     * getSummary follow the same rule.
     */
    @Override
    public String getDescription() {
        String menuTitle = HomeMenuConfigManager.getInstance()
                .getCurMenuItem().title;
        if (menuTitle == null || menuTitle.isEmpty()) {
            return " default description ";
        }
        return menuTitle;
    }

    public String getItemTitle() {
        String menuTitle = HomeMenuConfigManager.getInstance()
                .getCurMenuItem().title;
        if (menuTitle == null || menuTitle.isEmpty()) {
            return " default title ";
        }
        return menuTitle;
    }

    /**
     * Value of mic_type_params, or "default" when the key is absent.
     */
    @Override
    public String getMicType() {
        return mMicCheckParameter;
    }

    @Override
    public String getRecordFileName() {
        return AUDIO_FILE_NAME;
    }

    @Override
    public int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public int getSubContentView() {
        return R.layout.config_mic_test_layout;
    }

    @Override
    public String getSummary(Context arg0) {
        String menuTitle = HomeMenuConfigManager.getInstance()
                .getCurMenuItem().title;
        if (menuTitle == null || menuTitle.isEmpty()) {
            return " default summary ";
        }
        return menuTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        ConfigTable configTable = HomeMenuConfigManager.getInstance()
                .getCurConfigTable();
        // configTable is used directly, so HomeMenuConfigManager must have a current table when
        // this activity is created.
        mMicCheckParameter = configTable.getString("mic_type_params",
                DEFAULT_MIC_PARAMETER);
        String tipVal = configTable.getString("mic_tip_params",
                "test_main_mic");
        Log.d(TAG, "** get tipVal form json: " + tipVal
                + ",mMicCheckParameter:" + mMicCheckParameter);

        // Maps the mic type to its recording file, e.g. "top_ns" gives top_mic_test.pcm; "default"
        // or any other value leaves AUDIO_FILE_NAME unchanged.
        if (mMicCheckParameter.equals("main_ns")) {
            AUDIO_FILE_NAME = "main_mic_test.pcm";
        } else if (mMicCheckParameter.equals("top_ns")) {
            AUDIO_FILE_NAME = "top_mic_test.pcm";
        } else if (mMicCheckParameter.equals("back_ns")) {
            AUDIO_FILE_NAME = "back_mic_test.pcm";
        } else if (mMicCheckParameter.equals("sidetop_ns")) {
            AUDIO_FILE_NAME = "sidetop_mic_test.pcm";
        } else if (mMicCheckParameter.equals("sidebottom_ns")) {
            AUDIO_FILE_NAME = "sidebottom_mic_test.pcm";
        } else if (mMicCheckParameter.equals("aux_ns")) {
            AUDIO_FILE_NAME = "aux_mic_test.pcm";
        } else if (mMicCheckParameter.equals("digital_ns")) {
            AUDIO_FILE_NAME = "digital_mic_test.pcm";
        }
        // Looks the tip up by resource name, so mic_tip_params must name a string resource in this
        // package; the default is test_main_mic.
        int resId = CitApplication.getApp().getResources()
                .getIdentifier(tipVal, "string",
                        CitApplication.getApp().getPackageName());
        mMicCheckTip = CitApplication.getApp().getString(resId);

        initAudioTrack();
        initAudioRecord();
        this.mMicCheckTipTv = (TextView) findViewById(R.id.mic_check_tip_tv);
        this.mAudioPointV = (DashboardView) findViewById(R.id.audio_point);
        this.mRecordThread.setOnVolumeListener(this);
        this.mMicVolumeTipTv = (TextView) findViewById(R.id.mic_volume_tip);
        this.mMicTipTv = (TextView) findViewById(R.id.mic_tip);
        // Pass stays disabled until an unplug finds mIsMicPass set.
        setPassButtonEnable(false);
    }

    @Override
    public void onHeadsetPlug() {
        // Duplicate plug events return early and change nothing.
        if (this.isHeadsetPlug) {
            DebugLog.printFlag(new StringBuilder("onHeadsetPlug: isHeadsetPlug:"),
                    this.isHeadsetPlug, TAG);
            return;
        }
        this.isHeadsetPlug = true;
        CitLog.i(TAG, "onHeadsetPlug");
        this.mMicCheckTipTv.setText(R.string.earphone_speaking_prompt);
        int maxVolume = this.mAudioManager.getStreamMaxVolume(getStreamType());
        CitLog.i(TAG, "maxVolume = " + maxVolume);
        // Integer half of the stream maximum, e.g. a maximum of 15 gives 7, set with no UI flags.
        this.mAudioManager.setStreamVolume(getStreamType(), maxVolume / 2, 0);
        if (!this.mIsHeadsetAndStartudioTrack) {
            // Recording is released before the track starts, so microphone capture and headset
            // playback do not run together.
            releaseRecord();
            startTrack();
            this.mIsFirstPlug = true;
            this.mIsHeadsetAndStartudioTrack = true;
        }
    }

    @Override
    public void onHeadsetUnplug() {
        if (!this.isHeadsetPlug) {
            DebugLog.printFlag(new StringBuilder("onHeadsetUnplug: isHeadsetPlug:"),
                    this.isHeadsetPlug, TAG);
            return;
        }
        this.isHeadsetPlug = false;
        CitLog.i(TAG, "onHeadsetUnplug");
        Log.d(TAG, "mIsFirstPlug = " + this.mIsFirstPlug);
        releaseTrack();
        this.mIsHeadsetAndStartudioTrack = false;
        // With no plug handled yet (the headset was already in at resume), recording restarts with
        // the config tip; otherwise the reopen prompt is shown and recording stays off.
        if (!this.mIsFirstPlug) {
            this.mMicCheckTipTv.setText(this.mMicCheckTip);
            startRecord();
        } else {
            this.mMicCheckTipTv
                    .setText(R.string.earphone_speaking_reopen_end_prompt);
        }
        // Runs after the prompt branch, so a passed mic clears whatever prompt was just set and
        // enables pass.
        if (this.mIsMicPass) {
            this.mMicCheckTipTv.setText("");
            setPassButtonEnable(true);
            return;
        }
        setPassButtonEnable(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the balance saved in onResume before unregistering and releasing audio.
        Settings.System.putFloat(getContentResolver(), "master_balance",
                this.mDefaultMasterBalance);
        HeadsetListenerManager.get(this).unregister(this);
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so headset callbacks arrive only
        // while the activity is resumed.
        HeadsetListenerManager.get(this).register(this);
        this.mIsHeadset = CitUtils.isPlugHeadset(this);
        this.mDefaultMasterBalance = Settings.System.getFloat(
                getContentResolver(), "master_balance", 0.0F);
        // Forces centred balance (0.0) for the test after the old value was saved above.
        Settings.System.putFloat(getContentResolver(), "master_balance", 0.0F);
        if (this.mIsHeadset) {
            Log.d(TAG,
                    "Enter Mic test activity, now the headset has plugged in");
            this.mMicCheckTipTv
                    .setText(R.string.earphone_speaking_is_plug_prompt);
            // The plug flag is set without starting the track, so the next unplug takes the
            // not-first-plug branch and starts recording.
            this.isHeadsetPlug = true;
        } else {
            Log.d(TAG,
                    "Enter Mic test activity, now the headset not plugged in, start record");
            startRecord();
            this.mMicCheckTipTv.setText(this.mMicCheckTip);
            this.isHeadsetPlug = false;
        }
    }

    @Override
    public void onVolumeValue(double value) {
        CitLog.i(TAG, "onVolumeValue: value=" + value);
        // Hands the level to the UI thread, since views may only be updated there.
        runOnUiThread(new VolumeUpdateRunnable(this, value));
    }

    @Override
    public int playMode() {
        return AudioManager.MODE_NORMAL;
    }

    @Override
    public void setReopenReminders() {
        super.setReopenReminders();
        this.mMicTipTv.setText(R.string.mic_earphone_test_tip);
    }

    @Override
    public boolean speakerPhoneOn() {
        // Paired with playMode() returning MODE_NORMAL; both are reported to the base recorder
        // activity.
        return true;
    }
}
