/*
 * Holds a copy of a menu list together with a parallel char array of per-row results, one
 * character per row at the same index. On construction, subclasses that ask for restore load the
 * array from the file at getFilePath and copy it into each item's result; otherwise every row
 * starts as untested. update sets a row's result by class name, mirrors it into the array and
 * rewrites the whole file. release clears both and deletes the file.
 */
package com.miui.cit.home;

import android.text.TextUtils;

import com.miui.cit.CitLog;
import com.miui.cit.utils.CitUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 This class is a wrapper class to build a menu list object

 */

public abstract class AbHomeMenuList {
    private static final String TAG = AbHomeMenuList.class.getSimpleName();

    /**
     * Characters of the result file, which is the char array printed as is; for example "1n0"
     * means pass, untested, fail.
     */
    private static final char RES_NO_TEST = 'n';
    private static final char RES_PASS = '1';
    private static final char RES_FAIL = '0';



    protected ArrayList<HomeMenuItem> mMenuList = new ArrayList<HomeMenuItem>();
    protected char[] mResultArray;

    public AbHomeMenuList(ArrayList<HomeMenuItem> menuList){
        // A shallow copy: the items are shared with the caller's list, so their results change in
        // place.
        mMenuList = (ArrayList<HomeMenuItem>) menuList.clone();
        if(null != mResultArray) {
            return;
        }

        if(!isRestorResult()) {
            // Without restore every row gets 'n', and the items keep the results they came with.
            mResultArray = new char[mMenuList.size()];
            for(int i = 0 ;i < mResultArray.length; i++) {
                mResultArray[i] = RES_NO_TEST;
            }
            return;
        }

        mResultArray = new char[mMenuList.size()];
        // If the file is missing, the array keeps its default characters, which match none of the
        // three codes, so the items keep their current results.
        restoreTestResult();
        for(int i = 0; i < mResultArray.length; i++) {

            HomeMenuItem homeMenuItem = mMenuList.get(i);
            // Any other character leaves the item's result unchanged.
            if(mResultArray[i] == RES_NO_TEST) {
                homeMenuItem.result = -1;
            } else if(mResultArray[i] == RES_PASS) {
                homeMenuItem.result = 1;
            } else if(mResultArray[i] == RES_FAIL) {
                homeMenuItem.result = 0;
            }
            mMenuList.set(i, homeMenuItem);
        }
    }

    public void update(HomeMenuItem item){
        if(CitUtils.isEmptyList(mMenuList) || null == item){
            return;
        }

        for(int i = 0; i < mMenuList.size(); i++){
            HomeMenuItem homeItem = mMenuList.get(i);
            // Matches on class name; only the first matching row is updated.
            if(!item.className.equals(homeItem.className)){
                continue;
            }
            homeItem.result = item.result;
            // Results 1 and 0 become '1' and '0', the same codes the restore step reads back.
            char c = intToLetterChar(homeItem.result);
            if(null != mResultArray){
                mResultArray[i] = c;
            }

            CitLog.i(getClassName(), "set test result:" + c + ":" + homeItem.className);
            break;
        }

        // Runs even when no row matched, rewriting the file with the unchanged array.
        writTestResultFile();
    }

    public abstract ArrayList<HomeMenuItem> getMenuList();

    public void deleteFile(){
        String filePath = getFilePath();
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
            CitLog.i(TAG, "delete result file");
        }
    }

    public void release(){
        if(null != mMenuList) {
            mMenuList.clear();
        }
        if(null != mResultArray) {
            mResultArray = null;
        }
        deleteFile();
    }

    protected abstract boolean isRestorResult();
    protected abstract String getClassName();
    protected abstract String getFilePath();

    private void writTestResultFile() {
        PrintWriter writer = null;
        // Nothing is written without an array or a path, so after release the file is not written
        // again.
        if(null == mResultArray || TextUtils.isEmpty(getFilePath())){
            return;
        }

        try {
            File file = new File(getFilePath());
            writer = new PrintWriter(file);
            writer.print(mResultArray);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(null != writer){
                writer.close();
            }
        }
    }

    private void restoreTestResult() {
        File file = new File(getFilePath());
        if(!file.exists()){
            return;
        }

        FileReader reader = null;
        try {
            reader = new FileReader(new File(getFilePath()));
            // Reads into an array sized to the menu list; characters past that length are not
            // read.
            reader.read(mResultArray);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String str = new String(mResultArray);

    }

    private char intToLetterChar(int value) {
        return (char)('0' + value);
    }
}
