/*
 * Runs an automatic hardware key test. Each press and release of volume up, volume down, power
 * and, on some devices, an extra key with code 689 is recorded both as a bit in mAction and as a
 * boolean for that event. The key's image turns red on press and green on release.
 * dispatchKeyEvent gathers the events, and a power-key release decides mAutoTestResult by
 * comparing the bitmask with the full pass mask for the device. autoTestFinish and autoTestTimeOut
 * then return a result code under itemName TEST_KEY and, on failure, the list of unseen events
 * from getKeyResult. onResume and onPause switch the global auto_test_mode_on setting on and off.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import l0.Logger;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestKeyBoardActivity extends CitBaseActivity {

	/**
	 * Each key has one bit for its down event and one for its up event, so ORing them into mAction
	 * records which events have arrived; a volume-up press and release gives 0x01 | 0x02 = 0x03.
	 */
	private static final int KEY_NUMBER_VOLUMEUP_DOWM = 0x00000001;
	private static final int KEY_NUMBER_VOLUMEUP_UP = 0x00000002;
	private static final int KEY_NUMBER_VOLUMEDOWN_DOWN = 0x00000004;
	private static final int KEY_NUMBER_VOLUMEDOWN_UP = 0x00000008;
	private static final int KEY_NUMBER_POWER_DOWN = 0x00000010;
	private static final int KEY_NUMBER_POWER_UP = 0x00000020;
	private static final int KEY_NUMBER_AI_DOWN = 0x00000040;
	private static final int KEY_NUMBER_AI_UP = 0x00000080;

	// All volume and power key bits set; with the AI key bits as well
	private static final int KEY_ACTION_PASS = 0x3F;
	private static final int KEY_ACTION_HAS_AI_PASS = 0xFF;


	/**
	 * Holds Build.DEVICE once onCreate runs; until then it is empty, so hasAIKey reports false.
	 */
	private String product = "";

	public static final String KEYBOARD = "keyboard";
	public static final String PASS = "pass";
	private final String TAG = AutoTestKeyBoardActivity.class.getSimpleName();
	/**
	 * Bitmask of key events seen so far; bits are only ever ORed in and never cleared, so repeated
	 * presses leave it unchanged.
	 */
	private int mAction = 0;
	/**
	 * Set true only on a power release when mAction equals the pass mask for this device;
	 * autoTestFinish reads it to choose between result 1 and -1.
	 */
	private boolean mAutoTestResult = false;

	private Context mContext;
	private ImageView mVolumeUp;
	private ImageView mPower;
	private ImageView mVolumeDown;
	private ImageView mHome;
	private ImageView mMenu;
	private ImageView mBack;
	private ImageView mAi;


	private static final String VOLUMEDOWN_DOWN = "volumeDown_down";
	private static final String VOLUMEDOWN_UP = "volumeDown_up";

	private static final String VOLUMEUP_DOWM = "volumeUp_down";
	private static final String VOLUMEUP_UP = "volumeUp_up";
	private static final String POWER_DOWN = "power_down";
	private static final String POWER_UP = "power_up";
	private static final String AI_DOWN = "ai_down";
	private static final String AI_UP = "ai_up";
	private static final int KEYCODE_AI_KEY = 689;

	/**
	 * One flag per event, mirroring the bits in mAction; getKeyResult reads these flags rather
	 * than the mask to name the missing events.
	 */
	private boolean resultVolumeUp_down = false;
	private boolean resultVolumeUp_up = false;
	private boolean resultVolumeDown_down = false;
	private boolean resultVolumeDown_up = false;
	private boolean resultPower_down = false;
	private boolean resultPower_up = false;
	private boolean resultAi_down = false;
	private boolean resultAi_up = false;


	/**
	 * Case-insensitive substring match of the device name against three names; the string is
	 * lowercased again for each test. It decides whether the extra key's image is shown, which
	 * pass mask applies and whether that key's events appear in the report.
	 */
	private boolean hasAIKey (String product) {
		return product.toLowerCase().contains("perseus") || product.toLowerCase().contains("cepheus") || product.toLowerCase().contains("andromeda");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept for the settings writes in onResume and onPause, so
		// onCreate must run before them.
		mContext = CitApplication.getApp();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.autotest_keyboard);

		mPower = (ImageView) findViewById(R.id.power);
		mPower.setVisibility(View.VISIBLE);
		mVolumeUp = (ImageView) findViewById(R.id.volumeUp);
		mVolumeUp.setVisibility(View.VISIBLE);
		mVolumeDown = (ImageView) findViewById(R.id.volumeDown);
		mVolumeDown.setVisibility(View.VISIBLE);
		mAi = (ImageView) findViewById(R.id.ai);
		mAi.setVisibility(View.VISIBLE);
		// Home, menu and back images are INVISIBLE and keep their layout space, while the extra
		// key's image is removed with GONE below when the device lacks that key.
		mHome = (ImageView) findViewById(R.id.home);
		mHome.setVisibility(View.INVISIBLE);
		mMenu = (ImageView) findViewById(R.id.menu);
		mMenu.setVisibility(View.INVISIBLE);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setVisibility(View.INVISIBLE);

		product = Build.DEVICE;
		if (!hasAIKey(product)) {
			mAi.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.verbose(TAG, "Key Code:" + event.getKeyCode());
		// The listed navigation, media and other keys are consumed with true and record nothing,
		// so they neither reach default handling nor count toward the test; unlisted keys fall
		// through to super.
		switch (event.getKeyCode()) {
		case KEYCODE_AI_KEY:
			Logger.verbose(TAG, "AI Key:" + KEYCODE_AI_KEY);
			// Events with any other action, such as ACTION_MULTIPLE, change nothing but are still
			// consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Logger.verbose(TAG, "KEYCODE_AI_KEY_ACTION_DOW");
				mAi.setBackgroundColor(Color.RED);
				mAction = mAction | KEY_NUMBER_AI_DOWN;
				resultAi_down = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				Logger.verbose(TAG, "KEYCODE_AI_KEY_ACTION_UP");
				mAi.setBackgroundColor(Color.GREEN);
				mAction = mAction | KEY_NUMBER_AI_UP;
				resultAi_up = true;
			}
			return true;
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_CALL:
			return true;
		case KeyEvent.KEYCODE_ENDCALL:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_Z:
			return true;
		case KeyEvent.KEYCODE_ENTER:
			return true;
		case KeyEvent.KEYCODE_APP_SWITCH:
			return true;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			return true;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			return true;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Logger.verbose(TAG, "KEYCODE_VOLUME_UP_ACTION_DOWN");
				mVolumeUp.setBackgroundColor(Color.RED);
				mAction = mAction | KEY_NUMBER_VOLUMEUP_DOWM;
				resultVolumeUp_down = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				Logger.verbose(TAG, "KEYCODE_VOLUME_UP_ACTION_UP");
				mVolumeUp.setBackgroundColor(Color.GREEN);
				mAction = mAction | KEY_NUMBER_VOLUMEUP_UP;
				resultVolumeUp_up = true;
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Logger.verbose(TAG, "KEYCODE_VOLUME_DOWN_ACTION_DOWN");
				mVolumeDown.setBackgroundColor(Color.RED);
				mAction = mAction | KEY_NUMBER_VOLUMEDOWN_DOWN;
				resultVolumeDown_down = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				Logger.verbose(TAG, "KEYCODE_VOLUME_DOWN_ACTION_UP");
				mVolumeDown.setBackgroundColor(Color.GREEN);
				mAction = mAction | KEY_NUMBER_VOLUMEDOWN_UP;
				resultVolumeDown_up = true;
			}
			return true;
		case KeyEvent.KEYCODE_POWER:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Logger.verbose(TAG, "KEYCODE_POWER_ACTION_DOWN");
				mPower.setBackgroundColor(Color.RED);
				mAction = mAction | KEY_NUMBER_POWER_DOWN;
				resultPower_down = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				Logger.verbose(TAG, "KEYCODE_POWER_ACTION_UP");
				mPower.setBackgroundColor(Color.GREEN);
				mAction = mAction | KEY_NUMBER_POWER_UP;
				resultPower_up = true;
				// && binds tighter than ||, so this reads as (mask 0x3F and no extra key) or (mask
				// 0xFF and extra key). The test runs only on a power release, so events that
				// arrive after the last power release never set mAutoTestResult, though
				// getKeyResult still sees them. Example: with no extra key, all six events with
				// power released last give 0x3F and set it true.
				if (mAction  == KEY_ACTION_PASS && !hasAIKey(product) || (mAction == KEY_ACTION_HAS_AI_PASS && hasAIKey(product))) {
					mAutoTestResult = true;
				}
				// Queues message 1003 on the inherited mHandler 700 ms after every power release,
				// whether or not the mask matched.
				mHandler.sendEmptyMessageDelayed(1003,700);
			}
			// Power events return false rather than true, so they are reported as not consumed.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds a space-separated list of events whose flag is still false, adding the extra key's
	 * two events only when the device has it, and returns "pass" when nothing is missing. Example:
	 * without the extra key, if volume down was never released it returns "fail key:volumeDown_up
	 * ". power_up and ai_up are appended with no trailing space.
	 */
	private String getKeyResult() {
		StringBuilder sb = new StringBuilder();
		if(resultVolumeUp_down == false){
			sb.append(VOLUMEUP_DOWM + " ");
		}
		if(resultVolumeUp_up == false){
			sb.append(VOLUMEUP_UP + " ");
		}
		if(resultVolumeDown_down == false){
			sb.append(VOLUMEDOWN_DOWN + " ");
		}
		if(resultVolumeDown_up == false){
			sb.append(VOLUMEDOWN_UP + " ");
		}
		if(resultPower_down == false){
			sb.append(POWER_DOWN + " ");
		}
		if(resultPower_up == false){
			sb.append(POWER_UP);
		}
		if (hasAIKey(product)) {
			if(resultAi_down == false){
				sb.append(AI_DOWN + " ");
			}
			if(resultAi_up == false){
				sb.append(AI_UP);
			}
		}
		String result;
		if("".equals(sb.toString())){
			result = PASS;
		}else{
			result = "fail key:" + sb.toString();
		}
		Logger.info(TAG, "will return key test result: " + result);
		return result;
	}

	@Override
	public void autoTestTimeOut() {
		Logger.info(TAG, "******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
		Intent intent = new Intent();
		intent.putExtra("itemName", "TEST_KEY");
		// An mAction of zero means no tracked key event arrived at all; that case reports 3 with
		// no itemData, while any recorded event gives -1 with the missing-event list.
		if (mAction == 0) {
			setResult(3, intent);
		} else {
			intent.putExtra("itemData", getKeyResult());
			setResult(-1, intent);
		}
		finish();
	}

	@Override
	public void autoTestFinish() {
		Logger.info(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
		Intent intent = new Intent();
		intent.putExtra("itemName", "TEST_KEY");
		// Success depends only on mAutoTestResult; otherwise -1 carries the missing-event list as
		// itemData.
		if (mAutoTestResult) {
			setResult(1, intent);
		} else {
			intent.putExtra("itemData", getKeyResult());
			setResult(-1, intent);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The global flag is 1 only while this activity is in the foreground; onPause writes 0
		// back, so leaving the test clears it.
		Settings.Global.putInt(mContext.getContentResolver(), "auto_test_mode_on", 1);
	}

	@Override
	public void onPause() {
		super.onPause();
		Settings.Global.putInt(mContext.getContentResolver(), "auto_test_mode_on", 0);
	}

	@Override
	public String getClassName() {
		return AutoTestKeyBoardActivity.class.getName();
	}

	@Override
	public String getDescription() {
		return AutoTestKeyBoardActivity.class.getName();
	}
}
