/*
 * Full-mode menu list that gives AbHomeMenuList its own result file path and its own rule for
 * restoring saved results.
 */
package com.miui.cit.home;

import com.miui.cit.db.CitPreference;

import java.io.File;
import java.util.ArrayList;

public class HomeFullMenuList extends AbHomeMenuList {
	private static final String RESULT_FILE_FULL = "data/data/com.miui.cit/result.dat";
	
	public HomeFullMenuList(ArrayList<HomeMenuItem> allList) {
		super(allList);
	}

	@Override
	public ArrayList<HomeMenuItem> getMenuList() {
		return mMenuList;
	}

	@Override
	protected String getFilePath() {
		return RESULT_FILE_FULL;
	}

	@Override
	protected String getClassName() {
		return HomeFullMenuList.class.getSimpleName();
	}
	
	@Override
	protected boolean isRestorResult() {
		// The exit flag is one-shot: when set it is reset and restoring is refused for this call;
		// otherwise results are restored only if the result file exists.
		boolean isExit = CitPreference.get().getBoolean("pref_exit_cit_full", false);
		if (isExit) {
			CitPreference.get().setBoolean("pref_exit_cit_full", false);
		}
		File file = new File(getFilePath());
		return !isExit && file.exists();
	}

}
