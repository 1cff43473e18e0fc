/*
 * Full-test home screen: its menu comes from the HomeMenuListManager singleton's current mode
 * list, and on creation it deletes the stored result file when the "pref_exit_cit_full" preference
 * is set, before the parent's creation code runs.
 */
package com.miui.cit.home;

import android.os.Bundle;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.db.CitPreference;
import com.miui.cit.manager.HomeMenuListManager;

import java.util.List;

public class HomeFullActivity extends AbHomeActivity {
	private static final String TAG = HomeFullActivity.class.getSimpleName();
	
	@Override
	protected List<HomeMenuItem> getMenuList() {
		return HomeMenuListManager.getInstance().getCurrentModeMenuList();
	}

	@Override
	protected String getToolTitle() {
		return getString(R.string.cit_hd_full);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is only read here; HomeFullMenuList.isRestorResult is where it is reset to
		// false.
		boolean isExit = CitPreference.get().getBoolean("pref_exit_cit_full", false);
		CitLog.i(TAG, "FULL IS EXIT:" + isExit);
		if (isExit) {
			HomeMenuListManager.getInstance().deleteResultFile();
		}
		super.onCreate(savedInstanceState);
		CitLog.e(TAG,"HomeFullActivity_onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the parent's resume work, so the menu is set again each time the screen comes
		// back to the foreground.
		setHomeMenuList();
		CitLog.e(TAG,"HomeFullActivity_onResume");
	}
	
	@Override
	public String getClassName() {	
		return HomeFullActivity.class.getName();
	}

	@Override
	public String description() {
		return HomeFullActivity.class.getName();
	}
}
