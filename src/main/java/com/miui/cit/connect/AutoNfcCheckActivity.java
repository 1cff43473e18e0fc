/*
 * Automatic NFC test that reports through the activity result: 1 on success, -1 on failure, 2 when
 * unsupported. onCreate finishes at once if NFC is off or the device has no eSE support. When
 * onHandlerNfc sees NFC usable, it picks a path by chip. The pn100t path reads the CPLC on a
 * worker thread through the SE OMAPI service. Other chips go through INfcAdapterExtras, and the
 * result is posted after 1.5 seconds. A 30 second timeout from postDelayedAutoTask finishes the
 * test with whatever mResult holds. Every finishing path goes through autoTestFinish, which drops
 * that timeout.
 */
package com.miui.cit.connect;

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
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

public class AutoNfcCheckActivity extends CitNfcCheckActivity {
    private static final String TAG = AutoNfcCheckActivity.class.getSimpleName();

    /**
     * Delay in milliseconds before the INfcAdapterExtras result is applied.
     */
    private static final int NFC_CHECK_TIME = 1500;
    /**
     * Upper bound in milliseconds for the whole test, applied by mTimeout.
     */
    private static final int NFC_CHECK_TIMEOUT = 30 * 1000;

    private NfcManager mNfcManager;
    private NfcAdapter mNfcAdapter;
    private INfcAdapterExtras mNfcAdapterExtras;
    private Binder mNfcBinder;
    /**
     * Result code passed to setResult. It starts at -1, so a timeout with no answer reports
     * failure.
     */
    private int mResult = -1;

    private byte GET_CPLC[] ={(byte) 0x80,(byte) 0xca,(byte) 0x9f,(byte) 0x7f,(byte) 0x00};
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "auto test nfc check timeout");
            autoTestFinish();
        }
    };

    private void nfcFail() {
        Log.i(TAG, "auto test nfc check fail");
        mResult = -1;
    }

    private void nfcSucess() {
        Log.i(TAG, "auto test nfc check sucess");
        mResult = 1;
    }

    /**
     * Set once the extras connection opens with error 0. It is never cleared afterwards, so a
     * later run in the same instance skips straight to transceive after any open attempt.
     */
    boolean enableEse = false;
    private String mNfcChipModule;
    private final String ESE_READER_PREFIX = "eSE";
    private final String NFC_CHIP_PN10X = "pn100t";
    private final long SERVICE_CONNECTION_TIME_OUT = 3000;
    /**
     * Lock shared by the connection listener, the timer task and waitForConnection. Both wake-up
     * sources notify on it.
     */
    private final Object serviceMutex = new Object();
    private boolean connected = false;
    private SEService seService;
    private Timer connectionTimer;
    private byte[] SELECT_ISD = new byte[] {
        (byte) 0xA0,
        0x00,
        0x00,
        0x01,
        0x51,
        0x00,
        0x00,
        0x00,
    };

    /**
     * Runs listener callbacks on the calling thread, so onConnected sets connected directly
     * wherever the service invokes it.
     */
    class SynchronousExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            r.run();
        }
    }

    /**
     * Wakes the waiting thread when SERVICE_CONNECTION_TIME_OUT passes, leaving connected false so
     * waitForConnection throws.
     */
    class ServiceConnectionTimerTask extends TimerTask{
        @Override
        public void run() {
            synchronized (serviceMutex) {
                serviceMutex.notifyAll();
            }
        }
    }

    private final SEService.OnConnectedListener mListener = new
            SEService.OnConnectedListener() {

        @Override
        public void onConnected() {
            synchronized (serviceMutex) {
                connected = true;
                serviceMutex.notify();
            }
        }
    };

    private ServiceConnectionTimerTask mTimerTask = new ServiceConnectionTimerTask();

    /**
     * Waits once, and only if not yet connected. Either onConnected or the 3000 ms timer task ends
     * the wait, and connected tells them apart. On success the timer is cancelled so its task no
     * longer runs.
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
            if(!connected){
                throw new TimeoutException("Service could not be connected after " + SERVICE_CONNECTION_TIME_OUT + " ms");
            }
            if(connectionTimer != null) {
                connectionTimer.cancel();
            }
        }
    }

    /**
     * Runs on the worker thread. It uses the first reader whose name starts with "eSE", opens a
     * logical channel selecting SELECT_ISD, and sends GET_CPLC. Any exception, including a
     * connection timeout, is logged and leads to failure. The finally block closes the channel and
     * session whether or not an exception occurred, before the service is shut down and the test
     * finishes.
     */
    private void getEseInfo() {
        byte[] selectResponse = null;
        String eseCplc = null ;
        Reader[] readers;
        Session session = null;
        Channel channel = null;
        try {
            waitForConnection();
            Log.d(TAG, "getEseInfo - eSE connected");
            readers = seService.getReaders();
            for (Reader reader : readers) {
                if (reader.getName().startsWith(ESE_READER_PREFIX)) {
                    session = reader.openSession();
                    break;
                }
            }
            if (session == null) {
                Log.e(TAG, "Open session failed");
                throw new IllegalStateException("Open session failed");
            }
            channel = session.openLogicalChannel(SELECT_ISD);
            if (channel == null) {
                Log.e(TAG, "Open channel failed");
                throw new IllegalStateException("Open channel failed");
            } else {
                Log.d(TAG, "Open logical channel successfully");
            }
            Log.e(TAG, "Getting CPLC");
            selectResponse = channel.transmit(GET_CPLC);

            if(selectResponse.length < 2) {
                Log.e(TAG, "Getting CPLC error: the response too small");
            } else {
                // Combines the last two response bytes into the status word. For example, 0x90 and
                // 0x00 give 0x90*256 + 0x00 = 0x9000, the only value that accepts the response as
                // hex text.
                int sw1sw2 = (selectResponse[selectResponse.length - 2] & 0xFF) * 256 + (selectResponse[selectResponse.length - 1] & 0xFF);
                if(0x9000 == sw1sw2) {
                    eseCplc = HexDump.toHexString(selectResponse);
                }else{
                    Log.e(TAG, "Status word is incorrect");

                }
            }
        }catch(Exception e) {
            Log.e(TAG, "Unexpected Exception " + e);
        } finally {
            if (channel != null) {
                channel.close();
            }
            if (session != null) {
                session.close();
            }
        }
        Log.i(TAG, "ese_cplc resutl:" + (TextUtils.isEmpty(eseCplc) ? "is null" : eseCplc));
        if (TextUtils.isEmpty(eseCplc)) {
            nfcFail();
        } else {
            nfcSucess();
        }
        seService.shutdown();
        autoTestFinish();
    }

    /**
     * Creates the SE service and the 3000 ms timer before starting the worker, so the timer covers
     * the whole wait. mTimerTask is a single field, and a TimerTask cannot be scheduled twice, so
     * this path can run only once per activity instance.
     */
    private void checkNfcEseCplc4PN10X() {
        seService = new SEService(this, new SynchronousExecutor(), mListener);
        connectionTimer = new Timer();
        connectionTimer.schedule(mTimerTask,
                SERVICE_CONNECTION_TIME_OUT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getEseInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the manager, adapter and extras interface lazily and keeps them in fields. With no
     * extras interface it returns without setting a result, so mResult keeps its current value.
     */
    private void checkNfcEseCplc() {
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
            return;
        }

        if (mNfcBinder == null) {
            mNfcBinder = new Binder();
        }

        try {
            // The returned bundle carries an int "e", where 0 means the eSE opened, and a message
            // "m" used for logging.
            Bundle b = mNfcAdapterExtras.open(getPackageName(), mNfcBinder);
            int error = b.getInt("e");

            if (error != 0) {
                Log.e(TAG, "Unable to open the eSE connection : " + b.getString("m"));
            } else {
                enableEse = true;
            }
        } catch (RemoteException e1) {
            Log.e(TAG, "RemoteException caught : " + e1);
        }

        String eseCplc = null;
        if (enableEse) {
            try {
                    // Export CPLC
                    Bundle response = mNfcAdapterExtras.transceive(getPackageName(), GET_CPLC);

                    // The response bytes come back under "out" and are turned into hex text. An
                    // empty result means failure.
                    byte[] out = response.getByteArray("out");

                eseCplc = HexDump.toHexString(out);

                } catch (Exception e2) {
                    Log.e(TAG, "Exception:" + e2);
                }
            }
        Log.i(TAG, "ese_cplc resutl:" + (TextUtils.isEmpty(eseCplc) ? "is null" : eseCplc));
        final String finalEseCplc = eseCplc;
        // The outcome is applied on mAutoHandler after NFC_CHECK_TIME. Each branch ends in
        // autoTestFinish.
        mAutoHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(finalEseCplc)) {
                    nfcFail();
                } else {
                    nfcSucess();
                }
                autoTestFinish();
            }
        }, NFC_CHECK_TIME);
    }

    /**
     * Selects pn100t when the lower-cased device name is in the built-in list or the chipModel
     * filter value is "PN10X". Every other device gets the generic path.
     */
    private void getNfcChipModule() {
        final List<String> PN10X_PRODUCT_LIST = new ArrayList(
            Arrays.asList(new String[]{"cepheus", "andromeda", "raphael", "orchid", "davinci", "tucana", "crux", "phoenix",
                "cmi", "umi", "lmi", "picasso", "monet", "vangogh", "toco", "gauguinpro", "cas", "apollo"}));
        String nowProduct = Build.DEVICE.toLowerCase();

        if (CitUtils.checkProductInList(nowProduct, PN10X_PRODUCT_LIST) ||
                "PN10X".equals(getFilterValue("chipModel"))) {
            mNfcChipModule = NFC_CHIP_PN10X;
        } else {
            mNfcChipModule = "Unknown NFC chip";
        }
    }

    /**
     * Devices treated as lacking eSE support even if NFC is present.
     */
    private List<String> NOT_SUPPORT_eSE = Arrays.asList(new String[]{"andromeda","toco", "gauguin"});
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Compate compate = CompateMgr.getCompate("compate_type");
        boolean isSupport_NFC = compate.isSupportNfc();
        PackageManager pm = getPackageManager();
        if (CitUtils.checkProductInList(Build.DEVICE.toLowerCase(), NOT_SUPPORT_eSE) ||
                !pm.hasSystemFeature("android.hardware.nfc.ese")) {
            Log.d(TAG, "DON'T SUPPORT eSE on current project !");
            isSupport_NFC = false;
        }

        if (!isSupport_NFC) {
            Log.i(TAG, "device not support nfc");
            mResult = 2;
            autoTestFinish();
        }
        setPassButtonEnable(false);
        setFailButtonEnable(false);
    }

    @Override
    protected void postDelayedAutoTask() {
        mAutoHandler.postDelayed(mTimeout, NFC_CHECK_TIMEOUT);
    }

    @Override
    protected void autoTestFinish() {
        mAutoHandler.removeCallbacks(mTimeout);
        Intent intent = new Intent();
        setResult(mResult, intent);
        super.autoTestFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the extras connection whenever the screen leaves the foreground.
        closeNfcAdapterExtras();
    }

    /**
     * With NFC usable it identifies the chip and starts the matching check. Otherwise it only
     * shows the disabled hint and leaves the outcome to the timeout. It returns true in both
     * branches.
     */
    protected boolean onHandlerNfc(boolean isNfcUse) {
        if (isNfcUse) {
            Log.e(TAG, "NFC can use");
            mTestPanelTextView.setText(R.string.cit_nfc_check_title);
            getNfcChipModule() ;
            if (NFC_CHIP_PN10X.equals(mNfcChipModule)) {
                checkNfcEseCplc4PN10X();
            } else {
                checkNfcEseCplc();
            }
        } else {
            Log.e(TAG, "NFC can not use!");
            mTestPanelTextView.setText(R.string.nfc_disable_tip);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "**** onResume ****");
        // Re-runs the parent NFC setup on every resume.
        super.initNfc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeNfcAdapterExtras();
    }

    /**
     * The field is cleared only after a successful close. If close fails, the interface is kept
     * and reused by a later call.
     */
    private void closeNfcAdapterExtras() {
        if (mNfcAdapterExtras != null) {
            try {
                mNfcAdapterExtras.close(getPackageName(), mNfcBinder);
                mNfcAdapterExtras = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.cit_nfc_check_title);
    }
}
