/*
 * Runs an auto-test that records from a configured microphone and plays the recording back through
 * the speaker, using CitBaseAudioRecordActivity. onCreate reads "mic_type_params" from the current
 * config table and maps it to a recording file name and a label string. It then sets up the track
 * and the recorder, and posts an AudioRunnable to drive the test. The get* overrides supply the
 * stream, source, play mode, speaker setting and file name that the base class works with. The
 * result is returned with the item name: 1 for pass, -1 for fail, 3 for timeout.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.R;
import com.miui.cit.audio.CitBaseAudioRecordActivity;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;

public class AutoTestAudioLBConfigedMicToSpeakerActivity extends CitBaseAudioRecordActivity {
    static final String TAG = AutoTestAudioLBConfigedMicToSpeakerActivity.class
            .getSimpleName();
    private boolean mAutoTestResult = false;

    private String mMicParam;
    private String mTestItemName;
    /**
     * Static, so the name chosen in onCreate is kept across instances. A mic parameter that
     * matches none of the branches keeps the last value set, which is "mic_test.pcm" before any
     * match.
     */
    private static String AUDIO_FILE_NAME = "mic_test.pcm";
    private AudioManager mAudioManager;
    /**
     * Holds the system "master_balance" value saved in onResume, so onPause can put it back.
     */
    private float mDefaultMasterBalance;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so the posted runnable runs on that thread.
     */
    Handler mAudioHandler = new Handler();
    Runnable mAudioRunnable;
    /**
     * A string resource id for the recording label. It stays 0 when mMicParam matches no branch.
     */
    int mRecordText;
    boolean mStartAudioTrack;
    int mTrackText;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        mTestItemName = getIntent().getExtras().getString("auto_test_item_name", "");
        ConfigTable itemConfig = AutoTestConfigManager.getInstance().getCurConfigTable();
        // Returns before any audio setup, so no track, recorder or runnable is started. mMicParam
        // stays null, and getMicType then returns null.
        if (itemConfig == null) {
            l0.c_2.logError(TAG, "** get configTable is null,pls check json file **");
            this.autoTestNotAvailable(mTestItemName);
            return;
        }
        mMicParam = itemConfig.getString("mic_type_params", "");
        Log.d(TAG, "** get mMicParam: " + mMicParam + ",mTestItemTitle: " + mTestItemName);

        mStartAudioTrack = true;
        mTrackText = R.string.audio;
        // mMicParam defaults to "", so these equals calls cannot throw. For example, "top_ns"
        // selects top_mic_test.pcm and the label audio_top_microphone_ns.
        if (mMicParam.equals("main_ns")) {
            AUDIO_FILE_NAME = "main_mic_test.pcm";
            mRecordText = R.string.audio_main_microphone_ns;
        } else if (mMicParam.equals("top_ns")) {
            AUDIO_FILE_NAME = "top_mic_test.pcm";
            mRecordText = R.string.audio_top_microphone_ns;
        } else if (mMicParam.equals("back_ns")) {
            AUDIO_FILE_NAME = "back_mic_test.pcm";
            mRecordText = R.string.audio_back_microphone_ns;
        } else if (mMicParam.equals("sidetop_ns")) {
            AUDIO_FILE_NAME = "sidetop_mic_test.pcm";
            mRecordText = R.string.audio_sidetop_microphone_ns;
        } else if (mMicParam.equals("sidebottom_ns")) {
            AUDIO_FILE_NAME = "sidebottom_mic_test.pcm";
            mRecordText = R.string.audio_sidebottom_microphone_ns;
        } else if (mMicParam.equals("aux_ns")) {
            AUDIO_FILE_NAME = "aux_mic_test.pcm";
            mRecordText = R.string.audio_aux_microphone_ns;
        }

        // The track and the recorder are set up before the runnable is posted. The posted runnable
        // runs only after onCreate returns and the looper reaches it.
        initAudioTrack();

        initAudioRecord();

        mAudioRunnable = new AudioRunnable(this);
        mAudioHandler.post(mAudioRunnable);
    }

    @Override
    public void onDestroy() {
        l0.c_2.logInfo(TAG, "onDestroy: ");
        super.onDestroy();
        // Removes any pending run of mAudioRunnable before release(), so it cannot run after
        // cleanup. Setting the handler to null makes a repeated call skip this block.
        if (mAudioHandler != null) {
            mAudioHandler.removeCallbacks(mAudioRunnable);
            mAudioHandler = null;
        }
        release();
    }

    @Override
    public void onPassClickListener() {
        mAutoTestResult = true;
        autoTestFinish();
    }

    @Override
    public void onFailClickListener() {
        mAutoTestResult = false;
        autoTestFinish();
    }

    @Override
    public void autoTestTimeOut() {
        l0.c_2.logDebug(TAG, "******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", mTestItemName);
        setResult(3, intent);
        finish();
    }

    @Override
    public void autoTestFinish() {
        l0.c_2.logDebug(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", mTestItemName);
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public String getDescription() {
        int itemPos = AutoTestConfigManager.getInstance().getCurTestPos();
        MenuItem itemObj = AutoTestConfigManager.getInstance().getCurMenuItem();
        if (itemObj != null && !TextUtils.isEmpty(itemObj.getItemTitle())) {
            Log.d(TAG, "** getDescription: " + itemObj.getItemTitle());
            return itemObj.getItemTitle();
        }
        return " default title ";
    }

    @Override
    public String getSummary(Context paramContext) {
        int itemPos = AutoTestConfigManager.getInstance().getCurTestPos();
        MenuItem itemObj = AutoTestConfigManager.getInstance().getCurMenuItem();
        if (itemObj != null && !TextUtils.isEmpty(itemObj.getItesummary())) {
            Log.d(TAG, "** getSummary: " + itemObj.getItesummary());
            return itemObj.getItesummary();
        }
        return " default summary ";
    }

    /**
     * These overrides give the base class its settings: music stream, microphone source, static
     * track mode, speakerphone on, and the per-microphone file name and mic type.
     */
    @Override
    public int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    public int playMode() {
        return AudioTrack.MODE_STATIC;
    }

    @Override
    public boolean speakerPhoneOn() {
        return true;
    }

    @Override
    public String getRecordFileName() {
        return AUDIO_FILE_NAME;
    }

    @Override
    public String getMicType() {
        return mMicParam;
    }

    @Override
    public void onResume() {
        l0.c_2.logInfo(TAG, "onResume: ");
        super.onResume();
        // Saves the current balance, defaulting to 0.0 if it is unset, then forces it to 0.0 while
        // the test is in the foreground.
        mDefaultMasterBalance = Settings.System.getFloat(getContentResolver(), "master_balance", 0.0f);
        Settings.System.putFloat(getContentResolver(), "master_balance", 0.0f);
        setPassFailBtnVisiblity(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the balance saved in onResume, so the forced 0.0 lasts only while the activity
        // is resumed.
        Settings.System.putFloat(getContentResolver(), "master_balance", mDefaultMasterBalance);
    }

    @Override
    public String getClassName() {
        return AutoTestAudioLBConfigedMicToSpeakerActivity.class.getName();
    }
}
