/*
 * Runs an earpiece playback check whose audio routing parameter comes from a config table. In
 * auto-test mode onCreate reads the table from MenuManager; otherwise it reads it from
 * HomeMenuConfigManager. It stores the table's audio_params in mAudioParameter. onResume pushes
 * that parameter to AudioManager, turns speakerphone off and switches to in-communication mode;
 * onPause puts back the default handset parameter. Pass and fail either go to the base player
 * activity or, in auto-test mode, release playback and end the activity with a result code and the
 * configured item name.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitConfigEarpieceCheckActivity extends CitBaseMediaPlayerActivity {
    /**
     * Applied on every pause and used as the starting value of mAudioParameter, so a manual-mode
     * table without audio_params still yields this setting.
     */
    private static final String DEFAULT_AUDIO_HANDSET_PARAMETER = "handset_number=default";
    private static final String TAG = CitConfigEarpieceCheckActivity.class
            .getSimpleName();
    private String mAudioParameter = DEFAULT_AUDIO_HANDSET_PARAMETER;
    private String mTestItemName;
    /**
     * Set only by the pass and fail handlers right before autoTestFinish reads it.
     */
    private boolean mAutoTestResult = false;
    /**
     * Refreshed from getTestMode() in onCreate and getDescription; decides whether pass and fail
     * finish the activity here or go to the base class.
     */
    private boolean mAutoTestMode = false;

    /**
     * Ends the activity with result 1 on pass or -1 on fail. The itemName extra carries the
     * auto_speaker_item_name read in onCreate, which stays null if no config table was found.
     */
    @Override
    public void autoTestFinish() {
        CitLog.v(TAG, "******* in autoTestFinish , mAutoTestResult:"
                + mAutoTestResult);
        Intent data = new Intent();
        data.putExtra("itemName", mTestItemName);
        if (mAutoTestResult) {
            this.setResult(1, data);
        } else {
            this.setResult(-1, data);
        }
        finish();
    }

    /**
     * Timeout uses result code 3 whatever mAutoTestResult holds; the flag is only logged.
     */
    @Override
    public void autoTestTimeOut() {
        CitLog.v(TAG, "******* in autoTestTimeOut , mAutoTestResult:"
                + mAutoTestResult);
        Intent data = new Intent();
        data.putExtra("itemName", mTestItemName);
        this.setResult(3, data);
        finish();
    }

    @Override
    public String getClassName() {
        return CitConfigEarpieceCheckActivity.class.getName();
    }

    /**
     * Prefers the current menu item's title, from MenuManager in auto mode or
     * HomeMenuConfigManager otherwise; a null or empty title falls back to the earpiece item name
     * resource.
     */
    @Override
    public String getDescription() {
        mAutoTestMode = getTestMode();
        DebugLog.printFlag(new StringBuilder("mAutoTestMode:"), mAutoTestMode, TAG);
        if (mAutoTestMode) {
            MenuItem item = MenuManager.getInstance().getMenuItem(
                    MenuManager.getInstance().getCurrentIndex());
            String menuTitle = item.title;
            if (menuTitle != null && !menuTitle.isEmpty()) {
                return menuTitle;
            }
        } else {
            String menuTitle = HomeMenuConfigManager.getInstance()
                    .getCurMenuItem().title;
            if (menuTitle != null && !menuTitle.isEmpty()) {
                return menuTitle;
            }
        }

        return getString(R.string.cit_earpiece_check_item_name);

    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(
                R.string.cit_earpiece_check_item_name);
    }

    @Override
    public String getParameters() {
        return "cittest=on";
    }

    @Override
    public int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public int getSubContentView() {
        return R.layout.config_media_play_timer_layout;
    }

    @Override
    public String getSummary(Context arg0) {
        return getString(R.string.cit_earpiece_check_summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the config lookup below, because the mode chooses which manager supplies
        // the table.
        mAutoTestMode = getTestMode();
        setPassButtonEnable(false);
        if (mAutoTestMode) {
            ConfigTable configTable = MenuManager.getInstance().getItemConfig(
                    MenuManager.getInstance().getCurrentIndex());
            if (configTable != null) {
                mTestItemName = configTable.getString("auto_speaker_item_name",
                        "");
                // In auto mode a missing audio_params yields an empty string, while the manual
                // branch falls back to DEFAULT_AUDIO_HANDSET_PARAMETER.
                mAudioParameter = configTable.getString("audio_params", "");
                DebugLog.printValue(
                        new StringBuilder("** get mAudioParameter: ").append(mAudioParameter)
                                .append(",mTestItemTitle: "), mTestItemName, TAG);
            } else {
                CitLog.w(TAG, "! configTable == null !");
            }
        } else {
            ConfigTable configTable = HomeMenuConfigManager.getInstance()
                    .getCurConfigTable();
            if (configTable != null) {
                mAudioParameter = configTable.getString("audio_params",
                        DEFAULT_AUDIO_HANDSET_PARAMETER);
                DebugLog.printValue(new StringBuilder("onCreate,get mAudioParameter from json: "),
                        mAudioParameter, TAG);
            } else {
                CitLog.w(TAG, "! configTable == null !");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailClickListener() {
        // In auto mode playback is released before finishing, so the result is reported with the
        // player stopped.
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = false;
            autoTestFinish();
        } else {
            super.onFailClickListener();
        }
    }

    @Override
    public void onHeadsetPlug() {
        super.onHeadsetPlug();
    }

    @Override
    public void onHeadsetUnplug() {
        super.onHeadsetUnplug();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TagLogger.get(TAG).log("Receiver onNewIntent");
    }

    @Override
    public void onPassClickListener() {
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = true;
            autoTestFinish();
        } else {
            super.onPassClickListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CitLog.v(TAG, "onPause,Use AudioManager to set "
                + DEFAULT_AUDIO_HANDSET_PARAMETER);
        // Resets routing on every pause; onResume reapplies mAudioParameter, so a pause and resume
        // cycle ends on the configured value again.
        mAudioManager.setParameters(DEFAULT_AUDIO_HANDSET_PARAMETER);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.printValue(new StringBuilder("onResume,Use AudioManager to set "), mAudioParameter, TAG);
        mAudioManager.setParameters(mAudioParameter);
        if (mAutoTestMode) {
            setPassFailBtnVisiblity(true);
        }
        // Speakerphone off plus in-communication mode matches what playMode() and speakerPhoneOn()
        // report below.
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Reported to the base player activity together with speakerPhoneOn(); both agree with what
     * onResume sets.
     */
    @Override
    public int playMode() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override
    public boolean speakerPhoneOn() {
        return false;
    }
}
