/*
 * Runs an RF antenna test screen that reads the modem's GPIO and MIPI device setup over the
 * QcRilHook OEM channel, shows each device as a labelled spinner, and writes chosen values back.
 * Each step is a message on mHandler: onHookDo arms a timeout and queues a step, the step sends an
 * asynchronous hook request, and ModemTestOemHookCallback routes the answer by its event id to a
 * parser that queues the next step. Start-up begins when the hook reports ready and runs device
 * info, then MIPI option lists in chunks if any MIPI device exists, then a read of the device
 * config file, after which setDeviceView builds the rows once. mOptFlag holds the last step
 * handled and decides what a timer expiry does: build the view, reboot after a write or clear, or
 * show a toast. The opt button always asks for confirmation, spinner writes ask only when
 * mDeviceNeedReboot is set, and a finished clear, or a finished write with that flag set, reboots
 * the phone.
 */
package com.miui.cit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;
import com.qualcomm.qcrilhook.OemHookCallback;
import com.qualcomm.qcrilhook.QcRilHook;
import com.qualcomm.qcrilhook.QcRilHookCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Both listener interfaces are implemented only to log; the real clicks and selections go through
 * the anonymous button listeners and SpinnerSelectedListener.
 */
public class CitModemRfAntTestMainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Integer.SIZE / Byte.SIZE is 32 / 8 = 4, the width used to size every int written into a hook
     * request.
     */
    private static final int BYTE_SIZE = Byte.SIZE / Byte.SIZE;
    private static final int INT_SIZE = Integer.SIZE / Byte.SIZE;

    private static final String LOG_TAG = "CitModemRfAntTestMainActivity";
    private final int PHONE_ID = 0;
    /**
     * Request code passed to every sendQcRilHookMsgAsync call; the event id inside the payload,
     * not this code, tells the modem side which operation is meant.
     */
    final int QCRIL_REQ_HOOK_OEM_COMMON = 524970;

    /**
     * The device config file is read by STATE_RF_DEVICE_TEST_GET and deleted by
     * STATE_RF_DEVICE_TEST_CLR; the TX file is used by the TX get and clear steps.
     */
    private static final String XIAOMI_RF_ANT_DEVICE_CONFIG_FILE = "/nv/item_files/modem/antenna/rf_device_config";
    private static final String XIAOMI_RF_ANT_TX_CONFIG_FILE = "/nv/item_files/modem/antenna/ant_tx_config";

    private static final String INTENT_OEM_HOOK_CALLBACK_TIMER = "qualcomm.intent.action.ACTION_OEM_HOOK_CALLBACK_TIMER";
    /**
     * checkFlag values for showCheckDialog; only QUIT, COM_HOOK and PHONE_RESET trigger an action
     * on OK.
     */
    private static final int CHECK_DIALOG_TYPE_INIT = 0;
    private static final int CHECK_DIALOG_TYPE_QUIT = 1;
    private static final int CHECK_DIALOG_TYPE_COM_HOOK = 2;
    private static final int CHECK_DIALOG_TYPE_PHONE_RESET = 3;

    /**
     * Subscription index written into EFS requests; every send call itself targets SUB_0.
     */
    private static final int SUB_0 = 0;
    private static final int SUB_1 = 1;

    /**
     * Default is used for a closed test mode, the test value for opened or mismatched, and the opt
     * value for the button row.
     */
    private final String COLOR_BG_DEFAULT_VALUE = "#0BA683";
    private final String COLOR_BG_TEST_VALUE = "#FF0000";
    private final String COLOR_BG_OPT_VALUE = "#4EEE94";

    /**
     * Static, so they outlive the instance until onDestroy nulls them; onRebootSystem and
     * onShowToast need mContext set by onCreate.
     */
    private static Context mContext = null;
    private static QcRilHook mQcRilHook = null;
    private static boolean mQcRilHookReady = false;

    /**
     * Event ids serve twice: written as the first int of a request payload and used as
     * Message.what so the callback knows which parser to run.
     */
    private final int EVENT_OEMHOOK_NULL = 0;
    private final int EVENT_OEMHOOK_XIAOMI_NV_READ = 1;
    private final int EVENT_OEMHOOK_XIAOMI_NV_WRITE = 2;
    private final int EVENT_OEMHOOK_XIAOMI_NV_DELTE = 3;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_READ = 4;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_WRITE = 5;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_DELTE = 6;
    private final int EVENT_OEMHOOK_RF_DEVICE_TEST_SET = 7;
    private final int EVENT_OEMHOOK_RF_DEVICE_INFO_GET = 8;
    private final int EVENT_OEMHOOK_RF_MIPI_INFO_GET = 9;
    private final int EVENT_OEMHOOK_RF_TX_TEST_SET = 10;

    /**
     * Handler message ids; 0 and 1 only control the timeout timer and never overwrite mOptFlag,
     * every other id is stored there when handled.
     */
    private final int STATE_TIMER_START = 0;
    private final int STATE_TIMER_STOP = 1;
    private final int STATE_RF_DEVICE_INFO_GET = 2;
    private final int STATE_RF_MIPI_INFO_GET = 3;
    private final int STATE_RF_DEVICE_TEST_SET = 4;
    private final int STATE_RF_DEVICE_TEST_GET = 5;
    private final int STATE_RF_DEVICE_TEST_CLR = 6;
    private final int STATE_RF_DEVICE_TEST_SET_DONE = 7;
    private final int STATE_RF_DEVICE_TEST_GET_DONE = 8;
    private final int STATE_RF_DEVICE_TEST_CLR_DONE = 9;
    private final int STATE_RF_DEVICE_TEST_VIEW_UPDATE = 10;
    private final int STATE_RF_TX_TEST_SET = 11;
    private final int STATE_RF_TX_TEST_GET = 12;
    private final int STATE_RF_TX_TEST_CLR = 13;

    /**
     * Last non-timer step handled; read by the timer expiry, the EFS read and delete parsers, and
     * the Get button's repeat check.
     */
    private int mOptFlag = STATE_TIMER_STOP;
    private TextView mStrTestState = null;

    /**
     * One byte per device, in the order gpio then mipi; each byte is the selected spinner index
     * and is sent as-is by onSetDeviceState.
     */
    private byte[] mGpioValue = null;
    private byte[] mMipiValue = null;
    private int mGpioNum = 0;
    private int mMipiNum = 0;

    private String mGpioNameStr = null;
    private String mMipiNameStr = null;

    /**
     * Accumulates the MIPI option text across chunked answers; the size doubles as the offset
     * asked for in the next onGetMipiInfo request.
     */
    private int mMipiValueEnumStrSize = 0;
    private String mMipiValueEnumStr = null;
    private byte[] mMipiValueEnumBytes = null;

    /**
     * One ';'-separated entry per MIPI device and the number of ','-separated options in each,
     * used to clamp stored values to a valid spinner index.
     */
    private String[] mArrMipiMainValueEnum = null;
    private int[] mMipiSubValueCount = null;

    /**
     * Packed by onSetRfTxState as two ints and a long.
     */
    private int vAnt = 0;
    private int vSys = 0;
    private long vBandList = 0;

    private TextView[] mTxtGpio = null;
    private Spinner[] mSpnGpio = null;
    private TextView[] mTxtMipi = null;
    private Spinner[] mSpnMipi = null;
    private Button mBtnDeviceStateGet = null;
    private Button mBtnDeviceStateOpt = null;
    private SpinnerSelectedListener mSpinListener = new SpinnerSelectedListener();

    private LinearLayout mMainView = null;

    /**
     * Set when the config file was empty or its byte count did not match the device count; it
     * makes a read load zeros instead of stored bytes, routes spinner writes through a dialog, and
     * makes a finished write reboot.
     */
    private boolean mDeviceNeedReboot = false;

    /**
     * Guards setDeviceView so the rows are built once; later reads only refresh them through
     * updateDeviceView.
     */
    private boolean mDeviceViewInit = false;
    /**
     * Test mode status: 6 means closed and 4 means opened or mismatched, as set in
     * onEfsReadHookHdl. setDeviceView flips it to the operation that the button keeps.
     */
    private int mTestModeStatus = 6;

    /**
     * Counts selection callbacks still to be ignored; onGetDeviceInfoHookHdl sets it to the device
     * count before any spinner exists.
     */
    private int mDeviceInitFlag = 0;


    /**
     * Turns a user's spinner choice into a device value write by finding which GPIO or MIPI
     * spinner fired and storing its position.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
            log("arg0 = " + arg0);
            log("arg1 = " + arg1);
            log("arg2 = " + arg2);
            log("arg3 = " + arg3);

            int i;

            // Skips the first mGpioNum + mMipiNum calls, e.g. 5 for 3 GPIO and 2 MIPI devices, so
            // selections fired while the spinners are being filled don't send a write.
            if (mDeviceInitFlag > 0) {
                mDeviceInitFlag--;
                log("SpinnerSelectedListener is initing, mDeviceInitFlag = " + mDeviceInitFlag);
                return;
            }

            // Spinners are matched by identity against the arrays built in setDeviceView; the GPIO
            // loop runs first and returns on a hit.
            for (i = 0; i < mGpioNum; i++) {
                if ((Spinner)arg0 == mSpnGpio[i]) {
                    log("onItemSelected, mSpnGpio[" + i + "]");
                    // set test value
                    mSpnGpio[i].setSelection(arg2, true);
                    if (mGpioValue != null) {
                        // For GPIO the position is 0 for RFC_LOW and 1 for RFC_HIGH;
                        // setDeviceValue then sends the whole value set, not just this entry.
                        mGpioValue[i] = (byte)arg2;
                        log("onItemSelected, mGpioValue[" + i + "] = " + mGpioValue[i]);
                        setDeviceValue();
                    } else {
                        log("error, mGpioValue is null");
                    }
                    return;
                }
            }

            // For MIPI the position indexes that device's own option list from
            // mArrMipiMainValueEnum.
            for (i = 0; i < mMipiNum; i++) {
                if ((Spinner)arg0 == mSpnMipi[i]) {
                    log("onItemSelected, mSpnMipi[" + i + "]");
                    mSpnMipi[i].setSelection(arg2, true);
                    if (mMipiValue != null) {
                        mMipiValue[i] = (byte)arg2;
                        log("onItemSelected, mMipiValue[" + i + "] = " + mMipiValue[i]);
                        setDeviceValue();
                    } else {
                        log("error, mMipiValue is null");
                    }
                    return;
                }
            }

        }
        public void onNothingSelected(AdapterView<?> arg0){

        }
    }

    /**
     * Runs every step on the thread that created the activity, so steps and timer messages are
     * processed one at a time in queue order.
     */
    private Handler mHandler = new Handler() {

        // Called when a delayed STATE_TIMER_START fires; the DONE steps arm a 200 ms timer so
        // their follow-up runs here after the queue settles, while any other mOptFlag means a
        // step's answer never came.
        private void onTimerExpiredHdl() {
            String strState;
            strState = "The cmd expired, event = " + mOptFlag;
            log(strState);

            onActiveView();
            // GET_DONE builds the rows, SET_DONE reboots only if the config needed a reset,
            // CLR_DONE always reboots, e.g. a clear answer leads to CLR_DONE then a reboot 200 ms
            // later.
            if (STATE_RF_DEVICE_TEST_GET_DONE == mOptFlag) {
                setDeviceView();
            } else if (STATE_RF_DEVICE_TEST_SET_DONE == mOptFlag) {
                if (mDeviceNeedReboot) {
                    onRebootSystem();
                }
            } else if (STATE_RF_DEVICE_TEST_CLR_DONE == mOptFlag) {
                onRebootSystem();
            } else {
                onShowToast(strState);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            log("handleMessage msg id: " + msg.what);
            // onDestroy clears mMainView with the static context and hook, so a step still queued
            // then, or posted by a late answer, is dropped.
            if (null == mMainView) {
                log("mMainView is null");
                return;
            }
            // Timer ids are excluded so that an expiry still sees the step that armed it.
            if (msg.what != STATE_TIMER_START && STATE_TIMER_STOP != msg.what) {
                mOptFlag = msg.what;
            }
            switch (msg.what) {
                case STATE_TIMER_START:
                    // Clears any other pending expiry so only one runs.
                    mHandler.removeMessages(STATE_TIMER_START);
                    onTimerExpiredHdl();
                    break;
                case STATE_TIMER_STOP:
                    // Handled in the queue after the response callback posts it, so it runs before
                    // any DONE message posted later by the same callback and does not cancel that
                    // DONE step's 200 ms timer.
                    mHandler.removeMessages(STATE_TIMER_START);
                    break;
                case STATE_RF_DEVICE_INFO_GET:
                    onGetDeviceInfo();
                    break;
                case STATE_RF_MIPI_INFO_GET:
                    onGetMipiInfo();
                    break;
                case STATE_RF_DEVICE_TEST_SET:
                    onSetDeviceState();
                    break;
                case STATE_RF_DEVICE_TEST_GET:
                    // Both device config steps go through onEfsOpt; the answer is told apart later
                    // by the event id and by mOptFlag.
                    onEfsOpt(SUB_0, XIAOMI_RF_ANT_DEVICE_CONFIG_FILE, EVENT_OEMHOOK_XIAOMI_EFS_READ);
                    break;
                case STATE_RF_DEVICE_TEST_CLR:
                    onEfsOpt(SUB_0, XIAOMI_RF_ANT_DEVICE_CONFIG_FILE, EVENT_OEMHOOK_XIAOMI_EFS_DELTE);
                    break;
                case STATE_RF_DEVICE_TEST_SET_DONE:
                    // The DONE steps only arm a short timer; the real follow-up is chosen in
                    // onTimerExpiredHdl.
                    onStartTimer(200); // 200ms
                    break;
                case STATE_RF_DEVICE_TEST_GET_DONE:
                    onStartTimer(200); // 200ms
                    break;
                case STATE_RF_DEVICE_TEST_CLR_DONE:
                    onStartTimer(200); // 200ms
                    break;
                case STATE_RF_DEVICE_TEST_VIEW_UPDATE:
                    updateDeviceView();
                    break;
                case STATE_RF_TX_TEST_SET:
                    onSetRfTxState();
                    break;
                case STATE_RF_TX_TEST_GET:
                    onEfsOpt(SUB_0, XIAOMI_RF_ANT_TX_CONFIG_FILE, EVENT_OEMHOOK_XIAOMI_EFS_READ);
                    break;
                case STATE_RF_TX_TEST_CLR:
                    onEfsOpt(SUB_0, XIAOMI_RF_ANT_TX_CONFIG_FILE, EVENT_OEMHOOK_XIAOMI_EFS_DELTE);
                    break;
                default:
                    log("invalid msg id: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Receives the hook timer action registered in onResume; it only logs.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("Received: " + action);
            if (INTENT_OEM_HOOK_CALLBACK_TIMER.equals(action)) {
                log("INTENT_OEM_HOOK_CALLBACK_TIMER");
            }
        }
    };

    /**
     * Keeps the request's Message so the response can be routed by its what value; TX set and the
     * NV ids have no parser and fall to the log branch.
     */
    public class ModemTestOemHookCallback extends OemHookCallback {
        public Message mMsg = null;

        public ModemTestOemHookCallback(Message msg) {
            super(msg);
            mMsg = msg;
        }

        public void onOemHookResponse(byte[] response, int phoneId) {
            log("onOemHookResponse, mMsg.what: " + mMsg.what
                    + ", phoneId: " + phoneId);
            // Queues STATE_TIMER_STOP before the parser runs, so the stop is handled ahead of any
            // step the parser queues.
            onStopTimer();
            switch (mMsg.what) {
                case EVENT_OEMHOOK_XIAOMI_EFS_READ:
                    onEfsReadHookHdl(response);
                    break;
                case EVENT_OEMHOOK_XIAOMI_EFS_DELTE:
                    onEfsDeleteHookHdl(response);
                    break;
                case EVENT_OEMHOOK_RF_DEVICE_TEST_SET:
                    onSetDeviceStateHookHdl(response);
                    break;
                case EVENT_OEMHOOK_RF_DEVICE_INFO_GET:
                    onGetDeviceInfoHookHdl(response);
                    break;
                case EVENT_OEMHOOK_RF_MIPI_INFO_GET:
                    onGetMipiInfoHookHdl(response);
                    break;
                default:
                    log("return msg id is" + mMsg.what);
                    break;
            }
        }
    }

    /**
     * The hook is created in onCreate; reaching ready is what starts the whole read chain.
     */
    private QcRilHookCallback mQcrilHookCb = new QcRilHookCallback() {
        public void onQcRilHookReady() {
            log("onQcRilHookReady");
            mQcRilHookReady = true;
            // Begins with device info, since the MIPI and config reads need the counts it returns.
            onHookDo(STATE_RF_DEVICE_INFO_GET);
        }

        // Clearing the flag makes every request builder return without sending.
        public synchronized void onQcRilHookDisconnected() {
            log("onQcRilHookDisconnected");
            mQcRilHookReady = false;
        }
    };

    /**
     * Inflates the layout, keeps this as the static context, and creates the hook; the early
     * returns leave the screen without a hook if a view is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.modem_rf_ant_test);

        mContext = this;

        mMainView = (LinearLayout) findViewById(R.id.rf_ant_layout);
        if (null == mMainView) {
            log ("mMainView is null");
            return;
        }

        // Passes the ready callback; nothing is sent until onQcRilHookReady sets mQcRilHookReady.
        mQcRilHook = new QcRilHook(this, mQcrilHookCb);
        if (null == mQcRilHook) {
            log ("mQcRilHook is null");
            return;
        }

        mStrTestState = (TextView) findViewById(R.id.text_rf_ant_gpio_set);
        if (null == mStrTestState) {
            log ("mStrTestState is null");
            return;
        }
    }

    private void onDisableView() {
    }

    private void onActiveView() {
    }

    @Override
    public void onClick(View v) {
        log("onClick v: " + v);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id) {
        log("onItemClick, position: " + position);
    }

    /**
     * Posts STATE_TIMER_START after ms milliseconds; negative values are refused, zero fires on
     * the next pass of the queue.
     */
    private void onStartTimer(int ms) {
        log("onStartTimer, timer = " + ms + "ms");
        if (ms < 0) {
            log("timer is invalid, timer can not start");
            return;
        }
        onDisableView();
        mHandler.sendEmptyMessageDelayed(STATE_TIMER_START, ms);
    }

    /**
     * Sends the stop through the queue rather than removing the timer directly, which keeps it
     * ordered with the messages the caller posts next.
     */
    private void onStopTimer() {
        log("onStopTimer");
        onActiveView();
        onSendMsg(STATE_TIMER_STOP);
    }

    /**
     * Builds a file request for the given event id: the payload is the id, the subscription, the
     * path length, then the path bytes.
     */
    private void onEfsOpt(int sub, String path, int hook_id) {
        log("onEfsOpt, hook_id = " + hook_id);
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }

        if (path == null) {
            log("path is null");
            return;
        }

        log("onEfsOpt, sub = " + sub);
        log("onEfsOpt, efs path = " + path);

        int msg_id = hook_id;
        // Counts the path by characters, so it equals the byte count only for single-byte text
        // such as these ASCII paths.
        int msg_len = 4 + 4 + path.length(); // sub + str.Len + stringSize(write string)
        // Reserves the length of the tag string plus two ints on top of the payload, e.g. 8 + 8 +
        // msg_len.
        int req_len = ("QOEMHOOK").length() + 2 * INT_SIZE + msg_len; // Message ID + Size + Msg LEN
        byte mHookReq[] = new byte[req_len];
        // The Message carries only the event id; the callback reads its what value to pick the
        // parser.
        Message msg = Message.obtain(null, msg_id, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(sub);
        reqBuffer.putInt(path.length());
        reqBuffer.put(path.getBytes());
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb,
                SUB_0);
    }

    /**
     * Parses the device counts and names: type int, length int, GPIO count, MIPI count, then UTF-8
     * text of the form "g0,g1;m0" with GPIO names before the ';' and MIPI names after.
     */
    private void onGetDeviceInfoHookHdl(byte[] response) {
        log("onGetDeviceInfoHookHdl");
        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());
        int t;
        int l;
        // Native byte order matches the order the requests are written in.
        t = byteBuf.getInt();
        l = byteBuf.getInt();
        log("l = " + l);
        if (l <= 0) {
            log("l <= 0, error");
            return;
        }
        log("t = " + t);
        if (t != EVENT_OEMHOOK_RF_DEVICE_INFO_GET) {
            log("t error");
            return;
        }

        mGpioNum = byteBuf.getInt();
        mMipiNum = byteBuf.getInt();
        log("mGpioNum = " + mGpioNum);
        log("mMipiNum = " + mMipiNum);

        // Refuses a second parse once value arrays exist, and a reply with no devices, so counts
        // and arrays stay in step.
        if ((null != mGpioValue) || (null != mMipiValue)
                || ((mGpioNum + mMipiNum) == 0)) {
            if ((null != mGpioValue) || (null != mMipiValue)) {
                log("Device value is not null, error");
            } else {
                log("Device num get failed");
            }
            return;
        }

        // Set before any spinner exists so the listener skips exactly the selection callbacks
        // fired while the rows are filled.
        mDeviceInitFlag = mGpioNum + mMipiNum;

        String deviceNameStr = byteBufferToString(byteBuf);
        if (null == deviceNameStr) {
            log ("deviceNameStr is null");
            return;
        }
        log("deviceNameStr = " + deviceNameStr);
        // split drops trailing empty parts, so "g0,g1;" yields one part and is rejected by the
        // check below.
        String[] arrDeviceNameStr = deviceNameStr.split(";");
        int nameMainSize = arrDeviceNameStr.length;
        log("nameMainSize = " + nameMainSize);
        if (nameMainSize != 2) {
            log("nameMainSize should be 3, error");
            return;
        }

        mGpioNameStr = arrDeviceNameStr[0];
        log("mGpioNameStr = " + mGpioNameStr);
        mMipiNameStr = arrDeviceNameStr[1];
        log("mMipiNameStr = " + mMipiNameStr);

        // The MIPI option lists are fetched only when MIPI devices exist; with none the chain
        // jumps straight to the config read.
        if (mMipiNum != 0) {
            onHookDo(STATE_RF_MIPI_INFO_GET);
        } else {
            onHookDo(STATE_RF_DEVICE_TEST_GET);
        }
    }

    /**
     * Collects the MIPI option text, which may arrive in several chunks: each answer holds the
     * type, the length, the total text size, the chunk size and the chunk bytes.
     */
    private void onGetMipiInfoHookHdl(byte[] response) {
        log("onGetMipiInfoHookHdl");

        log("mMipiNum = " + mMipiNum);
        // Needs the count from the device info parse, since the final split is checked against it.
        if (mMipiNum <= 0) {
            log("mMipiNum <= 0, error");
            return;
        }

        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        int t;
        int l;
        t = byteBuf.getInt();
        l = byteBuf.getInt();
        log("l = " + l);
        if (l <= 0) {
            log("l <= 0, error");
            return;
        }
        log("t = " + t);
        if (t != EVENT_OEMHOOK_RF_MIPI_INFO_GET) {
            log("t error");
            return;
        }

        int str_len_all = byteBuf.getInt();
        log("str_len_all = " + str_len_all);
        if (str_len_all <= 0) {
            log("str_len_all <= 0, error");
            return;
        }

        int str_len_send = byteBuf.getInt();
        log("str_len_send = " + str_len_send);
        if (str_len_send <= 0) {
            log("str_len_send <= 0, error");
            return;
        }

        // Reads exactly the announced chunk; a buffer shorter than that makes ByteBuffer.get
        // throw.
        byte[] bytesTmp = new byte[str_len_send];
        byteBuf.get(bytesTmp);

        log("mMipiValueEnumStrSize = " + mMipiValueEnumStrSize);
        // Copies the old bytes then the new chunk into a fresh array, e.g. 128 held plus a
        // 128-byte chunk gives 256.
        int str_len_cur = mMipiValueEnumStrSize + str_len_send;
        byte[] bytesCurTmp = mMipiValueEnumBytes;
        mMipiValueEnumBytes = new byte[str_len_cur];
        int i;
        int k = 0;
        for (i = 0; i < mMipiValueEnumStrSize && bytesCurTmp != null; i++) {
            mMipiValueEnumBytes[k++] = bytesCurTmp[i];
        }
        for (i = 0; i < str_len_send; i++) {
            mMipiValueEnumBytes[k++] = bytesTmp[i];
        }
        mMipiValueEnumStrSize += str_len_send;
        log("new mMipiValueEnumStrSize = " + mMipiValueEnumStrSize);

        // Asks again with the new size as offset, e.g. a 300-byte total sent as 128, 128 and 44
        // takes three requests.
        if (str_len_all > mMipiValueEnumStrSize) {
            log("not receive string, will go on");
            onHookDo(STATE_RF_MIPI_INFO_GET);
            return;
        }

        // Decodes only once the whole text is held, so a multi-byte character split across chunks
        // still decodes.
        byteBuf = ByteBuffer.wrap(mMipiValueEnumBytes);
        byteBuf.order(ByteOrder.nativeOrder());
        mMipiValueEnumStr = byteBufferToString(byteBuf);
        if (null == mMipiValueEnumStr) {
            log ("mMipiValueEnumStr is null");
            return;
        }
        log("mMipiValueEnumStr = " + mMipiValueEnumStr);

        // "LOW,MID,HIGH;OFF,ON" gives two devices with 3 and 2 options; the device count must
        // equal mMipiNum.
        mArrMipiMainValueEnum = mMipiValueEnumStr.split(";");
        int mipiMainSize = mArrMipiMainValueEnum.length;
        log("mipiMainSize = " + mipiMainSize);
        if (mipiMainSize != mMipiNum) {
            log("mipiMainSize != mMipiNum, error");
            return;
        }

        // These counts later clamp stored values, which is why updateDeviceView refuses to run
        // without them.
        mMipiSubValueCount = new int[mMipiNum];
        int subIndex;
        for (subIndex = 0; subIndex < mMipiNum; subIndex++) {
            String[] arrMipiSubValue = mArrMipiMainValueEnum[subIndex].split(",");
            mMipiSubValueCount[subIndex] = arrMipiSubValue.length;
            log("mArrMipiMainValueEnum[" + subIndex + "] = " + mArrMipiMainValueEnum[subIndex]);
            log("mMipiSubValueCount["+ subIndex + "] = " + mMipiSubValueCount[subIndex]);
        }

        onHookDo(STATE_RF_DEVICE_TEST_GET);
    }

    /**
     * The answer body is not checked; reaching this handler is taken as a finished write.
     */
    private void onSetDeviceStateHookHdl(byte[] response) {
        log("onSetDeviceStateHookHdl");
        onSendMsg(STATE_RF_DEVICE_TEST_SET_DONE); // send msg
    }

    /**
     * Decodes from the buffer's position to its limit as strict UTF-8; malformed bytes throw and
     * give null instead of a string.
     */
    private String byteBufferToString(ByteBuffer buffer) {
        CharBuffer charBuffer = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            charBuffer = decoder.decode(buffer);
            buffer.flip();
            return charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            log("byteBufferToString Exception: " + ex);
            return null;
        }
    }

    /**
     * Only a delete made by the device clear step moves on; a TX clear answer ends here.
     */
    private void onEfsDeleteHookHdl(byte[] response) {
        log("onEfsDeleteHookHdl");
        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        log("EVENT_OEMHOOK_XIAOMI_EFS_DELTE, mOptFlag = " + mOptFlag);
        if (STATE_RF_DEVICE_TEST_CLR == mOptFlag) {
            onSendMsg(STATE_RF_DEVICE_TEST_CLR_DONE);
        }

    }

    /**
     * Reads the device config: an int byte count, then one byte per device from index 4, GPIO
     * values first then MIPI.
     */
    private void onEfsReadHookHdl(byte[] response) {
        log("onEfsReadHookHdl");
        int i;
        String strTestState;
        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        // A count of zero or less means no stored config, so test mode is reported closed.
        int efsByteNum = byteBuf.getInt();
        log("EVENT_OEMHOOK_XIAOMI_EFS_READ, mOptFlag = " + mOptFlag + ", efsByteNum = " + efsByteNum);
        if (efsByteNum <= 0) {
            log("efs config empty");
        } else {
            log("response[0] = " + response[0]);
            log("response[1] = " + response[1]);
            log("response[2] = " + response[2]);
            log("response[3] = " + response[3]);
            log("response[4] = " + response[4]);
        }

        // Only the device config read updates the screen; a TX read answer is logged and dropped.
        if (STATE_RF_DEVICE_TEST_GET == mOptFlag){
            strTestState = mStrTestState.getText().toString().trim();

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_view_ant_status);
            if (layout == null) {
                log("layout_view_ant_status layout is null");
                return;
            }

            // An empty file marks the device for reboot and resets the status to closed, which
            // setDeviceView turns into a set action.
            if (efsByteNum <= 0) {
                // efs config empty
                log("Device config empty");
                mDeviceNeedReboot = true;
                strTestState = getString(
                        R.string.cit_tool_modem_test_rf_ant)
                        + getString(R.string.cit_tool_modem_test_mode_closed)
                        + ";";;
                layout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_VALUE));
                mTestModeStatus = 6;
            } else {
                // A file whose byte count differs from the device count is treated like empty for
                // values, but shown as mismatched.
                if (mGpioNum + mMipiNum != efsByteNum) {
                    // efs config mismatch
                    log("Device config mismatch, will reset it");
                    mDeviceNeedReboot = true;
                    strTestState = getString(
                            R.string.cit_tool_modem_test_rf_ant)
                            + getString(R.string.cit_tool_modem_test_mode_mismatch)
                            + ";";;
                    layout.setBackgroundColor(Color.parseColor(COLOR_BG_TEST_VALUE));
                    mTestModeStatus = 4;
                } else {
                    strTestState = getString(
                            R.string.cit_tool_modem_test_rf_ant)
                            + getString(R.string.cit_tool_modem_test_mode_opened)
                            + ";";;
                    layout.setBackgroundColor(Color.parseColor(COLOR_BG_TEST_VALUE));
                    mTestModeStatus = 4;
                }
            }
            mStrTestState.setText(strTestState);

            // Skips the four-byte count at the start of the answer.
            int startIndex = 4;

            if (mGpioNum > 0) {
                mGpioValue = new byte[mGpioNum];
            }

            if (mMipiNum > 0) {
                mMipiValue = new byte[mMipiNum];
            }

            for (i = 0 ; i < mGpioNum; i++) {
                // When a reset is pending the stored bytes are ignored and every value starts at
                // 0.
                mGpioValue[i] = mDeviceNeedReboot ? 0 : response[startIndex++];
                log("mGpioValue[" + i + "] = " + mGpioValue[i]);
            }
            for (i = 0 ; i < mMipiNum; i++) {
                mMipiValue[i] = mDeviceNeedReboot ? 0 : response[startIndex++];
                log("mMipiValue[" + i + "] = " + mMipiValue[i]);
            }

            // The first read builds the rows through GET_DONE and its timer; later reads, such as
            // the Get button, only refresh them.
            if (!mDeviceViewInit) {
                log("will init Device view");
                onSendMsg(STATE_RF_DEVICE_TEST_GET_DONE);
            } else {
                log("will update Device view");
                onSendMsg(STATE_RF_DEVICE_TEST_VIEW_UPDATE);
            }
        }
    }

    /**
     * Asks for the device counts and names; the payload is two ints, both the device-info id.
     */
    private void onGetDeviceInfo() {
        log("onGetDeviceInfo");
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }
        // 8 bytes of payload gives a 24-byte request with the 16 reserved in front.
        int msg_len = INT_SIZE * 2;
        int req_len = ("QOEMHOOK").length() + 2 * INT_SIZE + msg_len; // Message ID + Size + Msg LEN
        byte mHookReq[] = new byte[req_len];
        Message msg = Message.obtain(null, EVENT_OEMHOOK_RF_DEVICE_INFO_GET, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(EVENT_OEMHOOK_RF_DEVICE_INFO_GET);
        reqBuffer.putInt(EVENT_OEMHOOK_RF_DEVICE_INFO_GET);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb,
                SUB_0);
    }

    /**
     * Asks for the next chunk of MIPI option text from the offset held in mMipiValueEnumStrSize.
     */
    private void onGetMipiInfo() {
        log("onGetMipiInfo");
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }
        // The payload is the id, its own length of 12, and the offset, for a 28-byte request.
        int msg_len = INT_SIZE * 3;
        int req_len = ("QOEMHOOK").length() + 2 * INT_SIZE + msg_len; // Message ID + Size + Msg LEN
        byte mHookReq[] = new byte[req_len];
        Message msg = Message.obtain(null, EVENT_OEMHOOK_RF_MIPI_INFO_GET, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(EVENT_OEMHOOK_RF_MIPI_INFO_GET);
        reqBuffer.putInt(msg_len);
        reqBuffer.putInt(mMipiValueEnumStrSize);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb,
                SUB_0);
    }

    /**
     * Writes all device values at once: the id, the device count, then the GPIO bytes and the MIPI
     * bytes.
     */
    private void onSetDeviceState() {
        log("onSetDeviceState");
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }
        // E.g. 3 GPIO and 2 MIPI devices give 8 + 5 = 13 payload bytes and a 29-byte request.
        int msg_len = INT_SIZE * 2 + mGpioNum + mMipiNum;
        int req_len = ("QOEMHOOK").length() + 2 * INT_SIZE + msg_len; // Message ID + Size + Msg LEN
        byte mHookReq[] = new byte[req_len];
        Message msg = Message.obtain(null, EVENT_OEMHOOK_RF_DEVICE_TEST_SET, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(EVENT_OEMHOOK_RF_DEVICE_TEST_SET);
        reqBuffer.putInt(mGpioNum + mMipiNum);
        onPutByteToBuffer(reqBuffer, mGpioValue, mGpioNum);
        onPutByteToBuffer(reqBuffer, mMipiValue, mMipiNum);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb,
                SUB_0);
    }

    /**
     * Sends a TX setting: the id, vAnt and vSys as ints and vBandList as an 8-byte long, 20
     * payload bytes in all.
     */
    private void onSetRfTxState() {
        log("onSetRfTxState");
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }
        int msg_len = INT_SIZE * 5;
        int req_len = ("QOEMHOOK").length() + 2 * INT_SIZE + msg_len; // Message ID + Size + Msg LEN
        byte mHookReq[] = new byte[req_len];
        Message msg = Message.obtain(null, EVENT_OEMHOOK_RF_TX_TEST_SET, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(EVENT_OEMHOOK_RF_TX_TEST_SET);
        reqBuffer.putInt(vAnt);
        reqBuffer.putInt(vSys);
        reqBuffer.putLong(vBandList);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb,
                SUB_0);
    }

    /**
     * Copies the first len bytes of value into buf; len must not exceed value's length, and a null
     * value or buffer writes nothing.
     */
    public boolean onPutByteToBuffer(ByteBuffer buf, byte[] value, int len) {
        boolean retval = false;
        int i;
        log("onPutByteToBuffer, len: " + len);
        if (value == null) {
            Log.v(LOG_TAG, "qcRilPutNvEfsValue, value is null");
            return retval;
        } else if (buf == null) {
            Log.v(LOG_TAG, "qcRilPutNvEfsValue, buf is null");
            return retval;
        }

        for (i = 0; i < len; i++) {
            buf.put(value[i]);
            log("value[" + i + "] = " + value[i]);
        }
        return retval;
    }

    /**
     * Arms a 5-second timeout before queueing the step, so an answer that never arrives ends in a
     * toast from onTimerExpiredHdl.
     */
    private void onHookDo(int optFlag) {
        onDisableView();
        onStartTimer(5000); // 5s
        onSendMsg(optFlag);
    }

    /**
     * Moves the existing spinners to freshly read values; it needs the rows built and every array
     * for a non-zero count present.
     */
    public void updateDeviceView() {
        log("updateDeviceView");
        if (!mDeviceViewInit) {
            log("Device view not init, do nothing");
            return;
        }

        if ((mGpioNum + mMipiNum) <= 0) {
            log("Device info is emtpy ");
            return;
        }

        if (null == mMainView) {
            log("mMainView is null");
            return;
        }

        if (mMipiNum > 0 && null == mMipiSubValueCount) {
            log("mMipiSubValueCount is null");
            return;
        }

        if (mGpioNum > 0 && null == mSpnGpio) {
            log("mSpnGpio is null");
            return;
        }

        if (mMipiNum > 0 && null == mSpnMipi) {
            log("mSpnMipi is null");
            return;
        }

        int i, j;
        for (i = 0; i < mGpioNum; i++) {
            if (mGpioValue != null) {
                // Any non-zero GPIO byte shows as RFC_HIGH.
                int value = (mGpioValue[i] == 0) ? 0 : 1;
                log("mGpioValue[" + i + "] = " + mGpioValue[i] + ", value = " + value);
                mSpnGpio[i].setSelection(value, true);
            }
        }

        for (j = 0; j < mMipiNum; j++) {
            if (mArrMipiMainValueEnum == null) {
                break;
            }
            if (mMipiValue != null) {
                // Out-of-range values fall back to the first option, e.g. a stored 5 with 3
                // options shows option 0.
                int value = (mMipiValue[j] < mMipiSubValueCount[j]) ? mMipiValue[j] : 0;
                log("mMipiValue[" + j + "] = " + mMipiValue[j] + ", value = " + value);
                log("mMipiSubValueCount["+ j + "] = " + mMipiSubValueCount[j]);
                mSpnMipi[j].setSelection(value, true);
            }
        }
    }

    /**
     * Builds the screen once: a row with the Get and opt buttons, then one label and spinner per
     * GPIO device, then per MIPI device.
     */
    public void setDeviceView() {
        log("setDeviceView");
        if (true == mDeviceViewInit) {
            log("Device view init done, do nothing");
            return;
        }

        if ((mGpioNum + mMipiNum) <= 0) {
            log("Device info is emtpy ");
            return;
        }

        if (null == mMainView) {
            log("mMainView is null");
            return;
        }

        // Get re-reads the config file and refreshes the rows.
        mBtnDeviceStateGet = new Button(this);
        mBtnDeviceStateGet.setText(getString(R.string.cit_tool_modem_test_get));
        mBtnDeviceStateGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a read is the last step handled, a second press only shows a toast.
                if (mOptFlag == STATE_RF_DEVICE_TEST_GET) {
                    String strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                } else {
                    onHookDo(STATE_RF_DEVICE_TEST_GET);
                }
            }
        });

        mBtnDeviceStateOpt = new Button(this);
        // The label follows the current status: closed offers set and opened offers clear. The
        // status is then switched to the value passed with the dialog (4 or 6), which maps to
        // STATE_RF_DEVICE_TEST_SET or STATE_RF_DEVICE_TEST_CLR. The button keeps that value, as a
        // later read sets the status again.
        if (6 == mTestModeStatus) {
            mBtnDeviceStateOpt.setText(getString(R.string.cit_tool_modem_test_set));
            mTestModeStatus = 4;

        } else {
            mTestModeStatus = 6;
            mBtnDeviceStateOpt.setText(getString(R.string.cit_tool_modem_test_clr));
        }
        final int optFlag = mTestModeStatus;


        mBtnDeviceStateOpt.setVisibility(View.VISIBLE);
        mBtnDeviceStateOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckDialog(mBtnDeviceStateOpt.getText().toString(),
                        getString(R.string.cit_tool_check_opt_with_reboot),
                        CHECK_DIALOG_TYPE_COM_HOOK, optFlag);
            }
        });

        // The button row goes first in mMainView, above the device rows.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_OPT_VALUE));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(mBtnDeviceStateGet);
        layout.addView(mBtnDeviceStateOpt);
        mMainView.addView(layout);


        int i, j;
        // Arrays exist only for a non-zero count, matching the checks in updateDeviceView.
        if (mGpioNum > 0) {
            mTxtGpio = new TextView[mGpioNum];
            mSpnGpio = new Spinner[mGpioNum];
        }

        if (mMipiNum > 0) {
            mTxtMipi = new TextView[mMipiNum];
            mSpnMipi = new Spinner[mMipiNum];
        }

        // GPIO spinners all share this two-entry adapter, so position 0 or 1 is the value sent.
        String[] arrGrfcValue = {"RFC_LOW", "RFC_HIGH"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, arrGrfcValue);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        String[] arrDeviceName = null;

        log("mGpioNum = " + mGpioNum);
        log("mGpioNameStr = " + mGpioNameStr);
        // Names are used only when their count equals mGpioNum; otherwise every row falls back to
        // "GPIO[i]".
        if (mGpioNum != 0 && mGpioNameStr != null) {
            arrDeviceName = mGpioNameStr.split(",");
            log("arrDeviceName.length = " + arrDeviceName.length);
            if (mGpioNum != arrDeviceName.length) {
                arrDeviceName = null;
            }
        }

        String deviceName;
        for (i = 0; i < mGpioNum; i++) {
            LinearLayout layout2 = new LinearLayout(this);
            layout2.setOrientation(LinearLayout.HORIZONTAL);

            mTxtGpio[i] = new TextView(this);
            if (null == arrDeviceName) {
                deviceName = "GPIO[" + i + "]";
            } else {
                deviceName = arrDeviceName[i];
            }
            mTxtGpio[i].setText(deviceName);
            log("mdm deviceName[" + i + "] = " + deviceName);

            mSpnGpio[i] = new Spinner(this);
            mSpnGpio[i].setAdapter(adapter);
            mSpnGpio[i].setOnItemSelectedListener(mSpinListener);

            // The same mapping as updateDeviceView; the selection fired here is one the listener
            // skips via mDeviceInitFlag.
            if (mGpioValue != null) {
                int value = (mGpioValue[i] == 0) ? 0 : 1;
                log("mGpioValue[" + i + "] = " + mGpioValue[i] + ", value = " + value);
                mSpnGpio[i].setSelection(value, true);
            }
            layout2.addView(mTxtGpio[i]);
            layout2.addView(mSpnGpio[i]);
            mMainView.addView(layout2);
        }

        log("mMipiNum = " + mMipiNum);
        log("mArrMipiMainValueEnum = " + mArrMipiMainValueEnum);

        String[] arrDeviceName2 = null;

        log("mMipiNameStr = " + mMipiNameStr);
        if (mMipiNum != 0 && mMipiNameStr != null) {
            arrDeviceName2 = mMipiNameStr.split(",");
            log("arrDeviceName.length = " + arrDeviceName2.length);
            if (mMipiNum != arrDeviceName2.length) {
                arrDeviceName2 = null;
            }
        }

        // Without parsed option lists no MIPI row is built.
        for (j = 0; j < mMipiNum; j++) {
            if (mArrMipiMainValueEnum == null) {
                break;
            }
            LinearLayout layout3 = new LinearLayout(this);
            layout3.setOrientation(LinearLayout.HORIZONTAL);

            // Each MIPI spinner gets its own adapter from that device's ','-separated options, so
            // positions differ per device.
            String[] arrMipiSubValue = mArrMipiMainValueEnum[j].split(",");
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, arrMipiSubValue);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            log("arrMipiSubValue[" + j + "] = " + mArrMipiMainValueEnum[j]);
            mTxtMipi[j] = new TextView(this);
            if (null == arrDeviceName2) {
                deviceName = "MIPI[" + j + "]";
            } else {
                deviceName = arrDeviceName2[j];
            }
            mTxtMipi[j].setText(deviceName);
            log("mipi deviceName[" + j + "] = " + deviceName);

            mSpnMipi[j] = new Spinner(this);
            mSpnMipi[j].setAdapter(adapter2);
            mSpnMipi[j].setOnItemSelectedListener(mSpinListener);

            if (mMipiValue != null) {
                int value = (mMipiValue[j] < mMipiSubValueCount[j]) ? mMipiValue[j] : 0;
                log("mMipiValue[" + j + "] = " + mMipiValue[j] + ", value = " + value);
                log("mMipiSubValueCount["+ j + "] = " + mMipiSubValueCount[j]);
                mSpnMipi[j].setSelection(value, true);
            }

            layout3.addView(mTxtMipi[j]);
            layout3.addView(mSpnMipi[j]);
            mMainView.addView(layout3);
        }

        // Set last, so an early return above leaves the build open for a later GET_DONE.
        mDeviceViewInit = true;
    }

    /**
     * Writes the current values; when the config must be reset the user confirms first, otherwise
     * the write goes out at once.
     */
    private void setDeviceValue() {
        if (mDeviceNeedReboot) {
            showCheckDialog(getString(R.string.cit_tool_modem_test_device_value_set),
                    getString(R.string.cit_tool_modem_test_will_set),
                    CHECK_DIALOG_TYPE_COM_HOOK, STATE_RF_DEVICE_TEST_SET);
        } else {
            onHookDo(STATE_RF_DEVICE_TEST_SET);
        }
    }


    /**
     * Shows an OK/cancel dialog whose OK action depends on checkFlag; optFlag is the handler step
     * run for COM_HOOK.
     */
    private void showCheckDialog(String strTitle, String strMsg,
            final int checkFlag, final int optFlag) {
        log("showCheckDialog: strTitle: " + strTitle);
        log("showCheckDialog: strMsg: " + strMsg);
        log("showCheckDialog: checkFlag: " + checkFlag);
        log("showCheckDialog: optFlag: " + optFlag);
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(
                CitModemRfAntTestMainActivity.this);
        normalDialog.setTitle(strTitle);
        normalDialog.setMessage(strMsg);
        normalDialog.setPositiveButton(getString(R.string.cit_tool_check_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDisableView();
                        // QUIT closes the screen, COM_HOOK runs the step through onHookDo with its
                        // timeout, PHONE_RESET reboots; INIT does nothing more.
                        if (CHECK_DIALOG_TYPE_QUIT == checkFlag) {
                            finish();
                        } else if (CHECK_DIALOG_TYPE_COM_HOOK == checkFlag) {
                            onHookDo(optFlag);
                        } else if (CHECK_DIALOG_TYPE_PHONE_RESET == checkFlag) {
                            onRebootSystem();
                        }
                    }
                });
        // Cancel leaves everything as it was.
        normalDialog.setNegativeButton(getString(R.string.cit_tool_check_cal),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.show();

    }

    /**
     * Broadcasts a reboot request through the static context set in onCreate.
     */
    public static void onRebootSystem() {
        Intent i = new Intent(Intent.ACTION_REBOOT);
        i.putExtra("nowait", 1);
        i.putExtra("interval", 1);
        i.putExtra("window", 0);
        mContext.sendBroadcast(i);
    }

    /**
     * Queues the step on mHandler rather than running it directly, keeping steps in order with
     * timer messages.
     */
    public void onSendMsg(int msg_id) {
        mHandler.sendEmptyMessage(msg_id);
    }

    /**
     * Uses the static context, so it needs onCreate to have run and onDestroy not yet.
     */
    public static void onShowToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_OEM_HOOK_CALLBACK_TIMER);
        // Android 14 wants the flag: exported, as before, since the RIL hook's timer may come
        // from another process.
        registerReceiver(mBroadcastReceiver, filter, RECEIVER_EXPORTED);
    }

    /**
     * Paired with the registration in onResume so the receiver is registered only while the screen
     * is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Both names come from the class name.
     */
    @Override
    public String getClassName() {
        return CitModemRfAntTestMainActivity.class.getName();
    }

    @Override
    public String description() {
        return CitModemRfAntTestMainActivity.class.getName();
    }

    /**
     * Resets the shared and per-screen state; nulling mMainView is what makes the handler drop
     * later steps.
     */
    @Override
    public void onDestroy() {
        log("onDestroy");
        super.onDestroy();
        mContext = null;
        mQcRilHook = null;
        mGpioValue = null;
        mMipiValue = null;
        mGpioNum = 0;
        mMipiNum = 0;
        mMipiValueEnumStr = null;
        mArrMipiMainValueEnum = null;
        mMipiSubValueCount = null;
        vAnt = 0;
        vSys = 0;
        vBandList = 0;
        mTxtGpio = null;
        mSpnGpio = null;
        mTxtMipi = null;
        mSpnMipi = null;
        mBtnDeviceStateGet = null;
        mBtnDeviceStateOpt = null;
        mMainView = null;
    }

    /**
     * All logging uses the class tag at debug level.
     */
    private void log(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
