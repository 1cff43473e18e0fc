/*
 * Looks up URLs by key name in a signed XML file and returns only those whose RSA signature checks
 * out. UrlCheck takes a comma-separated list of names and stores it in mKeyList. getUrlBack then
 * parses the copy on shared storage if it exists, or else the vendor copy, into mUrlSignMap. For
 * each name, the value stored under the name and the signature stored under name + "sign" are
 * checked by verify against one of three built-in public keys, chosen from the name. Verified
 * values are kept in mUrlCheckStore across calls, and results come back in an array in the same
 * order as the input names.
 */
package com.miui.cit;

import U.c_2;

import android.os.SystemProperties;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UrlPermissionCheck {
    private static UrlPermissionCheck mInstance;

    private final String INTERNAL_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCjcXDIaz6fs4Tew+9JMlwWSumzv3WKfSi4yxr/e5IWk7pblkgWkOvyUh0eaWD1jqgPheKnHPiP2y2h/FKHXO5EY5JFMH0T8KVbfoFsfN9YnrLfCKm4e8PneIoN3hT3qMnPbMFJxvFmj9tQbCUZrPcejTVh1u0DMlQRildznhpiwIDAQAB";

    private final String CPUID_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMABxAqVz2ezeGHZTxTBAnZRsw9FaVgqceTRtoj9Bl9+NmgCZey/sA+32dKyFb92uClbeIbbP7//XZOC15v/r45XHo2CMh1GoUaAc22BNT8tCWxzLX5RzPskfZHEcH/Nl0pRGFRYX/mxAy0d+xXKdxauKI5/bwr8aD6E0RcEIW8QIDAQAB";

    private final String CPUID_NEW_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt/vN4yC4J+NPDRPEDsXIq7wT8CiNmnwWcx7T5dTC13mIBP3zk4vh+gho2uZ4jzC1UwZ5v8/gBmEjjY6fwyWIxnb5ZKV19EOMzJfvLUR2w2Vb1dp+UKq/25mNMjUYHZoe3Lz0n4Zt32vyhWMY7cSb3xUb0u17Q4lFApo6c3VWgtCwZpkV+jMX3X1X0G9Ro0khRgunzzzYPLe19iGV275OW6h2u0HT3D0pwHMXoZDSBYU8aggdGAfn/MJxweqBGxBdhVwt8WCO1eY5Pudzn4sE4nFlLWjTe8nZdeYUvMced+HgUbqeUe6dPlXhpboF/PGGIOlvSlshcXI5FluhNftQQQIDAQAB";

    /**
     * Holds the parsed file entries: each name maps to its URL and name + "sign" maps to its
     * Base64 signature. It is replaced on each successful parse and cleared after every UrlCheck.
     */
    private HashMap mUrlSignMap;
    private ArrayList mKeyList;
    public String[] mUrlValueResult;
    private static final String LOG_TAG = "URL_SIGN";
    private static final String SIGN_PATH = "/vendor/etc/UrlSign.xml";
    private static final String CLIENT_SIGN_PATH = "/sdcard/debug/UrlSign.xml";
    private static final String PROP_MI_CHECK_URL_PRINT = "persist.mi_check_url_print";
    private static final String PROP_MI_CHECK_URL_PRINT_ON = "1";
    private static final String PROP_MI_CHECK_URL_PRINT_OFF = "0";
    /**
     * Maps a name to its verified URL. Entries are only ever added, so once a name verifies, later
     * calls return its value without checking the signature again.
     */
    private final Map mUrlCheckStore = new HashMap();

    public static byte[] decode(String str) {
        return Base64.decode(str.getBytes(), 2);
    }

    /**
     * Flag 2 is Base64.NO_WRAP, so the output is a single line with no line breaks or trailing
     * newline.
     */
    public static String encode(byte[] bArr) {
        return Base64.encodeToString(bArr, 2);
    }

    public UrlPermissionCheck() {
        this.mUrlSignMap = new HashMap();
        this.mKeyList = new ArrayList();
    }

    /**
     * Created lazily on the first call and shared after that, so the verified-URL cache lasts for
     * the life of the instance.
     */
    public static UrlPermissionCheck getInstance() {
        if (mInstance == null) {
            mInstance = new UrlPermissionCheck();
        }
        return mInstance;
    }

    /**
     * Example: "internal,cpuid" gives a two-element array whose slot 0 holds the URL for
     * "internal" only if its signature verifies, and null otherwise. A null argument yields {""}.
     * Every slot stays null when the sign file is missing.
     */
    public String[] UrlCheck(String str) {
        if (str == null) {
            return new String[]{""};
        }
        String[] split = str.split(",");
        // Only the first name is logged.
        Log.d(LOG_TAG, "getUrl = " + split[0]);
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, split);
        this.mKeyList = arrayList;
        this.mUrlValueResult = new String[arrayList.size()];
        getUrlBack();
        // Drops the parsed entries so they do not carry over to the next call; verified values
        // remain in mUrlCheckStore.
        this.mUrlSignMap.clear();
        return this.mUrlValueResult;
    }

    /**
     * str is the cache key name, str2 the URL, str3 the Base64 signature and str4 the Base64
     * public key. Any exception, such as malformed Base64, counts as a failed check. For example,
     * the URL "ab" hashes to 97*31+98 = 3105, so the signed bytes are the text "3105".
     */
    private boolean getSignResult(String str, String str2, String str3, String str4) {
        try {
            // The signature covers the decimal string of the url's hashCode
            boolean verify = verify(String.valueOf(str2.hashCode()).getBytes(), str4, str3);
            if (verify) {
                this.mUrlCheckStore.put(str, str2);
                Log.d(LOG_TAG, "verify success");
            }
            return verify;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void getUrlBack() {
        String str;
        String str2;
        int i = 0;
        // A copy on shared storage takes precedence over the vendor file; this literal is the same
        // path as CLIENT_SIGN_PATH.
        if (new File("/sdcard/debug/UrlSign.xml").exists()) {
            str = CLIENT_SIGN_PATH;
        } else {
            str = SIGN_PATH;
        }
        Log.d(LOG_TAG, "path = " + str);
        if (!new File(str).exists()) {
            Log.d(LOG_TAG, "file does not exist");
            return;
        }
        try {
            // Parsing and the per-name loop run under the instance lock because both read and
            // replace the shared maps.
            synchronized (this) {
                if (!readXmlBySAX(str)) {
                    Log.d(LOG_TAG, "parse xml file failed");
                    return;
                }
                // i follows the position in mKeyList, so each result lands in the slot that
                // matches its name's place in the input.
                Iterator it = this.mKeyList.iterator();
                while (it.hasNext()) {
                    String str3 = (String) it.next();
                    // Cached names skip the signature check entirely.
                    if (!this.mUrlCheckStore.containsKey(str3)) {
                        // Both the URL entry and its name + "sign" entry must exist; if either is
                        // missing, the slot is set to null.
                        if (this.mUrlSignMap.containsKey(str3) && this.mUrlSignMap.containsKey(str3 + "sign")) {
                            // The key is picked from the name: "cpuid_new" becomes
                            // "CPUID_NEW_PUBLIC_KEY" and "internal" becomes "INTERNAL_PUBLIC_KEY".
                            String upperCase = str3.toUpperCase();
                            String str4 = upperCase + "_PUBLIC_KEY";
                            if (str4.equals("INTERNAL_PUBLIC_KEY")) {
                                str2 = this.INTERNAL_PUBLIC_KEY;
                            } else {
                                if (str4.equals("CPUID_NEW_PUBLIC_KEY")) {
                                    str2 = this.CPUID_NEW_PUBLIC_KEY;
                                } else if (str4.equals("CPUID_PUBLIC_KEY")) {
                                    str2 = this.CPUID_PUBLIC_KEY;
                                } else {
                                    // An unrecognised name ends the whole lookup, so that name and
                                    // every later name keep null slots.
                                    Log.d(LOG_TAG, "getKey is null");
                                    return;
                                }
                            }
                            Log.d(LOG_TAG, "got publicKey");
                            // On failure the slot is null and nothing is cached, so the name is
                            // checked again on the next call.
                            if (!getSignResult(str3, (String) this.mUrlSignMap.get(str3), (String) this.mUrlSignMap.get(str3 + "sign"), str2)) {
                                this.mUrlValueResult[i] = null;
                                Log.d(LOG_TAG, "get xml values failed");
                            } else {
                                String[] strArr = this.mUrlValueResult;
                                strArr[i] = (String) this.mUrlCheckStore.get(str3);
                                Log.d(LOG_TAG, "got verified url");
                            }
                        } else {
                            this.mUrlValueResult[i] = null;
                            Log.d(LOG_TAG, "get xml values failed");
                        }
                    } else {
                        String[] strArr2 = this.mUrlValueResult;
                        strArr2[i] = (String) this.mUrlCheckStore.get(str3);
                        Log.d(LOG_TAG, "got url from cache");
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            // Slots not filled before the exception stay null.
            e.printStackTrace();
        }
    }

    /**
     * Parses the file at str with handler c_2 into mUrlSignMap and returns false only when that
     * map is null. A parse error is logged and leaves the previous map in place, so the method
     * still returns true in that case.
     */
    private boolean readXmlBySAX(String str) {
        InputStream inputStream;
        try {
            // If opening fails, the stream is null; SAXParser.parse then throws
            // IllegalArgumentException, which the catch below handles.
            inputStream = new FileInputStream(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            inputStream = null;
        }
        try {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // The sign file may come from shared storage, so external entities are not resolved
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                SAXParser newSAXParser = factory.newSAXParser();
                c_2 handler = new c_2();
                newSAXParser.parse(inputStream, handler);
                Log.d(LOG_TAG, "parse url success");
                // The handler's map replaces the old one only after a full parse succeeds.
                this.mUrlSignMap = handler.a();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
            // Every entry, including URLs and signatures, is dumped only when the
            // persist.mi_check_url_print property is "1"; the default used here is "0".
            if (this.mUrlSignMap != null && PROP_MI_CHECK_URL_PRINT_ON.equals(SystemProperties.get(PROP_MI_CHECK_URL_PRINT, PROP_MI_CHECK_URL_PRINT_OFF))) {
                Log.d(LOG_TAG, "mUrlSignMap != null");
                for (Map.Entry entry : (Set<Map.Entry>) this.mUrlSignMap.entrySet()) {
                    Log.d(LOG_TAG, ((String) entry.getKey()) + " / " + ((String) entry.getValue()));
                }
            }
            if (this.mUrlSignMap == null) {
                return false;
            }
            return true;
        } catch (Throwable th) {
            // Closes the stream on any other throwable and then rethrows it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * bArr is the signed data, str the Base64 X.509 SubjectPublicKeyInfo of an RSA key, and str2
     * the Base64 signature, checked with MD5withRSA. Returns false for a wrong signature or any of
     * the listed exceptions. Malformed Base64 makes decode throw IllegalArgumentException, which
     * is not caught here.
     */
    public boolean verify(byte[] bArr, String str, String str2) {
        byte[] decode = decode(str);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
        try {
            PublicKey generatePublic = KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(generatePublic);
            signature.update(bArr);
            return signature.verify(decode(str2));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (SignatureException e2) {
            e2.printStackTrace();
            return false;
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
            return false;
        } catch (InvalidKeySpecException e4) {
            e4.printStackTrace();
            return false;
        }
    }
}
