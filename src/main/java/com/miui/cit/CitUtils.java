/*
 * Static helpers for the test tools: running commands through a plain or su shell, packaging a
 * dumpstate report into a zip, switching radios and settings around a test on eng builds,
 * highlighting text, reading build properties and building time-stamped log paths. The three exec
 * methods share one pattern. Each writes a single command line followed by "exit" to the shell's
 * stdin. When asked to wait, each drains output through dumpOutput before calling waitFor. No
 * state is kept between calls; each call creates its own process and streams.
 */
package com.miui.cit;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import miui.os.Environment;
import miui.os.ExtraFileUtils;
import miui.os.Shell;

public class CitUtils {

    /**
     * Starts sh and feeds it one command line built by joining cmd with spaces, so {"ls","-l"}
     * becomes "ls -l " plus a newline. With waitExit the output is read and logged and null is
     * returned; otherwise the running Process is returned for the caller to read and wait on.
     */
    public static Process execShellProgram(String tag, String[] cmd,  boolean waitExit) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec("sh");
        OutputStream sin = p.getOutputStream();
        DataOutputStream os = new DataOutputStream(sin);
        String cmdStr = "";
        for (String i : cmd) {
            cmdStr += i + " ";
        }
        Log.e(tag, "Execute command: " + cmdStr);
        cmdStr += "\n";
        os.writeBytes(cmdStr);
        os.flush();
        // Sending exit lets the shell end after the one command, so its streams reach end of file
        // and waitFor can return.
        os.writeBytes("exit\n");
        os.flush();

        if (waitExit) {
            // Output is drained before waitFor so the child cannot stall on a full pipe while the
            // caller waits for it to exit.
            dumpOutput(tag, p);
            p.waitFor();
        }

        return waitExit ? null : p;
    }

    /**
     * Same flow as execShellProgram, but the command line is written to the su binary at
     * /system/xbin/su, so it runs with that program's privileges.
     */
    public static Process rootExecProgram(String tag, String[] cmd,  boolean waitExit) throws IOException, InterruptedException {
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

        if (waitExit) {
            dumpOutput(tag, p);
            p.waitFor();
        }

        return waitExit ? null : p;
    }

    /**
     * Same flow as rootExecProgram, but returns the stdout text read by dumpOutput. When waitExit
     * is false the process is neither waited for nor returned, and the result is null.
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
     * Drains stdout first and then stderr, and returns only stdout. Empty or whitespace-only
     * output is not logged but is still returned.
     */
    private static String dumpOutput(String tag, Process p) {
        InputStream out = p.getInputStream();
        InputStreamReader isrout = new InputStreamReader(out);
        BufferedReader brout = new BufferedReader(isrout);

        InputStream err = p.getErrorStream();
        InputStreamReader isrerr = new InputStreamReader(err);
        BufferedReader brerr = new BufferedReader(isrerr);

        try {
            String x = "";
            String s = "";
            // Each line read gets a newline appended, so the lines "a" and "b" yield "a\nb\n".
            while((s = brout.readLine()) != null) {
                x += s;
                x += "\n";
            }
            String output = x;
            x = "";
            while((s = brerr.readLine()) != null) {
                x += s;
                x += "\n";
            }
            if (!TextUtils.isEmpty(x.trim())) {
                Log.d(tag, "Process Error: " + x);
            }
            x = output;
            if (!TextUtils.isEmpty(x.trim())) {
                Log.d(tag, "Process output: " + x);
            }
            brout.close();
            brerr.close();
            return x;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**Make a bugreport and package it to a zip file */
    public static void dumpBugreport(String zipFile) {

        // Writing 0 lifts the kernel log read restriction so dumpstate can include kernel
        // messages; 1 is written back at the end.
        Shell.runShell("echo 0 > /proc/sys/kernel/dmesg_restrict");

        // dumpstate writes to a side file named after the target. For example, "report.zip" uses
        // "report.zip.tmp", which is zipped and then deleted.
        File file = new File(zipFile + ".tmp");

        Shell.runShell("dumpstate > " + file.getPath());

        File zip = new File(zipFile);

        BufferedInputStream bis = null;
        byte[] buffer = new byte[512 * 1024];

        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
                zip), 512 * 1024));
            try {
                // The entry name carries the current time in milliseconds, so each zip holds one
                // log named by when it was packed.
                ZipEntry entry = new ZipEntry("bugreport_" + System.currentTimeMillis() + ".log");
                out.putNextEntry(entry);
                bis = new BufferedInputStream(new FileInputStream(file), 512 * 1024);
                // Copies in chunks of up to 512 KiB until read returns -1 at end of file.
                while (true) {
                    int len = bis.read(buffer);
                    if (len == -1)
                        break;
                    out.write(buffer, 0, len);
                }
            } catch (FileNotFoundException ex1) {

            } catch (IOException ex2) {

            } finally {
                // Runs whether or not the copy worked, closing the input and finishing the entry
                // before the zip itself is closed.
                if (bis != null)
                    bis.close();
                out.flush();
                out.closeEntry();
            }
            out.close();
        } catch (FileNotFoundException ex) {

        } catch (IOException e) {

        }

        // The temp dump is deleted whether zipping succeeded or not.
        file.delete();

        Shell.runShell("echo 1 > /proc/sys/kernel/dmesg_restrict");
    }

    public static void dumpThemeDrmLog(String filePath) {
        // filePath is passed as the argument for the %s in the command.
        Shell.runShell("cat /data/system/drm.log > %s", filePath);
    }

    /**
     * Only on eng builds, turns on Wi-Fi, Bluetooth and the GPS location provider, and sets
     * brightness to manual mode. teardownTestEnv switches these back, so the two calls go in
     * pairs.
     */
    public static void setupTestEnv(Context context) {
        if (isEngBuild()) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            BluetoothAdapter.getDefaultAdapter().enable();
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public static void teardownTestEnv(Context context) {
        if (isEngBuild()) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
            // An adapter that is still turning on is polled every 500 ms for up to 3000 ms, about
            // six checks, because disable is only called below once the state is on.
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_ON) {
                long curTime = System.currentTimeMillis();
                while (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON
                        && System.currentTimeMillis() - curTime < 3000) {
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
            // Brightness is set to automatic rather than restored to whatever it was before
            // setupTestEnv.
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    public static SpannableString getHighlightSpanString(String string, int color) {
        SpannableString returnString = new SpannableString(string);
        // The span covers the whole string; an empty string gets a span from 0 to 0.
        returnString.setSpan(new BackgroundColorSpan(color), 0, string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return returnString;
    }

    public static boolean isEngBuild() {
        String buildDesc = SystemProperties.get("ro.build.description");
        // True when the build description contains "-eng" anywhere.
        return buildDesc != null && -1 != buildDesc.indexOf("-eng");
    }

    public static boolean isIcsBuild() {
        String buildVersion = SystemProperties.get("ro.build.version.release");
        // True for any release string starting with "4.", such as "4.0.4", and false for "2.3.7".
        return buildVersion != null && buildVersion.startsWith("4.");
    }

    public static String getLogFilePath(String preffix) {
        File debugDir;
        // Uses the external storage directory when it is mounted, and otherwise the internal one,
        // creating debug_log in it if needed.
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            debugDir = new File(Environment.getMIUIExternalStorageDirectory() + "/debug_log");
            if (!debugDir.exists()) {
                debugDir.mkdirs();
            }
        } else {
            debugDir = new File(Environment.getMIUIInternalStorageDirectory() + "/debug_log");
            if (!debugDir.exists()) {
                // The internal directory is created with mode 0777.
                ExtraFileUtils.mkdirs(debugDir, 0777, -1, -1);
            }
        }
        String logFile = debugDir.getAbsolutePath() + "/" + preffix;
        SimpleDateFormat dataFormat = new SimpleDateFormat("MMdd-HHmmss");
        // The result is the prefix, a dash and the current time in the MMdd-HHmmss pattern, so the
        // prefix "log" gives ".../debug_log/log-MMdd-HHmmss" filled in with the time.
        return logFile + "-" + dataFormat.format(Calendar.getInstance().getTime());
    }

}
