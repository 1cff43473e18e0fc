/*
 * Builds the home test menu for one test mode and keeps each item's result in step with a file.
 * The constructor clones all items and either takes them all or a subset chosen through the mode's
 * ids, then fills mResultArray from the result file or with 'n'. update records one result and
 * rewrites the file; in the magic-number and fast-test modes a history array is also kept in a
 * second file that resets when the build changes. The result path and exit flag come from the
 * HomeMenuListManager singleton.
 */
package com.miui.cit.home;

import android.os.Build;
import android.text.TextUtils;

import com.miui.cit.CitLog;
import com.miui.cit.db.CitPreference;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.FileUtil;
import com.miui.cit.xmlconfig.model.TestModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HomeMenuList {
	private static final String TAG = HomeMenuList.class.getSimpleName();
	/**
	 * Each menu index stores one char: 'n' untested, '1' pass, '0' fail; the result file holds
	 * these chars back to back, so three items that passed, were untested and failed give "1n0".
	 */
	private static final char RES_NO_TEST = 'n';
	private static final char RES_PASS = '1';
	private static final char RES_FAIL = '0';
	private static final String HISTORY_TEST_RESULT_PATH = "data/data/com.miui.cit/magic_number_his.dat";
	
	private char[] mResultArray;
	private ArrayList<HomeMenuItem> mMenuList = new ArrayList<HomeMenuItem>();
	private boolean mBackupHistoryTestResult;
	private char[] mHistoryTestResult;

	public HomeMenuList(ArrayList<HomeMenuItem> allList, TestModule mode,
			List<HomeMenuItem> mappingList) {
		// On any missing input the list stays empty and mResultArray stays null, so update returns
		// at once and no result file is written.
		if (allList == null || mode == null || CitUtils.isEmptyList(mode.menuItemList) || CitUtils.isEmptyList(mappingList)) {
			return;
		}
		// Cloning leaves the caller's items unchanged when filterList and result are set below; an
		// item whose clone throws is left out.
		ArrayList<HomeMenuItem> tempList = new ArrayList<HomeMenuItem>();
		for (HomeMenuItem item : allList) {
			try {
				tempList.add(item.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		if (mode.isNoFilter){ 
			mMenuList = tempList;
		}else {
			long current = System.currentTimeMillis();
			// Order follows mode.menuItemList: each id maps through mappingList to a class name,
			// and the first cloned item with that class takes the mode item's filterList. Example:
			// ids [A, B] with only A mapped to class X give a one-item menu holding X.
			for (HomeMenuItem item : mode.menuItemList) {
				if (TextUtils.isEmpty(item.id)) {
					continue;
				}
				String classname = null;
				for (HomeMenuItem mappingItem : mappingList) {
					if (!TextUtils.isEmpty(mappingItem.id) && mappingItem.id.equals(item.id)) {
						classname = mappingItem.className;
						break;
					}
				}
				
				if (!TextUtils.isEmpty(classname)) {
					for (HomeMenuItem allItem : tempList) {
						if (!TextUtils.isEmpty(allItem.className) && allItem.className.equals(classname)) {
							allItem.filterList = item.filterList;
							mMenuList.add(allItem);
							break;
						} 
					}
				} 
			}
			CitLog.i(TAG, "home menu list time:" + (System.currentTimeMillis() - current));
		}

		// Sized after filtering, so array index i belongs to item i in mMenuList.
		mResultArray = new char[mMenuList.size()];
		
		if (!isRestorResult()) {
			for (int i = 0; i < mResultArray.length; i++) {
				mResultArray[i] = RES_NO_TEST;
			}
		} else {
			// Reads at most one char per item; slots the file does not reach keep the char
			// default, which matches no branch below, so those items keep their cloned result.
			restoreTestResult();
			for (int i = 0; i < mResultArray.length; i++) {
				HomeMenuItem item = mMenuList.get(i);
				if (mResultArray[i] == RES_NO_TEST) {
					item.result = -1;
				} else if (mResultArray[i] == RES_PASS) {
					item.result = 1;
				} else if (mResultArray[i] == RES_FAIL) {
					item.result = 0;
				}
				mMenuList.set(i, item);
			}
		}
		
		HomeMenuListManager manager = HomeMenuListManager.getInstance();
		// History is kept only when the manager's test mode is the magic-number or fast-test
		// action string.
		mBackupHistoryTestResult = "com.miui.cit.MAGIC_NUMBER".equals(manager.getTestMode())
				|| "com.miui.cit.action.FAST_TEST".equals(manager.getTestMode());
		if (mBackupHistoryTestResult) {
			mHistoryTestResult = new char[mMenuList.size()];
			restoreHistoryTestResult();
		}
	}
	
	/**
	 * Matches by className and updates only the first match; intToLetterChar turns result 1 into
	 * '1' and 0 into '0'. The result file is rewritten even when no item matched.
	 */
	public void update(HomeMenuItem menuItem) {
		if (CitUtils.isEmptyList(mMenuList) || menuItem == null) {
			return;
		}
		
		for (int i = 0; i < mMenuList.size(); i++) {
			HomeMenuItem item = mMenuList.get(i);
			if (!menuItem.className.equals(item.className)) {
				continue;
			}
			item.result = menuItem.result;
			char res = intToLetterChar(item.result);
			if (mResultArray != null) {
				mResultArray[i] = res;
			}
			if (mBackupHistoryTestResult && mHistoryTestResult != null) {
				mHistoryTestResult[i] = res;
			}
			break;
		}
		
		writTestResultFile();
		if (isTestResultFileExist()) {
			CitLog.i(TAG, "test result file exist ");
			CitLog.i(TAG, "test result: " + FileUtil.readFileByLines(getFilePath()));
		} else {
			CitLog.i(TAG, "test result file not exist ");
		}
		if (mBackupHistoryTestResult) {
			writeHistoryTestResultFile();
		}
	}
	
	/**
	 * The history file is deleted only when the result path is non-empty, because the method
	 * returns before reaching it.
	 */
	public void deleteFile() {
		String filePath = getFilePath();
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			CitLog.i(TAG, "delete result file");
		}
		File historyFile = new File(HISTORY_TEST_RESULT_PATH);
		if (historyFile.exists()) {
			historyFile.delete();
			CitLog.i(TAG, "delete history file");
		}
	}
	
	public void release() {
		if (mMenuList != null) {
			mMenuList.clear();
		}
		if (mResultArray != null) {
			mResultArray = null;
		}
		deleteFile();
	}
	
	/**
	 * PrintWriter truncates the file and print(char[]) writes the chars with no line break, the
	 * layout restoreTestResult reads back.
	 */
	private void writTestResultFile() {
		if (mResultArray == null || TextUtils.isEmpty(getFilePath())) {
			return;
		}
		 
		PrintWriter pw = null;
		try {
			File in = new File(getFilePath());
			pw = new PrintWriter(in);
			pw.print(mResultArray);
		} catch (IOException fe) {
			fe.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	private void restoreTestResult() {
		File file = new File(getFilePath());
		if (!file.exists()) {
			return;
		}
		FileReader reader = null;
		try {
			reader = new FileReader(new File(getFilePath()));
			reader.read(mResultArray);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException fe) {
			fe.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void writeHistoryTestResultFile() {
		if (mHistoryTestResult == null) {
			return;
		}
		PrintWriter pw = null;
		try {
			File in = new File(HISTORY_TEST_RESULT_PATH);
			pw = new PrintWriter(in);
			pw.print(mHistoryTestResult);
		} catch (IOException fe) {
			fe.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	private void restoreHistoryTestResult() {
		if (mHistoryTestResult == null) {
			return;
		}
		File file = new File(HISTORY_TEST_RESULT_PATH);
		
		// History results are discarded whenever the build changes
		String oldBuildNumber = CitPreference.get().getString("build_number", "unknown");
		String newBuildNumber = Build.VERSION.INCREMENTAL;
		if (!newBuildNumber.equals(oldBuildNumber)) {
			if (file.exists()) {
				file.delete();
			}
			CitPreference.get().setString("build_number", newBuildNumber);
		}
		if(!file.exists()) {
			for (int i = 0; i < mHistoryTestResult.length; i++) {
				mHistoryTestResult[i] = 'N';
			}
			return;
		}
		FileReader reader = null;
		try {
			reader = new FileReader(new File(HISTORY_TEST_RESULT_PATH));
			reader.read(mHistoryTestResult);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException fe) {
			fe.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private char intToLetterChar(int value) {
		return (char) (value + '0');
	}
	public ArrayList<HomeMenuItem> getMenuList() {
		return mMenuList;
	}
	
	public String getHistoryTestResult() {
		return mHistoryTestResult != null ? String.valueOf(mHistoryTestResult) : "";
	}

	private String getFilePath() {
		HomeMenuListManager manager = HomeMenuListManager.getInstance();
		return manager.getResultFilePath();
	}
	
	/**
	 * The manager's exit flag is one-shot: when set it is reset and restoring is refused this
	 * once; otherwise results are restored only if the file exists.
	 */
	private boolean isRestorResult() {
		HomeMenuListManager manager = HomeMenuListManager.getInstance();
		boolean isExit = manager.getResultPreference();
		if (isExit) {
			manager.setResultPreference(false);
		}
		File file = new File(getFilePath());
		return !isExit && file.exists();
	}
	
	private boolean isTestResultFileExist() {		
		String filePath = getFilePath();
		if (TextUtils.isEmpty(filePath)) {
			CitLog.i(TAG, "filePath is empty");
			return false;
		}
		CitLog.i(TAG, "test result file path: " + filePath);
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
