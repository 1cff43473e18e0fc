/*
 * Runs the headset button test: play/pause, next and previous must each be pressed, and for a
 * reversible plug they must be pressed once in each plug orientation. The constructor reads
 * head_set_config from the home menu config before inflating the layout, because initView uses it
 * to decide whether the second orientation is needed. The host passes key events to
 * onHeadsetKeyDown, which marks the first or second button row depending on mState. It passes plug
 * events to onHeadsetPlugIn, which moves mState between unplugged (0), first orientation (1) and
 * reversed (2). getTestStatus passes only when both rows are marked, and backInit starts over.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeadsetKeyBoardView extends RelativeLayout {
    /**
     * Scan codes compared with KeyEvent.getScanCode in onHeadsetKeyDown; a next or previous key
     * code counts only together with one of its matching scan codes.
     */
    private static final int KEY_DIGIT_STOP = 164;
    private static final int KEY_DIGIT_SUBTRACT = 114;
    private static final int KEY_DIGIT_ADD = 115;
    private static final int SCANCODE_MEDIA_PREVIOUS = 257;
    private static final int SCANCODE_MEDIA_NEXT = 258;

    private final String TAG = HeadsetKeyBoardView.class.getSimpleName();
    private TextView mHintPluginHeadset;
    private TextView mLeftHPHVal;
    private TextView mPlayPause;
    private TextView mPlayPause2;
    private TextView mNext;
    private TextView mNext2;
    private TextView mPrevious;
    private TextView mPrevious2;
    private TextView mRightHPHVal;
    private boolean mPlayClick;
    private boolean mNextClick;
    private boolean mPreviousClick;
    private boolean mPlayClick2;
    private boolean mNextClick2;
    private boolean mPreviousClick2;
    /**
     * mState is 0 before the first plug-in, 1 in the first orientation and 2 after a reversed
     * re-plug; mDirection holds the last orientation read, 0 or 1, and is -1 before any plug-in.
     */
    private int mDirection;
    private int mState;
    private Context mContext;
    private String headsetConfig;
    /**
     * True when both orientations must be tested; initView clears it for the 3-5mm and
     * type_c_digit_head configs.
     */
    private boolean mIsReverse = true;
    private AudioManager mAudioManager;
    private String digtHeadsetOrientationPath;


    public HeadsetKeyBoardView(Context context) {
        this(context, null);
    }

    public HeadsetKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before onCreate because initView compares headsetConfig; a missing config leaves it
        // null and a missing key gives no-config, and both keep the reversible two-row test.
        HashMap config = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_audio_head_set_test");
        if (config != null) {
            headsetConfig = String.valueOf(config.getOrDefault("head_set_config", "no-config"));
            Logger.v(TAG, "in " + TAG + ",headsetConfig:" + headsetConfig);
        }
        mContext = context;
        onCreate(mContext);
    }

    private void onCreate(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initView(mContext);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.audio_type_c_headset_view_layout, this);
        mPlayPause = findViewById(R.id.play_pause);
        mNext = findViewById(R.id.nexttext);
        mPrevious = findViewById(R.id.previoustext);
        mPlayPause2 = findViewById(R.id.play_pause2);
        mNext2 = findViewById(R.id.nexttext2);
        mPrevious2 = findViewById(R.id.previoustext2);
        mHintPluginHeadset = findViewById(R.id.hint_plugin_headset);
        mLeftHPHVal = findViewById(R.id.left_hph_val);
        mRightHPHVal = findViewById(R.id.right_hph_val);
        mPlayClick = false;
        mNextClick = false;
        mPreviousClick = false;
        mPlayClick2 = false;
        mNextClick2 = false;
        mPreviousClick2 = false;
        mDirection = -1;
        mState = 0; //no plug

        // A context that is not a CitBaseActivity makes the cast throw; the exception is caught
        // and activity stays null, so the two-row test remains.
        CitBaseActivity activity = null;
        try {
            activity = (CitBaseActivity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Single-orientation configs hide the second row, mark it as already pressed and start in
        // state 1, so key presses go to the first row and only that row must be completed.
        if (activity != null && ("3-5mm".equals(headsetConfig) || "type_c_digit_head".equals(headsetConfig))) {
            mPlayPause2.setVisibility(INVISIBLE);
            mNext2.setVisibility(INVISIBLE);
            mPrevious2.setVisibility(INVISIBLE);
            mPlayClick2 = true;
            mNextClick2 = true;
            mPreviousClick2 = true;
            mIsReverse = false;
            mState = 1;  // normal
        }
    }

    public void setVisiblity(boolean show) {
        if (show) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setHphValShow(boolean show) {
        if (show) {
            mRightHPHVal.setVisibility(View.VISIBLE);
            mLeftHPHVal.setVisibility(View.VISIBLE);
        } else {
            mRightHPHVal.setVisibility(View.INVISIBLE);
            mLeftHPHVal.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the value after the impedance label gets a background, red when isPass is false and
     * green when it is true; SPAN_EXCLUSIVE_INCLUSIVE extends the span over text appended at its
     * end.
     */
    public void setLeftHPHVal(StringBuilder val, boolean isPass) {
        String mHPHValue = mContext.getString(R.string.impedance_left);
        String mText = mHPHValue + val;
        SpannableStringBuilder ssb = new SpannableStringBuilder(mText);
        if (!isPass) {
            ssb.setSpan(new BackgroundColorSpan(Color.RED), mHPHValue.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ssb.setSpan(new BackgroundColorSpan(Color.GREEN), mHPHValue.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mLeftHPHVal.setText(ssb);
    }

    public void setRightHPHVal(StringBuilder val, boolean isPass) {
        String mHPHValue = mContext.getString(R.string.impedance_Right);
        String mText = mHPHValue + val;
        SpannableStringBuilder ssb = new SpannableStringBuilder(mText);
        if (!isPass) {
            ssb.setSpan(new BackgroundColorSpan(Color.RED), mHPHValue.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ssb.setSpan(new BackgroundColorSpan(Color.GREEN), mHPHValue.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mRightHPHVal.setText(ssb);
    }

    /**
     * Clears both rows; the second-row flags are set back to true for single-orientation configs,
     * so getTestStatus still needs only the first row.
     */
    public void backInit() {
        Logger.v(TAG, "清理按键");
        mPlayPause.setTextColor(Color.BLACK);
        mNext.setTextColor(Color.BLACK);
        mPrevious.setTextColor(Color.BLACK);
        mPlayPause2.setTextColor(Color.BLACK);
        mNext2.setTextColor(Color.BLACK);
        mPrevious2.setTextColor(Color.BLACK);

        mPlayClick = false;
        mNextClick = false;
        mPreviousClick = false;
        mPlayClick2 = !mIsReverse;
        mNextClick2 = !mIsReverse;
        mPreviousClick2 = !mIsReverse;

        Logger.v(TAG, "mState:" + mState + ", mDirection:" + mDirection);
        // Reversible plugs go back to the unplugged state; the next plug-in re-reads the direction,
        // and they restart from the first orientation. Single-orientation configs stay in state 1.
        mState = mIsReverse ? 0 : 1; //no plug, or normal
    }

    /**
     * Requires all six flags; for a single-orientation config initView and backInit preset the
     * second three.
     */
    public boolean getTestStatus() {
        String info = "mPlayClick = " + mPlayClick + ", " + "mPreviousClick=" + mPreviousClick + ", " + "mNextClick="
                + mNextClick + ", " + "mPlayClick2 = " + mPlayClick2 + ", " + "mPreviousClick2=" + mPreviousClick2
                + ", " + "mNextClick2=" + mNextClick2;

        Logger.Y(TAG, info);

        boolean playPause = mPlayClick && mPreviousClick && mNextClick;
        boolean playPause2 = mPlayClick2 && mPreviousClick2 && mNextClick2;
        return playPause && playPause2;
    }

    /**
     * Returns whether the event was taken as a test key. In state 1 a press marks the first row;
     * in state 0 or 2 it marks the second row.
     */
    public boolean onHeadsetKeyDown(int keyCode, KeyEvent event) {
        boolean isTest = false;
        Logger.v(TAG, "onKeyDown KeyEvent: " + event.getKeyCode() + ",scan code:" + event.getScanCode());
        switch (keyCode) {
            // Play/pause is accepted on key code alone, while the other cases also check the scan
            // code.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                isTest = true;
                String playPause = mContext.getString(R.string.play_pause);
                mHintPluginHeadset.setText(mContext.getString(R.string.hint_plugin_head_set, playPause));
                if (mState == 1) {
                    mPlayPause.setTextColor(Color.GREEN);
                    mPlayClick = true;
                    Logger.v(TAG, "1:headset_button_play_pause");
                } else {
                    mPlayPause2.setTextColor(Color.GREEN);
                    mPlayClick2 = true;
                    Logger.v(TAG, "2:headset_button_play_pause");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Either key code counts as next when the scan code is SCANCODE_MEDIA_NEXT or
                // KEY_DIGIT_SUBTRACT; any other scan code leaves isTest false.
                if (event.getScanCode() == SCANCODE_MEDIA_NEXT || event.getScanCode() == KEY_DIGIT_SUBTRACT) {
                    isTest = true;
                    String next = mContext.getString(R.string.next);
                    mHintPluginHeadset.setText(mContext.getString(R.string.hint_plugin_head_set, next));
                    if (mState == 1) {
                        mNext.setTextColor(Color.GREEN);
                        mNextClick = true;
                        Logger.v(TAG, "1:button_next");
                    } else {
                        mNext2.setTextColor(Color.GREEN);
                        mNextClick2 = true;
                        Logger.v(TAG, "2:button_next");
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Either key code counts as previous when the scan code is SCANCODE_MEDIA_PREVIOUS
                // or KEY_DIGIT_ADD.
                if (event.getScanCode() == SCANCODE_MEDIA_PREVIOUS || event.getScanCode() == KEY_DIGIT_ADD) {
                    isTest = true;
                    String prevoius = mContext.getString(R.string.prevoius);
                    mHintPluginHeadset.setText(mContext.getString(R.string.hint_plugin_head_set, prevoius));
                    if (mState == 1) {
                        mPrevious.setTextColor(Color.GREEN);
                        mPreviousClick = true;
                        Logger.v(TAG, "1:button_previous");
                    } else {
                        mPrevious2.setTextColor(Color.GREEN);
                        mPreviousClick2 = true;
                        Logger.v(TAG, "2:button_previous");
                    }
                }
                break;
            default:
                break;
        }
        // Once the first row is complete in state 1 on a reversible plug, the hint asks for the
        // plug to be reversed.
        if (mPlayClick && mPreviousClick && mNextClick && mState == 1 && mIsReverse) {
            mHintPluginHeadset.setText(mContext.getString(R.string.headset_reverse, ""));
        }
        return isTest;
    }

    /**
     * Single-orientation configs only reset the hint. For other configs the orientation comes from
     * the usb_headset_direction parameter and, when a node path was set, from that file; a
     * parameter containing =1 or a node reading 1 means reversed (1), and anything else means 0.
     */
    public void onHeadsetPlugIn() {
        if (!mIsReverse) {
            String text = mContext.getString(R.string.hint_plugin_head_set, "");
            mHintPluginHeadset.setText(text);
            return;
        }

        String value = mAudioManager.getParameters("usb_headset_direction");
        String direction = "";
        if (!TextUtils.isEmpty(digtHeadsetOrientationPath)) {
            direction = CitUtils.readFileNode(digtHeadsetOrientationPath);
        }
        Logger.v(TAG, "value: " + value + ",cc_direction: " + direction);
        int triggerDirection = 0;
        // With neither source the orientation can't be read: the first plug-in records 0 and each
        // later one reports 1. Trace: a plug-in in state 0 sets mDirection to 0 and state to 1;
        // the next gives 1, which differs, so state becomes 2; a third gives 1 again and state
        // stays 2.
        if (TextUtils.isEmpty(value) && TextUtils.isEmpty(direction)) {
            if (mState != 0) {
                triggerDirection = 1;
            }
        } else {
            boolean isReverse = false;
            if (value.contains("=1") || (isNumeric(direction) && Integer.valueOf(direction) == 1)) {
                isReverse = true;
            }
            if (isReverse) {
                triggerDirection = 1;
            }
        }
        Logger.v(TAG, "usb_headset_direction = " + value + " ," + "direction=" + triggerDirection + " mState="
                + mState + " mDirection=" + mDirection);
        // State 0 takes the reading as the first orientation. In state 1 the same reading keeps
        // the first row and a different one switches to state 2; in state 2 only a different
        // reading returns to state 1.
        switch (mState) {
            case 0: //unknown
                mDirection = triggerDirection;
                mState = 1; //normal
                String text = mContext.getString(R.string.hint_plugin_head_set, "");
                mHintPluginHeadset.setText(text);
                break;
            case 1: //normal
                if (mDirection == triggerDirection) {
                    if (!(mPlayClick && mPreviousClick && mNextClick)) {
                        mHintPluginHeadset.setText(mContext.getString(R.string.hint_plugin_head_set, ""));
                    } else {
                        mHintPluginHeadset.setText(mContext.getString(R.string.headset_reverse, ""));
                    }
                } else {
                    mDirection = triggerDirection;
                    mState = 2; //reverse
                    String text2 = mContext.getString(R.string.hint_plugin_head_set, "");
                    mHintPluginHeadset.setText(text2);
                }
                break;
            case 2: //reverse
                if (mDirection != triggerDirection) {
                    mDirection = triggerDirection;
                    mState = 1; //normal
                    String text3 = mContext.getString(R.string.hint_plugin_head_set, "");
                    mHintPluginHeadset.setText(text3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts digits only and rejects a null or blank string: 1 and 01 pass, while -1 or 1 with
     * surrounding spaces fail, because the pattern is matched against the untrimmed string.
     */
    private boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public void onHeadsetPullOut() {
        String text4 = mContext.getString(R.string.hp_pull_out);
        mHintPluginHeadset.setText(text4);
    }

    /**
     * Path of the file node read by onHeadsetPlugIn for the orientation; without it, only the
     * audio parameter is used.
     */
    public void setDigitalHeadsetOrientationPath(String digital_headset_orientation) {
        Logger.v(TAG, "setDigitalHeadsetOrientationPath " + digital_headset_orientation);
        digtHeadsetOrientationPath = digital_headset_orientation;
    }
}
