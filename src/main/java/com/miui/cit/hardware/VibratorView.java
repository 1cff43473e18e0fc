/*
 * Shows a blind vibration test: the view vibrates in one of two patterns and asks the user,
 * through a CitRadioGroup of three choices, which pattern they feel. The mode is chosen once at
 * construction and stored in the application, so the next instance uses the other pattern. The
 * hosting screen must forward onResume and onPause, which start and stop a Timer that drives the
 * vibrator. It must also register a RadioSelectListener, which hears only of a matching choice;
 * after the first click every choice is disabled.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitRadioGroup;
import com.miui.cit.view.OnRadioItemClickListener;
import l0.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class VibratorView extends RelativeLayout implements OnRadioItemClickListener {
    /** The listener type screens implement; same as RadioSelectListener. */
    public interface OnRadioSelectListener extends RadioSelectListener {
    }

    private static final int CONTINUED_VIBRATOR_ID = 2;
    private static final int INTERVAL_VIBRATOR_ID = 1;
    private static final int NO_VIBRATOR_ID = 0;
    private final static String TAG = VibratorView.class.getSimpleName();
    private Context mContext;
    /**
     * Holds either INTERVAL_VIBRATOR_ID or CONTINUED_VIBRATOR_ID once initVibratorMode has run, so
     * the no-vibration choice can never be the right answer.
     */
    private int mCurrentVibratorMode;
    private RadioSelectListener mOnRadioSelectListener;
    private CitRadioGroup mRadioGroup;
    private List mRadioList;
    /**
     * Non-null only while a pattern is running; onPause cancels it and clears it.
     */
    private Timer mTimer;
    Vibrator mVibrator;

    public VibratorView(Context context) {
        this(context, null);
    }

    public VibratorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // This default is what initVibratorMode keeps when the stored mode is none of -1, 1 or 2.
        this.mCurrentVibratorMode = INTERVAL_VIBRATOR_ID;
        onCreate(context);
    }

    private void onCreate(Context context) {
        this.mContext = context;
        this.mVibrator = (Vibrator) context.getSystemService("vibrator");
        initVibratorMode();
        initData();
        initView(context);
    }

    // Picks a random mode on the first run, then alternates with the previously used mode
    private void initVibratorMode() {
        int vibratorMode = CitApplication.getVibratorMode();
        if (vibratorMode == -1) {
            // An even random number picks the interval pattern; any other value, negative odd
            // numbers included, picks the continuous one.
            if (CitUtils.getRandomNumber() % 2 == 0) {
                this.mCurrentVibratorMode = INTERVAL_VIBRATOR_ID;
            } else {
                this.mCurrentVibratorMode = CONTINUED_VIBRATOR_ID;
            }
            Logger.i(TAG, "first into random select:" + this.mCurrentVibratorMode);
        } else if (vibratorMode != INTERVAL_VIBRATOR_ID) {
            // Trace: a stored 1 gives 2, a stored 2 gives 1, and any other stored value, such as
            // 0, leaves the constructor default of 1.
            if (vibratorMode == CONTINUED_VIBRATOR_ID) {
                this.mCurrentVibratorMode = INTERVAL_VIBRATOR_ID;
            }
            Logger.i(TAG, "second into compare select:" + this.mCurrentVibratorMode);
        } else {
            this.mCurrentVibratorMode = CONTINUED_VIBRATOR_ID;
            Logger.i(TAG, "second into compare select:" + this.mCurrentVibratorMode);
        }
        // Saving the chosen mode is what makes the next instance alternate.
        CitApplication.setVibratorMode(this.mCurrentVibratorMode);
    }

    private void initData() {
        this.mRadioList = new ArrayList();
        RadioItem radioItem = new RadioItem();
        radioItem.id = NO_VIBRATOR_ID;
        radioItem.text = this.mContext.getString(R.string.vibrate_no);
        // The no-vibration choice starts checked, so neither of the two possible modes is
        // preselected.
        radioItem.checked = true;
        this.mRadioList.add(radioItem);
        RadioItem radioItem2 = new RadioItem();
        radioItem2.id = INTERVAL_VIBRATOR_ID;
        radioItem2.text = this.mContext.getString(R.string.vibrate_interval);
        radioItem2.checked = false;
        this.mRadioList.add(radioItem2);
        RadioItem radioItem3 = new RadioItem();
        radioItem3.id = CONTINUED_VIBRATOR_ID;
        radioItem3.text = this.mContext.getString(R.string.vibrate_continued);
        radioItem3.checked = false;
        this.mRadioList.add(radioItem3);
    }

    private void initView(Context context) {
        this.mRadioGroup = new CitRadioGroup(context);
        this.mRadioGroup.setRadioData(this.mRadioList);
        this.mRadioGroup.setOnRadioItemClickListener(this);
        this.mRadioGroup.setTitle(context.getString(R.string.vibrate_cand));
        addView(this.mRadioGroup);
        this.mRadioGroup.setTitleTextSize(20.0f);
    }

    private void startIntervalVibrator() {
        // The null check stops a second timer from starting when onResume repeats without an
        // onPause in between.
        if (this.mTimer == null) {
            this.mTimer = new Timer();
            // Runs VibratorTask right away and then every 3000 ms; the continuous pattern below
            // uses a 10000 ms period instead.
            this.mTimer.schedule(new VibratorTask(this, 1), 0, 3000);
        }
    }

    private void startContinuedVibrator() {
        if (this.mTimer == null) {
            this.mTimer = new Timer();
            this.mTimer.schedule(new VibratorTask(this, 0), 0, 10000);
        }
    }

    public void onRadioItemClick(RadioItem radioItem) {
        if (radioItem.id == this.mCurrentVibratorMode) {
            Logger.i(TAG, "radio select sucess!");
            if (this.mOnRadioSelectListener != null) {
                this.mOnRadioSelectListener.onRadioSelectSucess();
            }
        }
        if (this.mRadioGroup != null) {
            // Every child is disabled after any click, right or wrong, which allows one answer per
            // view.
            for (int i = 0; i < this.mRadioGroup.getChildCount(); i++) {
                this.mRadioGroup.getChildAt(i).setEnabled(false);
            }
        }
    }

    public void onResume() {
        // Nothing starts when no vibrator service was returned at construction.
        if (this.mVibrator != null) {
            if (this.mCurrentVibratorMode == CONTINUED_VIBRATOR_ID) {
                startContinuedVibrator();
            } else if (this.mCurrentVibratorMode == INTERVAL_VIBRATOR_ID) {
                startIntervalVibrator();
            }
        }
    }

    public void onPause() {
        if (this.mVibrator != null) {
            this.mVibrator.cancel();
        }
        if (this.mTimer != null) {
            // Clearing the field lets the next onResume create a fresh Timer, since a cancelled
            // java.util.Timer cannot be scheduled again.
            this.mTimer.cancel();
            this.mTimer = null;
        }
    }

    public void setOnRadioSelectListener(RadioSelectListener onRadioSelectListener) {
        this.mOnRadioSelectListener = onRadioSelectListener;
    }
}
