/*
 * Runs the hardware key test: each key press is named on screen, its row turns green and its flag
 * is set. The pass button is enabled once every required key has been seen. Keys that do not apply
 * are hidden in onCreate and marked as already pressed, so they never block the result. These are
 * home and power on non-MIUI builds, home, menu and back when a navigation bar is shown, and the
 * AI key outside three products. The global setting "auto_test_mode_on" is set to 1 during the
 * test and reset to 0 on pass, fail or destroy.
 */
package com.miui.cit.hardware;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.KeyboardMap;
import com.miui.cit.view.CitBaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class makes the each test of KeyBoard
 */
public class CitKeyBoardTestActivity extends CitBaseActivity {
    private static final String TAG = "CitKeyBoardTestActivity";
    private TextView mCurrentKeyTv;
    private HashMap<Integer, String> mKeyboardMapping;

    /**
     * When a navigation bar is shown, these keys go to default handling and are not counted; their
     * flags were already set in onCreate.
     */
    private static final Integer[] NAVIGATION_FILTER_KEY = {KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU};

    /**
     * This code is checked before the mapping lookup and shown with its own "AI_KEY" label.
     */
    private static final int KEYCODE_AI_KEY = 689;

    private TextView mTestPowerMenu;
    private TextView mTestHomeMenu;
    private TextView mTextViewMenu;
    private TextView mTextViewBack;
    private TextView mTextViewDown;
    private TextView mTextViewUp;
    private TextView mTvAIKey;
    /**
     * There is one flag per key, and updateTestResult needs all seven to be true. Flags for hidden
     * keys are preset to true.
     */
    private boolean mBackClicked;
    private boolean mMenuClicked;
    private boolean mVolumeUpClicked;
    private boolean mVolumeDownClicked;
    private boolean mHomeClicked;
    private boolean mPowerClicked;
    private boolean mAIKeyClicked;

    private ContentResolver mContentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mKeyboardMapping = KeyboardMap.getKeyboardMapping();

        // Only four flags are reset here. Home, power and the AI key start from the field default
        // of false unless set just below.
        mBackClicked = false;
        mMenuClicked = false;
        mVolumeDownClicked = false;
        mVolumeUpClicked = false;

        mCurrentKeyTv = (TextView) findViewById(R.id.cit_cur_key);
        mTextViewMenu = (TextView) findViewById(R.id.cit_keyboard_menu);
        mTestHomeMenu = (TextView) findViewById(R.id.cit_keyboard_home_down);
        mTestPowerMenu = (TextView) findViewById(R.id.cit_keyboard_power_down);
        mTextViewBack = (TextView) findViewById(R.id.cit_keyboard_back);
        mTextViewUp = (TextView) findViewById(R.id.cit_keyboard_volume_up);
        mTextViewDown = (TextView) findViewById(R.id.cit_keyboard_volume_down);
        mTvAIKey = findViewById(R.id.tv_cit_keyboard_ai_key);
        Compate compate = CompateMgr.getCompate("compate_type");
        if (!compate.isMiui()) {
            mTestHomeMenu.setVisibility(View.GONE);
            mTestPowerMenu.setVisibility(View.GONE);
            mHomeClicked = true;
            mPowerClicked = true;
        }

        if (compate.isNavigationBar(CitKeyBoardTestActivity.this)) {
            mTestHomeMenu.setVisibility(View.GONE);
            mTextViewMenu.setVisibility(View.GONE);
            mTextViewBack.setVisibility(View.GONE);
            mHomeClicked = true;
            mMenuClicked = true;
            mBackClicked = true;
        }

        String product = compate.getProductName();
        // Only a product whose lowercase name contains one of these three names keeps the AI key
        // row and must press it.
        if (product.toLowerCase().contains("perseus") || product.toLowerCase().contains("cepheus")
                 || product.toLowerCase().contains("andromeda")) {
        } else {
            mTvAIKey.setVisibility(View.GONE);
            mAIKeyClicked = true;
        }

        mContentResolver = getContentResolver();
        // Left on for the whole test; onDestroy, onClickPass and onClickFail put it back to 0.
        Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "Event.getKeyCode() = " + event.getKeyCode());
        Compate compate = CompateMgr.getCompate("compate_type");
        if (compate.isNavigationBar(this) && isFilterKey(event.getKeyCode())) {
            return super.dispatchKeyEvent(event);
        }

        // With a null or empty mapping the "current key" label is not updated, but the key is
        // still counted below.
        if (mKeyboardMapping != null && !mKeyboardMapping.isEmpty()) {
            String msg;
            if (event.getKeyCode() == KEYCODE_AI_KEY) {
                msg = "AI_KEY";
            } else {
                // A code that is not in the mapping, or that maps to an empty string, is shown as
                // "Unknown".
                msg = mKeyboardMapping.get(event.getKeyCode());
                if (TextUtils.isEmpty(msg)) {
                    msg = "Unknown";
                }
            }
            mCurrentKeyTv.setText(getString(R.string.cit_keyboard_current, msg));
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mTextViewBack.setTextColor(Color.GREEN);
            mBackClicked = true;
            Log.i(TAG, "KEYCODE_BACK");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            mTestHomeMenu.setTextColor(Color.GREEN);
            mHomeClicked = true;
            Log.i(TAG, "KEYCODE_HOME");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            mTestPowerMenu.setTextColor(Color.GREEN);
            mPowerClicked = true;
            Log.i(TAG, "KEYCODE_POWER");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            mTextViewMenu.setTextColor(Color.GREEN);
            mMenuClicked = true;
            Log.i(TAG, "KEYCODE_MENU");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            mTextViewUp.setTextColor(Color.GREEN);
            mVolumeUpClicked = true;
            Log.i(TAG, "KEYCODE_VOLUME_UP");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mTextViewDown.setTextColor(Color.GREEN);
            mVolumeDownClicked = true;
            Log.i(TAG, "KEYCODE_VOLUME_DOWN");
        } else if (event.getKeyCode() == KEYCODE_AI_KEY) {
            mTvAIKey.setTextColor(Color.GREEN);
            mAIKeyClicked = true;
            Log.d(TAG, "KEYCODE_AI_KEY pressed");
        }

        // Runs after every handled event, so the final required key enables pass right away.
        updateTestResult();
        return true;
    }

    private boolean isFilterKey(int keyEvent) {
        // The int key code is autoboxed to Integer, and contains compares by value against the
        // three boxed constants.
        List<Integer> list = Arrays.asList(NAVIGATION_FILTER_KEY);
        if (list.contains(keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the screen finishes the activity, so a later visit starts again with all flags
        // cleared.
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the setting even when the test is left without pressing pass or fail.
        Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 0);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_keyboard_check;
    }

    @Override
    protected boolean onClickFail() {
        Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 0);
        return super.onClickFail();
    }

    @Override
    protected boolean onClickPass() {
        Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 0);
        return super.onClickPass();
    }

    @Override
    public String getClassName() {
        return CitKeyBoardTestActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.keyboard_vibrator_test);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.keyboard_vibrator_test);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_keyboard_test_summary);
    }

    /**
     * Logs every flag, then requires all seven. pass() is called only before or after the run-in
     * test; otherwise the user confirms with the pass button, which is enabled in both cases.
     */
    private void updateTestResult() {

        Log.i(TAG, "updateTestResult, mBackClicked = " + mBackClicked
                + "\nmMenuClicked = " + mMenuClicked
                + "\nmVolumeDownClicked = " + mVolumeDownClicked
                + "\nmVolumeUpClicked = " + mVolumeUpClicked
                + "\nmHomeClicked = " + mHomeClicked
                + "\nmPowerClicked = " + mPowerClicked
                + "\nmAIKeyClicked = " + mAIKeyClicked);

        if (mBackClicked && mMenuClicked && mVolumeDownClicked && mVolumeUpClicked && mHomeClicked && mPowerClicked && mAIKeyClicked) {
            if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                pass();
            }
            setPassButtonEnable(true);
        }
    }
}
