/*
 * Partial-mode menu list that gives AbHomeMenuList its own result file, separate from the
 * full-mode one, and its own restore rule.
 */
package com.miui.cit.home;

import com.miui.cit.db.CitPreference;

import java.io.File;
import java.util.ArrayList;

public class HomePartialMenuList extends AbHomeMenuList {
	private static final String RESULT_FILE_PARTIAL = "data/data/com.miui.cit/result2.dat";
	
	public HomePartialMenuList(ArrayList<HomeMenuItem> allList) {
		super(allList);
	}

	@Override
	public ArrayList<HomeMenuItem> getMenuList() {
		return mMenuList;
	}

	@Override
	protected String getFilePath() {
		return RESULT_FILE_PARTIAL;
	}

	@Override
	protected String getClassName() {
		return HomePartialMenuList.class.getSimpleName();
	}
	
	@Override
	protected boolean isRestorResult() {
		// The exit flag is one-shot: when set it is reset and restoring is refused for this call;
		// otherwise results are restored only if the result file exists.
		boolean isExit = CitPreference.get().getBoolean("pref_exit_cit_partial", false);
		if (isExit) {
			CitPreference.get().setBoolean("pref_exit_cit_partial", false);
		}
		File file = new File(getFilePath());
		return !isExit && file.exists();
	}

}
