/*
 * Records a pass, fail or not-run mark for each home menu item, and saves it as one JSON line in a
 * file in the app's private files directory. The singleton starts by reading the file's last line.
 * That result is reused if it has one mark per menu item, and otherwise starts as all 'N'. The
 * first save of a session appends a new line and remembers where it starts, and later saves
 * rewrite that same line. disable closes the file and forgets the offset, so the next enable
 * appends a fresh line. updateHomeMenuList copies the stored marks onto the menu items.
 */
package com.miui.cit.auxiliary;

import android.os.Build;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.home.MenuItem;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.SystemProperty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTestRecorder {

    private boolean mEnable;
    /**
     * volatile so that double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile HistoryTestRecorder sInstance;
    /**
     * One char per home menu item, indexed by menu position: '1' pass, '0' fail, 'N' not set.
     */
    private char[] mResult;
    private final static String TAG = "HistoryTestRecorder";
    /**
     * File offset of this session's line. -1 means nothing has been written yet, so the next save
     * appends at the end.
     */
    private long mStartlength = -1;
    private File  mFile;
    private JSONObject mJsonObject = new JSONObject();
    private RandomAccessFile randomAccessFile = null;

    private final static String SAVE_FILE_NAME = "cit_history_test_record.txt";

    public static HistoryTestRecorder getInstance() {
        if (sInstance == null) {
            synchronized (HistoryTestRecorder.class) {
                if (sInstance == null) {
                    sInstance = new HistoryTestRecorder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Ignored while disabled or when pos is out of range. Example: with mResult[3] == 'N',
     * updateResult(3, 1) sets '1' and saves, and repeating the call saves nothing.
     */
    public void updateResult(int pos, int result) {
        if(!mEnable) return;
        if(mResult == null || pos < 0 || pos >= mResult.length) {
            return;
        }

        boolean dirty = false;
        switch (result) {
            case 0:
                dirty = mResult[pos] != '0';
                mResult[pos] = '0';
                break;
            case 1:
                dirty = mResult[pos] != '1';
                mResult[pos] = '1';
                break;
            // Any result other than 0 or 1 is stored as 'N'.
            default:
                dirty = mResult[pos] != 'N';
                mResult[pos] = 'N';
                break;
        }
        if(dirty) {
            save();
        }
    }

    public String getTestResult() {
        return String.valueOf(mResult);
    }

    public void enable() {

        if(mEnable) return;

        // loadLastTestRecord returns false for an empty file, an unreadable or unparsable last
        // line, or a result whose length differs from the menu count. In each case the marks start
        // over as all 'N'.
        boolean needReInit = !loadLastTestRecord();
        if(needReInit) {
            int size = HomeMenuConfigManager.getInstance().getHomeMenuItems().size();
            mResult = new char[size];
            Arrays.fill(mResult,'N');
        }

        // mJsonObject may be the object loaded from the last line, so its other keys carry over,
        // while these three are overwritten.
        DateTimeFormatter mDateTimeFormatterPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        try {
            mJsonObject.put("date", LocalDateTime.now().format(mDateTimeFormatterPattern));
            mJsonObject.put("sys_version", android.os.Build.VERSION.INCREMENTAL);
            mJsonObject.put("fsn", SystemProperty.getProperty("ro.ril.oem.sno"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error leaves the recorder disabled and skips the save.
            return;
        }

        // mStartlength is -1 here on a first enable or after disable, so this save appends a new
        // line.
        save();
        mEnable = true;
    }

    public void disable() {
        //Do some clean
        if(randomAccessFile != null) {
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reset so that the next enable starts a new line instead of overwriting this session's
        // one.
        mStartlength = -1;
        mEnable = false;
    }


    private void save() {
        initFile();
        CitLog.d(TAG, "save result to file path: " + mFile.getAbsolutePath());

        try {
            mJsonObject.put("result", String.valueOf(mResult));
        } catch (JSONException e) {
            CitLog.e(TAG, e);
        }

        // The first save records the current file length as this line's start and writes there.
        // Every later save seeks back to that offset and writes over the same line.
        if (mStartlength == -1) {
            try {
                 mStartlength =  randomAccessFile.length();
                 randomAccessFile.seek(mStartlength);
                 randomAccessFile.write((mJsonObject.toString()+"\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
                try {
                    randomAccessFile.seek(mStartlength);
                    randomAccessFile.write((mJsonObject.toString()+"\n").getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private void  initFile() {
        if(mFile == null) {
            // getFileStreamPath points into the app's private files directory.
            mFile = CitApplication.getApp().getFileStreamPath(SAVE_FILE_NAME);
        }

        if(randomAccessFile == null) {
            try {
                // Mode "rw" creates the file when it does not exist yet.
                randomAccessFile = new RandomAccessFile(mFile, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    private boolean loadLastTestRecord() {
        initFile();
        // Reads from the start of the last line to the end of the file and parses it as one JSON
        // object.
        long pos = getLastLinePos();

        try {
            randomAccessFile.seek(pos);
            int length = (int) (randomAccessFile.length() - pos);
            if (length > 0) {
                byte[] bytes = new byte[length];
                randomAccessFile.read(bytes);
                mJsonObject = new JSONObject(new String(bytes));
                String resultStr =  mJsonObject.getString("result");
                mResult = resultStr.toCharArray();
                // The loaded marks count only if there is one for every current home menu item.
                return mResult.length == HomeMenuConfigManager.getInstance().getHomeMenuItems().size();
            }
        } catch (IOException | JSONException e) {
            CitLog.e(TAG, Log.getStackTraceString(e));
        }

        return false;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Scans backwards from the second-to-last byte, skipping the final newline, and stops at the
     * previous '\n'. Example: for "{a}\n{b}\n" (8 bytes) it returns 4. A one-line file or an empty
     * file gives 0.
     */
    private long getLastLinePos() {
        long lastLinePos = 0;
        try {
            long len = randomAccessFile.length();
            if (len > 0) {
                long pos = len - 1;
                while (pos > 0) {
                    pos--;
                    randomAccessFile.seek(pos);
                    if (randomAccessFile.readByte() == '\n') {
                        break;
                    }
                    lastLinePos = pos;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastLinePos;
    }

    public void updateHomeMenuList(List<MenuItem> menuItemList) {
        // Does nothing when no marks are loaded or the list size differs. 'N' leaves an item's
        // result untouched.
        if(mResult ==  null || menuItemList.size() != mResult.length) return;

        for (int i = 0; i < menuItemList.size(); i++) {
            if(mResult[i] == '1') {
                menuItemList.get(i).setResult(1);
            } else if(mResult[i] == '0') {
                menuItemList.get(i).setResult(0);
            }
        }
    }

    /**
     * The file is deleted and any open handle is closed. The in-memory results are left as they are.
     */
    public void clearAllTestRecords() {
        initFile();
        CitLog.d(TAG, "clear all test records");
        if(randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile = null;
        }
        mStartlength = -1;
        // The next save reopens the file through initFile, which recreates it, and appends at
        // offset 0.
        mFile.delete();
    }
}
