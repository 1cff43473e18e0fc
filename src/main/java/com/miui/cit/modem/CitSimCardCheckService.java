/*
 * Runs a background SIM check that needs a card in both slot 0 and slot 1, writing "success" or
 * "fail" to a text file in the external storage root. Each start recreates the file, arms a 30
 * second timeout and reads every slot; if both slots hold a card it writes success and stops,
 * otherwise it writes fail and listens for SIM_STATE_CHANGED. Each broadcast repeats the read and
 * rewrites the file, stopping on success. The timeout stops the service whatever the result. The
 * presence flags persist across reads and starts within one service instance.
 */
package com.miui.cit.modem;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CitSimCardCheckService extends Service {
    private static final String TAG = "CitSimCardCheckService";
    private static final int MSG_WHAT_GET_SIM_CARD_STATUS_TIMEOUT = 1;
    /**
     * Set true when a slot reports ready, PIN or PUK; absent or not-ready reports clear them by
     * the rule in the per-slot method, and no other path resets them.
     */
    private boolean hasSim1 = false;
    private boolean hasSim2 = false;

    private static final String INTERACTIVE_FILE_NAME = "sim_card_test.txt"; // 反馈文件名
    private String mInteractiveFile;
    private Intent mIntent;
    /**
     * Milliseconds; the runnable posted with this delay then sends the timeout message, so the
     * stop comes just after 30 s.
     */
    private static final int GET_SIM_CARD_STATUS_TIMEOUT = 30000; // 30s
    private SimStateReceiver mSimStateReceiver;

    private class SimStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive the broadcast");
            getSIMCardInfo();
            if (hasSim1 && hasSim2) {
                Log.d(TAG, "get the sim card status success");
                writeSimState2File("success");
                // Clearing the handler removes the pending timeout runnable and message before the
                // service stops.
                mHandler.removeCallbacksAndMessages(null);
                unregisterSimStateReceiver();
                stopSelf();
                Log.e(TAG, "stop service!");
            }else {
                Log.d(TAG, "get the sim card status fail");
                // After a failed read, the file is overwritten with fail and the receiver stays
                // registered for the next broadcast.
                writeSimState2File("fail");
            }
        }

    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service instance.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The timeout path does not write the file, so the file keeps whatever the last read
            // wrote; the receiver is removed later in onDestroy.
            if (msg.what == MSG_WHAT_GET_SIM_CARD_STATUS_TIMEOUT) {
                Log.d(TAG, "get sim state timeout, exit the service!");
                mHandler.removeCallbacksAndMessages(null);
                stopSelf();
                Log.e(TAG, "stop service!");
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind, the Action = " + intent.getAction());
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    /**
     * Just support dual sim case.
     *
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand, the Action = " + (intent == null ? null : intent.getAction()));

        // Clears any timeout left from an earlier start, so only one 30 s window is active.
        mHandler.removeCallbacksAndMessages(null);

        if (!initInteractiveFile()) {
            Log.e(TAG, "Init interactive file error, exit the service!");
            // stopSelf only asks the system to stop the service; this call carries on, still
            // arming the timeout and reading the slots.
            stopSelf();
            Log.e(TAG, "stop service!");
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Handler post the timeout runnable");
                Message message = mHandler.obtainMessage();
                message.what = MSG_WHAT_GET_SIM_CARD_STATUS_TIMEOUT;
                mHandler.sendMessage(message);
            }
        }, GET_SIM_CARD_STATUS_TIMEOUT);

        // Example: slot 0 ready and slot 1 absent leaves hasSim1 true and hasSim2 false, so fail
        // is written and the receiver is registered.
        getSIMCardInfo();
        if (hasSim1 && hasSim2) {
            Log.d(TAG, "get the sim card status success");
            writeSimState2File("success");
            stopSelf();
            Log.e(TAG, "stop service!");
        }else {
            writeSimState2File("fail");
            Log.d(TAG, "first get the sim card status success");
            registerSimStateReceiver();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Covers the timeout path, which stops the service without unregistering the receiver
        // itself.
        unregisterSimStateReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory, the level = " + level);
    }

    private void registerSimStateReceiver() {
        // The null check keeps repeated failed starts from registering a second receiver.
        if (mSimStateReceiver == null) {
            mSimStateReceiver = new SimStateReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            registerReceiver(mSimStateReceiver, intentFilter);
            Log.d(TAG, "registerReceiver");
        }
    }

    private void unregisterSimStateReceiver() {
        if (mSimStateReceiver != null) {
            unregisterReceiver(mSimStateReceiver);
            mSimStateReceiver = null;
            Log.d(TAG, "unregisterReceiver");
        }
    }

    /**
     * Just support dual sim case.
     */
    private void getSIMCardInfo() {

        // Slots are read in order 0, 1, so an absent report for slot 1 sees hasSim1 as already set
        // by slot 0 in the same pass.
        int simCount = TelephonyManager.getDefault().getPhoneCount();
        for (int i = 0; i < simCount; i++) {
            getSIMCardInfo(i);
        }
    }

    private void getSIMCardInfo(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        int state = telephonyManager.getSimState(slot);

        Logger.t(TAG).d("sim card id = " + slot);
        Logger.t(TAG).d("sim card state = " + state);

        switch (telephonyManager.getSimState(slot)) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Logger.t(TAG).d("SIM_STATE_UNKNOWN");
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_NOT_READY:
                // The branch tests hasSim1, not the slot: with hasSim1 true only hasSim2 is
                // cleared, so slot 0 going absent after it was ready keeps hasSim1 true; with
                // hasSim1 false both flags are cleared.
                if (hasSim1) {
                    hasSim2 = false;
                }else {
                    hasSim1 = false;
                    hasSim2 = false;
                }
                Logger.t(TAG).d("SIM_STATE_ABSENT");
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Logger.t(TAG).d("SIM_STATE_PIN_REQUIRED");
                if (slot == 0) {
                    hasSim1 = true;
                }
                if (slot == 1) {
                    hasSim2 = true;
                }
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Logger.t(TAG).d("SIM_STATE_PUK_REQUIRED");
                if (slot == 0) {
                    hasSim1 = true;
                }
                if (slot == 1) {
                    hasSim2 = true;
                }
                break;
            // Unknown and network-locked states leave both flags unchanged.
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Logger.t(TAG).d("SIM_STATE_NETWORK_LOCKED");
                break;
            case TelephonyManager.SIM_STATE_READY:
                Logger.t(TAG).d("SIM_STATE_READY");
                if (slot == 0) {
                    hasSim1 = true;
                }
                if (slot == 1) {
                    hasSim2 = true;
                }
                break;
        }
    }

    private boolean writeSimState2File(String result) {
        FileWriter fileWriter = null;
        boolean ret = true;

        try {
            // FileWriter without append truncates the file, so it holds only the latest result;
            // mInteractiveFile must be set by initInteractiveFile before this runs.
            fileWriter = new FileWriter(mInteractiveFile);
            fileWriter.write(result);
        } catch (IOException ex) {
            ex.printStackTrace();
            ret = false;

            Log.e(TAG, "Write result: " + result + " to result file exception: " + ex.getMessage());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A failure to flush or close also makes the method return false.
                    ret = false;

                    Log.e(TAG, "Write result: " + result + " to result file exception: " + ex.getMessage());
                }
            }
        }

        return ret;
    }

    private boolean initInteractiveFile() {
        Log.d(TAG, "initInteractiveFile()");
        boolean ret = false;

        // The file sits directly in the external storage root as sim_card_test.txt.
        mInteractiveFile = Environment.getExternalStorageDirectory().getPath() + File.separator
                + INTERACTIVE_FILE_NAME;
        File fileInteractive = new File(mInteractiveFile);
        if (!fileInteractive.exists()) {
            try {
                ret = fileInteractive.createNewFile();
            } catch (IOException e) {
                ret = false;
                e.printStackTrace();
                Log.e(TAG, "Create the interactive file exception: " + e.getMessage());
            }
        } else {
            // An existing file is deleted and created again so each run starts with an empty file;
            // a failed delete returns false without recreating the file.
            ret = fileInteractive.delete();
            if (ret) {
                fileInteractive = new File(mInteractiveFile);
                try {
                    ret = fileInteractive.createNewFile();
                } catch (IOException e) {
                    ret = false;
                    e.printStackTrace();
                    Log.e(TAG, "ReCreate the interactive file exception: " + e.getMessage());
                }
            }
        }

        return ret;
    }

}
