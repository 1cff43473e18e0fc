/*
 * Works out a permission class for the device, a long used as a bit mask, and hands it to a
 * caller's Handler from a background thread. run() tries an internal-network check first: an HTTP
 * GET to the first address from checkUrlList("internal"), where a 200 reply gives class 0. Any
 * other result falls back to a cloud check that sends the Base64 of the ro.boot.cpuid property and
 * parses "status" and "data" out of the reply body. The final value goes into a Message with the
 * caller's what code, under the bundle key BUNDLE_CLASS. Static helpers also derive a starting
 * class from build system properties, with no network use.
 */
package com.miui.cit;

import A0.a_2;

import R.b_2;

import R0.g_2;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.regex.Pattern;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import x0.c_2;
import x0.j_2;

/**
 * Meant to be started once with start(); all network work runs on this thread, and the result
 * reaches the caller only through mHandler.
 */
public class XiaoMiServerPermissionCheck extends Thread {

    private static final String BUNDLE_CLASS = "BUNDLE_CLASS";
    /**
     * The CLASS_ values are single-bit flags that can be OR-ed into one mask; CLASS_ALL (0) and
     * CLASS_NULL (-1) are the two special results the checks below return.
     */
    public static final long CLASS_ALL = 0;
    public static final long CLASS_ANT_SAR = 1 << 7;
    public static final long CLASS_ATCOMMAND = 1 << 13;
    public static final long CLASS_CARRIER_OPT = 1 << 10;
    public static final long CLASS_CDMA_SWITCH = 1 << 11;
    public static final long CLASS_DATA_BACKUP = 1 << 9;
    public static final long CLASS_MBN = 1 << 3;
    public static final long CLASS_NETWORK_INFO = 1 << 1;
    public static final long CLASS_NULL = -1L;
    public static final long CLASS_NVEFS = 1 << 2;
    public static final long CLASS_RF_ANT_INFO = 1 << 5;
    public static final long CLASS_RF_ANT_PORT = 1 << 4;
    public static final long CLASS_RF_ANT_TX_RX = 1 << 6;
    public static final long CLASS_RF_MIPI = 1 << 8;
    public static final long CLASS_SIM_TEST = 1 << 12;
    public static final long CLASS_SMART_TOOL = 1;
    private static final String LOG_TAG = "XiaoMiServer";
    private static final String PROPERTY_DEVICE_INFO_HW = "ro.boot.hwc";
    private static final String PROPERTY_DEVICE_INFO_HW_LEVEL = "ro.boot.hwlevel";
    private static final String PROPERTY_DEVICE_INFO_SW = "ro.product.mod_device";
    private static final String PROPERTY_DEVICE_NAME = "ro.product.device";
    private static final String PROP_BUILD_TYPE = "ro.build.type";
    private static final String PROP_BUILD_TYPE_USER = "user";
    private static final String PROP_CERT_TYPE = "ro.cust.test";
    private static final String PROP_CERT_TYPE_CM = "cm";
    private static final String PROP_CERT_TYPE_CT = "ct";
    private static final String PROP_CERT_TYPE_CU = "cu";
    private static final String PROP_CERT_TYPE_NONE = "none";
    private static final String PROP_NAME_FACTORY_BUILD = "ro.boot.factorybuild";
    private static final String PROP_PERMISSION_FLAG = "ro.vendor.radio.mi_permission";
    private static final String PROP_ROOT_TYPE = "ro.debuggable";
    private static final String PROP_ROOT_TYPE_NO = "0";
    private static final String PROP_ROOT_TYPE_YES = "1";
    private final int EVENT_PERMISSION_CHECK_DONE;
    private Context mContext;
    private Handler mHandler;
    private int mWhat;

    /**
     * When context is null the constructor returns early, so mHandler stays null and run()
     * finishes without sending anything; when only handler is null, mWhat keeps its default of 1.
     */
    public XiaoMiServerPermissionCheck(Context context, Handler handler, int i) {
        this.EVENT_PERMISSION_CHECK_DONE = 1;
        this.mContext = null;
        this.mHandler = null;
        this.mWhat = 1;
        log(b_2.d("construction, what = ", i));
        this.mContext = context;
        if (context == null) {
            log("mContext is null");
            return;
        }
        this.mHandler = handler;
        if (handler == null) {
            log("hdl is null");
        } else {
            this.mWhat = i;
        }
    }

    /**
     * Swallows any exception from close() so it can be called from finally blocks without hiding
     * the result already computed.
     */
    public static void close(AndroidHttpClient androidHttpClient) {
        try {
            androidHttpClient.close();
        } catch (Exception unused) {
            log("HttpCLient close fail");
        }
    }

    /**
     * Returns -1 (the CLASS_NULL value) when the "data" field can't be found, and otherwise the
     * parsed number; a non-numeric value such as true parses to 0.
     */
    private long getCloudData(String str) {
        String stringValueFromHttpStream = getStringValueFromHttpStream(str, "\"data\":");
        if (stringValueFromHttpStream == null) {
            log("getCloudData, strData is null");
            return -1L;
        }
        long onStringToIntValue = onStringToIntValue(stringValueFromHttpStream);
        log("getCloudData, data = " + onStringToIntValue);
        return onStringToIntValue;
    }

    /**
     * The value is returned as raw text, so a quoted JSON string keeps its quotes; "status":true
     * yields true, but "status":"true" yields "true" with quotes and fails the equals check in the
     * caller.
     */
    private String getCloudStatus(String str) {
        String stringValueFromHttpStream = getStringValueFromHttpStream(str, "\"status\":");
        log(b_2.e("getCloudStatus, status = ", stringValueFromHttpStream));
        return stringValueFromHttpStream;
    }

    /**
     * A light scan rather than a JSON parser: the value starts right after the first occurrence of
     * name and ends at the first comma, or at the first closing brace if there is no comma. For
     * {"status":true,"data":5} and name "data": it finds the name at index 15, so the value starts
     * at index 22 with "5}". No comma follows, and the brace sits at offset 1, giving "5".
     */
    private String getStringValueFromHttpStream(String str, String str2) {
        if (str == null) {
            log("httpStream is null");
            return null;
        } else if (str2 == null) {
            log("name is null");
            return null;
        } else {
            int length = str.length();
            int indexOf = str.indexOf(str2);
            int length2 = str2.length();
            int i = length2 + indexOf;
            // A null substring means the name is missing or sits at the very end with nothing
            // after it.
            String substring = (indexOf < 0 || i < 0 || i >= length) ? null : str.substring(i);
            log("httpStream = " + str + ", name = " + str2 + ", l1 = " + length + ", s10 = " + indexOf + ", offset = " + length2 + ", s11 = " + i + ", strVal1 = " + substring);
            if (substring == null) {
                return null;
            }
            int length3 = substring.length();
            int indexOf2 = substring.indexOf(",");
            int indexOf3 = substring.indexOf("}");
            // A delimiter at offset 0, meaning an empty value, or no delimiter at all leaves i2 at
            // 0, and the method returns null.
            int i2 = (indexOf2 <= 0 || indexOf2 >= length3) ? indexOf3 > 0 ? indexOf3 : 0 : indexOf2;
            String substring2 = (i2 <= 0 || i2 >= length3) ? null : substring.substring(0, i2);
            log("strVal2 = " + substring2 + ", l2 = " + length3 + ", s20 = " + i2 + ", s21 = " + indexOf2 + ", s22 = " + indexOf3);
            return substring2;
        }
    }

    /**
     * Returns the response status code, or -1 if any step throws. The timeout argument is in
     * milliseconds and sets the socket read timeout; redirects are followed.
     */
    public static int getUrlRequestCode(String str, int i) {
        log(b_2.d("getUrlRequestCode: timeoutMillis = ", i));
        int i2 = -1;
        AndroidHttpClient androidHttpClient = null;
        try {
            androidHttpClient = AndroidHttpClient.newInstance("Network check");
            log("getUrlRequestCode: httpClient");
            HttpParams params = androidHttpClient.getParams();
            params.setParameter("http.protocol.handle-redirects", Boolean.TRUE);
            HttpConnectionParams.setSoTimeout(params, i);
            j_2 execute = androidHttpClient.execute(new a_2(str));
            log("getUrlRequestCode: response");
            i2 = ((g_2) execute).c.b;
            log("resCode: " + i2);
        } catch (Exception unused) {
            log("Exception happen!");
        } finally {
            if (androidHttpClient != null) {
                close(androidHttpClient);
            }
        }
        return i2;
    }

    /**
     * Only the exact values ct, cm or cu count; a missing property reads as none and gives false.
     */
    public static boolean isCertBuild() {
        String str = SystemProperties.get(PROP_CERT_TYPE, PROP_CERT_TYPE_NONE);
        boolean z = TextUtils.equals(str, "ct") || TextUtils.equals(str, "cm") || TextUtils.equals(str, "cu");
        log("isCertBuild, ret = " + z);
        return z;
    }

    public static boolean isFactoryBuild() {
        // Both the default and the compared value reuse the ro.debuggable constants, so only
        // ro.boot.factorybuild equal to 1 gives true.
        boolean equals = TextUtils.equals(SystemProperties.get(PROP_NAME_FACTORY_BUILD, PROP_ROOT_TYPE_NO), PROP_ROOT_TYPE_YES);
        log("isFactoryBuild, ret = " + equals);
        return equals;
    }

    public static boolean isRootBuild() {
        boolean equals = TextUtils.equals(SystemProperties.get(PROP_ROOT_TYPE, PROP_ROOT_TYPE_NO), PROP_ROOT_TYPE_YES);
        log("isRootBuild, ret = " + equals);
        return equals;
    }

    public static boolean isUserBuild() {
        // The default is user, so a device without ro.build.type is treated as a user build.
        boolean equals = TextUtils.equals(SystemProperties.get(PROP_BUILD_TYPE, PROP_BUILD_TYPE_USER), PROP_BUILD_TYPE_USER);
        log("isUserBuild, ret = " + equals);
        return equals;
    }

    private static void log(String str) {
        Log.d(LOG_TAG, "MTB_ " + str);
    }

    /**
     * Returns null instead of throwing, and callers check for that null before making a request.
     */
    public static AndroidHttpClient newHttpClient(String str) {
        try {
            return AndroidHttpClient.newInstance(str);
        } catch (Exception unused) {
            log("newHttpClient Error");
            return null;
        }
    }

    /**
     * Returns the "data" value from the server only when the reply is 200 and "status" is true; a
     * non-200 reply, a rejected status or an IOException all give CLASS_NULL.
     */
    private long onGetCloudControlPermission() {
        long j;
        log("onGetCloudControlPermission start");
        String[] checkUrlList = checkUrlList("cpuid_new");
        String str = "";
        String str2 = SystemProperties.get("ro.boot.cpuid", "");
        if (checkUrlList == null) {
            log("onGetCloudControlPermission, checkUrlListResult is null");
            return -1L;
        } else if (str2 == null) {
            log("onGetCloudControlPermission, this phone cpu id is null");
            return -1L;
        } else {
            String str3 = checkUrlList[0];
            if (str3 == null) {
                log("onGetCloudControlPermission, serverAddress is null");
                return -1L;
            }
            byte[] bytes = str2.getBytes();
            // The query is the server address, then "=", then the Base64 of the CPU id bytes in
            // the platform charset; for a CPU id of ab the URL ends in =YWI=.
            String str4 = str3 + "=" + Base64.getEncoder().encodeToString(bytes);
            AndroidHttpClient newHttpClient = newHttpClient(null);
            if (newHttpClient == null) {
                log("onGetCloudControlPermission, httpClient is null");
                return -1L;
            }
            a_2 request = new a_2(str4);
            log("onGetCloudControlPermission, httpClient is: " + newHttpClient + ", request is: " + request);
            // The outer finally closes the client even if an exception other than IOException
            // escapes the inner try.
            try {
                try {
                    j_2 execute = newHttpClient.execute(request);
                    log("onGetCloudControlPermission, response is: " + execute);
                    c_2 entity = ((g_2) execute).d;
                    log("onGetCloudControlPermission, body is: " + entity);
                    int i = ((g_2) execute).c.b;
                    log("onGetCloudControlPermission, httpRetCode is: " + i);
                    if (200 != i) {
                        log("server not reply 200ok");
                        j = CLASS_NULL;
                    } else {
                        if (entity != null) {
                            // With no entity the body stays the empty string, so both field
                            // lookups return null and the device is rejected.
                            str = l0.c_2.L0(entity);
                        }
                        log("onGetCloudControlPermission, http body is : " + str);
                        long cloudData = getCloudData(str);
                        String cloudStatus = getCloudStatus(str);
                        log("onGetCloudControlPermission, data is:" + cloudData + ",status is:" + cloudStatus);
                        // The status comparison is case-sensitive, and data below -1 is also
                        // rejected.
                        if ("true".equals(cloudStatus) && cloudData >= CLASS_NULL) {
                            log("this device cpuid is allowed, classFlag = " + cloudData);
                            j = cloudData;
                        } else {
                            log("this device cpuid is not allowed");
                            j = CLASS_NULL;
                        }
                    }
                } catch (IOException unused) {
                    log("http send error:");
                    j = CLASS_NULL;
                }
            } finally {
                log("Cloud, http finally");
                close(newHttpClient);
            }
            log("Cloud quit");
            return j;
        }
    }

    /**
     * The order matters: factory builds, non-user builds and cert builds all return 0 before root
     * is checked. A user build that is neither gets -1, or 10 if debuggable; 10 has the
     * CLASS_NETWORK_INFO (2) and CLASS_MBN (8) bits set.
     */
    public static long onGetInitPermissionClass() {
        log("onGetInitPermissionClass");
        boolean isFactoryBuild = isFactoryBuild();
        boolean isRootBuild = isRootBuild();
        boolean isUserBuild = isUserBuild();
        boolean isCertBuild = isCertBuild();
        if (isFactoryBuild) {
            log("Factory version, no limit");
            return 0L;
        } else if (!isUserBuild) {
            log("Non-user version, no limit");
            return 0L;
        } else if (isCertBuild) {
            log("Cert version, no limit");
            return 0L;
        } else {
            long j = -1;
            if (isRootBuild) {
                log("Root version, part limit");
                j = 10;
            }
            log("onGetInitPermissionClass, classFlag = " + j);
            return j;
        }
    }

    /**
     * Only success matters here: a 200 reply gives 0, and every other outcome, including a non-200
     * code, an IOException or a NullPointerException, leaves CLASS_NULL.
     */
    private long onGetInnerNetControlPermission() {
        long j = CLASS_NULL;
        log("onGetInnerNetControlPermission");
        String[] checkUrlList = checkUrlList("internal");
        if (checkUrlList == null) {
            log("onGetInnerNetControlPermission, checkUrlListResult is null");
            return -1L;
        }
        String str = checkUrlList[0];
        if (str == null) {
            log("onGetInnerNetControlPermission, addrServer is null");
            return -1L;
        }
        AndroidHttpClient newHttpClient = newHttpClient(null);
        if (newHttpClient == null) {
            log("onGetInnerNetControlPermission, httpClient is null");
            return -1L;
        }
        // Redirects are followed, so the 200 check applies to the final response after any
        // redirect.
        newHttpClient.getParams().setParameter("http.protocol.handle-redirects", Boolean.TRUE);
        a_2 request = new a_2(str);
        log("onGetInnerNetControlPermission, request is: " + request);
        try {
            j_2 execute = newHttpClient.execute(request);
            int resCode = ((g_2) execute).c.b;
            log("onGetInnerNetControlPermission, response is: " + execute + ", resCode: " + resCode);
            if (200 == resCode) {
                log("onGetInnerNetControlPermission, Client receive server is connect ok");
                j = 0;
                log("onGetInnerNetControlPermission, Inner net permission is allowed, classFlag = 0");
            } else {
                log("Server return error: " + resCode);
            }
        } catch (IOException unused) {
            log("onGetInnerNetControlPermission, Please check if the wifi is connect");
        } catch (NullPointerException unused2) {
            log("onGetInnerNetControlPermission, httpClient is null");
        } finally {
            log("onGetInnerNetControlPermission, Inner net, http finally");
            close(newHttpClient);
        }
        log("onGetInnerNetControlPermission quit");
        return j;
    }

    /**
     * Same decision as onGetInnerNetControlPermission, but through getUrlRequestCode with a 10000
     * ms read timeout, and checkUrlList's result is indexed without a null check.
     */
    private long onGetInnerNetControlPermission1() {
        log("onGetInnerNetControlPermission1");
        int urlRequestCode = getUrlRequestCode(checkUrlList("internal")[0], 10000);
        long j = CLASS_NULL;
        if (200 == urlRequestCode) {
            log("Client receive server is 200Ok");
            j = 0;
            log("Inner net permission is allowed, classFlag = 0");
        } else {
            log(b_2.d("Server return error: ", urlRequestCode));
        }
        return j;
    }

    /**
     * Only text made of digits and minus signs reaches BigDecimal, so "5" gives 5 and "true" gives
     * 0; null also gives 0. longValue() drops any part beyond the long range.
     */
    private long onStringToIntValue(String str) {
        BigDecimal bigDecimal;
        if (str == null) {
            log("strData is null");
            return 0L;
        } else if (Pattern.compile("[0-9-]*").matcher(str).matches()) {
            bigDecimal = new BigDecimal(str);
            return bigDecimal.longValue();
        } else {
            return 0L;
        }
    }

    private void onUpdatePermissionClassFromNet() {
        log("onUpdatePermissionClassFromNet.");
        long onGetInnerNetControlPermission = onGetInnerNetControlPermission();
        // Any non-zero inner-network result, including -1 from a failure, triggers the cloud
        // check, and the cloud result replaces it.
        if (0 != onGetInnerNetControlPermission) {
            log("onUpdatePermissionClassFromNet, Now you are not in the inner net, will go on to check cloud control");
            onGetInnerNetControlPermission = onGetCloudControlPermission();
        }
        log("onUpdatePermissionClassFromNet, Update end, current classFlag = " + onGetInnerNetControlPermission);
        Handler handler = this.mHandler;
        if (handler == null) {
            log("onUpdatePermissionClassFromNet, mHandler is null");
            return;
        }
        // The receiver reads the class with getLong(BUNDLE_CLASS) on the message data; msg.what
        // carries the code passed to the constructor.
        Message obtain = Message.obtain();
        obtain.what = this.mWhat;
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_CLASS, onGetInnerNetControlPermission);
        obtain.setData(bundle);
        handler.sendMessage(obtain);
        log("onUpdatePermissionClassFromNet, msg has been send");
    }

    /**
     * Delegates to UrlPermissionCheck.getInstance(); if that throws, it returns a one-element
     * array holding an empty string, so callers' [0] access does not throw.
     */
    public String[] checkUrlList(String str) {
        log("checkUrlList");
        try {
            return UrlPermissionCheck.getInstance().UrlCheck(str);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{""};
        }
    }

    /**
     * Does one check and one message send, then the thread ends.
     */
    @Override
    public void run() {
        log("~~~~~~~~~~~~~~~~~~~~~~~~~~Start to check the permission from network.~~~~~~~~~~~~~~~~~~~~~~~~~~");
        onUpdatePermissionClassFromNet();
    }
}
