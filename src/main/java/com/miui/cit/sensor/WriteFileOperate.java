/*
 * Wraps a buffered FileWriter used in order: construct with a path, openFile, writeFile as often
 * as needed, then closeableFile. When the compatibility layer reports MIUI, open, write and close
 * all return at once, so no file is created or written. Every I/O error is printed and swallowed,
 * and a failed open leaves the writer null so later writes do nothing.
 */
package com.miui.cit.sensor;

import android.text.TextUtils;

import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class WriteFileOperate {
    private static final String TAG = WriteFileOperate.class.getSimpleName();
    FileWriter mFileWriter;
    BufferedWriter mBufferWriter;
    String mPath;
    boolean mIsMiui;

    /** Bare writer: the caller sets mIsMiui and mPath itself. */
    public WriteFileOperate() {
    }

    public WriteFileOperate(String path) {
        Compate compate = CompateMgr.getCompate("compate_type");
        // Read once at construction; later calls do not re-query it.
        mIsMiui = compate.isMiui();
        mPath = path;
    }

    /**
     * open file
     * @param append whether to append to the file
     */
    public void openFile(boolean append) {
        if (mIsMiui) {
            return;
        }
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        // Deletes any existing file first, so append=true and append=false both start from an
        // empty file.
        checkFile();
        File file = new File(mPath);
        try {
            // If opening fails, mBufferWriter stays null and writeFile silently skips.
            mFileWriter = new FileWriter(file, append);
            mBufferWriter = new BufferedWriter(mFileWriter);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * write content to file
     * @param data content to write
     */
    public void writeFile(String data) {
        if (mIsMiui) {
            return;
        }
        if (mBufferWriter == null) {
            return;
        }
        try {
            mBufferWriter.write(data);
            // Flushing after every write puts each line on disk even if closeableFile is never
            // called.
            mBufferWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * close file
     */
    public void closeableFile() {
        if (mIsMiui) {
            return;
        }
        if (mBufferWriter != null) {
            try {
                // Closing the buffered writer also flushes and closes mFileWriter; closing that
                // again afterwards has no effect.
                mBufferWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mFileWriter != null) {
            try {
                mFileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * delete file
     */
    public void checkFile() {
        // A null or empty path leaves the file system untouched.
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        File file = new File(mPath);
        if (file.exists()) {
            file.delete();
        }
    }
}
