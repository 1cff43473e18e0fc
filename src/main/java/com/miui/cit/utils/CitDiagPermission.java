/*
 * Toggles the device's USB diag configuration in the background. The outer thread reads the USB
 * config property. If the property already holds the diag value, it starts DiagSetting at once,
 * which then switches the port back to mtp,adb. Otherwise it sends a time-based MD5 token to a
 * remote endpoint and starts DiagSetting only on an HTTP 200 reply whose body contains "true".
 * DiagSetting writes the property through CitUtils.rootExecProgram and then opens
 * CitForToastActivity with a message. Both threads need the Context from the one-argument
 * constructor, because they start activities with it.
 */
package com.miui.cit.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.miui.cit.activity.CitForToastActivity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class CitDiagPermission extends Thread {
    /**
     * Null when the no-argument constructor is used.
     */
    private Context hContext;
    private static final String TAG = "CitDiagPermission";

    public CitDiagPermission(){
        Log.d(TAG, "717717-->HttpPermissionCheck construction");
    }

    public CitDiagPermission(Context context){
        hContext = context;
    }
    public void run() {
        super.run();
        // The property key depends on the SDK level; see CitDiagConfigProperty.
        String diag_mdlog = SystemProperties.get(CitDiagConfigProperty());
        String diag_mode = "diag,serial_cdev,rmnet,adb";
        // Only an exact match counts; DiagSetting then sees a value outside its enable list and
        // resets the port to mtp,adb without a server check.
        if (diag_mdlog.equals(diag_mode)) {
            Log.d(TAG, "diag has been opened");
            DiagSetting ThreadT1 = new DiagSetting(hContext);
            ThreadT1.start();
        } else {
            Log.d(TAG, "717717-->HttpPermissionCheck.run");
            String sid = "SID_PLACEHOLDER";
            String AddrServer ="https://diag-auth.example/api/v1/base/profile/DiagPermission/common/vendor?";
            String token_md5;
            long mytime = System.currentTimeMillis();
            String r = String.valueOf(mytime);
            // The token input is sid followed by the decimal millisecond time; if MD5 is
            // unavailable, this raw string is sent as the token.
            String md5In = sid + r;
            token_md5 = md5In;

            Intent htoastIntent = new Intent ( "android.intent.action.MAIN" );
            htoastIntent.setClass(hContext, CitForToastActivity.class);
            htoastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                MessageDigest md5Handler = MessageDigest.getInstance("MD5");
                md5Handler.update(md5In.getBytes());
                byte[] pwd_md5 = md5Handler.digest();
                StringBuffer buf = new StringBuffer("");
                int i;
                int offset=0;
                // Each byte becomes two lowercase hex digits: -5 becomes 251 and then "fb", and 10
                // becomes "a" padded to "0a", so 16 digest bytes give 32 characters.
                for (offset = 0; offset < pwd_md5.length; offset++) {
                    i = pwd_md5[offset];
                    if (i < 0)
                        i += 256;
                    if (i < 16)
                        buf.append("0");
                    buf.append(Integer.toHexString(i));
                }
                token_md5 = buf.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Sends the same r that went into the token, so both values match.
            String url = AddrServer + "r=" + r + "&t=" + token_md5;

            HttpClient httpClient = newHttpClient(null);
            HttpGet request = new HttpGet(url);
            try {
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    // A plain substring test, so any body containing "true" anywhere passes.
                    if (EntityUtils.toString(response.getEntity()).indexOf("true") != -1) {
                        DiagSetting ThreadT1 = new DiagSetting(hContext);
                        ThreadT1.start();
                    } else {
                        htoastIntent.putExtra("extra", "Open diag failed!");
                        hContext.startActivity(htoastIntent);
                    }
                } else {
                    htoastIntent.putExtra("extra", "Open diag failed!");
                    hContext.startActivity(htoastIntent);
                }
            } catch (IOException e) {
                // Network errors show the message without the trailing exclamation mark.
                htoastIntent.putExtra("extra", "Open diag failed");
                hContext.startActivity(htoastIntent);
            } finally {
                // Runs on every path; a reflection failure in close escapes run as a
                // RuntimeException.
                close(httpClient);
            }
        }

    }

    public static HttpClient newHttpClient(String userAgent) {
        try {
            Class<?> clazz = Class.forName("android.net.http.AndroidHttpClient");
            Method method = clazz.getMethod("newInstance", new Class[] {String.class});
            return (HttpClient) method.invoke(null, new Object[] { userAgent });
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires a public no-argument close method on the client's class; otherwise it throws a
     * RuntimeException.
     */
    public static void close(HttpClient client) {
        try {
            Class<?> clazz = client.getClass();
            Method method = clazz.getMethod("close", (Class<?>[]) null);
            method.invoke(client, (Object[]) null);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String CitDiagConfigProperty() {
        // API 28 and above use the vendor-prefixed key.
        if (Build.VERSION.SDK_INT < 28) {
            return "persist.sys.usb.config";
        } else {
            return "persist.vendor.usb.config";
        }
    }

  //diag port open/close setting
    private static class DiagSetting  extends Thread {
        private Context dContext;
        private static final String TAG = "CitDiagPermission";
        public DiagSetting() {
            Log.d(TAG, "717717-->DiagSetting construction");
        }

        public DiagSetting(Context context) {
            dContext = context;
        }
        public void run() {
            super.run();
            Log.d(TAG, "717717-->DiagSetting.run");
            String diag_mdlog = SystemProperties.get(CitDiagConfigProperty());
            String diag_mode = "diag,serial_cdev,rmnet,adb";
            Intent toastIntent = new Intent ( "android.intent.action.MAIN" );
            toastIntent.setClass(dContext, CitForToastActivity.class);
            toastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only these six exact values enable diag; any other value, including the diag value
            // itself, falls through and is reset to mtp,adb.
            if ("mass_storage,adb".equals(diag_mdlog) ||
                    "mass_storage".equals(diag_mdlog)
                    || "mtp,adb".equals(diag_mdlog)
                    || "mtp".equals(diag_mdlog)
                    || "ptp,adb".equals(diag_mdlog)
                    || "ptp".equals(diag_mdlog)) {
                toastIntent.putExtra("extra", "Diag USB port enable");
                Log.d(TAG, "Diag USB port enable -->");
                try {
                    // Failures are only printed, so the message still says enabled even if setprop
                    // failed.
                    CitUtils.rootExecProgram(TAG,new String[]{"setprop", CitDiagPermission.CitDiagConfigProperty(), diag_mode},false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                toastIntent.putExtra("extra", "Diag USB port disable");
                Log.d(TAG, "Diag USB port disable -->");
                try {
                    CitUtils.rootExecProgram(TAG,new String[]{"setprop", CitDiagPermission.CitDiagConfigProperty(), "mtp,adb"},false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Starts the activity after the setprop attempt, with the message chosen beforehand.
            dContext.startActivity(toastIntent);
        }

    }
}
