/*
 * Plays a test sound through the earpiece with fixed settings and collects a pass or fail.
 * onCreate records whether auto-test mode is on. onResume turns speakerphone off, switches to
 * in-communication mode, saves the system master balance and then centers it; onPause writes the
 * saved balance back. In auto-test mode pass and fail release playback and finish with a result
 * code and the fixed item name TEST_EARPIECE_AUDIO; otherwise the base class handles them.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class CitEarpieceCheckActivity extends CitBaseMediaPlayerActivity {
    private static final String TAG = CitEarpieceCheckActivity.class
            .getSimpleName();
    /**
     * Saved from master_balance in onResume and restored in onPause.
     */
    private float mDefaultMasterBalance;
    private boolean mAutoTestResult = false;
    private boolean mAutoTestMode = false;

    /**
     * Result 1 on pass and -1 on fail, with a fixed item name rather than a configured one.
     */
    @Override
    public void autoTestFinish()
    {
        CitLog.v(TAG, "******* in " + "autoTestFinish , mAutoTestResult:"
                + mAutoTestResult);
        Intent data = new Intent();
        data.putExtra("itemName", "TEST_EARPIECE_AUDIO");
        if (mAutoTestResult) {
            this.setResult(1, data);
        } else {
            this.setResult(-1, data);
        }
        this.finish();
    }

    /**
     * Timeout always reports code 3, whatever mAutoTestResult holds.
     */
    @Override
    public void autoTestTimeOut()
    {
        CitLog.v(TAG, "******* in " + "autoTestTimeOut , mAutoTestResult:"
                + mAutoTestResult);
        Intent data = new Intent();
        data.putExtra("itemName", "TEST_EARPIECE_AUDIO");
        this.setResult(3, data);
        this.finish();
    }

    @Override
    public String getClassName()
    {
        return CitEarpieceCheckActivity.class.getName();
    }

    @Override
    public String getDescription()
    {
        return CitApplication.getApp().getString(R.string.cit_earpiece_check_item_name);
    }

    public String getItemTitle()
    {
        return CitApplication.getApp().getString(R.string.cit_earpiece_check_item_name);
    }

    /**
     * Fixed parameter string handed to the base player activity.
     */
    @Override
    public String getParameters()
    {
        return "cittest=on";
    }

    @Override
    public int getStreamType()
    {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public int getSubContentView()
    {
        return R.layout.config_media_play_timer_layout;
    }

    @Override
    public String getSummary(Context arg0)
    {
        return getString(R.string.cit_earpiece_check_summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CitLog.v(TAG, " ** onCreate event ** ");
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        // Read once here; the pass and fail handlers and onResume all use this value.
        mAutoTestMode = getTestMode();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onFailClickListener()
    {
        // In auto mode playback is released and the activity finishes; the return skips the base
        // handler.
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = false;
            autoTestFinish();
            return;
        }
        super.onFailClickListener();
    }

    @Override
    public void onHeadsetPlug()
    {
        super.onHeadsetPlug();
    }

    @Override
    public void onHeadsetUnplug()
    {
        super.onHeadsetUnplug();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        TagLogger.get(TAG).log("Receiver onNewIntent");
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
        Settings.System.putFloat(getContentResolver(), "master_balance", mDefaultMasterBalance);
    }

    @Override
    public void onResume()
    {
        CitLog.v(TAG, " ** onResume ** ");
        super.onResume();
        if (mAutoTestMode) {
            this.setPassFailBtnVisiblity(true);
        }
        // Speakerphone off and in-communication mode agree with speakerPhoneOn() and playMode()
        // below.
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Saves the current balance first, then forces 0.0 (centred) for the test so onPause can
        // restore it.
        mDefaultMasterBalance = Settings.System.getFloat(getContentResolver(), "master_balance", 0.0f);
        Settings.System.putFloat(getContentResolver(), "master_balance", 0.0f);
    }

    @Override
    public int playMode()
    {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override
    public boolean speakerPhoneOn()
    {
        return false;
    }
}
