/*
 * Static helpers for hardware test screens: running shell commands through sh or su, reading and
 * writing device node files, converting between bytes, hex strings, shorts and floats, probing
 * hidden platform APIs by reflection, and toggling radios, settings and window flags. The shell
 * paths write the command and then exit to the child's stdin. When asked to wait, they drain
 * stdout on the calling thread while readInBackground drains stderr, join that reader before
 * reading the error text, and only then call waitFor. Node reads return text or a marker ("-1", ""
 * or null, depending on the method) instead of throwing, except readSysNodeInfo(String) and
 * writeSysNodeInfo, which throw their own exceptions. The class keeps no mutable state.
 */
package com.miui.cit.utils;

import com.miui.cit.exception.ReadNodeFailException;
import com.miui.cit.exception.WriteNodeFailException;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.cit.CitApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import l0.ShellOutputCallback;
import l0.c_2;

public class CitUtils {
    private static final String INTERNAL_STORAGE_DIRECTORY = "/data/sdcard";

    /**
     * Sentinel returned by getMaintenanceModeId when neither reflective lookup yields
     * MAINTENANCE_MODE_ID; isMaintenanceModeEnable compares the current user id against whatever
     * that method returns.
     */
    private static final int USER_NULL = -10000;

    /**
     * Fully qualified class name loaded with Class.forName in getMaintenanceModeId, getMyUserID
     * and isMaintenanceModeEnable, so its hidden members are reached only through reflection.
     */
    private static final String USER_HANDLE = "android.os.UserHandle";

    /**
     * Fallback class name that getMaintenanceModeId tries only after the lookup on USER_HANDLE has
     * thrown.
     */
    private static final String USER_HANDLE_EX = "miui.os.UserHandleEx";

    /**
     * Compared with the qemu.hw.mainkeys property in isNavigationBar, where a value of "1" turns
     * that method's result to false.
     */
    private static final String NAVIGATION_EXIST = "1";

    /**
     * In isNavigationBar a property value of "0" forces the result to true, whatever the framework
     * resource said.
     */
    private static final String NAVIGATION_NOT_EXIST = "0";

    private static final String TAG = CitUtils.class.getSimpleName();

    /**
     * Returns null after waiting when needWait is true, the running Process when needWait is
     * false, and null on any failure. A caller that gets a Process owns it and must read its
     * output streams itself.
     */
    public static Process execShellProgram(String processName, String[] aryCmd, boolean needWait) throws IOException, InterruptedException {
        Process proc = null;
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            // A plain sh child is started and the command is written to its stdin, so the parts of
            // aryCmd are interpreted by the shell (quoting, pipes, redirection) rather than passed
            // as an argument array.
            proc = Runtime.getRuntime().exec("sh");
            os = proc.getOutputStream();
            dos = new DataOutputStream(os);
            String cmd = "";
            // Each part is followed by one space, so {"ls", "-l"} becomes "ls -l " with a trailing
            // space that the shell ignores.
            for (String str : aryCmd) {
                cmd += str;
                cmd += " ";
            }
            c_2.logError(processName, "Execute command: " + cmd);
            dos.writeBytes(cmd + '\n');
            dos.flush();
            // Sending exit after the command makes the shell terminate once the command finishes;
            // without it waitFor below would block, because stdin is only closed later in finally.
            dos.writeBytes("exit\n");
            dos.flush();
            // Both output streams are drained before waitFor, so a command that writes a lot
            // cannot fill a pipe and stall the child.
            if (needWait) {
                dumpOutput(processName, proc);
                proc.waitFor();
                return null;
            }
        } catch (Exception e) {
            // Every exception, including an IOException from starting sh, is caught and turned
            // into null, so a null result can mean either a finished wait or a failure.
            return null;
        } finally {
            // The stdin pipe is closed on every path; the command and exit have already been
            // flushed, so closing only ends the shell's input.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Reached only when needWait is false and no exception occurred.
        return proc;
    }

    /**
     * Lines are joined with \n and no trailing newline, so a node holding "a\nb\n" yields "a\nb".
     * On a read error the text gathered so far is returned, which is "" if the file could not be
     * opened.
     */
    public static String readSysNodeInfo(File sysNode) {
        StringBuilder info = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(sysNode));
            String firstLine = reader.readLine();
            if (null != firstLine) {
                info.append(firstLine);
            }
            String line;
            while ((line = reader.readLine()) != null) {
                info.append("\n").append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        c_2.logDebug(TAG, "readSysNodeInfo: ");
        return info.toString();
    }

    /**
     * 读取文件节点
     *
     * @return 节点值
     */
    public static String readSysNodeInfo(String nodePath) throws ReadNodeFailException {
        // RandomAccessFile.readLine turns each byte into one char without charset decoding, so
        // only single-byte text reads back as written; lines are joined the same way as in the
        // File overload.
        RandomAccessFile node = null;
        try {
            node = new RandomAccessFile(nodePath, "r");
            StringBuilder info = new StringBuilder();
            String firstLine = node.readLine();
            if (null != firstLine) {
                info.append(firstLine);
            }
            String line;
            while ((line = node.readLine()) != null) {
                info.append("\n").append(line);
            }
            return info.toString();
        } catch (IOException e) {
            // The IOException is not attached as the cause; callers get only the path in the
            // message.
            throw new ReadNodeFailException("read sys node fail, the path : " + nodePath);
        } finally {
            try {
                if (node != null) {
                    node.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /*
     * 执行shell命令
     * shellPacket :（日志标签）
     * shellFile :（要执行的命令）
     */
    public static void execShellProgram(String shellPacket, String shellFile, ShellOutputCallback callback) {
        // A null or empty command returns before any process is started, so the callback is never
        // invoked in that case.
        if (TextUtils.isEmpty(shellFile)) {
            c_2.logWarn(shellPacket, "execShellProgram: cmd is empty");
            return;
        }
        Process proc;
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            proc = Runtime.getRuntime().exec("sh");
            os = proc.getOutputStream();
            dos = new DataOutputStream(os);
            c_2.logDebug(shellPacket, "Execute command: " + shellFile);
            // Command and exit go out in one write, so the shell ends after this input. shellFile
            // is passed to sh verbatim and may hold several commands separated by ; or newlines.
            dos.writeBytes(shellFile + '\n' + "exit\n");
            dos.flush();
            // waitFor runs after stdout and stderr are drained in handleProcResult.
            handleProcResult(shellPacket, proc, callback);
            proc.waitFor();
        } catch (IOException | InterruptedException e) {
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 字节数组转换为十六进制数
     *
     * @param data 所要转换的byte数组
     * @return 转换成十六进制之后的字符串
     */
    public static String bytes2Hex(byte[] data) {
        // Null or empty input returns null, not "", so callers must check the result before using
        // it.
        if (data == null || data.length <= 0) {
            return null;
        }
        StringBuilder hexStrBuilder = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255 before formatting. toHexString
            // gives one digit for 0..15, so a 0 is prepended. Example: {0x0A, (byte) 0xFF} gives
            // "0a" + "ff" = "0aff", always lowercase with two digits per byte.
            int v = data[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hexStrBuilder.append(0);
            }
            hexStrBuilder.append(hv);
        }
        return hexStrBuilder.toString();
    }

    public static void cancelScreenOn(Activity activity) {
        // These window flags let the activity show above the keyguard and dismiss it, the same
        // flags keepScreenOn sets.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "autotest");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 判断是否有指纹
     */
    public static boolean checkHardwareDetected() {
        // Starts false. Only an InvocationTargetException, meaning the framework method itself
        // threw, keeps it false; every other failure below, including a missing fingerprint
        // service, reports true.
        boolean isHardwareDetected = false;
        try {
            // The fingerprint manager is reached by service name and reflection, so no
            // compile-time reference to its class is needed. A null service causes a
            // NullPointerException that lands in the generic catch and yields true.
            Object manager = CitApplication.getApp().getSystemService("fingerprint");
            Method method1 = manager.getClass().getMethod("isHardwareDetected");
            method1.setAccessible(true);
            isHardwareDetected = (boolean) method1.invoke(manager);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            isHardwareDetected = true;
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            isHardwareDetected = true;
        } catch (Exception e) {
            e.printStackTrace();
            isHardwareDetected = true;
        }
        Log.i(TAG, "isHardwareDetected = " + isHardwareDetected);
        return isHardwareDetected;
    }

    /**
     * Matches by prefix, not equality: "abc" in the list matches the products "abc" and "abcd". An
     * empty list returns false; a null product or list throws NullPointerException.
     */
    public static boolean checkProductInList(String product, List<String> productList) {
        int justFrontSize = productList.size();
        boolean result = false;
        for (int i = 0; i < justFrontSize; i++) {
            if (product.startsWith(productList.get(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * from is a regular expression, so a dot must be passed as "\\." to split on it. The text
     * before the first match is returned, e.g. ("a_b_c", "_") gives "a".
     */
    private static String delete(String type, String from) {
        String[] split = type.split(from);
        return split[0];
    }

    /**
     * Returns false both when nothing exists at the path and when deletion fails; File.delete
     * removes a directory only if it is empty.
     */
    public static boolean deleteFile(String path) {
        Log.d(TAG, "FileUtils:deleteFile, param filePath = " + path);
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Works in two stages. The bugreport command's stdout is first copied line by line into
     * fileName.tmp; that temp file is then zipped as one entry into fileName and removed. Failures
     * in the first stage are swallowed, so the zip step still runs and may archive an empty or
     * partial report.
     */
    public static void dumpBugreport(String fileName) {
        File brTmpFile = new File(fileName + ".tmp");
        try {
            // Output is read until the command closes its stdout, which blocks this thread for the
            // whole report run.
            Process p = Runtime.getRuntime().exec("bugreport");
            if (!brTmpFile.exists()) {
                brTmpFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(brTmpFile);
            OutputStreamWriter osw = null;
            BufferedReader br = null;
            try {
                osw = new OutputStreamWriter(fileOutputStream);
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    osw.append(line);
                    osw.append('\n');
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (br != null) br.close();
                    if (osw != null) osw.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
        }
        BufferedInputStream origin = null;
        ZipOutputStream out;
        File logFile = new File(fileName);
        try {
            // The output buffer and the copy array are both 128 * 4096 = 524288 bytes, so the temp
            // file is moved in half-megabyte chunks.
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logFile), 128 * 4096));
            try {
                byte[] data = new byte[128 * 4096];
                // The entry name carries the current epoch milliseconds, so archives from
                // different runs have distinct inner names.
                ZipEntry entry = new ZipEntry("bugreport_" + System.currentTimeMillis() + ".log");
                out.putNextEntry(entry);
                FileInputStream fi = new FileInputStream(brTmpFile);
                origin = new BufferedInputStream(fi, 128 * 4096);
                int count;
                while ((count = origin.read(data)) != -1) {
                    out.write(data, 0, count);
                }
            } catch (IOException e) {
            } finally {
                // The finally block closes the source and the current entry even when the copy
                // failed, so out.close() below can still finish the archive.
                if (null != origin) origin.close();
                out.flush();
                out.closeEntry();
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The temp file is removed even if zipping failed, so only fileName remains.
        brTmpFile.delete();
    }

    /**
     * Returns stdout with every line followed by '\n' (lines "x" and "y" give "x\ny\n"), or null
     * when reading or closing fails. stderr goes only to the log and is not returned.
     */
    private static String dumpOutput(String processName, Process proc) {
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        String dumpStr = "";
        String[] errHolder = {""};
        // stderr is read on its own thread; a process that fills the stderr pipe while this thread
        // blocks on stdout would otherwise never finish.
        Thread errReader = readInBackground(proc.getErrorStream(), errHolder);
        try {
            String s;
            // Stderr is drained on a background thread while stdout is read, and both are logged
            // only when they are not blank.
            while ((s = stdInput.readLine()) != null) {
                dumpStr += s;
                dumpStr += '\n';
            }
            // join makes the background thread's write to errHolder[0] visible here. Reading the
            // slot before join could still see the initial "".
            errReader.join();
            String err = errHolder[0];
            if (!TextUtils.isEmpty(err.trim())) {
                Log.d(processName, "Process Error: " + err);
            }
            if (!TextUtils.isEmpty(dumpStr.trim())) {
                Log.d(processName, "Process output: " + dumpStr);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                stdInput.close();
                // On the normal path the background reader has already finished because of the
                // join, so closing the error stream here does not cut its read short.
                stdError.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return dumpStr;
    }

    /**
     * Writes 1 or 0 to the global setting auto_test_mode_on. Settings.Global writes need
     * WRITE_SECURE_SETTINGS; without it, putInt throws SecurityException.
     */
    public static void enableKeyboardTestMode(ContentResolver cr, boolean enable) {
        if (enable) {
            Settings.Global.putInt(cr, "auto_test_mode_on", 1);
        } else {
            Settings.Global.putInt(cr, "auto_test_mode_on", 0);
        }
    }

    /**
     * Returns null for a null URI, a file that cannot be opened, or an OutOfMemoryError during
     * decoding. containerView's current width and height are the target size used to compute the
     * sample size.
     */
    public static Bitmap generateBitmap(Context context, Uri contentUri, ViewGroup containerView) {
        Bitmap bitmap = null;
        if (contentUri == null) {
            return bitmap;
        }
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(contentUri);
            //get scale size
            int scaleSize = com.miui.cit.camera.CameraHelper.calculateInSampleSize(context.getApplicationContext(), contentUri, containerView.getWidth(), containerView.getHeight());
            Log.i(TAG, "scaleSize :" + scaleSize);

            //parameter to read is,and add samplesize not to loading bitmap is too big out of memory
            BitmapFactory.Options option = new BitmapFactory.Options();
            // With inSampleSize N the decoder keeps about every Nth pixel in each direction, so N
            // = 4 turns a 4000 x 3000 image into about 1000 x 750 and needs roughly a sixteenth of
            // the memory.
            option.inSampleSize = scaleSize;
            bitmap = BitmapFactory.decodeStream(is, null, option);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 说明：根据传入的参数生成不同范围内的随机数
     *
     * @param min 最小数
     * @param max 最大数
     * @param num 生成随机数的个数
     * @param rm  可以重复随机数
     ***/
    public static ArrayList generateNums(int min, int max, int num, boolean rm) {
        // The returned list always holds exactly num values in [min, max]. rm true allows repeats;
        // false demands distinct values. Example min 1, max 3: all = 3, nextInt(3) gives 0..2, and
        // adding min gives 1..3.
        ArrayList<Integer> resList = new ArrayList<>();
        // all must be positive, so max must be at least min; otherwise Random.nextInt throws
        // IllegalArgumentException. A range wide enough to overflow int also makes all
        // non-positive.
        int all = (max - min) + 1;
        Random ran = new Random();
        if (!rm) {
            // Rejection sampling: a draw already in the list is discarded and redrawn. num must
            // not exceed all, or this loop never ends; as the list fills, repeated draws become
            // more frequent.
            while (resList.size() != num) {
                boolean flag = false;
                int nextInt = ran.nextInt(all) + min;
                for (int i = 0; i < resList.size(); i++) {
                    // get(i) is an Integer and nextInt an int, so == unboxes and compares values,
                    // not references.
                    if (resList.get(i) == nextInt) {
                        flag = true;
                    }
                }
                if (!flag) {
                    resList.add(nextInt);
                }
            }
        } else {
            while (resList.size() != num) {
                int nextInt = ran.nextInt(all) + min;
                resList.add(nextInt);
            }
        }
        return resList;
    }

    /**
     * 返回 1 到 max 之间的随机数
     */
    public static int generateRandomNumber(int max) {
        // nextInt(max) yields 0..max-1, so adding 1 gives 1..max; for example max 6 gives 1..6.
        // max must be at least 1, or nextInt throws IllegalArgumentException.
        Random r = new Random();
        int rnt = Math.abs(r.nextInt(max)) + 1;
        if (rnt < 0) {
            rnt = -rnt;
        }
        q0.TagPrinter.of(TAG).d("random number: " + rnt);
        return rnt;
    }

    /**
     * colorId is handed to BackgroundColorSpan as an ARGB color value, so a resource id must be
     * resolved to a color first. The span covers the whole string.
     */
    public static SpannableString getHighlightSpanString(String str, int colorId) {
        SpannableString spanString = new SpannableString(str);
        BackgroundColorSpan bColorSpan = new BackgroundColorSpan(colorId);
        spanString.setSpan(bColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public static int getMaintenanceModeId() {
        // USER_NULL means no maintenance-mode id was found. UserHandle is tried first, then
        // UserHandleEx.
        int maintenanceModeId = USER_NULL;
        try {
            Class userHandleClass = Class.forName(USER_HANDLE);
            Field field = userHandleClass.getField("MAINTENANCE_MODE_ID");
            // getInt receives the Class object as its receiver; for a static field the receiver is
            // ignored, so any value would do.
            maintenanceModeId = field.getInt(userHandleClass);
        } catch (Exception e1) {
            try {
                Class clazz = Class.forName(USER_HANDLE_EX);
                Field field = clazz.getField("MAINTENANCE_MODE_ID");
                maintenanceModeId = field.getInt(clazz);
            } catch (Exception e2) {
                e2.printStackTrace();
                return USER_NULL;
            }
        }
        return maintenanceModeId;
    }

    /**
     * 通过 IMiCharge 读取充电节点的值
     */
    public static String getMiChargerNodeVal(String nodeName) {
        // IMiCharge is loaded by name, so this code also runs where the class is absent. Any
        // failure, including a missing class or method, ends in the empty-string return below.
        try {
            Class<?> iMiCharge = Class.forName("miui.util.IMiCharge");
            Method getInstance = iMiCharge.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is ignored; the returned
            // instance is the target for getMiChargePath.
            Object object = getInstance.invoke(iMiCharge);
            Method getRval = iMiCharge.getMethod("getMiChargePath", String.class);
            String resStr = (String) getRval.invoke(object, nodeName);
            c_2.logDebug(TAG, "** read val: " + resStr);
            return resStr;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        c_2.logDebug(TAG, "** read val: ");
        return "";
    }

    /**
     * Returns 0 when the reflective call fails, so a failure cannot be told apart from user id 0.
     */
    public static int getMyUserID() {
        int userID = 0;
        try {
            Class clazz = Class.forName(USER_HANDLE);
            Method method = clazz.getDeclaredMethod("myUserId", new Class[0]);
            userID = (Integer) method.invoke(clazz, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return userID;
        } catch (Throwable t) {
        }
        return userID;
    }

    /**
     * Files.isWritable checks both that the file exists and that this process may write it, so a
     * missing path returns false.
     */
    public static boolean getNodeSupportWrite(String nodePath) {
        Path path = Paths.get(nodePath);
        return Files.isWritable(path);
    }

    public static int getRandomNumber() {
        Random random = new Random();
        int a = random.nextInt(100) + 1;    //1-100;
        c_2.logInfo(TAG, "random number:" + a);
        return a;
    }

    /**
     * Runs cmd through su and returns the stdout lines concatenated with no separator, so output
     * "1\n2\n" returns "12". With needWait false nothing is read and "" is returned. Failures are
     * logged and return whatever was read so far.
     */
    public static String getRootExecCmdResult(String processName, String cmd, boolean needWait) {
        Process proc = null;
        DataOutputStream dos = null;
        DataInputStream trdis = null;
        StringBuilder tmpReadLn = new StringBuilder();
        try {
            proc = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(proc.getOutputStream());
            // DataInputStream.readLine converts bytes to chars without charset decoding. stderr is
            // never read in this method.
            trdis = new DataInputStream(proc.getInputStream());
            Log.d(processName, "Process will execute cmd: " + cmd);
            dos.writeBytes(cmd + '\n');
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            if (needWait) {
                String str;
                while ((str = trdis.readLine()) != null) {
                    Log.d(processName, "Process result: " + str);
                    tmpReadLn.append(str);
                }
                proc.waitFor();
            }
        } catch (IOException | InterruptedException e) {
            Log.d(processName, "Process Error: " + e.getMessage());
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.d(processName, "Close DataOutputStream Error: " + e.getMessage());
                }
            }
            if (trdis != null) {
                try {
                    trdis.close();
                } catch (IOException e) {
                    Log.d(processName, "Close DataInputStream Error: " + e.getMessage());
                }
            }
        }
        return tmpReadLn.toString();
    }

    /**
     * getRealMetrics reports the full display, including system bar areas, whereas getMetrics in
     * getScreenWidthHeight may exclude them, so the two can differ on the same device.
     */
    public static DisplayMetrics getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        q0.TagPrinter.of(TAG).d("screen width: " + metrics.widthPixels + ",height" + metrics.heightPixels);
        return metrics;
    }

    /**
     * Uses the application context, so no Activity is needed. Index 0 holds the width and index 1
     * the height, in pixels.
     */
    public static int[] getScreenWidthHeight() {
        WindowManager wm = (WindowManager) CitApplication.getApp().getSystemService(Context.WINDOW_SERVICE);
        int[] res = new int[2];

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        res[0] = outMetrics.widthPixels;
        res[1] = outMetrics.heightPixels;

        return res;
    }

    /**
     * Uses reflection on getVolumeList. The first volume whose isRemovable equals is_removale
     * wins, tested in the order getVolumeList returns them. Returns null when no volume matches or
     * when reflection fails.
     */
    public static String getStoragePath(Context mContext, boolean is_removale) {
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            String path_removale;
            Class<?> clazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = clazz.getMethod("getPath");
            Method isRemovable = clazz.getMethod("isRemovable");
            Object obj = getVolumeList.invoke(storageManager);
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                Object object = Array.get(obj, i);
                path_removale = (String) getPath.invoke(object);
                boolean removable = (Boolean) isRemovable.invoke(object);
                if (is_removale == removable) {
                    return path_removale;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The span runs from start to the end of str. start must lie within 0..str.length(), or
     * setSpan throws IndexOutOfBoundsException. colorId is used as an ARGB color value.
     */
    public static SpannableString getTextColorSpanString(String str, int start, int colorId) {
        SpannableString spanString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
        spanString.setSpan(colorSpan, start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * 向可写的节点写入值
     */
    public static void handleNode(String nodePath, String val) {
        // The value is logged before the null check, so a null argument appears as "null" in the
        // log first.
        c_2.logDebug(TAG, "** in handleNode,nodePath: " + nodePath + ",val: " + val);
        if (nodePath == null || val == null) {
            c_2.logError(TAG, "*!! nodePath == null or val == null,will return !!*");
            return;
        }
        // A non-writable or missing node returns quietly, so callers get no signal that nothing
        // was written.
        boolean isWritable = getNodeSupportWrite(nodePath);
        if (!isWritable) {
            c_2.logDebug(TAG, "** handleNode,nodePath: " + nodePath + " is not writable!");
            return;
        }
        FileWriter fileWriter = null;
        try {
            // FileWriter opens the path for overwrite, truncating a regular file, and encodes val
            // with the platform default charset; the write is flushed before close.
            fileWriter = new FileWriter(nodePath);
            fileWriter.write(val);
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void handleProcResult(String processName, Process proc, ShellOutputCallback callback) {
        if (proc == null) {
            return;
        }
        // Stderr is read on a background thread while stdout is read. Only output made of nothing
        // but newlines counts as empty. The callback gets stdout first, then stderr.
        String[] errHolder = {""};
        Thread errReader = readInBackground(proc.getErrorStream(), errHolder);
        // stdout is read on the calling thread until the process closes it, then join waits for
        // stderr. readInputStream adds one extra \n, so stdout "ok" arrives as "ok\n\n" and an
        // empty stream as "\n".
        String out = readInputStream(proc.getInputStream());
        try {
            errReader.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up can see the interruption. err is
            // then whatever the reader has stored so far, possibly still "".
            Thread.currentThread().interrupt();
        }
        String err = errHolder[0];
        // Removing newlines first is what lets the lone "\n" of an empty stream count as no error.
        if (!TextUtils.isEmpty(err.replace("\n", ""))) {
            c_2.logError(processName, "-----Process error-----\n" + err);
        }
        if (callback != null) {
            callback.onOutput(out, err);
        }
    }

    /**
     * 十六进制字符串转换为byte数组
     */
    public static byte[] hex2Bytes(String hexString) {
        // Null or "" returns null. Only lowercase digits are accepted: in "A1", indexOf returns -1
        // for 'A' and the result is null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        c_2.logDebug(TAG, "hex2Bytes,get hexStr: " + hexString);
        // An odd length gets a leading zero, so "a1f" becomes "0a1f" and decodes to {0x0a, 0x1f}.
        if (hexString.length() % 2 == 1) {
            c_2.logDebug(TAG, "  &&&& the CRData size is add number,will add 0");
            hexString = "0" + hexString;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        char[] chars = hexString.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            int high = "0123456789abcdef".indexOf(chars[2 * i]);
            int low = "0123456789abcdef".indexOf(chars[2 * i + 1]);
            if (high == -1 || low == -1) {
                return null;
            }
            // high fits in 4 bits, so shifting it by 4 and OR-ing low builds one byte. For example
            // 'f','f' gives 15 << 4 | 15 = 255, stored as (byte) -1.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }


    /**
     * Parses 8 hex digits as IEEE 754 single-precision bits, ignoring case and a 0x prefix.
     * "0x3f800000" gives 1.0f and "C0000000" gives -2.0f; any other digit count throws
     * IllegalArgumentException.
     */
    public static float hexToFloat(String hexString) {
        String cleanHex = hexString.trim().toUpperCase();
        if (cleanHex.startsWith("0X")) {
            cleanHex = cleanHex.substring(2);
        }
        if (cleanHex.length() != 8) {
            throw new IllegalArgumentException("无效长度！float对应的十六进制必须是8位（4字节），当前：" + cleanHex.length());
        }
        try {
            // parseUnsignedInt accepts values above 0x7FFFFFFF such as "C0000000". The cast to int
            // keeps the same 32 bits, which intBitsToFloat then reinterprets.
            long rawBits = Integer.parseUnsignedInt(cleanHex, 16);
            return Float.intBitsToFloat((int) rawBits);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("非法十六进制字符：" + hexString, e);
        }
    }


    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting counts as off, because the default is 0.
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    /**
     * Scans every installed package; flags 0 requests only basic package info. When the package is
     * absent a long toast is shown, so this must run on a thread with a Looper.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgs = pm.getInstalledPackages(0);
        boolean installed = false;
        if (pkgs != null) {
            for (int i = 0; i < pkgs.size(); i++) {
                PackageInfo pi = pkgs.get(i);
                if (pi.packageName != null && pi.packageName.equals(pkgName)) {
                    c_2.logInfo(TAG, "Package[" + pkgName + "]:is installed.");
                    installed = true;
                    break;
                }
            }
        }
        if (!installed) {
            Toast.makeText(context, "jump com.xiaomi.cameratools failed,no exist!!", Toast.LENGTH_LONG).show();
            c_2.logInfo(TAG, "Package[" + pkgName + "]:is not installed.");
        }
        return installed;
    }

    /**
     * Matches any Chinese locale by language code, so zh_CN and zh_TW both return true; the
     * country is ignored.
     */
    public static boolean isChinese() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        language = language.toLowerCase();
        if ("zh".equals(language)) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isFactoryBuild() {
        // Only the exact value "1" counts; a missing property falls back to "0" and returns false.
        String factoryBuild = SystemProperties.get("ro.boot.factorybuild", "0");
        return factoryBuild.equals("1");
    }

    public static boolean isFileExits(String filePath) {
        // A null or empty path returns false before the file system is touched; File.exists is
        // true for directories as well as files.
        if (TextUtils.isEmpty(filePath)) {
            c_2.logDebug(TAG, "isFileExits: filePath is null or empty");
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            c_2.logDebug(TAG, "isFileExits: 文件存在, file path: " + filePath);
            return true;
        } else {
            c_2.logDebug(TAG, "isFileExits: 文件不存在, file path: " + filePath);
            return false;
        }
    }

    /**
     * Compares the current user id with getMaintenanceModeId's result. Any reflective failure
     * returns false.
     */
    public static boolean isMaintenanceModeEnable() {
        try {
            Class clazz = Class.forName(USER_HANDLE);
            Method method = clazz.getDeclaredMethod("myUserId", new Class[0]);
            return ((Integer) method.invoke(clazz, new Object[0])).intValue() == getMaintenanceModeId();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否 NavigationBar
     */
    public static boolean isNavigationBar(Context context) {
        // The framework resource config_showNavigationBar supplies the default; if it is not found
        // (id 0) the default stays false.
        boolean isNavigationBarExist = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0)
            isNavigationBarExist = resources.getBoolean(id);
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            // The qemu.hw.mainkeys property overrides the resource: "1" makes the result false,
            // "0" makes it true, and any other value, including an empty one, keeps the resource
            // value.
            String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");

            if (NAVIGATION_EXIST.equals(navBarOverride)) {
                isNavigationBarExist = false;
            } else if (NAVIGATION_NOT_EXIST.equals(navBarOverride)) {
                isNavigationBarExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNavigationBarExist;
    }

    /**
     * Only wired headphones and wired headsets count; any other output type, such as USB or
     * Bluetooth audio, returns false.
     */
    public static boolean isPlugHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQcomVersion() {
        return true;
    }

    /**
     * 是否支持 eSim 功能
     */
    public static boolean isSupportESim() {
        String useGoogleLpa = "ro.vendor.miui.use_google_lpa";
        String supportESim = "ro.vendor.miui.support_esim";
        boolean isSupportGoogleLpa = false;
        boolean isSupportESim = false;

        // isSupportGoogleLpa or isSupportESim
        if (!TextUtils.isEmpty(useGoogleLpa)) {
            try {
                isSupportGoogleLpa = SystemProperties.getBoolean(useGoogleLpa, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(supportESim)) {
            try {
                isSupportESim = SystemProperties.getBoolean(supportESim, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Either property being true is enough. A property that is missing or cannot be read
        // counts as false.
        c_2.logDebug(TAG, "isSupportGoogleLpa: " + isSupportGoogleLpa + ", isSupportESim: " + isSupportESim);

        return isSupportGoogleLpa || isSupportESim;
    }

    /**
     * 是否支持 nfc 功能
     */
    public static boolean isSupportNfc(Context context) {
        // Checks only the declared system feature, not whether NFC is currently switched on.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            return false;
        }
        return true;
    }

    public static boolean isSupportSniffer() {
        // Checks ro.wlan.chip for "39xx", then ro.hardware.wlan.chip for "39xx" or "639x". A
        // missing property reads as "" and matches nothing.
        String chip = SystemProperties.get("ro.wlan.chip", "");
        if (chip.equals("39xx")) {
            return true;
        }

        chip = SystemProperties.get("ro.hardware.wlan.chip", "");
        if (chip.equals("39xx")) {
            return true;
        }

        chip = SystemProperties.get("ro.hardware.wlan.chip", "");
        if (chip.equals("639x")) {
            return true;
        }

        return false;
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The full wake lock with ACQUIRE_CAUSES_WAKEUP also turns the screen on if it was off
        // when acquired.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "autotest");
        wakeLock.acquire();
    }

    //字节数组转换成大端模式
    public static byte[] littleToBigEndian(byte[] buffer) {
        // Reverses the whole array, so {1, 2, 3, 4} becomes {4, 3, 2, 1}; for a multi-byte value
        // this swaps byte order in either direction. The input array is left unchanged.
        byte[] temp = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            temp[i] = buffer[buffer.length - i - 1];
        }
        return temp;
    }

    //读取IO节点 每行
    public static String readFileByLine(int bufferSize, FileChannel fileChannel, ByteBuffer buffer) {
        // Reads the channel to its end and returns all lines concatenated with no separator,
        // decoding each complete line as GBK. A file holding "ab\ncde\n" returns "abcde". On an
        // I/O error "-1" is appended to whatever was read, so the output can be partial data
        // followed by "-1".
        Log.d(TAG, "readFileByLine: *******");
        StringBuilder sb = new StringBuilder();
        byte[] bytes = new byte[0];
        try {
            // 循环读取
            while (fileChannel.read(buffer) != -1) {
                // After read, the position equals the number of bytes in the buffer, so size is
                // this chunk's byte count. The buffer must arrive with position 0, as readFileNode
                // provides.
                int size = buffer.position();
                byte[] tmp = new byte[size];
                //这个 flip 方法和 rewind 方法的不同在于当position到B了之后，必须要调用rewind()方法重置position值，不然就不会获得任何bytes
                buffer.rewind();
                buffer.get(tmp);
                buffer.clear();

                //用来判断是否是完整的一行数据
                boolean parsed = false;

                //用来存放余留数据的长度的
                int remainIdx = 0;
                int lastPos = 0;

                // Bytes are kept raw until a newline, so a multi-byte GBK character split across
                // two reads is joined before decoding. Example: chunk "ab\ncd" emits "ab" and
                // keeps "cd"; a following chunk "e\n" emits "cde".
                for (int i = 0; i < size; i++) {
                    if (tmp[i] == '\n') {
                        //找到一行完整的数据
                        int bytesLen = bytes.length;
                        byte[] resultByte = new byte[bytesLen + i - lastPos];
                        //如果存在上次多余的数据
                        System.arraycopy(bytes, 0, resultByte, 0, bytesLen);
                        bytes = new byte[0];
                        System.arraycopy(tmp, lastPos, resultByte, bytesLen, i - lastPos);
                        String line = new String(resultByte, 0, resultByte.length, "GBK");
                        sb.append(line);
                        lastPos = i + 1;
                        parsed = true;
                        // Only a \r that directly follows \n is skipped; a \r before \n stays in
                        // the line text. When \n is the last byte of a chunk, a \r that starts the
                        // next chunk is kept.
                        if (lastPos < size && tmp[lastPos] == '\r') {
                            lastPos = i + 2;
                        }
                    }
                }
                // parsed decides whether the leftover replaces the carry, because a newline was
                // found and the first line already consumed the carry, or is appended to it,
                // because this whole chunk had no newline.
                if (parsed) {
                    //说明有多余的数据
                    remainIdx = size - lastPos;
                    bytes = new byte[remainIdx];
                    System.arraycopy(tmp, lastPos, bytes, 0, remainIdx);
                } else {
                    //说明这一数据块都不存在一行完整的数据,全都是多余的数
                    remainIdx = tmp.length;
                    byte[] byteNew = new byte[bytes.length + remainIdx];
                    System.arraycopy(bytes, 0, byteNew, 0, bytes.length);
                    System.arraycopy(tmp, 0, byteNew, bytes.length, remainIdx);
                    bytes = byteNew;
                }
            }
            //一直到最后都没有换行符
            if (bytes.length > 0) {
                String line = new String(bytes, 0, bytes.length, "GBK");
                sb.append(line);
            }
        } catch (ClosedByInterruptException e) {
            e.printStackTrace();
            // ClosedByInterruptException means this thread was interrupted mid-read and the
            // channel is already closed; the "-1" marker is appended and the buffer cleared.
            sb.append("-1");
            Log.d(TAG, "readFileByLine:error: " + e.getMessage());
            try {
                if (fileChannel != null) {
                    fileChannel.close();
                }
                if (buffer != null) {
                    buffer.clear();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb.append("-1");
        }
        return sb.toString();
    }

    /**
     * Opens the node read-only with a 4096-byte heap buffer and hands both to readFileByLine. A
     * failure to open returns "-1".
     */
    public static String readFileNode(String node) {
        Log.d(TAG, "readFileNode:" + node);
        Path path = Paths.get(node);
        StringBuilder sb = new StringBuilder();
        try {
            FileChannel fileMemo = FileChannel.open(path, StandardOpenOption.READ);
            int BUFFER_SIZE = 4096;
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            String line = readFileByLine(BUFFER_SIZE, fileMemo, buffer);
            Log.d(TAG, "readFileNode result: " + line);
            sb.append(line);
            // readFileByLine may already have closed the channel after an interrupt; closing a
            // closed channel has no effect.
            fileMemo.close();
        } catch (IOException e) {
            e.printStackTrace();
            sb.append("-1");
        }
        return sb.toString();
    }

    /**
     * Starts a thread that reads the whole stream and stores the text in result[0]. Callers must
     * join the returned thread before reading the slot, because the join is what makes the write
     * visible.
     */
    private static Thread readInBackground(final InputStream is, final String[] result) {
        Thread reader = new Thread(() -> result[0] = readInputStream(is));
        reader.start();
        return reader;
    }

    /**
     * Each line gets a \n, and one more \n is added after the last line, so "a" yields "a\n\n" and
     * an empty stream yields "\n". A null stream returns ""; otherwise the stream is closed. On an
     * I/O error the text read so far is returned without the final extra \n.
     */
    private static String readInputStream(InputStream is) {
        if (is == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            String line;
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            sb.append("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 读取文件节点
     *
     * @return 节点值
     */
    public static String readSysValue(String nodePath) {
        // Stays null for an empty file or when the file cannot be opened or read, so callers must
        // handle null. Lines are joined with \n and no trailing newline.
        String result = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(nodePath);
            br = new BufferedReader(fr);

            String line = null;
            while ((line = br.readLine()) != null) {
                if (result == null) result = line;
                else {
                    result += "\n";
                    result += line;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void sendTriggerLogBroadcast(Context context, String broadcastAction, int keyCode) {
        String uri = "android_secret_code://" + keyCode;
        Intent intent = new Intent(broadcastAction, Uri.parse(uri));
        if (keyCode == 284) {
            intent.setPackage("com.miui.bugreport");
        } else {
            intent.setPackage("com.bsp.catchlog");
        }
        context.sendBroadcast(intent);
    }

    /**
     * Looks up IMiCharge by reflection, as getMiChargerNodeVal does, and invokes
     * setMiChargePath(path, value). Every path ends by logging and returning false.
     */
    public static boolean setMiChargerNodeVal(String path, String value) {
        try {
            Class<?> iMiCharge = Class.forName("miui.util.IMiCharge");
            Method getInstance = iMiCharge.getMethod("getInstance");
            Object object = getInstance.invoke(iMiCharge);
            Method setMiChargePath = iMiCharge.getMethod("setMiChargePath", String.class, String.class);
            setMiChargePath.invoke(object, path, value);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        c_2.logDebug(TAG, "** set nodeName " + path + " ,res: false");
        return false;
    }


    /**
     * Set a temporary screen brightness for the current window.
     */
    public static void setWindowScreenBrightness(Activity activity, float brightness) {
        // Brightness ranges from 0 to 1 and applies to this window only. A negative value such as
        // -1 hands control back to the system setting.
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        localLayoutParams.screenBrightness = brightness;
        // Writing the modified attributes back is required; changing the returned LayoutParams
        // alone does not update the window.
        window.setAttributes(localLayoutParams);
    }

    public static void setupTestEnv(Context context) {
        // Turns on Wi-Fi, Bluetooth (when an adapter exists and is off) and the GPS location
        // provider, and sets brightness to manual mode; teardownTestEnv reverses each of these
        // steps.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBlueAdapter != null && !mBlueAdapter.isEnabled()) {
            mBlueAdapter.enable();
        }
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void teardownTestEnv(Context context) {
        // Switches Wi-Fi, Bluetooth and the GPS provider off and returns brightness to automatic
        // mode.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        // disable is only issued once the adapter is fully on. An adapter still turning on is
        // polled every 500 ms for up to 3000 ms, about six sleeps; if it is still not on by then,
        // it is left as it is.
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_ON) {
            long time = System.currentTimeMillis();
            while (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON) {
                long now = System.currentTimeMillis();
                if (now - time >= 3000) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
            BluetoothAdapter.getDefaultAdapter().disable();
        }
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, false);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    //byte数组转short数组，数组的size为原size的二分之一
    public static short[] toShortArray(byte[] src) {

        // Each byte pair forms one big-endian signed short, and an odd final byte is dropped:
        // {0x01, 0x02, 0x03} gives {258}. The high byte keeps its sign, so {(byte) 0xFF, 0x00}
        // gives -256, while & 0xff stops the low byte from sign-extending.
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            dest[i] = (short) (src[i * 2] << 8 | src[2 * i + 1] & 0xff);
        }
        return dest;
    }

    public static void writeSysNodeInfo(String nodePath, Object data) throws WriteNodeFailException {
        // Throws WriteNodeFailException when the node is missing or not writable, and when the
        // write fails, in which case the IOException is the cause. data must be non-null; its
        // toString() is encoded with the platform default charset.
        c_2.logDebug(TAG, "write sys node : " + nodePath + " , value : " + data.toString());
        Path path = Paths.get(nodePath);
        if (!Files.isWritable(path)) {
            throw new WriteNodeFailException("sys node : " + nodePath + " is not writable!");
        } else {
            try {
                // WRITE alone neither creates nor truncates, so bytes are written from the start
                // and any longer old content remains: a regular file holding "12345" becomes
                // "ab345" after "ab" is written.
                Files.write(path, data.toString().getBytes(), StandardOpenOption.WRITE);
                c_2.logDebug(TAG, "write sys node : " + nodePath + " success !");
            } catch (IOException e) {
                e.printStackTrace();
                throw new WriteNodeFailException("write sys node : " + nodePath + " failed!", e);
            }
        }
    }

    /**
     * Messages logged through logV go out at debug level.
     */
    public static void logV(String tag, String msg) { c_2.logDebug(tag, msg); }

    public static void logE(String tag, String msg) { c_2.logError(tag, msg); }

    public static int dp2px(Context context, int dp) { return c_2.dpToPx(context, dp); }

    /** Writes the value to a writable node; errors are logged. */
    public static void writeSysValue(String nodePath, String value) { handleNode(nodePath, value); }

    /** Writes the value to a writable node; errors are logged. */
    public static void writeFileNode(String nodePath, String value) { handleNode(nodePath, value); }

    /** Writes the value to a writable node; errors are logged. */
    public static void writeStringBuffer(String nodePath, String value) { handleNode(nodePath, value); }

    /** Binary digit string to hex string, e.g. "1010" -> "a". */
    public static String bin2Hex(String bin) { return new java.math.BigInteger(bin.trim(), 2).toString(16); }

    /** Lets the media scanner pick up a written file. */
    public static void notifyFileSystemChanged(Context context, String path) {
        // A null MIME type lets the scanner infer the type, and a null callback means the caller
        // is not told when scanning ends.
        android.media.MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** A shell callback that only wants stdout. */
    public abstract static class ProcessOutputParser implements ShellOutputCallback {
        /**
         * Subclasses receive only stdout, which from handleProcResult ends with one extra \n;
         * onOutput drops stderr.
         */
        public abstract void parse(String out);

        @Override
        public void onOutput(String out, String err) { parse(out); }
    }

    /**
     * Follows the same flow as the array execShellProgram, but runs through /system/xbin/su and
     * catches nothing. IOException from starting or writing and InterruptedException from waitFor
     * reach the caller. Returns null when waitExit is true, otherwise the running process, whose
     * streams the caller must drain and close.
     */
    public static Process rootExecProgram(String tag, String[] cmd,  boolean waitExit) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec("/system/xbin/su");
        OutputStream sin = p.getOutputStream();
        DataOutputStream os = new DataOutputStream(sin);
        String cmdStr = "";
        // Parts are joined with trailing spaces, so {"id"} becomes "id " before the newline is
        // added.
        for (String i : cmd) {
            cmdStr += i + " ";
        }
        Log.d(tag, "Execute command: " + cmdStr);
        cmdStr += "\n";
        os.writeBytes(cmdStr);
        os.flush();
        // exit ends the shell after the command. waitFor depends on this, because stdin is not
        // closed before it.
        os.writeBytes("exit\n");
        os.flush();

        if (waitExit) {
            dumpOutput(tag, p);
            p.waitFor();
        }

        return waitExit ? null : p;
    }

    /**
     * Like rootExecProgram, but returns dumpOutput's stdout text when waitExit is true. It returns
     * null when not waiting and also when reading the output failed.
     */
    public static String rootExecProgramWithReturn(String tag, String[] cmd,  boolean waitExit) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec("/system/xbin/su");
        OutputStream sin = p.getOutputStream();
        DataOutputStream os = new DataOutputStream(sin);
        String cmdStr = "";
        for (String i : cmd) {
            cmdStr += i + " ";
        }
        Log.d(tag, "Execute command: " + cmdStr);
        cmdStr += "\n";
        os.writeBytes(cmdStr);
        os.flush();
        os.writeBytes("exit\n");
        os.flush();

        String output = null;
        if (waitExit) {
            output = dumpOutput(tag, p);
            p.waitFor();
        }

        return output;
    }

    /**
     * Builds a path under a debug_log folder, on external storage when it is mounted and on
     * internal storage otherwise. The result has no extension: prefix "cit" yields
     * .../debug_log/cit-MMdd-HHmmss in the default time zone. Only the folder is created, not the
     * file.
     */
    public static String getLogFilePath(String preffix) {
        File debugDir;
        if(miui.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            debugDir = new File(miui.os.Environment.getMIUIExternalStorageDirectory() + "/debug_log");
            if (!debugDir.exists()) {
                debugDir.mkdirs();
            }
        } else {
            debugDir = new File(miui.os.Environment.getMIUIInternalStorageDirectory() + "/debug_log");
            if (!debugDir.exists()) {
                // 0777 is an octal literal (decimal 511), granting read, write and execute to
                // everyone.
                miui.os.ExtraFileUtils.mkdirs(debugDir, 0777, -1, -1);
            }
        }
        String logFile = debugDir.getAbsolutePath() + "/" + preffix;
        java.text.SimpleDateFormat dataFormat = new java.text.SimpleDateFormat("MMdd-HHmmss");
        return logFile + "-" + dataFormat.format(java.util.Calendar.getInstance().getTime());
    }
}
