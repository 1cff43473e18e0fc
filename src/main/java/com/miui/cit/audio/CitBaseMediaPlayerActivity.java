/*
 * Runs a listening test that picks two different digits from 1 to 9, plays their spoken clips, and
 * asks the user to press the two matching buttons. Pressing both correct buttons enables pass, and
 * pressing any other digit disables all digits and enables fail. The clip set follows the locale,
 * either the num set for Chinese or the enum set otherwise. Audio setup messages go to a
 * HandlerThread through MediaPlayerWorkHandler. The MediaPlayer is built on each resume and
 * released on pause, pass or fail, and a headset plug pauses playback while an unplug resumes it.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.IOException;
import java.util.Random;

public abstract class CitBaseMediaPlayerActivity extends CitBaseActivity implements OnHeadsetListener, View.OnClickListener {
    static final int INIT_AUDIO = 1001;
    static final int RESET_AUDIO = 1002;
    static final int SPEAKER_AUDIO = 1003;
    static final String TAG = CitBaseMediaPlayerActivity.class.getSimpleName();
    private int[] btnIds;
    protected int btnNum1ID;
    protected int btnNum2ID;
    protected Button[] btnNums;
    private boolean isZhLanguage;
    protected AudioManager mAudioManager;
    int mCurrentPlaying;
    protected int mOriginVolume = -1;
    protected boolean mIsPlugHead;
    protected MediaPlayer mMediaPlayer;
    /**
     * This field and mPressedNum2ID hold -1 until the matching correct button is pressed, and then
     * hold that button's id.
     */
    protected int mPressedNum1ID;
    protected int mPressedNum2ID;
    MediaPlayer.OnPreparedListener preparedListener = new DigitPreparedListener(this, 0);
    int mVoiceId1;
    private boolean mIsStop;
    int mVoiceId2;
    int musicNum1;
    int musicNum2;
    private HandlerThread workThread;

    private Handler workHandler;

    /**
     * Maps digit 1 to 9 to its raw clip, using the num set when z is true and the enum set
     * otherwise. Any other digit returns 0. For example, (false, 3) gives R.raw.enum3.
     */
    private int baseLanguageAndNumGetSoundResource(boolean z, int i) {
        if (z) {
            switch (i) {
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
            switch (i) {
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
     * True only once both correct buttons have been pressed, since each press replaces a -1 with a
     * button id.
     */
    final boolean checkCanPass() {
        return (this.mPressedNum1ID == -1 || this.mPressedNum2ID == -1) ? false : true;
    }

    // Picks two different numbers in 1..9
    private DigitPair generateNum1Num2() {
        Random random = new Random();
        // nextInt(9) yields 0 to 8, so adding 1 gives a digit from 1 to 9.
        int num1 = Math.abs(random.nextInt(9)) + 1;
        if (num1 < 0) {
            num1 = -num1;
        }
        int num2 = Math.abs(random.nextInt(9)) + 1;
        // Draws again until the second digit differs. For example, if num1 is 4 and num2 comes out
        // 4, another draw follows.
        while (num1 == num2) {
            num2 = Math.abs(random.nextInt(9)) + 1;
            if (num2 < 0) {
                num2 = -num2;
            }
        }
        DigitPair result = new DigitPair();
        result.num1 = num1;
        result.num2 = num2;
        l0.c_2.logDebug(TAG, "NUM1 = " + num1 + ",NUM2 = " + num2);
        return result;
    }

    private void initBtnNums() {
        this.btnIds = new int[9];
        this.btnNums = new Button[9];
        this.btnIds[0] = R.id.btn_num1;
        this.btnIds[1] = R.id.btn_num2;
        this.btnIds[2] = R.id.btn_num3;
        this.btnIds[3] = R.id.btn_num4;
        this.btnIds[4] = R.id.btn_num5;
        this.btnIds[5] = R.id.btn_num6;
        this.btnIds[6] = R.id.btn_num7;
        this.btnIds[7] = R.id.btn_num8;
        this.btnIds[8] = R.id.btn_num9;
        for (int i = 0; i < 9; i++) {
            this.btnNums[i] = findViewById(this.btnIds[i]);
            this.btnNums[i].setOnClickListener(this);
        }
        // The button for digit n is at index n-1. For example, musicNum1 = 3 selects btnIds[2],
        // which is R.id.btn_num3. This means musicNum1 and musicNum2 must be set before this runs.
        this.btnNum1ID = this.btnIds[this.musicNum1 - 1];
        this.btnNum2ID = this.btnIds[this.musicNum2 - 1];
    }

    private void initMediaPlayer() {
        // isZhLanguage is set at the end of onCreate, so it is ready by the time onResume calls
        // this.
        this.mVoiceId1 = baseLanguageAndNumGetSoundResource(this.isZhLanguage, this.musicNum1);
        this.mVoiceId2 = baseLanguageAndNumGetSoundResource(this.isZhLanguage, this.musicNum2);
        this.mMediaPlayer = new MediaPlayer();
        AudioAttributes attributes = new AudioAttributes.Builder().setFlags(256).build();
        this.mMediaPlayer.setAudioAttributes(attributes);
        AssetFileDescriptor descriptor = getResources().openRawResourceFd(this.mVoiceId1);
        try {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.reset();
            // Only the first digit's clip is loaded here, and mCurrentPlaying records which digit
            // that is. The prepared and completion listeners receive this activity to act on it.
            this.mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            this.mMediaPlayer.setLooping(false);
            this.mMediaPlayer.prepareAsync();
            this.mMediaPlayer.setOnPreparedListener(this.preparedListener);
            this.mCurrentPlaying = this.musicNum1;
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
            l0.c_2.logError(TAG, e.getMessage());
        }
        this.mMediaPlayer.setOnCompletionListener(new DigitCompletionListener(this, 0));
    }

    private boolean isZh() {
        // Matches on the locale's language code, such as "zh".
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            return true;
        }
        return false;
    }

    protected String getParameters() {
        return null;
    }

    protected abstract int getStreamType();

    public void mediaPlayRelease() {
        // Clearing mIsStop and nulling the player both make a later onHeadsetUnplug return without
        // starting playback.
        this.mIsStop = false;
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.stop();
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        // RESET_AUDIO is handled on the work thread. Because a pass or fail click followed by
        // onPause can reach here twice, the null check keeps the player from being released twice.
        this.workHandler.sendEmptyMessage(RESET_AUDIO);
    }

    @Override
    public void onClick(View view) {
        // A correct button disables itself when pressed, so the same button cannot fill both
        // slots.
        if (view.getId() == this.btnNum1ID) {
            view.setEnabled(false);
            this.mPressedNum1ID = this.btnNum1ID;
            if (checkCanPass()) {
                for (int i = 0; i < 9; i++) {
                    this.btnNums[i].setEnabled(false);
                }
                setPassButtonEnable(true);
                return;
            }
            return;
        }
        if (view.getId() == this.btnNum2ID) {
            view.setEnabled(false);
            this.mPressedNum2ID = this.btnNum2ID;
            if (checkCanPass()) {
                for (int i2 = 0; i2 < 9; i2++) {
                    this.btnNums[i2].setEnabled(false);
                }
                setPassButtonEnable(true);
                return;
            }
            return;
        }
        // Any digit other than the two played ends the test, with only fail left available.
        for (int i3 = 0; i3 < 9; i3++) {
            this.btnNums[i3].setEnabled(false);
        }
        setFailButtonEnable(true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        l0.c_2.logDebug(TAG, " ** onCreate event ** ");
        this.mIsPlugHead = CitUtils.isPlugHeadset(this);
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.workThread = new HandlerThread("work");
        this.workThread.start();
        // Messages are handled on the work thread's looper, off the main thread.
        this.workHandler = new MediaPlayerWorkHandler(this, this.workThread.getLooper(), 0);
        // INIT_AUDIO is queued before SPEAKER_AUDIO and RESET_AUDIO, and the single looper handles
        // them in the order they were sent.
        this.workHandler.sendEmptyMessage(INIT_AUDIO);
        this.mPressedNum1ID = -1;
        this.mPressedNum2ID = -1;
        DigitPair nums = generateNum1Num2();
        this.musicNum1 = nums.num1;
        this.musicNum2 = nums.num2;
        // Must follow the digit assignment, because initBtnNums indexes buttons by musicNum1 and
        // musicNum2.
        initBtnNums();
        this.isZhLanguage = isZh();
    }

    @Override
    protected void onDestroy() {
        l0.c_2.logDebug(TAG, " ** onDestroy ** ");
        super.onDestroy();
        if (this.workHandler != null) {
            // Pending messages are dropped before the thread quits so that none run after destroy.
            this.workHandler.removeCallbacksAndMessages(null);
            this.workHandler = null;
        }
        if (this.workThread != null) {
            this.workThread.quitSafely();
            this.workThread = null;
        }
    }

    @Override
    public void onFailClickListener() {
        mediaPlayRelease();
        super.onFailClickListener();
    }

    @Override
    public void onHeadsetPlug() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
        }
        // mIsStop is set even when nothing was playing, which lets a later unplug start the
        // player.
        this.mIsStop = true;
    }

    @Override
    public void onHeadsetUnplug() {
        MediaPlayer mediaPlayer;
        // Playback resumes only if a plug set mIsStop, a player exists, and that player is not
        // already playing.
        if (!this.mIsStop || (mediaPlayer = this.mMediaPlayer) == null || mediaPlayer.isPlaying()) {
            return;
        }
        this.mMediaPlayer.start();
    }

    @Override
    public void onPassClickListener() {
        mediaPlayRelease();
        super.onPassClickListener();
    }

    @Override
    protected void onPause() {
        l0.c_2.logDebug(TAG, " ** onPause ** ");
        super.onPause();
        // SPEAKER_AUDIO is queued before the RESET_AUDIO that mediaPlayRelease sends, so the work
        // thread handles it first.
        this.workHandler.sendEmptyMessage(SPEAKER_AUDIO);
        mediaPlayRelease();
        HeadsetListenerManager.get(this).unregister(this);
    }

    @Override
    protected void onResume() {
        l0.c_2.logDebug(TAG, " ** onResume ** ");
        super.onResume();
        // A new player is built on every resume because onPause releases it; the headset listener,
        // dropped on pause too, comes back with it.
        initMediaPlayer();
        HeadsetListenerManager.get(this).register(this);
    }

    @Override
    protected void onStop() {
        l0.c_2.logDebug(TAG, " ** onStop ** ");
        super.onStop();
    }

    protected abstract int playMode();

    protected abstract boolean speakerPhoneOn();
}
