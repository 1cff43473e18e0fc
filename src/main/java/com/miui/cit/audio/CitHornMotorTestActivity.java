/*
 * Combines a speaker check and a vibrator check that must both succeed before pass is enabled. On
 * resume the audio manager gets a "speaker_number=bottom" parameter and the vibrator is driven by
 * a Timer in one of two patterns; on pause both are stopped and the parameter is reset to default.
 * The pattern is chosen in initVibratorMode and stored through CitApplication, and the user names
 * it with one of three buttons. onStop finishes the activity, so leaving it ends the test.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;

import java.util.Timer;

public class CitHornMotorTestActivity extends CitBaseMediaPlayerActivity {
    /**
     * The three ids are both the arguments passed to vibratorSelect by the buttons and the values
     * of mVirbateStatus; onResume maps 1 to the interval timer and 2 to the continuous one.
     */
    private static final int CONTINUED_VIBRATOR_ID = 2;
    private static final String DEFAULT_AUDIO_PARAMETER = "speaker_number=default";
    private static final int INTERVAL_VIBRATOR_ID = 1;
    private static final int NO_VIBRATOR_ID = 0;
    private static final String TAG = CitHornMotorTestActivity.class.getSimpleName();
    /**
     * Applied to the audio manager in onResume and replaced by DEFAULT_AUDIO_PARAMETER in onPause.
     */
    private String mAudioParameter = "speaker_number=bottom";
    private Button mContinuedVibratorBtn;
    private Button mIntervalVibratorBtn;
    private Button mNoVibratorBtn;
    /**
     * Pattern the user must identify; 0 starts no timer in onResume.
     */
    private int mVirbateStatus = 0;
    private boolean mVibratorResult = false;
    private boolean mSpeakerResult = false;
    private Timer mTimer;
    Vibrator mVibrator;

    @Override public int playMode() {
        return 0;
    }

    @Override public int getStreamType() {
        return 3;
    }

    @Override public String getParameters() {
        return null;
    }

    @Override public boolean speakerPhoneOn() {
        return true;
    }

    @Override public String getClassName() {
        return CitHornMotorTestActivity.class.getName();
    }

    @Override public String getDescription() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.cit_horn_motor_test_title);
    }

    @Override public int getSubContentView() {
        return com.miui.cit.R.layout.cit_horn_motor_layout;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.cit_horn_motor_test_title);
    }

    @Override public String getSummary(Context context) {
        return getString(com.miui.cit.R.string.cit_horn_motor_test_summary);
    }

    @Override public void onPassClickListener() {
        super.onPassClickListener();
    }

    @Override public void onFailClickListener() {
        super.onFailClickListener();
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPassButtonEnable(false);
        l0.c_2.logDebug(TAG, "onCreate,get mAudioParameter: " + this.mAudioParameter);
        this.mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        this.mNoVibratorBtn = findViewById(com.miui.cit.R.id.btn_no_viberator);
        this.mIntervalVibratorBtn = findViewById(com.miui.cit.R.id.btn_interval_vibrator);
        this.mContinuedVibratorBtn = findViewById(com.miui.cit.R.id.btn_continued_vibrator);
        // Each button reports its own id; vibratorSelect accepts only the first choice.
        this.mNoVibratorBtn.setOnClickListener(view -> {
            vibratorSelect(0);
        });
        this.mIntervalVibratorBtn.setOnClickListener(view -> {
            vibratorSelect(1);
        });
        this.mContinuedVibratorBtn.setOnClickListener(view -> {
            vibratorSelect(2);
        });
        initVibratorMode();
    }

    @Override
    public void onClick(View view) {
        // The two expected number buttons each disable themselves and record their id; pressing
        // any other number disables all nine, which prevents mSpeakerResult from being set
        // afterwards.
        if (view.getId() == btnNum1ID) {
            view.setEnabled(false);
            this.mPressedNum1ID = btnNum1ID;
        } else if (view.getId() == btnNum2ID) {
            view.setEnabled(false);
            this.mPressedNum2ID = btnNum2ID;
        } else {
            for (int i = 0; i < 9; i++) {
                btnNums[i].setEnabled(false);
            }
        }
        // The speaker step passes only once both recorded ids differ from -1, i.e. both expected
        // buttons were pressed.
        if (!(this.mPressedNum1ID == -1 || this.mPressedNum2ID == -1)) {
            for (int i = 0; i < 9; i++) {
                btnNums[i].setEnabled(false);
            }
            this.mSpeakerResult = true;
            l0.c_2.logDebug(TAG, "Speaker number select true");
            updateTestResult();
        }
    }

    @Override public void onResume() {
        super.onResume();
        this.mAudioManager.setParameters(this.mAudioParameter);
        R.b_2.o(new StringBuilder("onResume,Use AudioManager to set "), this.mAudioParameter, TAG);
        // Vibration restarts on every resume using the stored pattern; the null timer guard keeps
        // a repeated start from scheduling a second timer.
        if (this.mVibrator != null) {
            int i = this.mVirbateStatus;
            if (i == 1) {
                startIntervalVibrator();
            } else if (i == 2) {
                startContinuedVibrator();
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        Vibrator vibrator = this.mVibrator;
        if (vibrator != null) {
            vibrator.cancel();
        }
        // The timer is cancelled and nulled so the next onResume schedules a new one.
        Timer timer = this.mTimer;
        if (timer != null) {
            timer.cancel();
            this.mTimer = null;
        }
        l0.c_2.logDebug(TAG, "onPause,Use AudioManager to set speaker_number=default");
        this.mAudioManager.setParameters(DEFAULT_AUDIO_PARAMETER);
    }

    @Override public void onStop() {
        super.onStop();
        l0.c_2.logDebug(TAG, "onStop");
        finish();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "onDestroy");
    }

    /**
     * All three buttons are disabled on the first press, so there is only one guess; a wrong
     * choice leaves mVibratorResult false and pass stays disabled.
     */
    public void vibratorSelect(int i) {
        this.mNoVibratorBtn.setEnabled(false);
        this.mIntervalVibratorBtn.setEnabled(false);
        this.mContinuedVibratorBtn.setEnabled(false);
        if (i == this.mVirbateStatus) {
            l0.c_2.logDebug(TAG, "vibrate mode select success!");
            this.mVibratorResult = true;
            updateTestResult();
        }
    }

    /**
     * A stored mode of 1 gives status 2 and 2 gives status 1, so each later entry swaps the
     * pattern. -1 picks one at random by parity; any other stored value keeps status 0. The chosen
     * status is saved for the next entry.
     */
    private void initVibratorMode() {
        int vibratorMode = CitApplication.getVibratorMode();
        if (vibratorMode != -1) {
            if (vibratorMode != 1) {
                if (vibratorMode == 2) {
                    this.mVirbateStatus = 1;
                }
            } else {
                this.mVirbateStatus = 2;
            }
            l0.c_2.logInfo(TAG, "second into compare select:" + this.mVirbateStatus);
        } else {
            if (CitUtils.getRandomNumber() % 2 == 0) {
                this.mVirbateStatus = 1;
            } else {
                this.mVirbateStatus = 2;
            }
            R.b_2.n(new StringBuilder("random select:"), this.mVirbateStatus, TAG);
        }
        CitApplication.setVibratorMode(this.mVirbateStatus);
    }

    /**
     * Runs VibrateTimerTask immediately and then every 1000 ms.
     */
    private void startContinuedVibrator() {
        if (this.mTimer == null) {
            Timer timer = new Timer();
            this.mTimer = timer;
            timer.schedule(new VibrateTimerTask(this), 0, 1000);
        }
    }

    /**
     * Same timer setup as startContinuedVibrator, but with a 3000 ms period.
     */
    private void startIntervalVibrator() {
        if (this.mTimer == null) {
            Timer timer = new Timer();
            this.mTimer = timer;
            timer.schedule(new VibrateTimerTask(this), 0, 3000);
        }
    }

    /**
     * Pass requires both the vibrator choice and the speaker number choice; the button is never
     * disabled again here.
     */
    private void updateTestResult() {
        R.b_2.p(new StringBuilder("mVibratorResult = ").append(this.mVibratorResult).append("mSpeakerResult = "), this.mSpeakerResult, TAG);
        if (this.mVibratorResult && this.mSpeakerResult) {
            setPassButtonEnable(true);
        }
    }
}
