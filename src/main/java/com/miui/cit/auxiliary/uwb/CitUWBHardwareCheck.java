/*
 * Runs a two-step UWB hardware check (TRA1, then TRA2) by driving a UWB test-mode session with
 * hand-built command byte arrays. onCreate looks for the uwb_hardware_check_test menu item and
 * finishes with result 2 if it is absent. Otherwise it gets the UWB_RANGING permission and calls
 * initOpertion. initOpertion binds the views, gets the process-wide m0.f_2 manager, starts a
 * worker HandlerThread, resets the static radio parameters and posts UWB_OPEN_SPISESSION to it.
 * Button clicks post UWB_OPEN_TRA1 or UWB_OPEN_TRA2 to the same worker. startTXtest encodes and
 * sends the test and antenna configurations, then starts the session. checkPassBt and onDestroy
 * both close the session with the same stop calls.
 */
package com.miui.cit.auxiliary.uwb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.uwb.UwbManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.UiTask;
import androidx.core.app.ActivityCompat;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import m0.i_2;
import m0.k_2;
import m0.l_2;
import m0.n_2;

/**
 * Activity that is also the click listener for both test buttons. Its instance fields are shared
 * between the UI thread and the worker thread behind mUWBHandler.
 */
public class CitUWBHardwareCheck extends CitBaseActivity  implements View.OnClickListener {
    private static final String TAG = "CitUWBHardwareCheck";
    /**
     * Started once in initOpertion, and its looper backs mUWBHandler. A Thread can only be started
     * once, so initOpertion must not run twice on the same instance. onDestroy quits it and nulls
     * it.
     */
    private HandlerThread workHandler = new HandlerThread("workerHandler");
    boolean hasOpenSession = false;
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; only set works.
     */
    final List tra1Cmdist = Arrays.asList(new String[]{"",""});
    final List tra2Cmdist = Arrays.asList(new String[]{"",""});
    /**
     * Starts at the error status byte, 1, so it reads as a failure until something assigns another
     * value.
     */
    byte openTestModeSessionResult = UWB_CMD_STATUS_ERROR;
    /**
     * 0 until a button is clicked, then 1 for TRA1 or 2 for TRA2, set just before the matching
     * message is posted.
     */
    public int curCheckItem = 0;

    Button tra1Bt;  Button tra2Bt;
    public TextView mTra1tv; public TextView mTra2tv;
    /**
     * Both flags must be true before checkPassBt enables the pass button. onDestroy stops the
     * session only while at least one of them is still false.
     */
    boolean hasTRA1Pass = false;
    boolean hasTRA2Pass = false;

   /**
    * Built on the worker looper, so its messages are handled off the UI thread. onDestroy clears
    * its messages and nulls it.
    */
   public Handler mUWBHandler;

    public static Executor mExecutor;
    public static UwbManager.AdapterStateCallback mAdapterStateCallback;
    /**
     * Static, so it outlives this activity. initOpertion assigns it from the system service and
     * only logs when that returns null.
     */
    public static UwbManager mUwbManager;

    /**
     * Filled in initOpertion from the builder's list of named config entries.
     */
    List appConfig;

    private final boolean originUWBStatus = false; // default : off

    private TestSessionCallback testSessionCallback = null;
    /**
     * Points at the singleton m0.f_2.p once initOpertion runs, and uwbTestManager is taken from
     * its field e. Methods using either field are therefore only valid after initOpertion.
     */
    private m0.f_2 nxpUwbManager = null;
    p0.b_2 uwbTestManager = null;

    // messages handled by the worker handler
    static final int UWB_OPEN_TRA1 = 1000;
    /**
     * Worker-handler message codes. UWB_TIMEOUT_AUTO goes to the base class mHandler instead.
     */
    static final int UWB_OPEN_TRA2 = 1001;
    static final int UWB_OPEN_SPISESSION = 1003;


    /**
     * Radio and test parameters are static and non-final, so every instance in the process shares
     * them. genericConfigs overwrites most of them before startTXtest reads them.
     */
    static byte CHANNEL_NO = (byte)9;
    static int T_WIN = 600;
    static int T_START = 450;
    static int T_GAP = 2000;
    /**
     * genericConfigs replaces this 1000 with 2 before any test runs.
     */
    static int NUM_PACKETS = 1000;
    static int RMARKER_TXSTART = 124000;
    static int RMARKER_RXSTART = 69;
    static byte TEST_SESSION_STS_KEY_OPT = (byte) 0x01;
    /**
     * Final, unlike the tunable parameters around it. It is the initial value of
     * openTestModeSessionResult.
     */
    static final byte UWB_CMD_STATUS_ERROR = (byte) 0x01;

    /**
     * Its length is written as the pair count in the ANTENNAS_CONFIG_RX value built by
     * startTXtest.
     */
    static byte[] ANTENA_PAIR_SELECTION = {
            (byte)3
    };
    static byte RX_MODE = (byte) 0x00;
    static byte SFD_ID = (byte) 0x02;
    static byte PSDU_DATA_RATE = (byte) 0x00;
    static byte PREAMBLE_DURATION = (byte) 0x01;
    static byte RFRAME_CONFIG = (byte) 0x03;
    static byte PRF_MODE = (byte) 0x00;
    static byte TX_ADAPTIVE_PAYLOAD = (byte) 0x00;
    static byte NO_OF_STS_SEG = (byte) 0x01;
    static byte MAC_TYPE = (byte) 0x0;
    static byte STS_INDEX = (byte) 0x0;
    static byte PREAMBLE_CODE_INDEX = (byte) 0x0a;
    static byte TOA_MODE = (byte) 0x02;
    static byte PHR_RANGING_BIT = (byte) 0x00;
    /**
     * Its length is written as the antenna count in the ANTENNAS_CONFIG_TX value built by
     * startTXtest.
     */
    static byte[] TX_ANTENNA_ID = {
            (byte) 0x01
    };



    static byte STS_INDEX_AUTO_INCR = 0x00;
    static byte RANDOMIZE_PSDU = (byte) 0x00;
    /**
     * Hex text that genericConfigs decodes with hexTobytes into txPsduByteArr. That array is the
     * payload sent when startTXtest starts the session.
     */
    private static String txPsdu = "";


    private static byte[] txPsduByteArr;

    /**
     * genericConfigs keeps this equal to txPsduByteArr's length, or 0 when that array is null.
     */
    private static int psduDataLen = 4;


    /**
     * Does nothing. All setup waits for onCreate and, after the permission check, initOpertion.
     */
    public CitUWBHardwareCheck() {

    }


    /**
     * Masks each byte with 255 so negative bytes print as unsigned, and left-pads single digits.
     * For example, byte -1 becomes 255, then "ff", then "FF", and byte 10 becomes "a", then "0A".
     * An empty array gives an empty string, and a null array throws NullPointerException at
     * bytes.length.
     */
    public final String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            stringBuffer.append(hexString.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * Sends a raw command through the manager's h field and logs the reply as hex. A null reply is
     * only logged, never retried. Requires initOpertion to have set nxpUwbManager.
     */
    final void call(byte[] uci) {
        m0.f_2 manager = this.nxpUwbManager;
        Log.e("", "sendRawUci : raw Uci is " + n_2.k(uci));
        byte[] response = manager.h.F(uci);
        if (response == null) {
            l0.c_2.logDebug(TAG, "res == null ");
            return;
        }
        R.b_2.l("nxpUwbManager.sendRawUci return string: ", bytesToHex(response), TAG);
    }



    public int getSubContentView() {
        return 2131427428;
    }

    /**
     * The title and the description both read the same string through the application context.
     */
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690337);
    }

    public String getClassName() {
        return CitUWBHardwareCheck.class.getName();
    }

    public String getDescription() {
        return CitApplication.getApp().getString(2131690337);
    }

    /**
     * The IDs compared here are the same ones initOpertion passes to findViewById for tra1Bt and
     * tra2Bt. The listener is attached only there, so clicks cannot arrive before the worker
     * handler exists. Disabling the button keeps a second click from posting the check again while
     * it runs.
     */
    public void onClick(View view) {
        if (view.getId() == 2131231409) {
            tra1Bt.setEnabled(false);
            mTra1tv.setText("Wating Check");
            curCheckItem = 1;
            mUWBHandler.sendEmptyMessage(UWB_OPEN_TRA1);
            l0.c_2.logDebug(TAG, "");
        } else if (view.getId() == 2131231412) {
            tra2Bt.setEnabled(false);
            mTra2tv.setText("Wating Check");
            curCheckItem = 2;
            mUWBHandler.sendEmptyMessage(UWB_OPEN_TRA2);
            l0.c_2.logDebug(TAG, "");
        } 
    }

    /**
     * getTestMode in onCreate sets this. When true, onResume hides the manual buttons and
     * checkPassBt finishes the activity on success.
     */
    boolean mAutoTestMode = false;
    /**
     * Starts at -1, which equals RESULT_FAIL, so finishing before any other assignment reports
     * failure.
     */
    int mResult = -1;
    String failRes = "";
    /**
     * Always passes mResult to setResult and finishes. Only when mResult is RESULT_FAIL (-1) is
     * failRes attached as itemData. onCreate calls it with 2 when the menu item is missing, and
     * checkPassBt calls it with 1 when both checks pass.
     */
    public void autoTestFinish() {
        Intent intent = R.b_2.a("itemName", "");
        if(mResult == RESULT_FAIL) {
            intent.putExtra("itemData",failRes);
        }
        setResult(mResult, intent);
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        l0.c_2.logDebug(TAG, "CitUWBHardwareCheck,onCreate");

        // Stops at the first item whose name matches exactly. With no match, mSupportUWB stays
        // false and the activity finishes without touching any views or UWB objects.
        for (com.miui.cit.home.MenuItem item : (List<com.miui.cit.home.MenuItem>) AuxiliaryMenuConfigManager.getInstance().getMenuItems()) {
            R.b_2.o(new StringBuilder("CitUWBHardwareCheck,item.getName: "), item.name, TAG);
            if (item.name.equals("uwb_hardware_check_test")) {
                mSupportUWB = true;
                break;
            }
        }

        if(mSupportUWB == false) {
            l0.c_2.logDebug(TAG, "CitUWBHardwareCheck,onCreate，no support UWB");
            mSupportUWB = false;
            mResult = 2;
            autoTestFinish();
            return;
        }

        // Read only after the support check, so an unsupported device finishes before the mode
        // matters.
        mAutoTestMode = getTestMode();
        l0.c_2.logDebug(TAG, "CitUWBHardwareCheck,mAutoTestMode: " + mAutoTestMode);
        // The pass button stays disabled until checkPassBt sees both TRA checks pass.
        setPassButtonEnable(false);


        // With the permission already granted, initOpertion runs now. When it is denied, the
        // request is issued only on Android S or later, and initialisation then waits for
        // onRequestPermissionsResult.
        if (this.getApplicationContext().checkSelfPermission(android.Manifest.permission.UWB_RANGING)
                == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                l0.c_2.logDebug(TAG, "CitUWBHardwareCheck  will  request UWB_RANGING");
                ActivityCompat.requestPermissions(this, new String[]{
                                android.Manifest.permission.UWB_RANGING}, UWB_PERMISSION_REQUEST_CODE);
            }
        } else {
            l0.c_2.logDebug(TAG, "CitUWBHardwareCheck  PERMISSION_ALLOW UWB_RANGING,will initOpertion");
            initOpertion();
        }
    }

    /**
     * Must match the code passed to requestPermissions in onCreate, or onRequestPermissionsResult
     * ignores the answer.
     */
    private static final int UWB_PERMISSION_REQUEST_CODE = 2;
    /**
     * onDestroy reads this, so an activity that finished as unsupported never calls the
     * session-stop methods.
     */
    private boolean mSupportUWB = false;
    /**
     * Only the first grant result is checked because only one permission is requested. An empty
     * result array, as when the dialog is dismissed, counts as a denial and finishes the activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {
        R.b_2.k("onRequestPermissionsResult,get requestCode: ", requestCode, TAG);
        if (requestCode == UWB_PERMISSION_REQUEST_CODE) {
            if (ints.length > 0 && ints[0] == PackageManager.PERMISSION_GRANTED) {
                initOpertion();
            } else {
                l0.c_2.logDebug(TAG, "onRequestPermissionsResult,grantResults is not PERMISSION_GRANTED,will finish ");
                finish();
            }
        }
    }

    /**
     * Resets the shared static radio and test parameters to fixed defaults. Because they are
     * static, these values are what startTXtest reads for every instance in the process until
     * something changes them. initOpertion calls this before the first worker message is handled.
     */
    private void genericConfigs() {
        T_GAP = 2000;
        NUM_PACKETS = 2;
        RANDOMIZE_PSDU = (byte) 0x00;
        txPsdu = "";
        // hexTobytes returns null for an empty string, so both the array and psduDataLen have to
        // handle the null case.
        txPsduByteArr = hexTobytes(txPsdu);
        Log.d(TAG,""+ Arrays.toString(txPsduByteArr));
        psduDataLen = txPsduByteArr == null ? 0 : txPsduByteArr.length;

        RMARKER_RXSTART = 0;
        STS_INDEX_AUTO_INCR = 0x00;
        PREAMBLE_CODE_INDEX = (byte) 10;
        SFD_ID = (byte) 0x02;
        CHANNEL_NO = (byte) 9;
        PREAMBLE_DURATION = (byte) 0x01;
        PSDU_DATA_RATE = (byte) 0x00;
        RFRAME_CONFIG = (byte) 0x03;
        PRF_MODE = (byte) 0x00;
        TX_ADAPTIVE_PAYLOAD = (byte) 0x00;
        NO_OF_STS_SEG = (byte) 0x01;

        MAC_TYPE = (byte) 0x0;
        STS_INDEX = (byte) 0x0;
        RX_MODE = (byte) 0x0;
        ANTENA_PAIR_SELECTION = new byte[]{3};
        TX_ANTENNA_ID = new byte[]{1};

        TEST_SESSION_STS_KEY_OPT = (byte) 0x01;
        PHR_RANGING_BIT = (byte) 0x00;
    }

    /**
     * Reads two hex digits per output byte. For example, "0A1F" has length 4, gives a 2-byte
     * array, and yields {10, 31}. Values above 127 wrap on the cast, so "FF" parses to 255 and is
     * stored as -1. Odd-length input throws StringIndexOutOfBoundsException on the last substring,
     * and non-hex characters throw NumberFormatException. Input shorter than one character returns
     * null.
     */
    final byte[] hexTobytes(String hex) {
        if (hex.length() < 1) {
            return null;
        }
        byte[] bytes = new byte[(hex.length() / 2)];
        int i = 0;
        for (int i2 = 0; i2 < hex.length(); i2 += 2) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i2, i2 + 2), 16);
            i++;
        }
        return bytes;
    }

    /**
     * Same value as mResult's initial -1. autoTestFinish compares against it to decide whether to
     * attach failRes.
     */
    private static final int RESULT_FAIL = -1;

    /**
     * Must run once, after the permission is granted, since it starts the HandlerThread. TRA2
     * starts disabled so TRA1 has to run first.
     */
    private void initOpertion() {
        mTra1tv = findViewById(2131231411);
        mTra2tv = findViewById(2131231413);
        mTra2tv.setText("waiting for TRA1 checked");
        tra1Bt = findViewById(2131231409);
        tra1Bt.setOnClickListener(this);
        tra2Bt = findViewById(2131231412);
        tra2Bt.setOnClickListener(this);
        tra2Bt.setEnabled(false);

        mUwbManager = getApplicationContext().getSystemService(UwbManager.class);
        if (mUwbManager == null) {
            l0.c_2.logDebug(TAG, "mUwbManager = get (UwbManager.class)  null ");
        } else {
            l0.c_2.logDebug(TAG, "mUwbManager = get UwbManager not  null ");
        }

        // Double-checked locking on the class object creates the shared m0.f_2 instance at most
        // once. It is given the application context rather than the activity.
        final Context appContext = getApplicationContext();
        if (m0.f_2.p == null) {
            synchronized (m0.f_2.class) {
                if (m0.f_2.p == null) {
                    m0.f_2.p = new m0.f_2(appContext);
                }
            }
        }

        Log.i("", "getInstance mNxpUwbManager = " + m0.f_2.p);

        nxpUwbManager = m0.f_2.p;
        // registerCallback and startTXtest go through uwbTestManager, so this assignment must come
        // before them.
        uwbTestManager = nxpUwbManager.e;


        // Each i_2 holds a name, a declared length and value bytes. The builder collects them in
        // its b list, which becomes appConfig.
        m0.a_2 configBuilder = new m0.a_2(1);
        configBuilder.a(new i_2("STS_CONFIG", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("CHANNEL_NUMBER", 1, new byte[]{(byte) 9}));
        configBuilder.a(new i_2("RFRAME_CONFIG", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("DEVICE_MAC_ADDRESS", 2, new byte[]{}));
        configBuilder.a(new i_2("DST_MAC_ADDRESS", 2, new byte[]{}));
        configBuilder.a(new i_2("MAC_ADDRESS_MODE", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("NO_OF_CONTROLEE", 1, new byte[]{(byte) 1}));
        configBuilder.a(new i_2("MAC_FCS_TYPE", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("PSDU_DATA_RATE", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("NUMBER_OF_STS_SEGMENTS", 1, new byte[]{(byte) 0}));
        configBuilder.a(new i_2("PREAMBLE_CODE_INDEX", 1, new byte[]{(byte) 25}));
        configBuilder.a(new i_2("PREAMBLE_DURATION", 1, new byte[]{(byte) 1}));
        configBuilder.a(new i_2("RANGING_TIME_STRUCT", 1, new byte[]{(byte) 1}));
        configBuilder.a(new i_2("", 1, new byte[]{(byte) 2}));
        appConfig = configBuilder.b;

        // HandlerThread.getLooper returns null for a thread that is not alive, so the thread must
        // be started before the handler is built on its looper.
        workHandler.start();

        mUWBHandler = new UwbWorkHandler(this, workHandler.getLooper(), 0);

        // The statics are set before the first worker message, so anything the worker reads from
        // them has the default values.
        genericConfigs();

        l0.c_2.logDebug(TAG, "onCreate,nxpUwbManager.registerCallbacks()" );
        // The message is handled on the worker thread, while registerCallback below runs on the UI
        // thread. The two can overlap in time.
        mUWBHandler.sendEmptyMessage(UWB_OPEN_SPISESSION);
        registerCallback();
    }

    /**
     * Starts a new thread on every call and does not wait for it, so the caller returns before the
     * session open finishes.
     */
    final void openTestModeSession(List list) {
        new OpenTestModeSessionThread(this, list, 0).start();
    }

    /**
     * Records session ID 0 in the shared static session list, then registers this manager with the
     * bound service in one binder call. The latch, with count 1, is handed to the callback. If the
     * session-list lookup already finds ID 0, the method returns before the binder call, but
     * testSessionCallback already holds the new callback.
     */
    private void registerCallback() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        TestSessionCallback callback = new TestSessionCallback(this, countDownLatch);
        this.testSessionCallback = callback;
        m0.f_2 manager = this.uwbTestManager.b;
        List sessions = m0.f_2.s;
        // register the test session (ID 0) locally before binding the callback to the service
        synchronized (sessions) {
            if (m0.f_2.b(0) != null) {
                Log.i("", "registerUwbTestSessionCallback: NxpUwbSession already present for session ID:0x"
                        + Integer.toHexString(0));
                return;
            }
            // The new entry starts with -1 in a and b. Its ID (b) and callback (e) are filled in
            // only after it is in the list, but still inside the lock.
            l_2 session = new l_2();
            session.a = -1;
            session.b = -1;
            session.e = null;
            session.f = new k_2();
            sessions.add(session);
            session.b = 0;
            session.e = callback;
        }
        try {
            n0.c_2 service = manager.n;
            // With no bound service the local entry stays, but nothing is registered remotely and
            // nothing is logged.
            if (service != null) {
                IBinder binder = ((n0.a_2) service).e;
                Parcel data = Parcel.obtain(binder);
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    data.writeInt(0);
                    data.writeStrongInterface(manager);
                    // Transaction code 1 with flags 0 is a synchronous call. readException then
                    // rethrows any exception the service wrote into the reply.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        } catch (RemoteException e) {
            Log.i("", "Error while registering session callback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before initOpertion has run, for example while the
        // permission dialog is still open.
        if(mAutoTestMode) {
            setPassFailBtnVisiblity(false);
            if (tra1Bt != null) {
                tra1Bt.setEnabled(false);
                tra2Bt.setEnabled(false);
            }
            // Removing the message first keeps repeated resumes from stacking timeouts. 7*10*1000
            // is 70000 ms, so the timeout fires 70 seconds after the latest resume.
            mHandler.removeMessages(UWB_TIMEOUT_AUTO);
            mHandler.sendEmptyMessageDelayed(UWB_TIMEOUT_AUTO,7*10*1000);
        }
    }
    private static final int UWB_TIMEOUT_AUTO = 1004;
    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG, "onPause");
    }

    /**
     * Encodes the static test parameters and sends them with f(13, 0, ...). After a 5-second wait
     * it sends the antenna configuration with f(15, 0, ...), and if that succeeds it stops and
     * then starts the test session with the PSDU bytes. Each stage runs only if the one before
     * returned status 0. Failures of the antenna or start stages are reported through tasks posted
     * to the UI thread.
     */
    final void startTXtest() {
        m0.a_2 testConfigBuilder = new m0.a_2(2);
        // n_2.d encodes each int into the 4 bytes declared for these entries. The one-byte
        // parameters are wrapped in single-element arrays.
        testConfigBuilder.a(new i_2("NUM_OF_PACKETS", 4, n_2.d(NUM_PACKETS)));
        testConfigBuilder.a(new i_2("T_START", 4, n_2.d(T_START)));
        testConfigBuilder.a(new i_2("T_GAP", 4, n_2.d(T_GAP)));
        testConfigBuilder.a(new i_2("RANDOMIZE_PSDU", 1, new byte[]{RANDOMIZE_PSDU}));
        testConfigBuilder.a(new i_2("PHR_RANGING_BIT", 1, new byte[]{PHR_RANGING_BIT}));
        testConfigBuilder.a(new i_2("RMARKER_RX_START", 4, n_2.d(RMARKER_RXSTART)));
        testConfigBuilder.a(new i_2("RMARKER_TX_START", 4, n_2.d(RMARKER_TXSTART)));
        testConfigBuilder.a(new i_2("STS_INDEX_AUTO_INCR", 1, new byte[]{STS_INDEX_AUTO_INCR}));
        testConfigBuilder.a(new i_2("TEST_SESSION_STS_KEY_OPT", 1, new byte[]{TEST_SESSION_STS_KEY_OPT}));
        ArrayList testConfigs = testConfigBuilder.b;
        p0.b_2 testManager = this.uwbTestManager;
        Log.i(" UwbTestManager", "reConfigureTestModeSession api");

        int status = 1;
        // A break out of this labelled block skips the send and goes straight to the status check
        // with status still 1.
        reconfigure: {
            if (testConfigs != null && testConfigs.size() > 0) {
                int size = testConfigs.size();
                byte[] configBytes = new byte[2048];
                int offset = 0;
                int index = 0;
                // TLV encoding; extended test parameters are prefixed with 0xE5 and a sub type
                while (index < testConfigs.size()) {
                    i_2 param = (i_2) testConfigs.get(index);
                    if (param.a.equals("RSSI_CALIBRATION_OPT")) {
                        byte configId = l0.c_2.getUwbParamId(param.a);
                        configBytes[offset] = -27;
                        configBytes[offset + 1] = 1;
                        offset += 3;
                        configBytes[offset - 1] = (byte) param.b;
                        // Before the value is copied, n_2.b gets a size code chosen by configId: 3
                        // for ids 0, 1, 2, 3, 6, 7 and 17, 2 for id 11, and 1 for every other id.
                        n_2.b((byte) (configId == 0 || configId == 1 || configId == 2 || configId == 3 || configId == 6 || configId == 7 || configId == 17 ? 3 : configId == 11 ? 2 : 1), param.c);
                        System.arraycopy(param.c, 0, configBytes, offset, param.b);
                        offset += param.b;
                    } else if (param.a.equals("")) {
                        byte configId = l0.c_2.getUwbParamId(param.a);
                        configBytes[offset] = -27;
                        configBytes[offset + 1] = 2;
                        offset += 3;
                        configBytes[offset - 1] = (byte) param.b;
                        n_2.b((byte) (configId == 0 || configId == 1 || configId == 2 || configId == 3 || configId == 6 || configId == 7 || configId == 17 ? 3 : configId == 11 ? 2 : 1), param.c);
                        System.arraycopy(param.c, 0, configBytes, offset, param.b);
                        offset += param.b;
                    } else if (param.a.equals("TEST_SESSION_STS_KEY_OPT")) {
                        byte configId = l0.c_2.getUwbParamId(param.a);
                        configBytes[offset] = -27;
                        configBytes[offset + 1] = 3;
                        offset += 3;
                        configBytes[offset - 1] = (byte) param.b;
                        n_2.b((byte) (configId == 0 || configId == 1 || configId == 2 || configId == 3 || configId == 6 || configId == 7 || configId == 17 ? 3 : configId == 11 ? 2 : 1), param.c);
                        System.arraycopy(param.c, 0, configBytes, offset, param.b);
                        offset += param.b;
                    } else if (param.a.equals("TX_POWER_CALIBRATION_MODE")) { 
                        byte configId = l0.c_2.getUwbParamId(param.a);
                        configBytes[offset] = -27;
                        configBytes[offset + 1] = 16;
                        offset += 3;
                        configBytes[offset - 1] = (byte) param.b;
                        n_2.b((byte) (configId == 0 || configId == 1 || configId == 2 || configId == 3 || configId == 6 || configId == 7 || configId == 17 ? 3 : configId == 11 ? 2 : 1), param.c);
                        System.arraycopy(param.c, 0, configBytes, offset, param.b);
                        offset += param.b;
                    } else if (param.a.equals("SINGLE_TONE_FREQUENCY")) { 
                        byte configId = l0.c_2.getUwbParamId(param.a);
                        configBytes[offset] = -27;
                        configBytes[offset + 1] = 17;
                        offset += 3;
                        configBytes[offset - 1] = (byte) param.b;
                        n_2.b((byte) (configId == 0 || configId == 1 || configId == 2 || configId == 3 || configId == 6 || configId == 7 || configId == 17 ? 3 : configId == 11 ? 2 : 1), param.c);
                        System.arraycopy(param.c, 0, configBytes, offset, param.b);
                        offset += param.b;
                    } else {
                        byte configId = l0.c_2.getUwbParamId(param.a);
                        // An unknown name aborts the whole request, so no command is sent even if
                        // earlier parameters were encoded.
                        if (configId == -1) {
                            Log.e(" UwbTestManager", "reConfigureTestModeSession: " + testConfigs.get(index) + " is not a valid param");
                            status = 1;
                            break reconfigure;
                        }
                        configBytes[offset] = configId;
                        // Advances past the id and length bytes first, then writes the length one
                        // byte back. The value starts at the new offset.
                        offset += 2;
                        configBytes[offset - 1] = (byte) param.b;
                        n_2.b((byte) (configId == 0 || configId == 1 || configId == 2 || configId == 3 || configId == 6 || configId == 7 || configId == 17 ? 3 : configId == 11 ? 2 : 1), param.c);
                        System.arraycopy(param.c, 0, configBytes, offset, param.b);
                        offset += param.b;
                    }
                    index++;
                }
                // The command is built from the bytes written (offset) and the parameter count
                // (size). Neither can exceed the 2048-byte buffer, or the loop above throws
                // ArrayIndexOutOfBoundsException, which the catch below does not cover.
                byte[] command = p0.b_2.b(offset, size, configBytes);
                try {
                    byte[] response = testManager.b.f(13, 0, command);
                    if (response != null && response.length > 0) {
                        // Only a first byte of 0 counts as success. On any other value the reply
                        // is read as a count at index 1, followed by entries for the rejected
                        // parameters.
                        if (response[0] == 0) {
                            status = 0;
                        } else {
                            status = 1;
                        }
                        if (status != 0) {
                            byte count = response[1];
                            if (count == 0) {
                                Log.e(" UwbTestManager", "reConfigureTestModeSession:Number of Params received is Zero");
                            } else {
                                ArrayList params = new ArrayList();
                                int pos = 2;
                                // Each entry is an id, with an extra subtype byte after -27, then
                                // a status byte. An unknown id ends the scan early.
                                for (int n = 0; n < count; n++) {
                                    byte configId = response[pos];
                                    pos++;
                                    String name = null;
                                    if (configId == 0) {
                                        name = "NUM_OF_PACKETS";
                                    } else if (configId == 1) {
                                        name = "T_GAP";
                                    } else if (configId == 2) {
                                        name = "T_START";
                                    } else if (configId == 3) {
                                        name = "T_WIN";
                                    } else if (configId == 4) {
                                        name = "RANDOMIZE_PSDU";
                                    } else if (configId == 5) {
                                        name = "PHR_RANGING_BIT";
                                    } else if (configId == 6) {
                                        name = "RMARKER_TX_START";
                                    } else if (configId == 7) {
                                        name = "RMARKER_RX_START";
                                    } else if (configId == 8) {
                                        name = "STS_INDEX_AUTO_INCR";
                                    } else if (configId == 10) {
                                        name = "RSSI_CALIBRATION_OPT";
                                    } else if (configId == 11) {
                                        name = "";
                                    } else if (configId == 12) {
                                        name = "TEST_SESSION_STS_KEY_OPT";
                                    } else if (configId == 16) {
                                        name = "TX_POWER_CALIBRATION_MODE";
                                    } else if (configId == 17) {
                                        name = "SINGLE_TONE_FREQUENCY";
                                    } else if (configId == -27) {
                                        byte subType = response[pos];
                                        pos++;
                                        if (subType == 1) {
                                            name = "RSSI_CALIBRATION_OPT";
                                        } else if (subType == 2) {
                                            name = "";
                                        } else if (subType == 3) {
                                            name = "TEST_SESSION_STS_KEY_OPT";
                                        } else if (subType == 16) {
                                            name = "TX_POWER_CALIBRATION_MODE";
                                        } else if (subType == 17) {
                                            name = "SINGLE_TONE_FREQUENCY";
                                        } else {
                                            Log.e(" UwbTestManager", "reConfigureTestModeSession:not valid subtype");
                                        }
                                    }
                                    if (name == null) {
                                        Log.e(" UwbTestManager", "ConfigName for : " + ((int) configId) + " does not exist in UwbConfigParameters");
                                        break;
                                    }
                                    byte paramStatus = response[pos];
                                    pos++;
                                    // Status bytes 4, 5 and 19 are remapped to 6, 7 and 8. Any
                                    // other status is logged and kept as received.
                                    if (paramStatus == 4) {
                                        paramStatus = 6;
                                    } else if (paramStatus == 5) {
                                        paramStatus = 7;
                                    } else if (paramStatus == 19) {
                                        paramStatus = 8;
                                    } else {
                                        Log.e(" UwbTestManager", "Invalid status");
                                    }
                                    params.add(new i_2(name, paramStatus));
                                }
                            }
                        }
                    } else {
                        Log.e(" UwbTestManager", "reConfigureTestModeSession:appConfigList is null or size of appConfigList is zero");
                        status = 1;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(" UwbTestManager", "arrayindexoutofbox " + e);
                    status = 1;
                }
            } else {
                Log.e(" UwbTestManager", "reConfigureTestModeSession:testConfigParamList is null or size of testConfigParamList is zero");
                status = 1;
            }
        }

        if (status == 0) {
            Log.d(TAG, "setRfTestConfigurations success ");
            try {
                // Blocks the calling thread for 5000 ms between the two configuration steps.
                Thread.sleep(5*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The TX value is the antenna count followed by the IDs. With TX_ANTENNA_ID {1} that
            // gives length 2 and value {1, 1}.
            m0.a_2 extConfigBuilder = new m0.a_2(0); 
            byte[] txAntennas = TX_ANTENNA_ID;
            int txConfigLength = txAntennas.length + 1;
            byte[] txConfig = new byte[txConfigLength];
            txConfig[0] = (byte) txAntennas.length;
            System.arraycopy(txAntennas, 0, txConfig, 1, txAntennas.length);
            extConfigBuilder.a(new i_2("ANTENNAS_CONFIG_TX", txConfigLength, txConfig));
            byte rxMode = RX_MODE;
            byte[] rxAntennaPairs = ANTENA_PAIR_SELECTION;
            // The RX value is mode, pair count, then the pairs. With RX_MODE 0 and pairs {3} that
            // gives length 3 and value {0, 1, 3}.
            int rxConfigLength = rxAntennaPairs.length + 2;
            byte[] rxConfig = new byte[rxConfigLength];
            rxConfig[0] = rxMode;
            rxConfig[1] = (byte) rxAntennaPairs.length;
            System.arraycopy(rxAntennaPairs, 0, rxConfig, 2, rxAntennaPairs.length);
            extConfigBuilder.a(new i_2("ANTENNAS_CONFIG_RX", rxConfigLength, rxConfig));
            ArrayList extConfigs = extConfigBuilder.b;
            m0.f_2 manager = this.nxpUwbManager;
            int sessionId = p0.b_2.d;
            Log.i("", "setExtAppConfigurations api");
            // Field b holds the status, starting at 1 for failure, and c holds the rejected
            // parameters when there are any. The status becomes 2 when manager.d() returns false,
            // and no command is sent then.
            r.e_2 result = new r.e_2();
            result.b = 1;
            setExtConfig: {
                if (!manager.d()) {
                    result.b = 2;
                } else if (extConfigs != null && extConfigs.size() > 0) {
                    int size = extConfigs.size();
                    byte[] extBytes = new byte[2048];
                    int offset = 0;
                    for (int i = 0; i < extConfigs.size(); i++) {
                        i_2 param = (i_2) extConfigs.get(i);
                        String name = param.a;
                        boolean known;
                        // The first switch decides whether a name gets a plain id. Names it does
                        // not match go to the vendor branch, which writes a -29 (0xE3) prefix and
                        // accepts only DUAL_AOA_PREAMBLE_STS (10) and SUSPEND_RANGING (24).
                        switch (name.hashCode()) {
                            case -1913426636: known = name.equals("ANTENNAS_CONFIG_RX"); break;
                            case -1913426574: known = name.equals("ANTENNAS_CONFIG_TX"); break;
                            case -1749973958: known = name.equals(""); break;
                            case -1628645140: known = name.equals("WIFI_COEX_MAX_TOLERANCE_COUNT"); break;
                            case -1538424496: known = name.equals("TX_POWER_TEMP_COMPENSATION"); break;
                            case -1412059517: known = name.equals("CIR_CAPTURE_MODE_SR200"); break;
                            case -937597334: known = name.equals("RSSI_AVG_FILT_CNT"); break;
                            case -646781722: known = name.equals("SESSION_INFO_NTF_FILTER_NUM"); break;
                            case -626999446: known = name.equals("TX_POWER_DELTA_FCC"); break;
                            case -603070169: known = name.equals("AUTO_TX_ANTENNA_SWITCH_ENABLE"); break;
                            case -360410350: known = name.equals(""); break;
                            case -306467836: known = name.equals("MAC_PAYLOAD_ENCRYPTION"); break;
                            case -282230889: known = name.equals("SCHEDULER_STATUS_NTF"); break;
                            case -102540073: known = name.equals("SESSION_SCHED_ATTEMPTS"); break;
                            case 128958252: known = name.equals("AUTHENTICITY_TAG"); break;
                            case 183396582: known = name.equals("TX_ADAPTIVE_PAYLOAD_POWER"); break;
                            case 304915361: known = name.equals("RFRAME_LOG_NTF"); break;
                            case 424913498: known = name.equals("RX_NBIC_CONFIG"); break;
                            case 599011123: known = name.equals("DATA_TRANSFER_TX_STATUS_CONFIG"); break;
                            case 806927641: known = name.equals("RX_ANTENNA_POLARIZATION_OPTION"); break;
                            case 1000610974: known = name.equals("ADAPTIVE_HOPPING_THRESHOLD"); break;
                            case 1028518982: known = name.equals("SESSION_INBAND_DATA_RX_BLOCKS"); break;
                            case 1040186319: known = name.equals("CIR_CAPTURE_MODE"); break;
                            case 1543974196: known = name.equals("MAC_CFG"); break;
                            case 1550138463: known = name.equals("ULTDOA_MAC_FRAME_FORMAT"); break;
                            case 1592110689: known = name.equals("SESSION_SYNC_ATTEMPTS"); break;
                            case 1708577352: known = name.equals("SESSION_INBAND_DATA_TX_BLOCKS"); break;
                            default: known = false; break;
                        }
                        int configId;
                        if (known) {
                            switch (name.hashCode()) {
                                case -1913426636: configId = name.equals("ANTENNAS_CONFIG_RX") ? 3 : -1; break;
                                case -1913426574: configId = name.equals("ANTENNAS_CONFIG_TX") ? 2 : -1; break;
                                case -1828830756: configId = name.equals("LAST_STS_INDEX") ? 33 : -1; break;
                                case -1749973958: configId = name.equals("") ? 49 : -1; break;
                                case -1628645140: configId = name.equals("WIFI_COEX_MAX_TOLERANCE_COUNT") ? 104 : -1; break;
                                case -1538424496: configId = name.equals("TX_POWER_TEMP_COMPENSATION") ? 103 : -1; break;
                                case -1412059517: configId = name.equals("CIR_CAPTURE_MODE_SR200") ? 120 : -1; break;
                                case -937597334: configId = name.equals("RSSI_AVG_FILT_CNT") ? 64 : -1; break;
                                case -646781722: configId = name.equals("SESSION_INFO_NTF_FILTER_NUM") ? -122 : -1; break;
                                case -626999446: configId = name.equals("TX_POWER_DELTA_FCC") ? 101 : -1; break;
                                case -603070169: configId = name.equals("AUTO_TX_ANTENNA_SWITCH_ENABLE") ? -63 : -1; break;
                                case -375431679: configId = name.equals("RAN_MULTIPLIER") ? 32 : -1; break;
                                case -360410350: configId = name.equals("") ? 48 : -1; break;
                                case -306467836: configId = name.equals("MAC_PAYLOAD_ENCRYPTION") ? 0 : -1; break;
                                case -282230889: configId = name.equals("SCHEDULER_STATUS_NTF") ? 100 : -1; break;
                                case -102540073: configId = name.equals("SESSION_SCHED_ATTEMPTS") ? 99 : -1; break;
                                case 128958252: configId = name.equals("AUTHENTICITY_TAG") ? 110 : -1; break;
                                case 183396582: configId = name.equals("TX_ADAPTIVE_PAYLOAD_POWER") ? 127 : -1; break;
                                case 304915361: configId = name.equals("RFRAME_LOG_NTF") ? 123 : -1; break;
                                case 424913498: configId = name.equals("RX_NBIC_CONFIG") ? 111 : -1; break;
                                case 599011123: configId = name.equals("DATA_TRANSFER_TX_STATUS_CONFIG") ? 117 : -1; break;
                                case 806927641: configId = name.equals("RX_ANTENNA_POLARIZATION_OPTION") ? 97 : -1; break;
                                case 1000610974: configId = name.equals("ADAPTIVE_HOPPING_THRESHOLD") ? 105 : -1; break;
                                case 1028518982: configId = name.equals("SESSION_INBAND_DATA_RX_BLOCKS") ? 114 : -1; break;
                                case 1040186319: configId = name.equals("CIR_CAPTURE_MODE") ? 96 : -1; break;
                                case 1543974196: configId = name.equals("MAC_CFG") ? 112 : -1; break;
                                case 1550138463: configId = name.equals("ULTDOA_MAC_FRAME_FORMAT") ? 118 : -1; break;
                                case 1592110689: configId = name.equals("SESSION_SYNC_ATTEMPTS") ? 98 : -1; break;
                                case 1708577352: configId = name.equals("SESSION_INBAND_DATA_TX_BLOCKS") ? 113 : -1; break;
                                default: configId = -1; break;
                            }
                        } else {
                            // vendor specific parameters are prefixed with 0xE3
                            extBytes[offset] = -29;
                            offset++;
                            if (name.equals("DUAL_AOA_PREAMBLE_STS")) {
                                configId = 10;
                            } else if (name.equals("SUSPEND_RANGING")) {
                                configId = 24;
                            } else {
                                configId = -1;
                            }
                        }
                        // One invalid name abandons the whole request, leaving result.b at 1.
                        if (configId == -1) {
                            Log.e("", "setExtAppConfigurations" + extConfigs.get(i) + " is not a valid param");
                            break setExtConfig;
                        }
                        // Id, length, value again. For the two antenna entries, TX takes bytes 0
                        // to 3 as {2, 2, 1, 1} and RX takes bytes 4 to 8 as {3, 3, 0, 1, 3}, so
                        // offset ends at 9.
                        extBytes[offset] = (byte) configId;
                        extBytes[offset + 1] = (byte) param.b;
                        n_2.b((byte) 1, param.c);
                        System.arraycopy(param.c, 0, extBytes, offset + 2, param.b);
                        offset = offset + 2 + param.b;
                    }
                    androidx.core.app.c_2 transceiver = manager.h;
                    result = new r.e_2();
                    result.b = 1;
                    // Five header bytes come before the TLVs: n_2.c writes sessionId into the
                    // leading bytes, and byte 4 holds the parameter count, 2 in the example above.
                    // So the antenna example sends 14 bytes.
                    byte[] command = new byte[offset + 5];
                    n_2.c(sessionId, command);
                    command[4] = (byte) size;
                    for (int i = 0; i < offset; i++) {
                        command[i + 5] = extBytes[i];
                    }
                    try {
                        byte[] response = ((m0.f_2) transceiver.b).f(15, 0, command);
                        if (response != null && response.length > 0) {
                            byte firstByte = response[0];
                            int responseStatus;
                            if (firstByte == 0) {
                                responseStatus = 0;
                            } else {
                                // A first byte of 1 ends processing at once with result.b still 1
                                // and no parameter list. Other non-zero values are parsed as a
                                // rejected-parameter list.
                                if (firstByte == 1) {
                                    Log.e("NxpUciTransceive", "setExtAppConfigurations: status rejected");
                                    break setExtConfig;
                                }
                                responseStatus = 1;
                            }
                            result.b = responseStatus;
                            if (responseStatus == 0) {
                                result.c = null;
                            } else {
                                byte count = response[1];
                                if (count == 0) {
                                    Log.e("NxpUciTransceive", "setExtAppConfigurations:Number of Params received is Zero");
                                } else {
                                    ArrayList params = new ArrayList();
                                    int pos = 2;
                                    for (int n = 0; n < count; n++) {
                                        byte configId = response[pos];
                                        pos++;
                                        String configName;
                                        // Names are resolved only for the -29 subtypes and for ids
                                        // -122, 0, 2 and 3 (through n_2.i). Any other id is
                                        // recorded with a null name.
                                        if (configId == -29) {
                                            byte subType = response[pos];
                                            pos++;
                                            if (subType == 10) {
                                                configName = "DUAL_AOA_PREAMBLE_STS";
                                            } else if (subType == 24) {
                                                configName = "SUSPEND_RANGING";
                                            } else {
                                                configName = null;
                                            }
                                            if (configName == null) {
                                                Log.e("NxpUciTransceive", "ConfigName for : " + ((int) subType) + " does not exist in NxpUwbConfigParameters");
                                                break setExtConfig;
                                            }
                                        } else if (configId == -122 || configId == 0 || configId == 2 || configId == 3) {
                                            configName = n_2.i(configId);
                                            if (configName == null) {
                                                Log.e("NxpUciTransceive", "ConfigName for : " + ((int) configId) + " does not exist in NxpUwbConfigParameters");
                                                break setExtConfig;
                                            }
                                        } else {
                                            configName = null;
                                        }
                                        byte paramStatus = response[pos];
                                        pos++;
                                        if (paramStatus == 4) {
                                            paramStatus = 6;
                                        } else if (paramStatus == 5) {
                                            paramStatus = 7;
                                        } else if (paramStatus == 19) {
                                            paramStatus = 8;
                                        } else {
                                            Log.e("NxpUciTransceive", "setExtAppConfigurations:Invalid status");
                                        }
                                        params.add(new i_2(configName, paramStatus));
                                    }
                                    result.b = responseStatus;
                                    result.c = params;
                                }
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("NxpUciTransceive", "arrayindexoutofbox " + e);
                    }
                } else {
                    Log.e("", "setExtAppConfigurations:extAppConfigParamList is null or size of extAppConfigParamList is zero");
                    result.c = null;
                }
            }
            // Any non-zero status, including 2 for a manager that is not ready, hands the result
            // to a UI-thread task. Only status 0 goes on to start the session.
            if (result.b != 0) {
                runOnUiThread(new n.ScreenTask(7, this, result));
            } else {
                Log.d(TAG, result.toString());
                // The session is stopped, and its status logged, before being started again with
                // the PSDU.
                R.b_2.k("stopTestModeSession,stopTestModeSession,status: ", this.uwbTestManager.c(), TAG);
                p0.b_2 startManager = this.uwbTestManager;
                byte[] psduData = txPsduByteArr;
                Log.i(" UwbTestManager", "startTestModeSession api");
                int startStatus;
                if (psduData == null) {
                    Log.e(" UwbTestManager", "startTestModeSession api:psduData is NULL");
                    startStatus = 1;
                } else {
                    m0.f_2 sessionManager = startManager.b;

                    // The session must report state 3 or 2 before the start command is sent.
                    // Otherwise startStatus stays 1.
                    if (3 != m0.f_2.c() && 2 != m0.f_2.c()) {
                        Log.e(" UwbTestManager", "startTestModeSession:Session is not ready for UWB Rf test:");
                        startStatus = 1;
                    } else {
                        // f(13, 6, ...) carries the PSDU bytes. Only a non-empty reply whose first
                        // byte is 0 counts as started.
                        byte[] response = sessionManager.f(13, 6, psduData);
                        if (response == null || response.length <= 0) {
                            Log.e(" UwbTestManager", "startTestModeSession: resp is null or size of resp is zero");
                            startStatus = 1;
                        } else if (response[0] == 0) {
                            startStatus = 0;
                        } else {
                            startStatus = 1;
                        }
                    }
                }
                R.b_2.k("startTestModeSession,status: ", startStatus, TAG);

                // Only a failed start posts a UI task from here. On success nothing is posted in
                // this method.
                if (startStatus != 0) {
                    runOnUiThread(new UiTask(12, this));
                }
            }
        } else {
            Log.d(TAG, "setRfTestConfigurations failure ");
        }
    }

    /**
     * Disables UWB through the shell, waits 2000 ms, enables it again, then calls the manager's
     * e() method. So it blocks its thread for at least 2 seconds. An interrupt during the wait is
     * rethrown as RuntimeException, while exceptions from e() are only printed.
     */
    final void uwbInitialOperation() {
        try {
            CitUtils.execShellProgram(TAG, "cmd   uwb  disable-uwb", null);
            Thread.sleep(2*1000);
            CitUtils.execShellProgram(TAG, "cmd   uwb  enable-uwb", null);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        try {
            nxpUwbManager.e();
        } catch (Exception e) {
            e.printStackTrace();
        }
        l0.c_2.logDebug(TAG, "uwbInitialOperation over" );
    }


    /**
     * Does nothing until both flags are true. Then it enables the pass button and calls d, c and a
     * on the test manager in the same order onDestroy uses. In auto mode it also finishes with
     * result 1.
     */
    final void checkPassBt() {
        if (hasTRA1Pass && hasTRA2Pass) {
            setPassButtonEnable(true);
            l0.c_2.logDebug(TAG, " all pass, will stopTestModeSession " );
            uwbTestManager.d(); 
            uwbTestManager.c(); 
            uwbTestManager.a();

            if(mAutoTestMode == true) {
                mResult = 1;
                autoTestFinish();
            }
        }
    }

    /**
     * The session is stopped here only when the device is supported, the test manager exists and
     * at least one check has not passed. When both have passed, checkPassBt has already run the
     * same calls.
     */
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "onDestroy");
        if( mSupportUWB == true && uwbTestManager != null && (hasTRA1Pass == false || hasTRA2Pass == false)) {
            l0.c_2.logDebug(TAG, " will stopTestModeSession " );
             uwbTestManager.d(); 
             uwbTestManager.c(); 
             uwbTestManager.a();
        }
        if(workHandler != null) {
            // quitSafely lets messages that are already due run before the looper stops. The
            // handler's queue is cleared and both references are nulled so later code sees them as
            // gone.
            workHandler.quitSafely();
            workHandler = null;
        }
        if(mUWBHandler != null) {
            mUWBHandler.removeCallbacksAndMessages(null);
            mUWBHandler = null;
        }
    }
 
}
