/*
 * Partial-test home screen: its menu comes from the HomeMenuListManager singleton's current mode
 * list, and on creation it deletes the stored result file when the "pref_exit_cit_partial"
 * preference is set, before the parent's creation code runs.
 */
package com.miui.cit.home;

import android.os.Bundle;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.db.CitPreference;
import com.miui.cit.manager.HomeMenuListManager;

import java.util.List;

public class HomePartialActivity extends AbHomeActivity {
	private static final String TAG = HomePartialActivity.class.getSimpleName();
	
	@Override
	protected List<HomeMenuItem> getMenuList() {		
		return HomeMenuListManager.getInstance().getCurrentModeMenuList();
	}

	@Override
	protected String getToolTitle() {
		return getString(R.string.cit_hd_partial);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is only read here; HomePartialMenuList.isRestorResult is where it is reset to
		// false.
		boolean isExit = CitPreference.get().getBoolean("pref_exit_cit_partial", false);
		CitLog.i(TAG, "PARTIAL IS EXIT:" + isExit);
		if (isExit) {
			HomeMenuListManager.getInstance().deleteResultFile();
		}
		super.onCreate(savedInstanceState);
		CitLog.i(TAG, "HomePartialActivity_onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the parent's resume work, so the menu is set again each time the screen comes
		// back to the foreground.
		setHomeMenuList();
		CitLog.i(TAG, "HomePartialActivity_onResume");
	}
	
	@Override
	public String getClassName() {	
		return HomePartialActivity.class.getName();
	}

	@Override
	public String description() {
		return HomePartialActivity.class.getName();
	}

}
