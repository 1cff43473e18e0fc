/*
 * Offers a one-button screen that runs an eSE factory-reset script through the NXP LoaderService
 * and shows pass, fail or an NFC-off message. A tap posts MSG_CLEANSE to a Handler on a private
 * HandlerThread, whose handleMessage does the blocking work. It reports back by posting to
 * mUIHandler, which is bound to the activity's own handleMessage on the main thread. Results
 * travel as int codes in msg.obj. MSG_OPERATION_START is sent first to clear the text and relabel
 * the button. onDestroy stops the worker looper and drops pending messages on both handlers.
 */
package com.miui.cit.connect;

import android.content.Context;
import android.graphics.Color;
import android.nfc.INfcAdapter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;
import com.nxp.eseclient.LoaderService;

import java.io.File;

public class CitResetSEActivity extends BaseActivity implements Handler.Callback {

    private static final String TAG = "CitResetSEActivity";


    private static final String TAG_WORKTHREAD = "RESETSE_WORK_THREAD";
    /**
     * MSG_CLEANSE is sent to the worker handler; the other two codes go to the UI handler.
     */
    private static final int MSG_CLEANSE = 0x01;
    private static final int MSG_NOTIFY_RESULT = 0x02;
    private static final int MSG_OPERATION_START = 0x03;

    /**
     * Result codes carried in msg.obj of MSG_NOTIFY_RESULT. Only 0 counts as a pass, and 2 gets
     * its own NFC-closed text.
     */
    private static final int ERROR_PREPARE_SCRIPT_SUCCESS = 0;
    private static final int ERROR_PREPARE_SCRIPT_FAIL = 1;
    private static final int ERROR_NFC_DISABLE = 2;

    private Button mBtnReset;
    private TextView mTvInfo;

    private Object sNxpNfcService;
    private INfcAdapter mNfcAdapter;
    private LoaderService mLoaderService;
    private Handler mHandler;
    private Handler mUIHandler;
    private WorkHandlerThread mWorkHandlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists. The thread object also serves as the worker handler's callback.
        mWorkHandlerThread = new WorkHandlerThread(TAG);
        mWorkHandlerThread.start();
        mHandler = new Handler(mWorkHandlerThread.getLooper(), mWorkHandlerThread);
        mUIHandler = new Handler(this);

        setContentView(R.layout.cit_reset_se);

        mBtnReset = (Button) findViewById(R.id.btn_reset_se);
        mTvInfo = (TextView) findViewById(R.id.tv_reset_se_info);

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays enabled, so each tap queues another reset, and the single
                // worker thread runs them one after another.
                mHandler.sendEmptyMessage(MSG_CLEANSE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Quitting drops the worker's queued messages. A reset already inside lsExecuteScript
        // keeps running, and its result is then filtered out by the isFinishing and isDestroyed
        // check in handleMessage.
        mWorkHandlerThread.quit();
        mUIHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getClassName() {
        return CitResetSEActivity.class.getSimpleName();
    }

    /**
     * Static, so a caller can get the screen title from any Context without an instance.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_reset_ese_title);
    }

    @Override
    public String description() {
        return getString(R.string.cit_reset_ese_title);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_NOTIFY_RESULT:
            // Results that arrive once the activity is finishing or destroyed are dropped. obj
            // holds an autoboxed Integer, which the cast unboxes.
            if (msg.obj != null && !isFinishing() && !isDestroyed()) {
                int result = (int) msg.obj;
                mBtnReset.setText(R.string.cit_reset_se);
                if (result == ERROR_PREPARE_SCRIPT_SUCCESS) {
                    mTvInfo.setText(R.string.cit_pass);
                    mTvInfo.setTextColor(Color.GREEN);
                } else {
                    if(result == ERROR_NFC_DISABLE) {
                        mTvInfo.setText(R.string.cit_reset_se_nfc_closed);
                    } else {
                        mTvInfo.setText(R.string.cit_fail);
                    }
                    mTvInfo.setTextColor(Color.RED);
                }
            }
            break;

        case MSG_OPERATION_START:
            mTvInfo.setText("");
            mBtnReset.setText(R.string.cit_reset_se_start);
            break;

        default:
            break;
        }
        // Returns true for every message, including unknown codes, so none falls through to a
        // default handler.
        return true;
    }


    /**
     * A device with no NFC adapter counts as disabled.
     */
    private boolean isNfcEnabled() {
        NfcAdapter mNfcAdapter = NfcAdapter
                .getNfcAdapter(getApplicationContext());

        return mNfcAdapter == null ? false : mNfcAdapter.isEnabled();
    }

    private class WorkHandlerThread extends HandlerThread implements Handler.Callback {

        public WorkHandlerThread(String name) {
            super(name);
        }


        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CLEANSE:
                // Posted before any check, so the start state appears first. The UI handler
                // processes this before any result message posted after it.
                mUIHandler.sendEmptyMessage(MSG_OPERATION_START);

                // The reset requires NFC to be on. Otherwise ERROR_NFC_DISABLE is reported and the
                // case ends without touching the loader.
                if (!isNfcEnabled()) {
                    mUIHandler.obtainMessage(MSG_NOTIFY_RESULT,
                            ERROR_NFC_DISABLE).sendToTarget();
                    break;
                }

                try {
                    // A new LoaderService interface is created for every reset.
                    mLoaderService = LoaderService.createLSInterface();
                    if (mLoaderService == null) {
                        mUIHandler.obtainMessage(MSG_NOTIFY_RESULT,
                                ERROR_PREPARE_SCRIPT_FAIL).sendToTarget();
                        break;
                    }

                    String SE_RESET_SCRIPT = "/data/nfc/factory_reset_xiaomi.txt";
                    String SE_RESET_RESULT = "/data/nfc/factory_reset_xiaomi_out.txt";

                    File fpath = new File(SE_RESET_SCRIPT);

                    // Runs the script at the first path, writes output to the second, and blocks
                    // the worker thread until it returns.
                    byte[] resp = mLoaderService.lsExecuteScript(
                            SE_RESET_SCRIPT, SE_RESET_RESULT);
                    // bytes 2 and 3 carry the status word, 0x9000 on success
                    if (resp != null && resp.length > 3 && resp[2] == (byte) 0x90 && resp[3] == 0x0) {
                        Log.d(TAG, "ese factory reset completed successfully");
                        mUIHandler.obtainMessage(MSG_NOTIFY_RESULT,
                              ERROR_PREPARE_SCRIPT_SUCCESS).sendToTarget();
                    } else {
                        mUIHandler.obtainMessage(MSG_NOTIFY_RESULT,
                               ERROR_PREPARE_SCRIPT_FAIL).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception from creating the service or running the script is logged and
                    // reported as a plain failure rather than the NFC-closed code.
                    Log.e(TAG, "getLoaderService failed.", e);
                    mUIHandler.obtainMessage(MSG_NOTIFY_RESULT,
                            ERROR_PREPARE_SCRIPT_FAIL).sendToTarget();
                }
            }
            // Every case, including the early breaks, ends here, and true tells the looper the
            // message was handled.
            return true;
        }

    }
}
