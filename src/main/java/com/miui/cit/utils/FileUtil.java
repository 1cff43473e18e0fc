/*
 * Static helpers that read, append to, copy, search and check local files by path. Each method
 * catches its own I/O failures and answers with a fallback such as an empty string, null, false or
 * -1. The one exception is readLastLine, which passes I/O errors other than a missing file to the
 * caller. The String overload of writeFile only logs and wraps the name before using the File
 * overload, and every call opens and closes its own streams.
 */
package com.miui.cit.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
        CitLog.i(TAG, "private constructor");
    }

    /**
     * Returns all lines joined with no separator, because readLine drops each line ending and
     * nothing is added back: "ab\ncd\n" yields "abcd". A missing file yields an empty string,
     * since FileNotFoundException is an IOException and is caught here.
     */
    public static String readFileByLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static void writeFile(String fileName, String content) {
        CitLog.i(TAG, "write fileName:" + fileName);
        File file = new File(fileName);
        writeFile(file, content);
    }

    /**
     * Opens the stream in append mode, so earlier content stays and the text goes at the end; a
     * missing file is created. Null content is written as an empty string, which still creates the
     * file. The platform default charset is used, and the whole content is logged.
     */
    public static void writeFile(File file, String content) {
        if (content == null) {
            content = "";
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            writer.write(content);
            CitLog.i(TAG, "write content:" + content);
        } catch (IOException e) {
            CitLog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    CitLog.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Returns null for an absent, unreadable or directory path and "" for a zero-length file. The
     * scan starts at the next-to-last byte, so a trailing newline stays in the result: "ab\ncd\n"
     * yields "cd\n". A bad charset name or other read error reaches the caller after the file is
     * closed.
     */
    public static String readLastLine(File file, String charset) throws IOException {
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long len = raf.length();
            if (len == 0L) {
                return "";
            } else {
                long pos = len - 1;
                while (pos > 0) {
                    pos--;
                    raf.seek(pos);
                    if (raf.readByte() == '\n') {
                        break;
                    }
                }
                // Reaching byte 0 means no newline was found after it, or the file is one byte
                // long. Reading restarts from the start and returns the whole file, including a
                // newline at byte 0.
                if (pos == 0) {
                    raf.seek(0);
                }
                // When a newline is found at pos, the slice starts just after that newline; for a
                // 10-byte file with '\n' at 4, five bytes are read from 5.
                byte[] bytes = new byte[(int) (len - raf.getFilePointer())];
                raf.read(bytes);
                if (charset == null) {
                    return new String(bytes);
                } else {
                    return new String(bytes, charset);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            CitLog.i(TAG, "filePath is empty");
            return false;
        }
        CitLog.i(TAG, "file path: " + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            CitLog.i(TAG, "file is not exsit");
            return false;
        }
        return true;
    }

    /**
     * Returns -1 for a null or empty path or a failed copy, 4 for a missing or empty source, and 1
     * once transferTo returns. An existing destination is deleted and recreated first, so after a
     * failed copy it can be left empty.
     */
    public static int copyFile(String srcFilePath, String destFilePath) {
        if (srcFilePath == null || destFilePath == null || srcFilePath.isEmpty() || destFilePath.isEmpty()) {
            return -1;
        }
        CitLog.d(TAG, "** srcPath: " + srcFilePath + ",destPath: " + destFilePath);
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists() || srcFile.length() <= 0) {
            CitLog.i(TAG, "src file is not exsit");
            return 4;
        }
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            destFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        int result = -1;
        try {
            inputStream = new FileInputStream(srcFile);
            srcChannel = inputStream.getChannel();
            outputStream = new FileOutputStream(destFile);
            dstChannel = outputStream.getChannel();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            result = 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Joins lines without separators, as readFileByLines does. It closes the caller's stream even
     * after a read error, and the stream must not be null.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns true only when the path exists, its kind matches isFile (true asks for a regular
     * file, false for anything else such as a directory) and every requested permission holds. For
     * perm 6, read and write are checked; for 0, only existence and kind are checked.
     */
    public static boolean checkFile(String filePath, boolean isFile, int perm) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile() != isFile) {
            return false;
        }
        // perm bits: 4 = read, 2 = write, 1 = execute
        boolean isTrue = true;
        if ((perm & 4) == 4) {
            isTrue &= file.canRead();
        }
        if ((perm & 2) == 2) {
            isTrue &= file.canWrite();
        }
        if ((perm & 1) == 1) {
            isTrue &= file.canExecute();
        }
        return isTrue;
    }

    /**
     * Returns the first line containing grepString, or "" for an empty path, no match or a read
     * failure. Files.readAllLines decodes as UTF-8, so bytes invalid in UTF-8 raise an IOException
     * and give "". An empty grepString matches the first line.
     */
    public static String grepFirst(String filePath, String grepString) {
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }
        Path path = Paths.get(filePath);
        try {
            List<String> rs = Files.readAllLines(path);
            if (rs != null) {
                for (String str : rs) {
                    if (str != null && str.contains(grepString)) {
                        return str;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
