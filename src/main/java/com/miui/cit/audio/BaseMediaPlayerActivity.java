/*
 * Runs a listening test: two different random digits from 1 to 9 are spoken in turn, in Chinese or
 * English depending on the locale, and the user must tap the two matching buttons out of nine. The
 * subclass supplies the stream type, audio mode and speakerphone setting. onCreate and onResume
 * push that stream to maximum volume and build the player, while onPause, pass and fail release it
 * and restore normal mode and the saved volume. The completion listener swaps between the two
 * clips, so they repeat until release, and headset plug events pause and resume playback. Tapping
 * both target buttons locks the keypad and enables pass, and any other button locks it and enables
 * fail.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * Subclasses choose the routing through playMode, getStreamType and speakerPhoneOn, which are read
 * on create and again on each resume that rebuilds the player.
 */
public abstract class BaseMediaPlayerActivity extends CitBaseActivity implements OnHeadsetListener, View.OnClickListener{
    private static final String TAG = "CitBaseMediaPlayerActivity";
    protected MediaPlayer mMediaPlayer;
    /**
     * Index i holds the view id of the button for digit i + 1, and btnNums keeps the same order.
     */
    private int[] btnIds;
    private Button[] btnNums;
    protected AudioManager mAudioManager;
    /**
     * Stream volume read before it is forced to maximum; mediaPlayRelease writes it back.
     */
    protected int mOriginVolume;
    /**
     * Read only once, in onCreate; when true, preparedListener never calls start, so no clip plays
     * even after a later unplug.
     */
    protected boolean mIsPlugHead;

    private int btnNum1ID;//要点击的按钮id
    private int btnNum2ID;//要点击的按钮id
    private int musicNum1;//1定义播放语音的第一个数字
    private int musicNum2;//2定义播放语音的第二个数字
    /**
     * -1 means the target has not been tapped yet; checkCanPass needs both fields set.
     */
    private int mPressedNum1ID;//1定义用户点击的数字id
    private int mPressedNum2ID;//2定义用户点击的数字id
    private boolean isZhLanguage;//是否中文语言
    /**
     * Set by onHeadsetPlug and cleared by mediaPlayRelease, so an unplug after release does not
     * restart anything.
     */
    private boolean mIsStop = false;
    private int mVoiceId1;//播放的数字对应的中文或英文资源文件id
    private int mVoiceId2= 0;
    /**
     * Holds the digit (not the resource id) of the clip now loaded; the completion listener
     * compares it with musicNum1 to pick the next clip.
     */
    private int mCurrentPlaying;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsPlugHead = CitUtils.isPlugHeadset(this);
        //初始化一些播放音频所用到的资源
        mAudioManager = (AudioManager) getSystemService(Context
                .AUDIO_SERVICE);
        mAudioManager.setSpeakerphoneOn(speakerPhoneOn());

        // Times setMode only for the log line below.
        long setModeTime = System.currentTimeMillis();
        mAudioManager.setMode(playMode());
        Logger.t(TAG).d("Audio manager setMode time consuming--1：" + (System
                .currentTimeMillis() - setModeTime));
        Logger.t(TAG).d("getStreamType = " + getStreamType());
        mOriginVolume = mAudioManager.getStreamVolume(getStreamType());
        Logger.t(TAG).d("mOriginVolume = " + mOriginVolume);
        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        Logger.t(TAG).d("maxVolume = " + maxVolume);
        // Flags 0, so the volume change shows no volume panel and plays no sound.
        mAudioManager.setStreamVolume(getStreamType(), maxVolume, 0);
        try {
            // Blocks the UI thread for 500 ms before reading the volume back for the log.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int currentVolume = mAudioManager.getStreamVolume(getStreamType());
        Logger.t(TAG).d("After set max volume, get the current Volume = " + currentVolume);
        // Audio setup runs before super.onCreate, and button lookup in initBtnNums runs after it.
        super.onCreate(savedInstanceState);
        //初始化两个随机数字
        mPressedNum1ID = -1;
        mPressedNum2ID = -1;
        // Digits are drawn once per activity instance, so a resume that rebuilds the player speaks
        // the same pair and the button ids stay valid answers.
        Num1Num2 musicIds = generateNum1Num2();

        musicNum1 = musicIds.randomNum1;
        musicNum2 = musicIds.randomNum2;

        //初始化9个按钮的id
        initBtnNums();

        //判断用户选择的是中文还是英文
        isZhLanguage = isZh();

        //初始化播放器
        initMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is null only after onPause released it, so the first resume after onCreate
        // skips this block. Later resumes re-apply the audio settings, re-save the current volume
        // and rebuild the player.
        if (mMediaPlayer == null) {
            mAudioManager.setSpeakerphoneOn(speakerPhoneOn());
            mAudioManager.setMode(playMode());
            mOriginVolume = mAudioManager.getStreamVolume(getStreamType());
            mAudioManager.setStreamVolume(getStreamType(), mAudioManager.getStreamMaxVolume(getStreamType()), 0);
            initMediaPlayer();
        }
        //耳机插入拔出监听: on every resume, as onPause drops it
        HeadsetListenerManager.get(this).register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here also restores MODE_NORMAL and the saved volume each time the activity
        // leaves the foreground.
        mediaPlayRelease();
        //取消耳机插拔监听
        HeadsetListenerManager.get(this).unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract int playMode();

    protected abstract int getStreamType();

    protected abstract boolean speakerPhoneOn();

    @Override
    public String getClassName() {
        return null;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_specker_receiver_nums;
    }

    /**
     * True when the locale's language code ends with "zh". For example, "zh" selects the Chinese
     * clips, and "en" or any other code selects the English ones.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * nextInt(9) yields 0 to 8, so adding 1 gives 1 to 9, and num2 is redrawn until it differs.
     * For example, num1 = 4 and a first num2 draw of 4 is discarded, and a second draw of 7 gives
     * the pair (4, 7).
     */
    private Num1Num2 generateNum1Num2() {
        Random random = new Random();
        //随机生成2个数字，范围在1到9之间
        int num1 = Math.abs(random.nextInt(9)) + 1;//1-9
        if (num1 < 0) {
            num1 = -num1;
        }
        int num2 = Math.abs(random.nextInt(9)) + 1;//1-9
        //保证第一个随机数跟第二个随机数不同
        while (num1 == num2) {
            num2 = Math.abs(random.nextInt(9)) + 1;
            if (num2 < 0) {
                num2 = -num2;
            }
        }

        Num1Num2 num1Num2 = new Num1Num2();
        num1Num2.randomNum1 = num1;
        num1Num2.randomNum2 = num2;

        Logger.t(TAG).d("NUM1 = " + num1);
        Logger.t(TAG).d("NUM2 = " + num2);
        return num1Num2;
    }

    /**
     * Maps a digit to its raw clip for the chosen language and returns 0 outside 1 to 9; the
     * digits from generateNum1Num2 always fall in 1 to 9.
     */
    private int baseLanguageAndNumGetSoundResource(boolean isZhLanguage, int num) {
        if (isZhLanguage) {
            //中文语音
            switch (num) {
                case 1:
                    return R.raw.num1;
                case 2:
                    return R.raw.num2;
                case 3:
                    return R.raw.num3;
                case 4:
                    return R.raw.num4;
                case 5:
                    return R.raw.num5;
                case 6:
                    return R.raw.num6;
                case 7:
                    return R.raw.num7;
                case 8:
                    return R.raw.num8;
                case 9:
                    return R.raw.num9;
                default:
                    return 0;
            }

        } else {
            switch (num) {
                case 1:
                    return R.raw.enum1;
                case 2:
                    return R.raw.enum2;
                case 3:
                    return R.raw.enum3;
                case 4:
                    return R.raw.enum4;
                case 5:
                    return R.raw.enum5;
                case 6:
                    return R.raw.enum6;
                case 7:
                    return R.raw.enum7;
                case 8:
                    return R.raw.enum8;
                case 9:
                    return R.raw.enum9;
                default:
                    return 0;
            }
        }
    }

    /**
     * Shared by both clips: once one is prepared, it waits 300 ms on the callback thread and then
     * starts, but only when no headset was present at launch.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (!mIsPlugHead) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mp.start();
            }
        }
    };
    /**
     * Resolves both clip ids and loads the first one asynchronously. The completion listener then
     * alternates the clips, so digits 4 and 7 play as 4, 7, 4, 7 and so on until the player is
     * released.
     */
    private void initMediaPlayer() {
        mVoiceId1 = baseLanguageAndNumGetSoundResource(isZhLanguage, musicNum1);
        mVoiceId2 = baseLanguageAndNumGetSoundResource(isZhLanguage, musicNum2);

        mMediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = getResources().openRawResourceFd(mVoiceId1);
        try {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepareAsync();//异步准备，还需要调用start进行播放
            mMediaPlayer.setOnPreparedListener(preparedListener);
            // Records the digit that was loaded, not the clip id, for the completion check.
            mCurrentPlaying = musicNum1;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.t(TAG).d("one num complete" + ", mCurrentPlaying = " + mCurrentPlaying);
                // The two digits always differ, so this test tells which clip just ended, and the
                // other one is loaded next.
                if (mCurrentPlaying == musicNum1) {
                    AssetFileDescriptor afd1 = getResources().openRawResourceFd(mVoiceId2);
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
                        mMediaPlayer.prepareAsync();//异步准备，还需要调用start进行播放
                        mMediaPlayer.setOnPreparedListener(preparedListener);
                        mCurrentPlaying = musicNum2;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage());
                    }
                } else {
                    AssetFileDescriptor afd2 = getResources().openRawResourceFd(mVoiceId1);
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
                        mMediaPlayer.prepareAsync();//异步准备，还需要调用start进行播放
                        mMediaPlayer.setOnPreparedListener(preparedListener);
                        mCurrentPlaying = musicNum1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A button's index is its digit minus one, so musicNum1 = 4 maps to btnIds[3], which is
     * R.id.btn_num4.
     */
    private void initBtnNums() {
        //定义9个按钮
        btnIds = new int[9];
        btnNums = new Button[9];
        btnIds[0] = R.id.btn_num1;
        btnIds[1] = R.id.btn_num2;
        btnIds[2] = R.id.btn_num3;
        btnIds[3] = R.id.btn_num4;
        btnIds[4] = R.id.btn_num5;
        btnIds[5] = R.id.btn_num6;
        btnIds[6] = R.id.btn_num7;
        btnIds[7] = R.id.btn_num8;
        btnIds[8] = R.id.btn_num9;

        for (int i = 0; i < 9; i++) {
            btnNums[i] = (Button) findViewById(btnIds[i]);
            btnNums[i].setOnClickListener(this);
        }

        //获得生成的随机数对应的按钮id
        btnNum1ID = btnIds[musicNum1 - 1];
        btnNum2ID = btnIds[musicNum2 - 1];
    }

    /**
     * The targets can be tapped in either order. Each tapped target is disabled so it cannot fire
     * again, and the second one locks all nine buttons and enables pass. When
     * CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest is set, the result is reported at
     * once through pass or fail.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnNum1ID) {
            v.setEnabled(false);
            mPressedNum1ID = btnNum1ID;
            if (checkCanPass()) {
                for (int i = 0; i < 9; i++) {
                    btnNums[i].setEnabled(false);
                }
                setPassButtonEnable(true);
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
            }
        } else if (v.getId() == btnNum2ID) {
            v.setEnabled(false);
            mPressedNum2ID = btnNum2ID;
            if (checkCanPass()) {
                for (int i = 0; i < 9; i++) {
                    btnNums[i].setEnabled(false);
                }
                setPassButtonEnable(true);
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
            }

        } else {
            //点错了，测试失败
            for (int i = 0; i < 9; i++) {
                btnNums[i].setEnabled(false);
            }
            setFailButtonEnable(true);
            if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                fail();
            }
        }
    }

    /**
     * Both fields start at -1 in onCreate and are only ever set to the target ids.
     */
    private boolean checkCanPass() {
        return mPressedNum1ID != -1 && mPressedNum2ID != -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from onPause, onClickPass and onClickFail, so it can run more than once. The null
     * check skips the player on later calls, but mode and volume are reset every time.
     */
    private void mediaPlayRelease() {
        mIsStop = false;
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setStreamVolume(getStreamType(), mOriginVolume, 0);
    }

    @Override
    public void onHeadsetPlug() {
        // The flag is set even when nothing was playing, so a following unplug starts a player
        // that is idle.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // Setting mIsStop marks that playback was paused by a headset plug. onHeadsetUnplug
        // resumes only in that case.
        mIsStop = true;
    }

    @Override
    public void onHeadsetUnplug() {
        // The flag is not cleared here, so every later unplug while the player is stopped calls
        // start again.
        if (mIsStop) {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                // start resumes the player that the plug paused.
                mMediaPlayer.start();
            }
        }
    }

    @Override
    protected boolean onClickPass() {
        mediaPlayRelease();
        return super.onClickPass();
    }

    @Override
    protected boolean onClickFail() {
        mediaPlayRelease();
        return super.onClickFail();
    }

    /**
     * Holder that lets generateNum1Num2 return both digits at once.
     */
    private class Num1Num2 {
        int randomNum1;
        int randomNum2;
    }
}
