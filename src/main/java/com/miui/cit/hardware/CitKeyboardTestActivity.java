/*
 * Runs a hardware test screen that asks the user to press the power, home, back, menu and volume
 * keys and to complete a vibrator selection, and enables the pass button only once every check is
 * met. onCreate wires up the views and pre-marks keys the device cannot offer (not MIUI, or an
 * on-screen navigation bar). It also sets the global "auto_test_mode_on" setting to 1. Each key
 * event goes through dispatchKeyEvent, which shows the key's name, turns the matching label green,
 * sets its flag and calls updateTestResult; the vibrator view's callback feeds the same check.
 */
package com.miui.cit.hardware;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.KeyboardMap;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keyboard test 1.porwer key 2.volume up 3.volume down 4.home key 5.back key
 * 6.menu key
 */
public class CitKeyboardTestActivity extends CitBaseActivity implements VibratorView.OnRadioSelectListener {
    private static final String TAG = CitKeyboardTestActivity.class.getSimpleName();
    /**
     * One flag per required check, and updateTestResult needs all seven to be true. Home and power
     * stay at their default false unless onCreate pre-sets them.
     */
    private boolean mHomeClicked;
    private boolean mPowerClicked;
    private boolean mMenuClicked;
    private boolean mBackClicked;
    private boolean mVolumeUpClicked;
    private boolean mVolumeDownClicked;
    private boolean mVibratorSelected;

    private TextView mTextViewMenu;
    private TextView mTestHomeMenu;
    private TextView mTestPowerMenu;
    private TextView mTextViewBack;
    private TextView mTextViewUp;
    private TextView mTextViewDown;

    private VibratorView mVibratorView;

    private ContentResolver mContentResolver;

    /**
     * Keys left to normal dispatch when a navigation bar is present; onCreate also marks them as
     * done, so the test never waits for them.
     */
    private static final Integer[] NAVIGATION_FILTER_KEY = new Integer[]{KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_MENU
    };

    private TextView mCurrentKeyTv;

    /**
     * Maps key codes to display names; if it is null or empty, the current-key readout is never
     * updated.
     */
    private HashMap<Integer, String> mKeyboardMapping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);

        mKeyboardMapping = KeyboardMap.getKeyboardMapping();

        mBackClicked = false;
        mMenuClicked = false;
        mVolumeDownClicked = false;
        mVolumeUpClicked = false;

        mCurrentKeyTv = findViewById(R.id.cit_cur_key);
        mTextViewMenu = (TextView) findViewById(R.id.cit_keyboard_menu);
        mTestHomeMenu = (TextView) findViewById(R.id.cit_keyboard_home_down);
        mTestPowerMenu = (TextView) findViewById(R.id.cit_keyboard_power_down);
        mVibratorView = (VibratorView) findViewById(R.id.vibrator);
        mTextViewBack = (TextView) findViewById(R.id.cit_keyboard_back);
        mTextViewUp = (TextView) findViewById(R.id.cit_keyboard_volume_up);
        mTextViewDown = (TextView) findViewById(R.id.cit_keyboard_volume_down);
        mVibratorView.setOnRadioSelectListener(this);

        Compate compate = CompateMgr.getCompate("compate_type");

        // Without MIUI, the home and power rows are hidden and counted as passed, so the remaining
        // checks can still complete the test.
        if (!compate.isMiui()) {
            mTestHomeMenu.setVisibility(View.GONE);
            mTestPowerMenu.setVisibility(View.GONE);
            mHomeClicked = true;
            mPowerClicked = true;
        }
        // With an on-screen navigation bar, home, menu and back are hidden and counted as passed.
        // Both branches may apply, which leaves only the volume keys and the vibrator to test.
        if (compate.isNavigationBar(CitKeyboardTestActivity.this)) {
            mTestHomeMenu.setVisibility(View.GONE);
            mTextViewMenu.setVisibility(View.GONE);
            mTextViewBack.setVisibility(View.GONE);
            mHomeClicked = true;
            mMenuClicked = true;
            mBackClicked = true;
        }
        mContentResolver = getContentResolver();
        // Set here and set back to 0 in onDestroy, onClickPass and onClickFail, so it returns to 0
        // once the test is answered or the activity is destroyed.
        Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVibratorView != null)
            mVibratorView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVibratorView != null)
            mVibratorView.onPause();
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_keyboard_check_old;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Compate compate = CompateMgr.getCompate("compate_type");
        // On navigation-bar devices, back, home and menu take the normal path, so they keep their
        // system behaviour and never touch the readout or the flags.
        if (compate.isNavigationBar(this)) {
            if (isFilterKey(event.getKeyCode())) {
                return super.dispatchKeyEvent(event);
            }
        }

        // A code that is missing from the map, or mapped to an empty name, is shown as "Unknown".
        // For example, a key absent from the mapping makes get() return null, so the label reads
        // Unknown.
        if (mKeyboardMapping != null && !mKeyboardMapping.isEmpty()) {
            String key = mKeyboardMapping.get(event.getKeyCode());
            if (TextUtils.isEmpty(key)) {
                key = "Unknown";
            }
            mCurrentKeyTv.setText(getString(R.string.cit_keyboard_current, key));
        }

        // Both the down and the up event of one press arrive here; the first one sets the flag,
        // and any later events just set it again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mTextViewBack.setTextColor(Color.GREEN);
            mBackClicked = true;
            Logger.t(TAG).i("KEYCODE_BACK");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            mTestHomeMenu.setTextColor(Color.GREEN);
            mHomeClicked = true;
            Logger.t(TAG).i("KEYCODE_HOME");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            mTestPowerMenu.setTextColor(Color.GREEN);
            mPowerClicked = true;
            Logger.t(TAG).i("KEYCODE_POWER");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            mTextViewMenu.setTextColor(Color.GREEN);
            mMenuClicked = true;
            Logger.t(TAG).i("KEYCODE_MENU");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            mTextViewUp.setTextColor(Color.GREEN);
            mVolumeUpClicked = true;
            Logger.t(TAG).i("KEYCODE_VOLUME_UP");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mTextViewDown.setTextColor(Color.GREEN);
            mVolumeDownClicked = true;
            Logger.t(TAG).i("KEYCODE_VOLUME_DOWN");
        }
        updateTestResult();
        // Returning true without calling super consumes every key not filtered above, so those
        // keys are not passed on to the activity's views or default key handling.
        return true;
    }

    private boolean isFilterKey(int keyEvent) {
        Logger.t(TAG).i("isFilterKey: keyEvent=" + keyEvent);
        // contains boxes the int key code and compares by value, so any code equal to a listed
        // constant matches.
        List<Integer> filterList = Arrays.asList(NAVIGATION_FILTER_KEY);
        if (filterList.contains(keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public String getClassName() {
        return CitKeyboardTestActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.keyboard_vibrator_test_old);
    }

    /**
     * Static so callers can get the title without an instance; it uses the same string as
     * description().
     */
    public static String getTitle(Context mContext) {
        return mContext.getString(R.string.keyboard_vibrator_test_old);
    }

    @Override
    protected String getSummary(Context mContext) {
        return mContext.getString(R.string.cit_keyboard_test_summary);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 0);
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
    protected void onStop() {
        // Stopping ends the activity, so coming back starts a fresh instance with every flag
        // reset.
        super.onStop();
        finish();
    }

    @Override
    public void onRadioSelectSucess() {
        // Callback from the vibrator view. It supplies the seventh check and can be the one that
        // enables pass.
        mVibratorSelected = true;
        updateTestResult();
    }

    private void updateTestResult() {
        // Can only enable the pass button: nothing here disables it again, and no flag is cleared
        // during the activity's life.
        if (mBackClicked && mMenuClicked && mVolumeDownClicked && mVolumeUpClicked
                && mHomeClicked && mPowerClicked && mVibratorSelected) {
            setPassButtonEnable(true);
        }
    }

}
