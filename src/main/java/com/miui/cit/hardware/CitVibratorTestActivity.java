/*
 * Vibrator test screen whose pass button stays disabled until the embedded VibratorView calls back
 * through onRadioSelectSucess. Resume and pause are forwarded to that view, and onStop finishes
 * the activity, so leaving the screen ends the test instead of keeping it for later. When the
 * launcher's static run-in flag is set, a successful selection also calls pass() at once, and pass
 * is enabled in either case.
 */
package com.miui.cit.hardware;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

public class CitVibratorTestActivity extends CitBaseActivity implements
		VibratorView.OnRadioSelectListener {
	private static final String TAG = "CitVibratorTestActivity";

	/**
	 * Set to true only by the view's callback and never reset, so pass stays enabled once earned.
	 */
	private boolean mVibratorSelected;
	private VibratorView mVibratorView;
	private ContentResolver mContentResolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPassButtonEnable(false);
		mVibratorView = (VibratorView) findViewById(R.id.vibrator);
		mVibratorView.setOnRadioSelectListener(this);
		mContentResolver = getContentResolver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.t(TAG).d("onResume");
		// The view is looked up in onCreate; this null check covers the case where the lookup
		// found nothing.
		if (mVibratorView != null) {
			mVibratorView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.t(TAG).d("onPause");
		if (mVibratorView != null) {
			mVibratorView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.t(TAG).d("onStop");
		// Finishing on stop means a return to this test always starts a fresh instance with pass
		// disabled.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.t(TAG).d("onDestroy");
	}

	@Override
	protected boolean onClickFail() {
		Logger.t(TAG).d("onClickFail");
		return super.onClickFail();
	}

	@Override
	protected boolean onClickPass() {
		Logger.t(TAG).d("onClickPass");
		return super.onClickPass();
	}

	@Override
	protected int getSubContentView() {
		return R.layout.activity_vibrator_test;
	}

	private void updateTestResult() {
		Logger.t(TAG).d("updateTestResult, mVibratorSelected = " + mVibratorSelected);
		if (mVibratorSelected) {
			// Static flag owned by the launcher; when set, the result is recorded right away, with
			// no tap on pass.
			if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
				pass();
			}
			setPassButtonEnable(true);
		}
	}

	@Override
	public void onRadioSelectSucess() {
		Logger.t(TAG).d("onRadioSelectSucess");
		mVibratorSelected = true;
		updateTestResult();
	}

	@Override
    public String getClassName() {
        return CitVibratorTestActivity.class.getName();
    }
    
        @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.vibrator_test);
    }
    
    public static String getTitle(Context context) {
        return context.getString(R.string.vibrator_test);
    }

 @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.vibrator_test_summary);
    }
}
