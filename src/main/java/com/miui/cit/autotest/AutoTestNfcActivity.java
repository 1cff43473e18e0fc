/*
 * Runs an automated NFC check that reads CPLC data from the embedded secure element and reports
 * pass or fail to the caller as the activity result. onCreate decides from a system feature and a
 * device blocklist whether an eSE exists. onHandlerNfc then picks a chip model from the home menu
 * config and a device list, and takes one of two paths. One path opens the eSE synchronously
 * through the NFC adapter extras interface. The other binds an OMAPI SEService and, on a worker
 * thread, waits on serviceMutex for the connected listener before opening a session and a logical
 * channel. Both paths set mResult to 1 when a CPLC response is obtained and to -1 otherwise, then
 * call autoTestFinish.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcAdapterExtras;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.HexDump;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

public class AutoTestNfcActivity extends CitBaseActivity {
    private static final String TAG = AutoTestNfcActivity.class.getSimpleName();
    /**
     * Result code sent back by autoTestFinish: -1 for fail, which is also the value when nothing
     * sets it, 1 for pass, and 2 when the device has no usable eSE.
     */
    private int mResult = -1;

    /**
     * Command APDU sent to the secure element on both paths; the response it gets is what counts
     * as the CPLC.
     */
    private byte[] GET_CPLC = {(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x7F, (byte) 0x00};

    private static final String ESE_READER_PREFIX = "eSE";
    /**
     * Chip model that selects the OMAPI path in onHandlerNfc; getNfcChipModule also falls back to
     * it.
     */
    private static final String NFC_CHIP_PN10X = "pn100t";

    private Binder mNfcBinder;
    private INfcAdapterExtras mNfcAdapterExtras;
    private NfcAdapter mNfcAdapter;
    private NfcManager mNfcManager;

    private SEService seService;

    private String eseChipModel;
    private String mNfcChipModule;
    /**
     * Delay in milliseconds for mTimerTask on connectionTimer; it is also quoted in the
     * TimeoutException message.
     */
    private final static long SERVICE_CONNECTION_TIME_OUT = 3000;
    /**
     * Identifier passed to openLogicalChannel in getEseInfo, selecting the target before GET_CPLC
     * is sent.
     */
    private byte[] SELECT_ISD = {(byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x51, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Monitor shared by the listener, which notifies it, and by waitForConnection on the worker
     * thread, which waits on it; connected is the flag read under it.
     */
    final Object serviceMutex = new Object();
    private ConnectionTimeoutTask mTimerTask = new ConnectionTimeoutTask(this);
    private Timer connectionTimer;
    boolean connected = false;

    /**
     * Devices treated as having no eSE even when the system feature is declared.
     */
    private List NOT_SUPPORT_eSE = Arrays.asList("andromeda", "toco");

    /**
     * Set only after mNfcAdapterExtras.open reports status 0; it gates the transceive call.
     */
    boolean enableEse = false;

    // Listener called when the SE Service is connected
    private final SEService.OnConnectedListener mListener = new SEService.OnConnectedListener() {

        @Override
        public void onConnected() {
            // Set before the lock is taken, so a worker that has not started waiting yet sees true
            // in waitForConnection and skips wait().
            connected = true;
            Log.d(TAG, "onConnected");
            synchronized (serviceMutex) {
                serviceMutex.notify();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> configTable = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_nfc_check_test");
        if (configTable != null) {
            // A config table without the key yields "test", which is not pn100t, so unless the
            // device is in getNfcChipModule's list the adapter-extras path runs.
            eseChipModel = String.valueOf(configTable.getOrDefault("eseNFC_chip_model", "test"));
        } else {
            // An empty model makes getNfcChipModule fall back to pn100t.
            eseChipModel = "";
            CitLog.verbose(TAG, "!! eseChipModel:" + eseChipModel);
        }
        PackageManager pm = getPackageManager();
        // eSE support needs both the android.hardware.nfc.ese feature and a lowercased device name
        // outside NOT_SUPPORT_eSE.
        boolean if_support_ese = pm.hasSystemFeature("android.hardware.nfc.ese") && !CitUtils.checkProductInList(Build.DEVICE.toLowerCase(), NOT_SUPPORT_eSE);
        if (!if_support_ese) {
            Log.d(TAG, "DON'T SUPPORT eSE on current project !");
        }
        if (!if_support_ese) {
            Log.i(TAG, "device not support nfc");
            // 2 marks not-supported; autoTestFinish sets it as the result and calls finish, and
            // onCreate then goes on, with onHandlerNfc(false) only setting the panel text.
            mResult = 2;
            autoTestFinish();
        }
        // Both buttons stay disabled, so only the CPLC read decides the outcome.
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        onHandlerNfc(if_support_ese);
    }

    /**
     * Path for chips other than pn100t: opens the eSE through the NFC adapter extras and logs the
     * CPLC. After the read attempt it sets mResult and finishes the activity.
     */
    private void checkNfcEseCplc() {
        String cplc = null;
        // Manager, adapter and extras are fetched lazily and cached in fields, so a repeat call
        // reuses them.
        if (mNfcManager == null) {
            mNfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        }
        if (mNfcAdapter == null) {
            mNfcAdapter = mNfcManager.getDefaultAdapter();
        }

        if (mNfcAdapterExtras == null) {
            mNfcAdapterExtras = mNfcAdapter.getNfcAdapterExtrasInterface();
        }
        if (mNfcAdapterExtras == null) {
            // Without an extras interface the method returns before setting mResult or calling
            // autoTestFinish.
            return;
        }
        if (mNfcBinder == null) {
            // The same Binder token is passed to open here and to close in closeNfcAdapterExtras.
            mNfcBinder = new Binder();
        }
        try {
            Bundle b = mNfcAdapterExtras.open(this.getPackageName(), mNfcBinder);
            // The returned bundle holds a status int under "e", where zero means opened, and a
            // message under "m".
            if (b.getInt("e") != 0) {
                Log.e(TAG, "Unable to open the eSE connection : " + b.getString("m"));
            } else {
                enableEse = true;
            }

        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException caught : " + e);
        }
        if (enableEse) {
            try {
                // Response bytes come back under "out" and are hex-encoded; any exception here
                // leaves cplc null, so the check fails.
                Bundle ret = mNfcAdapterExtras.transceive(this.getPackageName(), GET_CPLC);
                byte[] result = ret.getByteArray("out");
                String ret_str = HexDump.toHexString(result);
                cplc = ret_str;
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e);
            }
        }
        Log.i(TAG, "ese_cplc resutl:" + (TextUtils.isEmpty(cplc) ? "is null" : cplc));
        // A pass here only needs a non-empty hex string; unlike getEseInfo, no status word is
        // checked.
        if (TextUtils.isEmpty(cplc)) {
            nfcFail();
        } else {
            nfcSucess();
        }
        autoTestFinish();
    }

    private void checkNfcEseCplc4PN10X() {
        // Binding is asynchronous and mListener fires later on the given executor, so the check
        // runs on a separate thread that is free to block.
        seService = new SEService(this, new ServiceExecutor(), mListener);
        connectionTimer = new Timer();
        // The timer runs mTimerTask once after 3000 ms; waitForConnection cancels it when
        // connected is true.
        connectionTimer.schedule(mTimerTask, SERVICE_CONNECTION_TIME_OUT);
        // 4 is the only code NfcCheckRunnable dispatches, and it leads to getEseInfo.
        Thread nfcCheckThread = new Thread(new NfcCheckRunnable(4, this));
        nfcCheckThread.start();
    }

    /**
     * Holds the activity through a WeakReference so the thread does not keep it reachable; if it
     * has been collected, run does nothing.
     */
    static class NfcCheckRunnable implements Runnable {
        private WeakReference<AutoTestNfcActivity> mActivityRef;
        private int mCode;

        public NfcCheckRunnable(int code, AutoTestNfcActivity activity) {
            mCode = code;
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            AutoTestNfcActivity activity = mActivityRef.get();
            if (activity != null) {
                switch (mCode) {
                    case 4:
                        activity.getEseInfo();
                        break;
                }
            }
        }
    }

    /**
     * 绑定服务成功后，在 eSE reader 上创建 session；
     * 在 session 可用的情况下创建 channel，并选择 ISD；
     * 通过 channel 发送指令读取 CPLC。
     */
    final void getEseInfo() {
        String cplc = null;
        Session session = null;
        Channel channel = null;
        try {
            // Blocks until serviceMutex is notified; if connected is still false it throws
            // TimeoutException, caught below, so cplc stays null and the test fails.
            waitForConnection();
            Log.d(TAG, "getEseInfo - eSE connected");

            for (Reader reader : seService.getReaders()) {
                // Only the first reader whose name starts with eSE gets a session; the loop stops
                // there.
                if (reader.getName().startsWith(ESE_READER_PREFIX)) {
                    session = reader.openSession();
                    break;
                }
            }

            if (session == null) {
                Log.e(TAG, "Open session failed");
                nfcFail();
                autoTestFinish();
                // Returning here still runs the finally block, which has nothing to close yet.
                return;
            }

            channel = session.openLogicalChannel(SELECT_ISD);
            if (channel == null) {
                Log.e(TAG, "Open channel failed");
                nfcFail();
                autoTestFinish();
                // Returning here still runs the finally block, which closes the open session.
                return;
            }
            Log.d(TAG, "Open logical channel successfully");

            Log.e(TAG, "Getting CPLC");
            byte[] recv = channel.transmit(GET_CPLC);
            // A valid response holds at least the two status word bytes at its end.
            if (recv.length < 2) {
                Log.e(TAG, "Getting CPLC error: the response too small");
            } else {
                // Masking with 0xFF maps the signed byte to 0..255: (byte) 0x90 is -112 in Java
                // and becomes 144, equal to 0x90. A response ending 90 00 passes, and the whole
                // response, status word included, becomes the hex cplc.
                int statusWord1 = recv[recv.length - 2] & 0xFF;
                int statusWord2 = recv[recv.length - 1] & 0xFF;
                if ((statusWord1 == 0x90) && (statusWord2 == 0x0)) {
                    cplc = HexDump.toHexString(recv);
                } else {
                    Log.e(TAG, "Status word is incorrect");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected Exception " + e);
        } finally {
            // The channel is closed before its session, the reverse of the opening order.
            if (channel != null) {
                channel.close();
            }
            if (session != null) {
                session.close();
            }
        }
        Log.i(TAG, "ese_cplc resutl:" + (TextUtils.isEmpty(cplc) ? "is null" : cplc));
        if (TextUtils.isEmpty(cplc)) {
            nfcFail();
        } else {
            nfcSucess();
        }
        // Releases the SE service binding before the activity finishes.
        seService.shutdown();
        autoTestFinish();
    }

    private void getNfcChipModule() {
        // Devices in this list use the pn100t path whatever the config says.
        ArrayList listFix = new ArrayList<>(Arrays.asList("cepheus", "andromeda", "raphael", "orchid", "davinci", "tucana",
                "crux", "phoenix", "picasso", "monet", "vangogh", "toco", "alioth"));
        String module = Build.DEVICE.toLowerCase();
        // Example: a null config gives an empty model and so pn100t; a config value "xyz" on a
        // device outside the list gives "xyz", which routes to checkNfcEseCplc.
        if (TextUtils.isEmpty(eseChipModel) || CitUtils.checkProductInList(module, listFix)) {
            CitLog.verbose(TAG, "** eseChipModel is empty,will use default val **");
            mNfcChipModule = NFC_CHIP_PN10X;
        } else {
            CitLog.verbose(TAG, "** get eseNFC chip model : " + eseChipModel);
            mNfcChipModule = eseChipModel;
        }
    }

    private void nfcFail() {
        Log.i(TAG, "auto test nfc check fail");
        mResult = -1;
    }

    private void nfcSucess() {
        Log.i(TAG, "auto test nfc check sucess");
        mResult = 1;
    }

    /**
     * Returns at once if connected is already true, otherwise waits once on serviceMutex; an
     * InterruptedException is only printed, and the connected check after it decides the outcome.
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
            // Check of connection succeed
            if (!connected) {
                throw new TimeoutException("Service could not be connected after " + SERVICE_CONNECTION_TIME_OUT + " ms");
            } else {
                if (connectionTimer != null) {
                    // Stops the pending timer task once the service is connected.
                    connectionTimer.cancel();
                }
            }
        }
    }

    /**
     * Always returns true; when hasNfc is false it only sets the not-supported text.
     */
    public boolean onHandlerNfc(boolean hasNfc) {
        if (hasNfc) {
            Log.e(TAG, "NFC can use");
            mTestPanelTextView.setText(R.string.title_autotest_nfc);
            getNfcChipModule();
            if (NFC_CHIP_PN10X.equals(mNfcChipModule)) {
                checkNfcEseCplc4PN10X();
            } else {
                checkNfcEseCplc();
            }
        } else {
            Log.e(TAG, "NFC can not use!");
            mTestPanelTextView.setText(R.string.title_autotest_device_dont_support_nfc);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also called from onPause; it does nothing once the extras field is null.
        closeNfcAdapterExtras();
    }

    @Override
    public String getSummary(Context context) {
        return getString(R.string.title_autotest_nfc);
    }

    @Override
    public void autoTestFinish() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("itemName", "TEST_NFC");
        // mResult becomes the activity result code, and the TEST_NFC extra tells the caller which
        // item it belongs to.
        setResult(mResult, resultIntent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestNfcActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public void onPause() {
        super.onPause();
        closeNfcAdapterExtras();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "**** onResume ****");
    }

    private void closeNfcAdapterExtras() {
        if (mNfcAdapterExtras != null) {
            try {
                mNfcAdapterExtras.close(this.getPackageName(), mNfcBinder);
                // The field is cleared only after close succeeds, so after a RemoteException a
                // later call tries again.
                mNfcAdapterExtras = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
