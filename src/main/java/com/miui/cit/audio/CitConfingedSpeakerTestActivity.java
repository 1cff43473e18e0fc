/*
 * Plays a test sound through the speaker with a routing parameter taken from a config table, and
 * asks the operator to pass or fail it. In auto-test mode onCreate reads audio_params from
 * MenuManager's current item; otherwise it reads it from HomeMenuConfigManager. onResume applies
 * the parameter to AudioManager and centers the system master balance. onPause restores the
 * default speaker parameter and the saved balance. In auto-test mode pass and fail release
 * playback and end the activity with a result code plus the configured item name; otherwise they
 * go to the base class.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitConfingedSpeakerTestActivity extends CitBaseMediaPlayerActivity {
    /**
     * Applied on every pause and used as the fallback when a manual-mode table has no
     * audio_params.
     */
    private static final String DEFAULT_AUDIO_PARAMETER = "speaker_number=default";
    private static final String TAG = "CitConfSpeakerTestActivity";
    /**
     * Balance captured in onResume so onPause can put it back.
     */
    private float mDefaultMasterBalance;
    private String mAudioParameter = DEFAULT_AUDIO_PARAMETER;
    private String mTestItemName;
    private boolean mAutoTestResult = false;
    private boolean mAutoTestMode = false;

    /**
     * Result 1 means pass and -1 fail; itemName is the auto_speaker_item_name read in onCreate.
     */
    @Override
    public void autoTestFinish()
    {
        CitLog.v(TAG, "******* in " + "autoTestFinish , mAutoTestResult:" + this.mAutoTestResult);
        Intent data = new Intent();
        data.putExtra("itemName", this.mTestItemName);
        if (this.mAutoTestResult) {
            setResult(1, data);
        } else {
            setResult(-1, data);
        }
        finish();
    }

    /**
     * Always result code 3, independent of mAutoTestResult.
     */
    @Override
    public void autoTestTimeOut()
    {
        CitLog.v(TAG, "******* in " + "autoTestTimeOut , mAutoTestResult:" + this.mAutoTestResult);
        Intent data = new Intent();
        data.putExtra("itemName", this.mTestItemName);
        setResult(3, data);
        finish();
    }

    @Override
    public String getDescription() {
        mAutoTestMode = this.getTestMode();
        DebugLog.printFlag(new StringBuilder("mAutoTestMode:"), mAutoTestMode, TAG);
        // Auto mode never falls back to the string resource: a missing item or empty title returns
        // an empty string.
        if (mAutoTestMode) {
            MenuItem item = MenuManager.getInstance().getMenuItem(MenuManager.getInstance().getCurrentIndex());
            if (item != null) {
                String menuTitle = item.title;
                if (menuTitle != null && !menuTitle.isEmpty()) {
                    return item.title;
                }
            }
            return "";
        }
        String menuTitle = HomeMenuConfigManager.getInstance().getCurMenuItem().title;
        if (menuTitle != null && !menuTitle.isEmpty()) {
            return menuTitle;
        }
        return getString(R.string.cit_config_speaker_test_item_name);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_config_speaker_test_item_name);
    }

    /**
     * No extra parameters from here; the routing value comes from mAudioParameter in onResume.
     */
    @Override
    public String getParameters() {
        return null;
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
    public String getSummary(Context activity) {
        return getString(R.string.cit_summary_content_config_speaker_test);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = this.getTestMode();
        setPassButtonEnable(false);
        if (mAutoTestMode) {
            ConfigTable configTable = MenuManager.getInstance().getItemConfig(MenuManager.getInstance().getCurrentIndex());
            if (configTable != null) {
                mTestItemName = configTable.getString("auto_speaker_item_name", "");
                // An absent key gives an empty string in auto mode, not DEFAULT_AUDIO_PARAMETER.
                mAudioParameter = configTable.getString("audio_params", "");
                DebugLog.printValue(new StringBuilder("** get mAudioParameter: ").append(mAudioParameter)
                        .append(",mTestItemTitle: "), mTestItemName, TAG);
            } else {
                CitLog.w(TAG, "! configTable == null !");
                // Without a table the item is reported as unavailable, passing mTestItemName,
                // which has not been assigned at this point.
                this.autoTestNotAvailable(mTestItemName);
            }
        } else {
            ConfigTable configTable = HomeMenuConfigManager.getInstance().getCurConfigTable();
            if (configTable != null) {
                mAudioParameter = configTable.getString("audio_params", DEFAULT_AUDIO_PARAMETER);
                DebugLog.printValue(new StringBuilder("onCreate,get mAudioParameter from json: "), mAudioParameter, TAG);
            } else {
                CitLog.w(TAG, "! configTable == null !");
            }
        }
    }

    @Override
    public void onFailClickListener()
    {
        // Playback is released before finishing in auto mode; the early return keeps the base
        // handler from also running.
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = false;
            autoTestFinish();
            return;
        }
        super.onFailClickListener();
    }

    @Override
    public void onPassClickListener()
    {
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = true;
            autoTestFinish();
            return;
        }
        super.onPassClickListener();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CitLog.v(TAG, "onPause,Use AudioManager to set " + DEFAULT_AUDIO_PARAMETER);
        // Reset on every pause; onResume reapplies the configured value.
        mAudioManager.setParameters(DEFAULT_AUDIO_PARAMETER);
        Settings.System.putFloat(getContentResolver(), "master_balance", mDefaultMasterBalance);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.printValue(new StringBuilder("onResume,Use AudioManager to set "), mAudioParameter, TAG);
        mAudioManager.setParameters(mAudioParameter);
        // Saved before forcing 0.0, so onPause writes the previous value back; e.g. a saved 0.3 is
        // restored on pause.
        mDefaultMasterBalance = Settings.System.getFloat(getContentResolver(), "master_balance", 0.0f);
        Settings.System.putFloat(getContentResolver(), "master_balance", 0.0f);
        if (mAutoTestMode) {
            this.setPassFailBtnVisiblity(true);
        }
    }

    /**
     * Normal mode with speakerPhoneOn() true, unlike the earpiece activities that use
     * in-communication mode with it false.
     */
    @Override
    public int playMode()
    {
        return AudioManager.MODE_NORMAL;
    }

    @Override
    public boolean speakerPhoneOn()
    {
        return true;
    }
}
