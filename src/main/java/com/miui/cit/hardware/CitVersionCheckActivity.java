/*
 * Builds a version and security report screen. It reads system properties, /proc and /sys files,
 * telephony identifiers, package signatures and secure-element memory, and shows each as a
 * TextView line whose value part carries a green or red BackgroundColorSpan. initResources fills
 * every view in a fixed order on the UI thread and caches values such as mSerialNo and
 * mPhoneSerialNo, which it later hands to the barcode helper. The eSE check depends on the chip
 * that getNfcChipModule picks. OMAPI-based chips wait on the static connected flag guarded by
 * serviceMutex: r_2 sets it on connection, and the t_2 timer or onDestroy clears it. pn66t and
 * pn80t go through INfcAdapterExtras instead. getEseInfo leaves its result in mEseMem and
 * mEseCplc, which the s_2 handler writes into the NFC and eSE views on the main looper.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.nfc.INfcAdapterExtras;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.internal.util.HexDump;
import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class CitVersionCheckActivity extends CitBaseActivity {
    /**
     * The vendor keys are read first, and getCameraInfo falls back to the three keys without the
     * vendor part only when the vendor base key is empty. In either set, the ext and ext2 values
     * are appended only when ext is non-empty.
     */
    private static final String CAMERA_MODULE_INFO = "persist.vendor.camera.mi.module.info";
    private static final String CAMERA_MODULE_INFOEXT = "persist.vendor.camera.mi.module.infoext";
    private static final String CAMERA_MODULE_INFOEXT2 = "persist.vendor.camera.mi.module.infoext2";
    private static final String CAMERA_MODULE_INFOEXT2_OLD = "persist.camera.module.infoext2";
    private static final String CAMERA_MODULE_INFOEXT_OLD = "persist.camera.module.infoext";
    private static final String CAMERA_MODULE_INFO_OLD = "persist.camera.module.info";
    /**
     * Default key for the phone serial number; initProperty replaces it with the phone_sn_prop
     * value of the home_version_info_test config when one is present.
     */
    private static final String DEFAULT_PHONE_SN_PROPERTY = "ro.ril.oem.psno";
    /**
     * Fixed total shown for st54k and st54l chips. Their pass or fail comes from a status byte in
     * checkEseMemoryInfoForST54K, not from comparing free memory against this value.
     */
    private static final int ST54K_ESEMEM = 564224;
    private static final String TAG = CitVersionCheckActivity.class.getSimpleName();
    /**
     * Static, so one flag is shared by every instance of the activity. markConnected sets it,
     * releaseEse clears it and waitForConnection reads it, each while holding serviceMutex.
     * Clearing it in onDestroy keeps a later instance from skipping its own wait.
     */
    private static volatile boolean connected;
    /**
     * Lock and condition object for connected; every wait and notifyAll on it happens inside a
     * synchronized block on it, as Object.wait and notifyAll require.
     */
    static Object serviceMutex = new Object();
    /**
     * Holds the reply Bundle of the most recent INfcAdapterExtras open, transceive or close call.
     * Each call overwrites it, so a value must be read before the next call. The code reads key e
     * as an error code (0 is success), m as a message and out as the response bytes.
     */
    private Bundle bundle;
    /**
     * Set in initResources only for OMAPI-based chips; waitForConnection cancels it once
     * connected, so the t_2 task can no longer clear the flag.
     */
    private Timer connectionTimer;
    private NfcAdapter mNfcAdapter;
    private String mNfcChipModule;
    private String mPhoneSerialNo;
    /**
     * Written only by the pn100t/sn110t/sn220/sn220t branch of getEseInfo, which starts it at 0100
     * and may replace it with the version read from the select response. verifyEseStatus subtracts
     * 9216 from the built-in total for those chips when it equals 0103.
     */
    private String mSemsVersion;
    private String mSerialNo;
    private NfcManager manager;
    private SEService seService;
    private TelephonyManager telephonyManager;
    private final String SEMS_VERSION_1_0 = "0100";
    private final String SEMS_VERSION_1_3 = "0103";
    /**
     * The command bytes are sent exactly as written. GET_FREE is shared by the INfcAdapterExtras
     * path and the OMAPI path, and both parse the free-memory value from response bytes 19 to 22.
     */
    private byte[] SELECT_ISD_INCLUDES_HEADER = {0, -92, 4, 0, 8, -96, 0, 0, 1, 81, 0, 0, 0};
    private byte[] SELECT_ISD = {-96, 0, 0, 1, 81, 0, 0, 0};
    private byte[] GET_CPLC = {Byte.MIN_VALUE, -54, -97, 127, 0};
    private byte[] GET_FREE = {Byte.MIN_VALUE, -54, 0, -2, 2, -33, 37};
    private byte[] GET_FREE_ST54H = {Byte.MIN_VALUE, -54, -1, 33, 0};
    private byte[] SELECT_SEMS = {-96, 0, 0, 1, 81, 83, 69, 77, 83, 0, 0, 0, 1};
    /**
     * Sent instead of GET_FREE only when isTmsChip is true; its reply is parsed from bytes 9 to
     * 12.
     */
    byte[] GET_EXTEND_RES = {Byte.MIN_VALUE, -54, -1, 33, 0};
    private final String NFC_CHIP_PN6X = "pn66t";
    private final String NFC_CHIP_PN8X = "pn80t";
    private final String NFC_CHIP_PN10X = "pn100t";
    private final String NFC_CHIP_ST54H = "st54h";
    private final String NFC_CHIP_SN110X = "sn110t";
    private final String NFC_CHIP_SN220 = "sn220";
    private final String NFC_CHIP_ST54K = "st54k";
    private final String NFC_CHIP_ST54L = "st54l";
    private final String NFC_CHIP_SN220T = "sn220t";
    private final String ESE_READER_PREFIX = "eSE";
    /**
     * Used only in the TimeoutException message. The timer scheduled in initResources uses its own
     * 3000 ms literal, so changing this value alone does not change the wait.
     */
    private final long SERVICE_CONNECTION_TIME_OUT = 3000;
    private String mImeiNum = null;
    private String mMeidNum = null;
    private String back = null;
    private String tp_version = "XIAOMI TP firmware";
    private String lcd_info = null;
    /**
     * Both are written by the eSE code and read by s_2 on the main looper. A null mEseMem leaves
     * the eSE view unchanged, and a null mEseCplc drops the CPLC line from the NFC view.
     */
    SpannableStringBuilder mEseMem = null;
    String mEseCplc = null;
    /**
     * Built-in eSE totals, used by verifyEseStatus only when none of the four region totals is
     * configured.
     */
    private int PN66TESEMEM = 386248;
    private int PN80TESEMEM = 551948;
    /**
     * Alternative pn80t total, chosen when the reported free memory exceeds PN80TESEMEM by more
     * than 10240, that is memsize above 562188.
     */
    private int PN80TESEMEM_GUARD = 638956;
    private int PN100TESEMEM = 645708;
    private int ST54HTESEMEM = 878340;
    private int SN110TESEMEM = 673904;
    /**
     * Total shown in the eSE line, set by verifyEseStatus or checkEseMemoryInfoForST54K. It stays
     * 0 when neither assigns it, for example for a chip with no built-in total and no configured
     * totals.
     */
    private int mTotalMemory = 0;
    /**
     * A single TimerTask instance, scheduled once in initResources to run t_2 after 3000 ms.
     */
    private t_2 mTimerTask = new t_2();
    /**
     * Filled from the show_hwid_info config flag in getHardwareVersion; stays false when the
     * config is missing.
     */
    private boolean supportShowHWIDInfo = false;
    /**
     * Key looked up by getColeredPhoneSerialNo, so initProperty must run before it to replace the
     * default.
     */
    private String mPhoneSNProperty = DEFAULT_PHONE_SN_PROPERTY;
    /**
     * Executor and listener handed to the SEService constructor; together they route the
     * connection callback to markConnected on whatever thread the service uses.
     */
    private Executor mExecutor = new q_2();
    private SEService.OnConnectedListener mListener = new r_2();
    private Context mContext = null;
    /**
     * Token passed to INfcAdapterExtras open and close. Like mNfcAdapterExtras, it is created in
     * initResources only for pn66t and pn80t.
     */
    private Binder mBinder = null;
    private INfcAdapterExtras mNfcAdapterExtras = null;
    /**
     * getNfcChipModule tests these lists in the order PN10X, ST, PN8X, PN6X, SN110T and takes the
     * first hit. pissarro is in both PN10X_PRODUCT_LIST and SN110T_PRODUCT_LIST, so it resolves to
     * pn100t.
     */
    private final List PN10X_PRODUCT_LIST = Arrays.asList("cepheus", "raphael", "davinci", "pavo", "crux", "phoenix", "umi", "cmi", "lmi", "lmipro", "picasso", "monet", "vangogh", "toco", "tucana", "cetus", "venus", "star", "gauguin", "cas", "apollo", "haydn", "renoir", "mars", "alioth", "lisa", "pissarro");
    private final List PN6X_PRODUCT_LIST = Arrays.asList("gemini", "gold", "capricorn", "lithium", "natrium", "scorpio");
    private final List PN8X_PRODUCT_LIST = Arrays.asList("sagit", "jason", "polaris", "dipper", "dipper_old", "ursa", "equuleus", "perseus", "grus", "pyxis", "chiron", "vela");
    private final List ST_PRODUCT_LIST = Arrays.asList("ares", "chopin", "agate");
    private final List SN110T_PRODUCT_LIST = Arrays.asList("pissarro", "odin");

    /**
     * Called by r_2 when SEService reports a connection; forwards to markConnected.
     */
    public static void onServiceConnected() {
        markConnected();
    }

    /**
     * Called by the q_2 executor; runs the callback inline on the caller's thread instead of
     * posting it anywhere.
     */
    public static void runCallback(Runnable runnable) {
        runAction(runnable);
    }

    // Marks the secure element service as connected and wakes up waiting readers
    private static void markConnected() {
        synchronized (serviceMutex) {
            connected = true;
            serviceMutex.notifyAll();
        }
    }

    /**
     * Clears connected and wakes any thread in waitForConnection, which then sees false and throws
     * TimeoutException. Called by the t_2 timer task and by onDestroy.
     */
    private static void releaseEse() {
        synchronized (serviceMutex) {
            connected = false;
            serviceMutex.notifyAll();
        }
    }

    /**
     * The wait has no timeout of its own. It returns only when markConnected or releaseEse calls
     * notifyAll, or when the thread is interrupted.
     */
    private void waitForConnection() throws TimeoutException {
        synchronized (serviceMutex) {
            if (!connected) {
                try {
                    serviceMutex.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the single wait, a flag that is still false means the wake-up came from
            // releaseEse or an interrupt. Every caller catches the resulting TimeoutException as a
            // general Exception.
            if (!connected) {
                throw new TimeoutException("Service could not be connected after " + SERVICE_CONNECTION_TIME_OUT + " ms");
            }
            // Cancelling here stops t_2 from later clearing connected while the service is in use.
            // It runs on each successful wait, and repeating Timer.cancel has no further effect.
            if (connectionTimer != null) {
                connectionTimer.cancel();
            }
        }
    }

    /**
     * Decides whether the eSE counts as clear by comparing memsize, the free memory just read (or
     * -1 on failure), with an expected total that it stores in mTotalMemory for display. The total
     * comes from region values in the home_version_info_test config when any is set, and otherwise
     * from a built-in value per chip. It relies on mNfcChipModule being set and, for pn100t and
     * the sn chips, on mSemsVersion from getEseInfo.
     */
    private boolean verifyEseStatus(int memsize) {
        int configedGlTotalMem;
        int configedCnTotalMem;
        int configedJpTotalMem;
        int configedInTotalMem;
        HomeMenuConfigManager migr = HomeMenuConfigManager.getInstance();
        HashMap itemConfig = migr.getHomeMenuListConfig("home_version_info_test");
        if (itemConfig != null) {
            // -1 marks a region total as not configured.
            configedCnTotalMem = ((Integer) itemConfig.getOrDefault("eseNFC_chip_cn_total_mem", -1)).intValue();
            configedGlTotalMem = ((Integer) itemConfig.getOrDefault("eseNFC_chip_gl_total_mem", -1)).intValue();
            configedJpTotalMem = ((Integer) itemConfig.getOrDefault("eseNFC_chip_jp_total_mem", -1)).intValue();
            configedInTotalMem = ((Integer) itemConfig.getOrDefault("eseNFC_chip_in_total_mem", -1)).intValue();
        } else {
            configedCnTotalMem = -1;
            configedGlTotalMem = -1;
            configedJpTotalMem = -1;
            configedInTotalMem = -1;
        }
        l0.c_2.logDebug(TAG, "configedCnTotalMem: " + configedCnTotalMem + ",configedGlTotalMem: " + configedGlTotalMem);
        // Built-in totals apply only when all four config values are -1; configuring any one
        // region sends every region down the config path below.
        if (configedCnTotalMem == -1 && configedGlTotalMem == -1 && configedJpTotalMem == -1 && configedInTotalMem == -1) {
            if (mNfcChipModule.equals("pn66t")) {
                mTotalMemory = this.PN66TESEMEM;
            } else if (mNfcChipModule.equals("pn80t")) {
                // Example: memsize 570000 is above 551948 + 10240 = 562188, so the total becomes
                // 638956; memsize 555000 keeps 551948.
                if (memsize > PN80TESEMEM + 10240) {
                    mTotalMemory = PN80TESEMEM_GUARD;
                } else {
                    mTotalMemory = this.PN80TESEMEM;
                }
            } else if (mNfcChipModule.equals("pn100t")) {
                mTotalMemory = this.PN100TESEMEM;
                // With SEMS version 0103 the expected total shrinks by 9216: 645708 - 9216 =
                // 636492.
                if (mSemsVersion.equals("0103")) {
                    mTotalMemory -= 9216;
                }
            } else if (mNfcChipModule.equals("st54h")) {
                mTotalMemory = this.ST54HTESEMEM;
            } else if (mNfcChipModule.equals("sn110t") || mNfcChipModule.equals("sn220") || mNfcChipModule.equals("sn220t")) {
                // sn110t, sn220 and sn220t share one total; with SEMS 0103 it becomes 673904 -
                // 9216 = 664688. A chip without a branch here keeps mTotalMemory unchanged.
                mTotalMemory = this.SN110TESEMEM;
                if (mSemsVersion.equals("0103")) {
                    mTotalMemory -= 9216;
                }
            }
        } else {
            String sysRegion = l0.c_2.getProperty("ro.miui.build.region");
            l0.c_2.logDebug(TAG, "** sysRegion: " + sysRegion);
            // A region uses its own total only if that total is configured. Every other case,
            // including an unconfigured region, falls back to the global total, which is itself -1
            // when eseNFC_chip_gl_total_mem is absent.
            if (sysRegion.equals("cn") && configedCnTotalMem != -1) {
                mTotalMemory = configedCnTotalMem;
            } else if (sysRegion.equals("jp") && configedJpTotalMem != -1) {
                mTotalMemory = configedJpTotalMem;
            } else if (sysRegion.equals("in") && configedInTotalMem != -1) {
                mTotalMemory = configedInTotalMem;
            } else {
                mTotalMemory = configedGlTotalMem;
            }
        }
        l0.c_2.logDebug(TAG, mNfcChipModule + " total mem: " + mTotalMemory + ",memsize: " + memsize);
        boolean res = false;
        // thn31 chips skip the totals above and pass only when memsize lies in 856090..856600, so
        // 856100 passes and 856000 fails. A configured cn total turns this special case off.
        if (isTmsChip() && configedCnTotalMem == -1) {
            mTotalMemory = 856096;
            if (memsize >= 856090 && memsize <= 856600) {
                res = true;
            }
            R.b_2.m("** Tms chip verify result: ", res, TAG);
            return res;
        }
        // When the stored CPLC ends with the SN110U suffix, 332800 is added before the comparison,
        // so a free memory of 310000 is judged as 642800.
        if (getDeviceTypeFromCplc(mEseCplc).equalsIgnoreCase("SN110U")) {
            l0.c_2.logDebug(TAG, "add pre-install applet size");
            memsize += 332800;
        }
        // Free memory less than 7168 bytes below the total still counts as clear
        if (memsize <= 0 || (memsize < mTotalMemory && 7168 <= mTotalMemory - memsize)) {
            l0.c_2.logDebug(TAG, "** will return false ");
            return false;
        }
        l0.c_2.logDebug(TAG, "** will return true ");
        return true;
    }

    /**
     * Reads the chip name node through CitUtils.readFileNode and treats only the exact text thn31
     * as the TMS chip.
     */
    private boolean isTmsChip() {
        if (CitUtils.readFileNode("/sys/nfc/chip_name").equals("thn31")) {
            return true;
        }
        return false;
    }

    /**
     * Produces uppercase hex, two digits per byte, with no separators. Masking with 0xff keeps
     * negative bytes in 0..255, so {0x0A, (byte) 0xFF} becomes 0AFF.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xff;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[(j * 2) + 1] = hexArray[v & 0xf];
        }
        return new String(hexChars);
    }

    /**
     * Sets mNfcChipModule from the device name and the eseNFC_chip_model config value. The config
     * value is empty when missing, and then only the product lists can match. A result with no
     * branch in getEseInfo is handled there as an unknown device.
     */
    private void getNfcChipModule() {
        String device = Build.DEVICE.toLowerCase();
        String chipModel = "";
        HomeMenuConfigManager migr = HomeMenuConfigManager.getInstance();
        HashMap itemConfig = migr.getHomeMenuListConfig("home_version_info_test");
        if (itemConfig != null) {
            String eseChip = String.valueOf(itemConfig.getOrDefault("eseNFC_chip_model", ""));
            if (!TextUtils.isEmpty(eseChip)) {
                l0.c_2.logDebug(TAG, "** get ESE_NFC_CHIP_MODEL from json: " + eseChip);
                chipModel = eseChip;
            }
        } else {
            l0.c_2.logDebug(TAG, "** there is no ese model config in json **");
        }
        l0.c_2.logDebug(TAG, "**** chipModel: " + chipModel);
        // Lists and config are checked branch by branch, so a device in PN10X_PRODUCT_LIST becomes
        // pn100t even when the config names another chip: device umi with chipModel sn110t gives
        // pn100t.
        if (CitUtils.checkProductInList(device, this.PN10X_PRODUCT_LIST) || "pn100t".equals(chipModel)) {
            mNfcChipModule = "pn100t";
        } else if (CitUtils.checkProductInList(device, this.ST_PRODUCT_LIST) || "st54h".equals(chipModel)) {
            mNfcChipModule = "st54h";
        } else if (CitUtils.checkProductInList(device, this.PN8X_PRODUCT_LIST) || "pn80t".equals(chipModel)) {
            mNfcChipModule = "pn80t";
        } else if (CitUtils.checkProductInList(device, this.PN6X_PRODUCT_LIST) || "pn66t".equals(chipModel)) {
            mNfcChipModule = "pn66t";
        } else if ("sn110t".equals(chipModel) || CitUtils.checkProductInList(device, this.SN110T_PRODUCT_LIST)) {
            mNfcChipModule = "sn110t";
        } else if ("st54k".equals(chipModel)) {
            mNfcChipModule = "st54k";
        } else if ("st54l".equals(chipModel)) {
            mNfcChipModule = "st54l";
        } else if ("sn220".equals(chipModel)) {
            mNfcChipModule = "sn220";
        } else if ("sn220t".equals(chipModel)) {
            mNfcChipModule = "sn220t";
        } else {
            // This text matches no chip branch in initResources or getEseInfo, so no SEService or
            // extras interface is set up and getEseInfo reports -1.
            mNfcChipModule = "Unknown NFC chip";
        }
        R.b_2.o(new StringBuilder().append(device).append(" is use "), mNfcChipModule, TAG);
    }

    /**
     * Builds mEseMem for the st54k/st54l path, which has a pass flag but no free-memory figure.
     * The text is the total, then a newline and 1 or 0, and only that last part is shaded green
     * (0xFF00FF00) or red (0xFFFF0000).
     */
    private void setEseShowInfo(boolean isClear) {
        String showInfo = "Ese Memory Total: " + mTotalMemory;
        String ssb = null;
        BackgroundColorSpan backgroundColorSpan = null;
        if (isClear) {
            ssb = i.StringUtils.concat(showInfo, "\n1");
            backgroundColorSpan = new BackgroundColorSpan(-16711936);
        } else {
            ssb = i.StringUtils.concat(showInfo, "\n0");
            backgroundColorSpan = new BackgroundColorSpan(-65536);
        }
        mEseMem = new SpannableStringBuilder(ssb);
        int start = showInfo.length();
        int end = ssb.length();
        // The guard keeps setSpan from being given a negative or reversed range, which it rejects
        // with an exception. Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        if (start >= 0 && end >= 0 && start < end) {
            mEseMem.setSpan(backgroundColorSpan, start, end, 34);
        }
    }

    /**
     * Reads the CPLC and the free eSE memory for the chip in mNfcChipModule and publishes the
     * result in mEseMem and mEseCplc. pn66t and pn80t use INfcAdapterExtras, pn100t, the sn chips
     * and st54h use OMAPI sessions after waitForConnection, and st54k/st54l are handed to
     * checkEseMemoryInfoForST54K. It blocks on the service wait and on card commands, and several
     * early returns leave mEseMem unset.
     */
    public final void getEseInfo() {
        l0.c_2.logDebug(TAG, "getEseInfo");
        Session seSession = null;
        Channel channel = null;
        boolean isClear = false;
        int memsize = 0;
        // Needs mNfcAdapterExtras and mBinder from initResources, and enableEse must succeed
        // before any transceive.
        if (mNfcChipModule.equals("pn66t") || mNfcChipModule.equals("pn80t")) {
            if (this.mNfcAdapterExtras != null && enableEse(this.mContext)) {
                try {
                    // The first reply is discarded, and only the GET_CPLC and GET_FREE replies are
                    // parsed. Each is read from the out key before the next transceive overwrites
                    // bundle.
                    this.bundle = this.mNfcAdapterExtras.transceive("com.miui.cit", this.SELECT_ISD_INCLUDES_HEADER);
                    this.bundle = this.mNfcAdapterExtras.transceive("com.miui.cit", this.GET_CPLC);
                    byte[] output = this.bundle.getByteArray("out");
                    mEseCplc = HexDump.toHexString(output);
                    this.bundle = this.mNfcAdapterExtras.transceive("com.miui.cit", this.GET_FREE);
                    output = this.bundle.getByteArray("out");
                    String line = HexDump.toHexString(output);
                    // HexDump gives two characters per byte, so characters 38 to 45 are response
                    // bytes 19 to 22, parsed as one big-endian number: 0008A000 gives 565248.
                    String mem = line.substring(38, 46);
                    memsize = Integer.parseInt(mem, 16);
                    l0.c_2.logDebug(TAG, "Available mem: " + memsize);
                } catch (RemoteException err) {
                    l0.c_2.logError(TAG, "RemoteException caught : " + err);
                    return;
                } catch (IndexOutOfBoundsException | NumberFormatException err) {
                    l0.c_2.logError(TAG, "Fail to parse getting available memory response: " + err);
                    memsize = -1;
                } finally {
                    // finally runs on every exit from the try, including the return after a
                    // RemoteException, so the connection opened by enableEse is closed on each
                    // path.
                    if (!disableEse(this.mContext)) {
                        l0.c_2.logDebug(TAG, "close ese connection error");
                    }
                }
            } else {
                // -1 stands for "could not open the eSE" and always fails verifyEseStatus.
                memsize = -1;
            }
        } else if (mNfcChipModule.equals("pn100t") || mNfcChipModule.equals("sn110t") || mNfcChipModule.equals("sn220") || mNfcChipModule.equals("sn220t")) {
            // Default SEMS version. Only the non-TMS path below can replace it, so thn31 chips
            // keep 0100.
            mSemsVersion = "0100";
            try {
                // Starting at -1 means that a TimeoutException from waitForConnection, or any
                // failure caught below before a memory reply is parsed, reaches verifyEseStatus as
                // -1.
                memsize = -1;
                waitForConnection();
                l0.c_2.logDebug(TAG, "getEseInfo - eSE connected");
                for (Reader reader : this.seService.getReaders()) {
                    String readerName = reader.getName();
                    l0.c_2.logDebug(TAG, "reader.getName: " + readerName);
                    // Uses the first reader whose name starts with eSE other than eSE2. If none
                    // matches, seSession stays null and the method returns without setting
                    // mEseMem.
                    if (!readerName.equals("eSE2") && readerName.startsWith("eSE")) {
                        seSession = reader.openSession();
                        break;
                    }
                }
                if (seSession == null) {
                    l0.c_2.logError(TAG, "Open session failed");
                    return;
                } else {
                    // OMAPI opens the logical channel by selecting SELECT_ISD. null means no
                    // channel, and the session is then closed before returning.
                    channel = seSession.openLogicalChannel(this.SELECT_ISD);
                    if (channel == null) {
                        l0.c_2.logError(TAG, "Open channel failed");
                        seSession.close();
                        return;
                    } else {
                        l0.c_2.logDebug(TAG, "Open logical channel successfully");
                        l0.c_2.logDebug(TAG, "Getting CPLC");
                        byte[] result = channel.transmit(this.GET_CPLC);
                        // A reply under two bytes has no status word to check. The CPLC is then
                        // left unchanged, but the memory read still goes ahead.
                        if (result.length < 2) {
                            l0.c_2.logError(TAG, "Getting CPLC error: the response too small");
                        } else {
                            int sw1 = result[result.length - 2] & 0xff;
                            int sw2 = result[result.length - 1] & 0xff;
                            if (sw1 == 144 && sw2 == 0) {
                                // The stored hex keeps the trailing status word 9000, which is why
                                // the suffixes in getDeviceTypeFromCplc end in 9000.
                                mEseCplc = HexDump.toHexString(result);
                            } else {
                                l0.c_2.logError(TAG, "Status word is incorrect");
                            }
                        }
                        l0.c_2.logDebug(TAG, "Getting available memory");
                        // thn31 replies are read from fixed offsets with only a length check, no
                        // status word check.
                        if (isTmsChip()) {
                            byte[] freemem = channel.transmit(this.GET_EXTEND_RES);
                            if (freemem.length < 2) {
                                l0.c_2.logError(TAG, "Response length is too small");
                                memsize = -1;
                            } else {
                                // Bytes 9 to 12 form a big-endian int, so 00 0D 10 10 gives 851968
                                // + 4112 = 856080.
                                memsize = ((freemem[9] & 0xff) << 24) | ((freemem[10] & 0xff) << 16) | ((freemem[11] & 0xff) << 8) | (freemem[12] & 0xff);
                            }
                        } else {
                            byte[] freemem2 = channel.transmit(this.GET_FREE);
                            if (freemem2.length < 2) {
                                l0.c_2.logError(TAG, "Get available memory error: the response too small");
                                memsize = -1;
                            } else {
                                int sw12 = freemem2[freemem2.length - 2] & 0xff;
                                int sw22 = freemem2[freemem2.length - 1] & 0xff;
                                if (sw12 == 144 && sw22 == 0) {
                                    // Bytes 17 and 18 must be 0 and 4 before bytes 19 to 22 are
                                    // read as a big-endian value. Any other pair gives memsize 0,
                                    // which verifyEseStatus rejects.
                                    if (freemem2[17] == 0 && freemem2[18] == 4) {
                                        memsize = (Byte.toUnsignedInt(freemem2[19]) << 24) + (Byte.toUnsignedInt(freemem2[20]) << 16) + (Byte.toUnsignedInt(freemem2[21]) << 8) + Byte.toUnsignedInt(freemem2[22]);
                                    } else {
                                        l0.c_2.logError(TAG, "Fail to parse getting available memory response!");
                                        memsize = 0;
                                    }
                                } else {
                                    l0.c_2.logError(TAG, "Status word is incorrect");
                                    memsize = -1;
                                }
                            }
                            l0.c_2.logDebug(TAG, "Getting SEMS Version");
                            // The first channel is closed before the SEMS channel is opened on the
                            // same session.
                            channel.close();
                            Channel selectSemsChannel = null;
                            try {
                                l0.c_2.logDebug(TAG, "Open channel for SEMS applet");
                                selectSemsChannel = seSession.openLogicalChannel(this.SELECT_SEMS);
                                if (selectSemsChannel != null) {
                                    byte[] selectResponse = selectSemsChannel.getSelectResponse();
                                    // Only a select reply ending in 144, 0 (hex 9000) is searched;
                                    // every failure path keeps 0100.
                                    if (selectResponse != null && (selectResponse[selectResponse.length - 2] & 0xff) == 144 && (selectResponse[selectResponse.length - 1] & 0xff) == 0) {
                                        String responseInHex = HexDump.toHexString(selectResponse);
                                        // The two version bytes follow the 9F0802 tag
                                        int index = responseInHex.indexOf("9F0802");
                                        if (index != -1) {
                                            // The four hex characters after the 9F0802 tag are the
                                            // version: a reply containing 9F08020103 yields 0103,
                                            // the value verifyEseStatus checks.
                                            mSemsVersion = responseInHex.substring(index + 6, index + 10);
                                            l0.c_2.logDebug(TAG, "SEMS Version = " + mSemsVersion);
                                        } else {
                                            mSemsVersion = "0100";
                                            l0.c_2.logDebug(TAG, "Assuming SEMS Version 1.0");
                                        }
                                    } else {
                                        mSemsVersion = "0100";
                                        l0.c_2.logError(TAG, "Select response failed, assuming SEMS Version 1.0");
                                    }
                                } else {
                                    mSemsVersion = "0100";
                                    l0.c_2.logError(TAG, "Open channel failed, assuming SEMS Version 1.0");
                                }
                                if (selectSemsChannel != null) {
                                    selectSemsChannel.close();
                                }
                            } catch (Throwable th) {
                                if (selectSemsChannel != null) {
                                    selectSemsChannel.close();
                                }
                                throw th;
                            }
                        }
                    }
                }
                // The try has no finally, so each exit closes channel and session itself: here on
                // normal completion, and in both catch blocks below.
                if (channel != null) {
                    channel.close();
                }
                if (seSession != null) {
                    seSession.close();
                }
            } catch (Exception e) {
                l0.c_2.logError(TAG, "Unexpected Exception " + e);
                if (channel != null) {
                    channel.close();
                }
                if (seSession != null) {
                    seSession.close();
                }
            } catch (Throwable th2) {
                if (channel != null) {
                    channel.close();
                }
                if (seSession != null) {
                    seSession.close();
                }
                throw th2;
            }
        } else if (mNfcChipModule.equals("st54h")) {
            try {
                waitForConnection();
                l0.c_2.logDebug(TAG, "getEseInfo - eSE connected");
                for (Reader reader2 : this.seService.getReaders()) {
                    // Unlike the branch above, eSE2 is not skipped: the first reader whose name
                    // starts with eSE is used.
                    if (reader2.getName().startsWith("eSE")) {
                        seSession = reader2.openSession();
                        break;
                    }
                }
                if (seSession == null) {
                    l0.c_2.logError(TAG, "Open session failed");
                    return;
                } else {
                    channel = seSession.openLogicalChannel(this.SELECT_ISD);
                    if (channel == null) {
                        l0.c_2.logError(TAG, "Open channel failed");
                        seSession.close();
                        return;
                    } else {
                        l0.c_2.logDebug(TAG, "Open logical channel successfully");
                        l0.c_2.logDebug(TAG, "Getting CPLC");
                        byte[] result2 = channel.transmit(this.GET_CPLC);
                        if (result2.length < 2) {
                            l0.c_2.logError(TAG, "Getting CPLC error: the response too small");
                        } else {
                            int sw13 = result2[result2.length - 2] & 0xff;
                            int sw23 = result2[result2.length - 1] & 0xff;
                            if (sw13 == 144 && sw23 == 0) {
                                mEseCplc = HexDump.toHexString(result2);
                            } else {
                                l0.c_2.logError(TAG, "Status word is incorrect");
                            }
                        }
                        l0.c_2.logDebug(TAG, "Getting available memory");
                        byte[] freemem3 = channel.transmit(this.GET_FREE_ST54H);
                        if (freemem3.length < 2) {
                            l0.c_2.logError(TAG, "Get available memory error: the response too small");
                            memsize = -1;
                        } else {
                            int sw14 = freemem3[freemem3.length - 2] & 0xff;
                            int sw24 = freemem3[freemem3.length - 1] & 0xff;
                            if (sw14 == 144 && sw24 == 0) {
                                // Only the low four bits of byte 9 count, giving a 20-bit value.
                                // Bytes 0C 35 00 give 12 * 65536 + 53 * 256 = 800000, and FC 35 00
                                // give the same.
                                memsize = ((freemem3[9] & 0xf) << 16) + (Byte.toUnsignedInt(freemem3[10]) << 8) + Byte.toUnsignedInt(freemem3[11]);
                            } else {
                                l0.c_2.logError(TAG, "Status word is incorrect");
                                memsize = -1;
                            }
                        }
                    }
                }
                if (channel != null) {
                    channel.close();
                }
                if (seSession != null) {
                    seSession.close();
                }
            } catch (Exception e2) {
                l0.c_2.logError(TAG, "Unexpected Exception " + e2);
                if (channel != null) {
                    channel.close();
                }
                if (seSession != null) {
                    seSession.close();
                }
                // Unlike the branch above, an exception here always resets memsize to -1, so a
                // partial reading is never judged.
                memsize = -1;
            } catch (Throwable th3) {
                if (channel != null) {
                    channel.close();
                }
                if (seSession != null) {
                    seSession.close();
                }
                throw th3;
            }
        } else if (mNfcChipModule.equals("st54k") || mNfcChipModule.equals("st54l")) {
            // st54k and st54l build mEseMem themselves and return, skipping verifyEseStatus and
            // the Available figure.
            checkEseMemoryInfoForST54K();
            return;
        } else {
            // Unknown chips report -1, which verifyEseStatus rejects.
            l0.c_2.logError(TAG, " unknown device ");
            memsize = -1;
        }
        // verifyEseStatus also sets mTotalMemory, so it must run before showInfo is built.
        isClear = verifyEseStatus(memsize);
        String showInfo = "Ese Memory Total: " + mTotalMemory + "\nAvailable: " + String.valueOf(memsize);
        String ssb = null;
        BackgroundColorSpan backgroundColorSpan = null;
        if (isClear) {
            // The suffix is a newline and 1 or 0 when ro.miui.ui.version.name yields a value, and
            // the words is clear or not clear otherwise. Only the suffix is shaded, green for
            // clear and red for not clear.
            if (!TextUtils.isEmpty(l0.c_2.getProperty("ro.miui.ui.version.name"))) {
                ssb = i.StringUtils.concat(showInfo, "\n1");
            } else {
                ssb = i.StringUtils.concat(showInfo, " is clear");
            }
            backgroundColorSpan = new BackgroundColorSpan(-16711936);
        } else {
            if (!TextUtils.isEmpty(l0.c_2.getProperty("ro.miui.ui.version.name"))) {
                ssb = i.StringUtils.concat(showInfo, "\n0");
            } else {
                ssb = i.StringUtils.concat(showInfo, " not clear");
            }
            backgroundColorSpan = new BackgroundColorSpan(-65536);
        }
        this.mEseMem = new SpannableStringBuilder(ssb);
        int start = showInfo.length();
        int end = ssb.length();
        if (start >= 0 && end >= 0 && start < end) {
            this.mEseMem.setSpan(backgroundColorSpan, start, end, 34);
        }
    }

    /**
     * Maps the end of the CPLC hex string to a device type. A null string or one under 12
     * characters gives unknow, which never matches SN110U in verifyEseStatus.
     */
    private String getDeviceTypeFromCplc(String cplc) {
        String deviceType = "unknow";
        if (cplc != null && cplc.length() >= 12) {
            if (cplc.endsWith("003553389000")) {
                deviceType = "SN110U";
            } else if (cplc.endsWith("003533569000") || cplc.endsWith("003552399000")) {
                deviceType = "SN110T";
            } else if (cplc.endsWith("003539339000")) {
                deviceType = "SN110P";
            }
        }
        return deviceType;
    }

    private static void runAction(Runnable action) {
        action.run();
    }

    /**
     * Opens the eSE through INfcAdapterExtras with this package name and mBinder. A reply with a
     * non-zero e counts as failure, with m carrying the message; a RemoteException also returns
     * false.
     */
    private boolean enableEse(Context context) {
        try {
            this.bundle = this.mNfcAdapterExtras.open(context.getPackageName(), this.mBinder);
            if (this.bundle.getInt("e") != 0) {
                l0.c_2.logError(TAG, "Unable to open the eSE connection : " + this.bundle.getString("m"));
                return false;
            }
            return true;
        } catch (RemoteException err) {
            err.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the connection opened by enableEse with the same package name and binder. It returns
     * true only when the reply's e value is 0, and false on a RemoteException.
     */
    private boolean disableEse(Context context) {
        try {
            this.bundle = this.mNfcAdapterExtras.close(context.getPackageName(), this.mBinder);
            int error = this.bundle.getInt("e");
            if (error == 0) {
                l0.c_2.logDebug(TAG, "close ese connection success");
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the hardware serial from ro.ril.oem.sno and keeps it in mSerialNo for the barcode step
     * in initResources. It returns null instead of an empty builder when there is no value, so the
     * caller hides the line.
     */
    private SpannableStringBuilder getColeredSerialNo() {
        String llll = l0.c_2.getProperty("ro.ril.oem.sno");
        l0.c_2.logDebug(TAG, "property <ro.ril.oem.sno> ---->" + (TextUtils.isEmpty(llll) ? "NULL" : llll));
        mSerialNo = llll;
        String showStr = TextUtils.isEmpty(llll) ? "" : R.b_2.e("FSN:", llll);
        SpannableStringBuilder ssb = new SpannableStringBuilder(showStr);
        int start = "FSN:".length();
        int end = showStr.length();
        // The span starts at index 4, the length of FSN:, and is set only when text follows that
        // index.
        if (start >= 0 && 4 < end) {
            ssb.setSpan(new BackgroundColorSpan(-16711936), 4, end, 34);
        }
        l0.c_2.logDebug(TAG, "getColeredSerialNo ssb---->" + ssb);
        if (TextUtils.isEmpty(showStr)) {
            return null;
        }
        return ssb;
    }

    /**
     * Builds the phone or tablet serial line from the key in mPhoneSNProperty, so initProperty
     * must run first. mPhoneSerialNo receives the same text that is shown, and null is returned
     * when the property is empty.
     */
    private SpannableStringBuilder getColeredPhoneSerialNo() {
        String lllll;
        String serialNoCaption = "PHONE SN:";
        String str = SystemProperties.get("ro.build.characteristics");
        // The caption switches to TABLET SN: when ro.build.characteristics contains tablet; in
        // either case the span starts right after the caption.
        if (str.contains("tablet")) {
            l0.c_2.logDebug(TAG, "** detect the tablet **");
            serialNoCaption = "TABLET SN:";
        }
        String llll = l0.c_2.getProperty(this.mPhoneSNProperty);
        if (TextUtils.isEmpty(llll)) {
            lllll = "";
        } else {
            lllll = i.StringUtils.concat(serialNoCaption, llll);
        }
        this.mPhoneSerialNo = lllll;
        SpannableStringBuilder ssb = new SpannableStringBuilder(lllll);
        int start = serialNoCaption.length();
        int end = lllll.length();
        if (start >= 0 && end >= 0 && start < end) {
            ssb.setSpan(new BackgroundColorSpan(-16711936), start, end, 34);
        }
        l0.c_2.logDebug(TAG, "getColeredPhoneSerialNo ssb---->" + ssb);
        if (TextUtils.isEmpty(lllll)) {
            return null;
        }
        return ssb;
    }

    /**
     * Shades from just after the first '-' (character 45) to the end, so Baseband Version:
     * followed by ABC-123 shades 123. Without a '-', indexOf returns -1, start becomes 0 and the
     * whole text is shaded. A missing property gives unknown, which initResources hides.
     */
    private SpannableStringBuilder getColoredBaseband() {
        String basebandVersion = SystemProperties.get("gsm.version.baseband", "unknown");
        String basebandInfo = "Baseband Version: \n" + basebandVersion;
        SpannableStringBuilder ssb = new SpannableStringBuilder(basebandInfo);
        int start = basebandInfo.indexOf(45) + 1;
        int end = basebandInfo.length();
        if (start >= 0 && end >= 0 && start < end) {
            ssb.setSpan(new BackgroundColorSpan(-16711936), start, end, 34);
        }
        l0.c_2.logDebug(TAG, "Baseband Version <gsm.version.baseband>--->" + ssb.toString());
        return ssb;
    }

    /**
     * Shows the text from getKernelVersion under a caption and shades part of its first line.
     */
    private SpannableStringBuilder getColoredKernel() {
        String kernelVersion = getKernelVersion();
        String kernelInfo = "Kernel Version: \n" + kernelVersion;
        SpannableStringBuilder ssb = new SpannableStringBuilder(kernelInfo);
        int start = kernelInfo.indexOf("-g") + 1;
        int end = kernelVersion.indexOf('\n') + "Kernel Version: \n".length();
        if (start >= 0 && end >= 0 && start < end) {
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(-16711936);
            ssb.setSpan(backgroundColorSpan, start, end, 34);
        }
        return ssb;
    }

    /**
     * Prefers ro.mi.os.version.incremental and falls back to Build.VERSION.INCREMENTAL when that
     * property is empty; only the value after the caption is shaded.
     */
    private SpannableStringBuilder getColoredBuildNumber() {
        String build_number;
        String newBuild = SystemProperties.get("ro.mi.os.version.incremental", "");
        if (!newBuild.isEmpty()) {
            l0.c_2.logDebug(TAG, "newBuild no empty");
            build_number = "Build Number: " + newBuild;
        } else {
            l0.c_2.logDebug(TAG, "newBuild empty");
            build_number = "Build Number: " + Build.VERSION.INCREMENTAL;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(build_number);
        int start = "Build Number: ".length();
        int end = build_number.length();
        if (start >= 0 && end >= 0 && start < end) {
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(-16711936);
            ssb.setSpan(backgroundColorSpan, start, end, 34);
        }
        l0.c_2.logDebug(TAG, "getColoredBuildNumber build_number--->" + ssb.toString());
        return ssb;
    }

    /**
     * Returns null without READ_PHONE_STATE or when getMeid throws, and an empty builder when the
     * MEID is null or empty. initResources leaves mMeidNum null only in the null case.
     */
    private SpannableStringBuilder getColoredMEID() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            String meidForSlot2 = this.telephonyManager.getMeid();
            if (meidForSlot2 == null) {
                l0.c_2.logError(TAG, "Can not get MEID");
                return new SpannableStringBuilder("");
            } else if (meidForSlot2.length() == 0) {
                l0.c_2.logError(TAG, "No MEID from ro.ril.oem.meid");
                return new SpannableStringBuilder("");
            } else {
                String MEID_NUM = "MEID: ".concat(meidForSlot2);
                SpannableStringBuilder ssb2 = new SpannableStringBuilder(MEID_NUM);
                int start = "MEID: ".length();
                int end = MEID_NUM.length();
                if (start >= 0 && end >= 0 && start < end) {
                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(-16711936);
                    ssb2.setSpan(backgroundColorSpan, start, end, 34);
                }
                return ssb2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            l0.c_2.logError(TAG, "TelephonyManager.getMeid ERROR");
            return null;
        }
    }

    /**
     * Reads the userdata version through reflection on miui.os.Build. initResources catches the
     * declared exceptions and any other Exception and then hides the line. The value Unavailable
     * gives an empty builder, which initResources also hides.
     */
    private SpannableStringBuilder getColoredUserdataVersion() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        String userdataVersion = (String) Class.forName("miui.os.Build").getField("USERDATA_IMAGE_VERSION_CODE").get(null);
        if (userdataVersion.equals("Unavailable")) {
            return new SpannableStringBuilder();
        }
        String userdataInfo = "Userdata Version: \n" + userdataVersion;
        SpannableStringBuilder ssb = new SpannableStringBuilder(userdataInfo);
        int start = "Userdata Version: \n".length();
        int end = userdataInfo.length();
        if (start >= 0 && end >= 0 && start < end) {
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(-16711936);
            ssb.setSpan(backgroundColorSpan, start, end, 34);
        }
        l0.c_2.logDebug(TAG, "getColoredUserdataVersion USERDATA_IMAGE_VERSION_CODE--->" + ssb.toString());
        return ssb;
    }

    /**
     * Returns the first line of /proc/version reshaped into three lines, or Unavailable when the
     * file cannot be read or the regex does not match.
     */
    private String getKernelVersion() {
        String procVersionStr;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = br.readLine();
                br.close();
                String PROC_VERSION_REGEX = "\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)";
                Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(procVersionStr);
                if (!m.matches()) {
                    l0.c_2.logError(TAG, "Regex did not match on /proc/version: " + procVersionStr);
                    return "Unavailable";
                } else if (m.groupCount() < 4) {
                    l0.c_2.logError(TAG, "Regex match on /proc/version only returned " + m.groupCount() + " groups");
                    return "Unavailable";
                } else {
                    // Group 1 goes on the first line, groups 2 and 3 on the second and group 4 on
                    // the third. getColoredKernel relies on the first line ending at the first
                    // newline.
                    return new StringBuilder(m.group(1)).append("\n").append(m.group(2)).append(" ").append(m.group(3)).append("\n").append(m.group(4)).toString();
                }
            } catch (Throwable th) {
                br.close();
                throw th;
            }
        } catch (IOException e) {
            l0.c_2.logException(TAG);
            return "Unavailable";
        }
    }

    /**
     * Joins the camera module properties into one string and turns each ; into a line break for
     * the back-camera view. The vendor keys win whenever the base vendor key is non-empty;
     * otherwise the older keys are used the same way.
     */
    private String getCameraInfo() {
        String caminfo = SystemProperties.get(CAMERA_MODULE_INFO, "");
        String caminfoex = SystemProperties.get(CAMERA_MODULE_INFOEXT, "");
        String caminfoex2 = SystemProperties.get(CAMERA_MODULE_INFOEXT2, "");
        String hwversion = l0.c_2.getProperty("ro.boot.hwversion");
        l0.c_2.logDebug(TAG, "ro.boot.hwversion >--->" + (TextUtils.isEmpty(hwversion) ? "NULL" : hwversion));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.info>--->" + (TextUtils.isEmpty(caminfo) ? "NULL" : caminfo));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.infoext>--->" + (TextUtils.isEmpty(caminfoex) ? "NULL" : caminfoex));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.infoext2>--->" + (TextUtils.isEmpty(caminfoex2) ? "NULL" : caminfoex2));
        String caminfo2 = "";
        if (!caminfo.equals("")) {
            l0.c_2.logDebug(TAG, "*** use new camera system properity ***");
            if (!caminfoex.equals("")) {
                if (!caminfoex2.isEmpty()) {
                    // ext2 is appended only together with ext, so a non-empty ext2 with an empty
                    // ext is dropped. Info a;b; with ext c; and ext2 d; gives a, b, c and d on
                    // separate lines, with a trailing line break.
                    caminfo = caminfo + caminfoex + caminfoex2;
                } else {
                    caminfo = caminfo.concat(caminfoex);
                }
            }
            caminfo2 = caminfo.replace(";", "\n");
        } else {
            l0.c_2.logDebug(TAG, "*** use old camera system properity ***");
            String caminfo3 = SystemProperties.get(CAMERA_MODULE_INFO_OLD, "");
            String caminfoex3 = SystemProperties.get(CAMERA_MODULE_INFOEXT_OLD, "");
            String caminfoex22 = SystemProperties.get(CAMERA_MODULE_INFOEXT2_OLD, "");
            if (!caminfoex3.equals("")) {
                if (!caminfoex22.isEmpty()) {
                    caminfo3 = caminfo3 + caminfoex3 + caminfoex22;
                } else {
                    caminfo3 = i.StringUtils.concat(caminfo3, caminfoex3);
                }
            }
            caminfo2 = caminfo3.replace(";", "\n");
        }
        String camInfo = caminfo2;
        String[] lines = camInfo.split("\n");
        R.b_2.o(new StringBuilder("***get the camera info 0: ***"), lines[0], TAG);
        int i = 0;
        while (true) {
            if (i >= lines.length) {
                break;
            }
            String item = lines[i];
            int ispos = item.indexOf(61);
            l0.c_2.logDebug(TAG, "*** item.length():" + item.length() + ",pos:" + ispos);
            if (!item.contains("none") && ispos != item.length() - 1) {
                i++;
            } else {
                break;
            }
        }
        return camInfo;
    }

    /**
     * Takes ro.boot.cpuid, or the first line of /proc/serial_num when that is empty. It returns an
     * empty string when neither yields a value, which initResources uses to hide the line.
     */
    private String getCpuId() {
        String cpuid = l0.c_2.getProperty("ro.boot.cpuid");
        if (TextUtils.isEmpty(cpuid)) {
            BufferedReader reader = null;
            try {
                try {
                    reader = new BufferedReader(new FileReader("/proc/serial_num"), 256);
                    cpuid = reader.readLine();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (reader != null) {
                        reader.close();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        l0.c_2.logDebug(TAG, "CpuId <ro.boot.cpuid>--->" + (TextUtils.isEmpty(cpuid) ? "NULL" : cpuid));
        return TextUtils.isEmpty(cpuid) ? "" : R.b_2.e("CPU ID: ", cpuid);
    }

    /**
     * Finds the panel_name line in a panel info file and returns the text after it, or an empty
     * string when the file is missing or has no such line.
     */
    private String getLcmInfo() {
        String lcd_info2 = null;
        String device_name = l0.c_2.getProperty("ro.product.name");
        try {
            BufferedReader lcdreader = null;
            // Product names containing nitrogen or platina, or equal to jason, read the
            // framebuffer file; all others read the DRM panel_info file.
            if (device_name.contains("nitrogen") || device_name.equals("jason") || device_name.contains("platina")) {
                lcdreader = new BufferedReader(new FileReader("/sys/class/graphics/fb0/msm_fb_panel_info"), 256);
            } else {
                lcdreader = new BufferedReader(new FileReader("/sys/class/drm/card0-DSI-1/panel_info"), 256);
            }
            try {
                String str = "panel_name";
                int namelen = str.length();
                while (true) {
                    String line = lcdreader.readLine();
                    if (line != null) {
                        // Example: panel_name=abc gives abc. The single character right after the
                        // key is dropped, whatever it is.
                        if (line.startsWith(str)) {
                            // Skip the key and its separator
                            lcd_info2 = line.substring(namelen + 1);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } finally {
                lcdreader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        l0.c_2.logDebug(TAG, "LcmInfo </sys/class/graphics/fb0/msm_fb_panel_info>--->" + (TextUtils.isEmpty(lcd_info2) ? "NULL" : lcd_info2));
        return lcd_info2 == null ? "" : lcd_info2;
    }

    /**
     * Falls back to vendor.panel.color only when sys.panel.color is empty, and returns an empty
     * string when both are.
     */
    private String getTpColor() {
        String tpcolor = l0.c_2.getProperty("sys.panel.color");
        l0.c_2.logDebug(TAG, "TP Color <sys.panel.color>--->" + (TextUtils.isEmpty(tpcolor) ? "NULL" : tpcolor));
        if (TextUtils.isEmpty(tpcolor)) {
            String tpcolor2 = l0.c_2.getProperty("vendor.panel.color");
            l0.c_2.logDebug(TAG, "TP Color <vendor.panel.color>--->" + (TextUtils.isEmpty(tpcolor2) ? "NULL" : tpcolor2));
            tpcolor = tpcolor2;
        }
        return TextUtils.isEmpty(tpcolor) ? "" : tpcolor;
    }

    /**
     * Shows ro.boot.verifiedbootstate after a resource caption. The value orange is shaded red;
     * any other value is left unshaded and enables the pass button.
     */
    private SpannableStringBuilder getVerifiedBootState() {
        String verifiedBootString = SystemProperties.get("ro.boot.verifiedbootstate", "");
        String verifiedBootcaption = getString(2131690575) + ":";
        StringBuilder verifiedBoot = new StringBuilder();
        verifiedBoot.append(verifiedBootcaption);
        verifiedBoot.append(verifiedBootString);
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(verifiedBoot);
        if ("orange".equals(verifiedBootString)) {
            ssb1.setSpan(new BackgroundColorSpan(-65536), verifiedBootcaption.length(), verifiedBoot.length(), 34);
        } else {
            setPassButtonEnable(true);
        }
        l0.c_2.logDebug(TAG, "verified boot state:" + verifiedBoot.toString());
        return ssb1;
    }

    private String getProvisionStatus() {
        if (SystemProperties.getBoolean("persist.vendor.sys.provision.status", false)) {
            return "true";
        }
        return "false";
    }

    /**
     * Bit 0 of vendor.sys.rpmb_state reports the CPU fuse and bit 1 the RPMB key, and the matched
     * line appears only when both bits are set. A state of 3 gives fused, key, matched; 1 gives
     * fused, no key, not matched; 0 gives all three negative lines.
     */
    private String getRpmbStatus() {
        int status = l0.c_2.getIntProperty(0, "vendor.sys.rpmb_state");
        l0.c_2.logDebug(TAG, "RpmbStatus <vendor.sys.rpmb_state>--->" + (status == 0 ? "NULL" : Integer.valueOf(status)));
        StringBuilder sb = new StringBuilder();
        int numMatches = 0;
        if ((status & 1) != 0) {
            sb.append("CPU is fused\n");
            numMatches = 1;
        } else {
            sb.append("CPU is NOT fused\n");
        }
        if ((status & 2) != 0) {
            sb.append("eMMC/UFS has RPMB key\n");
            numMatches++;
        } else {
            sb.append("eMMC/UFS NO RPMB key\n");
        }
        if (numMatches == 2 && (status & 5) != 0) {
            sb.append("CPU and eMMC/UFS is matched\n");
        } else {
            sb.append("CPU and eMMC/UFS is NOT matched\n");
        }
        l0.c_2.logDebug(TAG, "Rpmb Status--->" + sb.toString());
        return sb.toString();
    }

    private String getSecureBootStatus() {
        String secureboot = l0.c_2.getProperty("ro.boot.secureboot", "");
        String bootstate = "";
        if (secureboot == "") {
            bootstate = "UNKNOWN";
        } else if (secureboot.charAt(0) == '1') {
            bootstate = "YES";
        } else {
            bootstate = "NO";
        }
        l0.c_2.logDebug(TAG, "secureBootStatus <ro.boot.secureboot>--->" + bootstate);
        return bootstate;
    }

    /**
     * Fills every view in a fixed order on the UI thread. initProperty must come before
     * getColeredPhoneSerialNo. The serial getters must run before the barcode step further down,
     * which reads the mSerialNo and mPhoneSerialNo they store.
     */
    @Override
    public void initResources() {
        super.initResources();
        Log.d(TAG, "initResources: 0708");
        initProperty();
        setPassButtonEnable(true);
        // mContext must be set before the NFC block, which uses it for getSystemService, SEService
        // and enableEse.
        this.mContext = this;
        this.telephonyManager = (TelephonyManager) getSystemService("phone");
        TextView tvBuildNum = (TextView) findViewById(2131230941);
        TextView tvUserdataVersion = (TextView) findViewById(2131230997);
        TextView tvSignatures = (TextView) findViewById(2131230977);
        TextView tvBaseband = (TextView) findViewById(2131230938);
        TextView tvKernel = (TextView) findViewById(2131230957);
        TextView tvHwSerial = (TextView) findViewById(2131230973);
        ImageView imHwSerial = (ImageView) findViewById(2131230974);
        TextView tvPhoneSerial = (TextView) findViewById(2131230966);
        ImageView imPhoneSerial = (ImageView) findViewById(2131230967);
        TextView tvCpuId = (TextView) findViewById(2131230944);
        TextView tvImei = (TextView) findViewById(2131230953);
        ImageView imImei = (ImageView) findViewById(2131230955);
        TextView tvImei2 = (TextView) findViewById(2131230954);
        ImageView imImei2 = (ImageView) findViewById(2131230956);
        TextView tvMeid = (TextView) findViewById(2131230962);
        TextView tvSecureBoot = (TextView) findViewById(2131230972);
        TextView tvRpmb = (TextView) findViewById(2131230969);
        TextView tvProvisionStatus = (TextView) findViewById(2131230968);
        TextView tvNfc = (TextView) findViewById(2131230945);
        TextView tvESE = (TextView) findViewById(2131230946);
        TextView tvTPVersion = (TextView) findViewById(2131231404);
        TextView tvTPColor = (TextView) findViewById(2131231406);
        TextView tvLcdType = (TextView) findViewById(2131231129);
        TextView tvBackType = (TextView) findViewById(2131230896);
        TextView tvBootState = (TextView) findViewById(2131230998);
        TextView tvHardwareVersion = (TextView) findViewById(2131230951);
        LinearLayout snll = (LinearLayout) findViewById(2131230976);
        LinearLayout imeill = (LinearLayout) findViewById(2131230952);
        SpannableStringBuilder ssb = getColeredSerialNo();
        // getColeredSerialNo returns null when there is no serial, and TextUtils.isEmpty treats
        // null as empty, so the line is hidden (8 is View.GONE, 0 is View.VISIBLE).
        if (TextUtils.isEmpty(ssb)) {
            tvHwSerial.setVisibility(8);
        } else {
            tvHwSerial.setText(ssb);
        }
        SpannableStringBuilder ssb2 = getColeredPhoneSerialNo();
        if (ssb2 != null) {
            tvPhoneSerial.setText(ssb2.toString());
            tvPhoneSerial.setVisibility(0);
        }
        // A ro.miui.singlesim value of 1 shows one IMEI labelled IMEI: and hides the second slot's
        // views. Otherwise slot 0 is labelled IMEI1: and slot 1 is read as well, except on product
        // enuma.
        String isSingleSim = l0.c_2.getProperty("ro.miui.singlesim");
        if ("1".equals(isSingleSim)) {
            this.mImeiNum = getIMEI(0, "IMEI: ", tvImei, imImei);
            tvImei2.setVisibility(8);
            imImei2.setVisibility(8);
        } else {
            this.mImeiNum = getIMEI(0, "IMEI1: ", tvImei, imImei);
            String product_name = SystemProperties.get("ro.product.name");
            if (!product_name.equals("enuma")) {
                Log.d(TAG, "product name is " + product_name);
                // The slot 1 result is only shown, not stored.
                getIMEI(1, "IMEI2: ", tvImei2, imImei2);
            }
        }
        SpannableStringBuilder ssb3 = getColoredMEID();
        if (ssb3 != null) {
            this.mMeidNum = ssb3.toString();
            tvMeid.setText(ssb3);
            if (tvMeid.length() == 0) {
                tvMeid.setVisibility(0);
            }
        }
        tvBuildNum.setText(getColoredBuildNumber());
        // The userdata line is tried only when ro.miui.ui.version.name yields a value; an empty
        // result or any exception hides it.
        if (!TextUtils.isEmpty(l0.c_2.getProperty("ro.miui.ui.version.name"))) {
            try {
                tvUserdataVersion.setText(getColoredUserdataVersion());
                if (tvUserdataVersion.length() == 0) {
                    tvUserdataVersion.setVisibility(8);
                }
            } catch (Exception e) {
                tvUserdataVersion.setVisibility(8);
            }
        } else {
            tvUserdataVersion.setVisibility(8);
        }
        String signatureTitle = getString(2131689979) + "\n";
        String writeContent = "";
        // Each check adds one line of pass or fail text from resources. If one throws, the lines
        // already added stay and a single error line replaces the rest. The whole part after the
        // title is shaded green, whatever the results.
        try {
            writeContent = new StringBuilder(writeContent).append(isSystemSignatureCorrect().booleanValue() ? getString(2131689749) : getString(2131689748)).toString() + "\n";
            writeContent = new StringBuilder().append(writeContent).append(isApkSignatureCorrect().booleanValue() ? getString(2131689676) : getString(2131689675)).toString() + "\n";
            writeContent = new StringBuilder().append(writeContent).append(isRecoverySignatureCorrect().booleanValue() ? getString(2131689971) : getString(2131689970)).toString() + "\n";
        } catch (Exception e2) {
            writeContent = R.b_2.f(writeContent).append(getString(2131689862)).append("\n").toString();
        }
        String s = i.StringUtils.concat(signatureTitle, writeContent);
        SpannableStringBuilder ssb4 = new SpannableStringBuilder(s);
        int start = signatureTitle.length();
        int end = s.length();
        if (start >= 0 && end >= 0 && start < end) {
            ssb4.setSpan(new BackgroundColorSpan(-16711936), start, end, 34);
        }
        tvSignatures.setText(ssb4);
        tvBaseband.setText(getColoredBaseband());
        // A baseband of unknown, the default when gsm.version.baseband is missing, hides the line.
        if (tvBaseband.getText().toString().contains("unknown")) {
            l0.c_2.logDebug(TAG, "tvBaseband contains unknown,will disappear ");
            tvBaseband.setVisibility(8);
        }
        tvKernel.setText(getColoredKernel());
        String cpuid = getCpuId();
        if (TextUtils.isEmpty(cpuid)) {
            tvCpuId.setVisibility(8);
        } else {
            tvCpuId.setText(cpuid);
        }
        tvSecureBoot.setText("SecureBoot: " + getSecureBootStatus());
        tvRpmb.setText("RPMB: " + getRpmbStatus());
        tvProvisionStatus.setText("Provision Status: " + getProvisionStatus());
        l0.c_2.logDebug(TAG, "Cheking nfc info");
        // s_2 keeps both views so that results computed elsewhere can be shown on the main looper.
        s_2 mainHandler = new s_2(this, tvESE, tvNfc);
        this.manager = (NfcManager) this.mContext.getSystemService("nfc");
        mNfcAdapter = this.manager.getDefaultAdapter();
        // Chip detection and eSE setup happen only when an adapter exists and verifySupportNfc
        // agrees.
        if (mNfcAdapter != null && verifySupportNfc()) {
            getNfcChipModule();
            if (mNfcChipModule.equals("pn100t") || mNfcChipModule.equals("st54h") || mNfcChipModule.equals("sn110t") || mNfcChipModule.equals("st54k") || mNfcChipModule.equals("st54l") || mNfcChipModule.equals("sn220") || mNfcChipModule.equals("sn220t")) {
                // Chips read through OMAPI get an SEService whose connection waitForConnection
                // awaits; the 3000 ms timer releases that wait if the service never connects.
                this.seService = new SEService(this.mContext.getApplicationContext(), this.mExecutor, this.mListener);
                Timer timer = new Timer();
                this.connectionTimer = timer;
                timer.schedule(this.mTimerTask, 3000L);
            } else if (mNfcChipModule.equals("pn80t") || mNfcChipModule.equals("pn66t")) {
                // pn80t and pn66t use INfcAdapterExtras instead. If fetching it throws,
                // mNfcAdapterExtras stays null and getEseInfo reports -1 for these chips.
                if (this.mNfcAdapterExtras == null) {
                    try {
                        this.mNfcAdapterExtras = mNfcAdapter.getNfcAdapterExtrasInterface();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                if (this.mBinder == null) {
                    this.mBinder = new Binder();
                }
            }
            // Started for every detected chip, including unknown ones, after the setup above.
            new Thread(new n.ScreenTask(12, this, mainHandler)).start();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        // The barcode helper gets half and an eighth of the screen width, for example 540 and 135
        // on a 1080-pixel-wide screen. A failure hides the image instead of stopping the screen.
        if (this.mSerialNo != null && this.mSerialNo.length() > 0) {
            try {
                imHwSerial.setImageBitmap(l0.c_2.createBarcode(mPoint.x / 2, mPoint.x / 8, this.mSerialNo));
                imHwSerial.setVisibility(0);
            } catch (Exception e4) {
                imHwSerial.setVisibility(8);
            }
        } else {
            imHwSerial.setVisibility(8);
        }
        // mPhoneSerialNo holds the shown text with its caption, and that whole text is what goes
        // to the barcode helper.
        if (this.mPhoneSerialNo != null && this.mPhoneSerialNo.length() > 0) {
            try {
                imPhoneSerial.setImageBitmap(l0.c_2.createBarcode(mPoint.x / 2, mPoint.x / 8, this.mPhoneSerialNo));
                imPhoneSerial.setVisibility(0);
            } catch (Exception e5) {
                l0.c_2.logError(TAG, "error: imPhoneSerial.setImageBitmap, " + e5.toString());
                e5.printStackTrace();
                imPhoneSerial.setVisibility(8);
            }
        } else {
            imPhoneSerial.setVisibility(8);
        }
        tvTPVersion.setText(this.tp_version);
        tvTPColor.setText(getTpColor());
        this.lcd_info = getLcmInfo();
        tvLcdType.setText(this.lcd_info);
        this.back = getCameraInfo();
        tvBackType.setText(this.back);
        tvBootState.setText(getVerifiedBootState());
        // getHardwareVersion returns null when ro.boot.hwlevel is empty and no override applies,
        // and the line is then hidden.
        SpannableStringBuilder ssbHw = getHardwareVersion();
        if (TextUtils.isEmpty(ssbHw)) {
            tvHardwareVersion.setVisibility(8);
        } else {
            tvHardwareVersion.setText(ssbHw);
        }
        // When ro.miui.ui.version.name yields a value, the serial-number and IMEI containers are
        // hidden.
        if (!TextUtils.isEmpty(l0.c_2.getProperty("ro.miui.ui.version.name"))) {
            snll.setVisibility(8);
            imeill.setVisibility(8);
        }
    }

    @Override
    public String getClassName() {
        return CitVersionCheckActivity.class.getName();
    }

    @Override
    public int getSubContentView() {
        return 2131427430;
    }

    /**
     * getItemTitle, getTitle and getDescription all return the same string resource.
     */
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690340);
    }

    /** Title of the hardware menu row (read by reflection). */
    public static String getTitle(Context context) {
        return context.getString(2131690340);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690340);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131690339);
    }

    private boolean verifySupportNfc() {
        return CitUtils.isSupportNfc(CitApplication.getApp());
    }

    /**
     * Fails only when Build.TAGS ends with test-keys.
     */
    private Boolean isSystemSignatureCorrect() {
        Boolean result = Boolean.TRUE;
        String tag = Build.TAGS;
        if (tag.endsWith("test-keys")) {
            return Boolean.FALSE;
        }
        return result;
    }

    /**
     * Compares the hashCode of the first signature of each of four packages with fixed values;
     * flag 64 is PackageManager.GET_SIGNATURES. The first mismatch returns false, and a package
     * that is not installed is skipped, so it never causes a failure.
     */
    private Boolean isApkSignatureCorrect() {
        Signature[] sigs;
        Boolean result = Boolean.TRUE;
        PackageManager packageManager = getPackageManager();
        int[] hashCodes = new int[]{1812127057, -891594704, 490288066, -687456470};
        String[] packageNames = {"com.miui.cit", "com.miui.core", "com.android.providers.media", "com.android.providers.contacts"};
        for (int i = 0; i < 4; i++) {
            try {
                sigs = packageManager.getPackageInfo(packageNames[i], 64).signatures;
                l0.c_2.logDebug(TAG, "packageNames = " + packageNames[i] + "  sigsid= " + sigs[0].hashCode());
                if (sigs[0].hashCode() != hashCodes[i]) {
                    return Boolean.FALSE;
                }
            } catch (PackageManager.NameNotFoundException e) {
                l0.c_2.logDebug("TAG", "应用未安装");
            }
        }
        return result;
    }

    /**
     * MD5-hashes one certificate entry inside etc/security/otacerts.zip and compares the uppercase
     * hex from bytesToHex with a fixed digest. An IOException before MessageDigest is created
     * leaves md null and gives false. If it comes later, the digest of the bytes read so far is
     * compared. Other throwables are rethrown for initResources to report.
     */
    private Boolean isRecoverySignatureCorrect() throws IOException, NoSuchAlgorithmException {
        MessageDigest md = null;
        ZipFile zf = null;
        InputStream is = null;
        try {
            zf = new ZipFile("etc/security/otacerts.zip");
            is = zf.getInputStream(zf.getEntry("root/tools/sign/miui_keys/releasekey.x509.pem"));
            md = MessageDigest.getInstance("MD5");
            byte[] mbytes = new byte[8192];
            while (true) {
                // Reading stops on the first read of 0 or -1 bytes; the buffer size only affects
                // how many update calls are made.
                int read = is.read(mbytes);
                if (read <= 0) {
                    break;
                }
                md.update(mbytes, 0, read);
            }
            zf.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (zf != null) {
                zf.close();
            }
            if (is != null) {
                is.close();
            }
        } catch (Throwable th) {
            if (zf != null) {
                zf.close();
            }
            if (is != null) {
                is.close();
            }
            throw th;
        }
        if (md == null) {
            return Boolean.FALSE;
        }
        String mCurrentSignature = bytesToHex(md.digest());
        if (!"50B8E0DA5D9DD4FEE27A7DB5448A1F97".equals(mCurrentSignature)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public void onDestroy() {
        // releaseEse clears the static connected flag, so a later instance waits for its own
        // service. It also wakes any thread still waiting, which then ends with a
        // TimeoutException.
        super.onDestroy();
        releaseEse();
        // shutdown is called only while the service is still connected.
        if (this.seService != null && this.seService.isConnected()) {
            l0.c_2.logDebug(TAG, "** seService still connected,will shutdown **");
            this.seService.shutdown();
        }
    }

    /**
     * Reads the IMEI of a slot by reflection on miui.telephony.TelephonyManagerEx, shows it shaded
     * after keyName and passes it to the barcode helper. It returns the shown text with the label,
     * or an empty string when the phone count is 0 or less, the permission is missing, or no IMEI
     * comes back. In the last case the text is also cleared and the barcode hidden.
     */
    private String getIMEI(int slot, String keyName, final TextView tvImeiStr, final ImageView imImei) {
        String imei;
        int phoneCount = this.telephonyManager.getPhoneCount();
        if (phoneCount <= 0) {
            l0.c_2.logError(TAG, "get Phone Count = " + phoneCount + " So can not get the IMEI");
            return "";
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            try {
                Class clazz = Class.forName("miui.telephony.TelephonyManagerEx");
                Method getDefault = clazz.getDeclaredMethod("getDefault", new Class[0]);
                Object telephonyManagerEx = getDefault.invoke(null, new Object[0]);
                Method getImeiForSlot = clazz.getDeclaredMethod("getImeiForSlot", Integer.TYPE);
                imei = (String) getImeiForSlot.invoke(telephonyManagerEx, Integer.valueOf(slot));
            } catch (Exception e) {
                e.printStackTrace();
                imei = null;
            }
            if (imei == null) {
                l0.c_2.logError(TAG, "Can not get IMEI");
                tvImeiStr.setText("");
                imImei.setVisibility(8);
                return "";
            } else if (imei.length() == 0) {
                l0.c_2.logError(TAG, "No IMEI from ro.ril.oem.imei");
                tvImeiStr.setText("");
                imImei.setVisibility(8);
                return "";
            } else {
                String IMEI_NUM = i.StringUtils.concat(keyName, imei);
                SpannableStringBuilder ssb = new SpannableStringBuilder(IMEI_NUM);
                int start = keyName.length();
                int end = IMEI_NUM.length();
                if (start >= 0 && end >= 0 && start < end) {
                    ssb.setSpan(new BackgroundColorSpan(-16711936), start, end, 34);
                }
                tvImeiStr.setText(ssb);
                Display display = getWindowManager().getDefaultDisplay();
                Point mPoint = new Point();
                display.getSize(mPoint);
                try {
                    // The barcode helper gets the bare IMEI, not the labelled text, and a failure
                    // only hides the image.
                    imImei.setImageBitmap(l0.c_2.createBarcode(mPoint.x / 2, mPoint.x / 8, imei));
                    String tag = TAG;
                    l0.c_2.logInfo(tag, "IMEI createQRCode " + "SUCESS");
                    imImei.setVisibility(0);
                } catch (Exception e2) {
                    imImei.setVisibility(8);
                    l0.c_2.logError(TAG, "IMEI createQRCode Exception");
                    e2.printStackTrace();
                }
                return ssb.toString();
            }
        }
    }

    /**
     * Handles st54k and st54l. It opens a channel with its own select command, sends a status
     * command and judges the first reply byte, then shows the result with the fixed total and
     * fetches the CPLC. Any failure before setEseShowInfo leaves mEseMem unset.
     */
    private void checkEseMemoryInfoForST54K() {
        Session session = null;
        Channel channel = null;
        Log.d(TAG, "checkEseMemoryInfoForST54K() enter");
        mTotalMemory = ST54K_ESEMEM;
        byte[] selectCommandApdu2 = {-96, 0, 0, 0, 24, 0, 0, 0, 71, 84, 79, 87, 73, 80, 69, 0};
        byte[] getStatusCommandApdu = {0, -39, 0, 0, 0};
        boolean isClear = false;
        try {
            waitForConnection();
            l0.c_2.logDebug(TAG, "getEseInfo - eSE connected");
            for (Reader reader : this.seService.getReaders()) {
                if (reader.getName().startsWith("eSE")) {
                    session = reader.openSession();
                    break;
                }
            }
            if (session == null) {
                l0.c_2.logError(TAG, "Open session failed");
            } else {
                channel = session.openLogicalChannel(selectCommandApdu2);
                if (channel == null) {
                    l0.c_2.logError(TAG, "Open channel failed");
                } else {
                    l0.c_2.logDebug(TAG, "Open logical channel successfully");
                    // Only the first reply byte is judged: 100 means clear and 84 means not clear.
                    // Any other value is logged as unknown and also treated as not clear. A
                    // zero-length reply throws and is caught below.
                    byte[] select_response = channel.transmit(getStatusCommandApdu);
                    int sw1 = select_response[0] & 0xff;
                    if (sw1 != 84) {
                        if (sw1 == 100) {
                            isClear = true;
                        } else {
                            Log.e(TAG, "Unknown eSE Status for ST54K");
                        }
                    }
                    l0.c_2.logError(TAG, "*** isClear: " + isClear + ",status: " + sw1);
                    setEseShowInfo(isClear);
                    // getEseCPLC runs while this method's channel and session are still open, and
                    // it opens a session of its own. Its waitForConnection call does not wait
                    // while connected stays true.
                    getEseCPLC();
                }
            }
            if (channel != null) {
                channel.close();
            }
            if (session != null) {
                session.close();
            }
        } catch (Exception e) {
            l0.c_2.logError(TAG, "Unexpected Exception " + e);
            if (channel != null) {
                channel.close();
            }
            if (session != null) {
                session.close();
            }
        } catch (Throwable th) {
            if (channel != null) {
                channel.close();
            }
            if (session != null) {
                session.close();
            }
            throw th;
        }
    }

    /**
     * Opens its own session on the first reader whose name starts with eSE, selects with a local
     * copy of SELECT_ISD and sends a local copy of GET_CPLC. It stores the reply hex, status word
     * included, in mEseCplc only when that word is 144, 0. Exceptions are printed and swallowed
     * after closing.
     */
    private void getEseCPLC() {
        Session seSession = null;
        Channel channel = null;
        byte[] SELECT_ISD2 = {-96, 0, 0, 1, 81, 0, 0, 0};
        byte[] GET_CPLC2 = {Byte.MIN_VALUE, -54, -97, 127, 0};
        try {
            waitForConnection();
            l0.c_2.logDebug(TAG, "getEseInfo - eSE connected");
            for (Reader reader : this.seService.getReaders()) {
                if (reader.getName().startsWith("eSE")) {
                    seSession = reader.openSession();
                    break;
                }
            }
            if (seSession == null) {
                l0.c_2.logError(TAG, "Open session failed");
            } else {
                channel = seSession.openLogicalChannel(SELECT_ISD2);
                if (channel == null) {
                    l0.c_2.logError(TAG, "Open channel failed");
                } else {
                    l0.c_2.logDebug(TAG, "Open logical channel successfully,will Getting CPLC");
                    byte[] result = channel.transmit(GET_CPLC2);
                    if (result.length < 2) {
                        l0.c_2.logError(TAG, "Getting CPLC error: the response too small");
                    } else {
                        int sw1 = result[result.length - 2] & 0xff;
                        int sw2 = result[result.length - 1] & 0xff;
                        if (sw1 == 144 && sw2 == 0) {
                            mEseCplc = HexDump.toHexString(result);
                        } else {
                            l0.c_2.logError(TAG, "Status word is incorrect");
                        }
                    }
                }
            }
            if (channel != null) {
                channel.close();
            }
            if (seSession != null) {
                seSession.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (channel != null) {
                channel.close();
            }
            if (seSession != null) {
                seSession.close();
            }
        } catch (Throwable th) {
            if (channel != null) {
                channel.close();
            }
            if (seSession != null) {
                seSession.close();
            }
            throw th;
        }
    }

    /**
     * Builds model:RFSOM, then hwversion without dots, then the last seven characters of
     * Build.VERSION.INCREMENTAL. Model M1, hwversion 1.2.0 and incremental ABCDEFGHIJ give
     * M1:RFSOM120DEFGHIJ. An exception, such as an incremental shorter than seven characters,
     * returns what was built so far.
     */
    private String getHWID() {
        StringBuilder hwid = new StringBuilder();
        try {
            hwid.append(SystemProperties.get("ro.product.model") + ":RFSOM");
            String hwversion = SystemProperties.get("ro.boot.hwversion").replace(".", "");
            l0.c_2.logDebug(TAG, "** getHWID,hwversion " + hwversion);
            hwid.append(hwversion);
            String inc = Build.VERSION.INCREMENTAL;
            hwid.append(inc.substring(inc.length() - 7, inc.length()));
            l0.c_2.logDebug(TAG, "** getHWID: " + hwid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwid.toString();
    }

    /**
     * Shows ro.boot.hwlevel, followed by the HWID on a new line when show_hwid_info is set in
     * config. The whole value part, HWID included, is shaded green for MP, 1.0 or MP1 and red
     * otherwise. It returns null when the level is empty, so initResources hides the line.
     */
    private SpannableStringBuilder getHardwareVersion() {
        String productVersion = SystemProperties.get("ro.boot.hwlevel");
        StringBuilder hardwareVersion_caption = new StringBuilder();
        String customizedRegion = SystemProperties.get("ro.miui.customized.region", "");
        String cotaCarrier = SystemProperties.get("persist.sys.cota.carrier", "");
        l0.c_2.logDebug(TAG, "customized region: " + customizedRegion + ",cotaCarrierSysVal: " + cotaCarrier);
        HomeMenuConfigManager migr = HomeMenuConfigManager.getInstance();
        HashMap itemConfig = migr.getHomeMenuListConfig("home_version_info_test");
        if (itemConfig != null) {
            this.supportShowHWIDInfo = ((Boolean) itemConfig.getOrDefault("show_hwid_info", false)).booleanValue();
        }
        // These customized regions, or a cota carrier of AT, force the shown level to 1.0, which
        // is then shaded green and never reaches the null return.
        if ("mx_telcel".equals(customizedRegion) || "mx_at".equals(customizedRegion) || "lm_cr".equals(customizedRegion) || "AT".equals(cotaCarrier)) {
            productVersion = "1.0";
        }
        hardwareVersion_caption.append("Hardware Version:");
        hardwareVersion_caption.append(productVersion);
        if (this.supportShowHWIDInfo) {
            l0.c_2.logDebug(TAG, " ***** support to show HWID info *****");
            String mHwid = getHWID();
            if (!mHwid.isEmpty()) {
                hardwareVersion_caption.append("\n" + mHwid);
            }
        }
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(hardwareVersion_caption);
        int hardwareVersionStart = "Hardware Version:".length();
        if ("MP".equals(productVersion) || "1.0".equals(productVersion) || "MP1".equals(productVersion)) {
            ssb1.setSpan(new BackgroundColorSpan(-16711936), hardwareVersionStart, hardwareVersion_caption.length(), 34);
        } else {
            ssb1.setSpan(new BackgroundColorSpan(-65536), hardwareVersionStart, hardwareVersion_caption.length(), 34);
        }
        if (TextUtils.isEmpty(productVersion)) {
            return null;
        }
        return ssb1;
    }

    /**
     * Reads phone_sn_prop from the home_version_info_test item config. When no table exists, an
     * empty one is created so that the default ro.ril.oem.psno applies.
     */
    private void initProperty() {
        HomeMenuConfigManager migr1 = HomeMenuConfigManager.getInstance();
        com.miui.cit.manager.ConfigManager.ConfigTable counter = migr1.getItemConfig("home_version_info_test");
        if (counter == null) {
            counter = migr1.newConfigTable();
        }
        this.mPhoneSNProperty = counter.getString("phone_sn_prop", DEFAULT_PHONE_SN_PROPERTY);
    }

    /** Ends the wait for the secure element service when it has not connected in time. */
    class t_2 extends TimerTask {
        /**
         * Runs on the Timer thread 3000 ms after scheduling, unless waitForConnection cancelled
         * the timer first; releaseEse then ends any pending wait with a TimeoutException.
         */
        @Override
        public void run() {
            l0.c_2.logDebug(TAG, "SEService connection timed out");
            releaseEse();
        }
    }

    /** Runs the SEService callbacks on the calling thread. */
    static class q_2 implements Executor {
        @Override
        public void execute(Runnable r) {
            runCallback(r);
        }
    }

    /** Marks the secure element service as connected. */
    static class r_2 implements SEService.OnConnectedListener {
        @Override
        public void onConnected() {
            onServiceConnected();
        }
    }

    /**
     * Main-thread handler that shows the eSE result read in the background: the memory line in
     * tvESE and the NFC chip with its CPLC in tvNfc.
     */
    static class s_2 extends Handler {
        private final CitVersionCheckActivity mActivity;
        private final TextView mTvEse;
        private final TextView mTvNfc;

        s_2(CitVersionCheckActivity activity, TextView tvESE, TextView tvNfc) {
            super(Looper.getMainLooper());
            mActivity = activity;
            mTvEse = tvESE;
            mTvNfc = tvNfc;
        }

        /**
         * Ignores messages once the activity is finishing or destroyed, so the views of a closed
         * screen are not touched. Whatever the message holds, it shows NFC: with the chip name,
         * adds a CPLC line when mEseCplc is set, and shows mEseMem when it is non-null.
         */
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            mTvNfc.setText("NFC: " + mActivity.mNfcChipModule
                    + (mActivity.mEseCplc == null ? "" : "\nCPLC: " + mActivity.mEseCplc));
            if (mActivity.mEseMem != null) {
                mTvEse.setText(mActivity.mEseMem);
            }
        }
    }
}
