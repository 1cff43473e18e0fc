/*
 * Shows and edits a list of on/off modem feature switches kept in a modem file, talking to the
 * modem through asynchronous QcRilHook OEM requests. Once the hook reports ready, the screen
 * fetches the feature count, default values and a ';'-separated name string, asking again with a
 * growing offset until every name byte has arrived, then reads the stored values from the file.
 * Each request is built by one method, ModemTestOemHookCallback routes its reply to a parse
 * method, and the next step is posted to mHandler, which records it in mOptFlag and runs it. A
 * 5000 ms timer guards each request, and a 200 ms timer spaces a finished read, write or delete
 * from the step that follows it. Users change spinner values, then Set writes them or Clear asks
 * the modem to delete the file, each behind a confirm dialog.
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

public class CitModemTestModeSetMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag for every line written through log() and for the two direct Log.v calls in
     * onPutByteToBuffer.
     */
    private static final String LOG_TAG = "CitModemTestModeSetMainActivity";
    /**
     * Action registered in onResume; its receiver only logs it and changes no state.
     */
    private static final String INTENT_OEM_HOOK_CALLBACK_TIMER = "qualcomm.intent.action.ACTION_OEM_HOOK_CALLBACK_TIMER";

    /* Qcril message id for oem hook message */
    final int QCRIL_REQ_HOOK_OEM_COMMON = 524970;

    /**
     * Phone index passed with every hook request, so every request here targets the first phone.
     */
    private final int PHONE_ID = 0x0;

    /* size of an int in the hook payload */
    private static final int INT_SIZE = 4;
    /* size of a byte in the hook payload */
    private static final int BYTE_SIZE = 1;

    /** last received QCRILHOOK connection state. **/
    private static boolean mQcRilHookReady = false;

    /**
     * Dialog kinds for showCheckDialog's confirm button: only QUIT, COM_HOOK and PHONE_RESET have
     * an action there, so confirming an INIT dialog does nothing.
     */
    private final int CHECK_DIALOG_TYPE_INIT           = 0;
    private final int CHECK_DIALOG_TYPE_QUIT           = 1;
    private final int CHECK_DIALOG_TYPE_COM_HOOK       = 2;
    private final int CHECK_DIALOG_TYPE_PHONE_RESET    = 3;

    /**
     * Subscription index written as the second int of each file request.
     */
    private final int SUB_0 = 0;
    private final int SUB_1 = 1;

    /**
     * COLOR_BG_DEFAULT_CUST marks a stored or mismatched config, COLOR_BG_DEFAULT_VALUE an empty
     * one, and COLOR_BG_OPT_VALUE the button row.
     */
    private final String COLOR_BG_DEFAULT_CUST  = "#0BA683";
    private final String COLOR_BG_DEFAULT_VALUE = "#FF0000";
    private final String COLOR_BG_OPT_VALUE     = "#4EEE94";

    /**
     * Modem file holding one byte per feature; its path is sent as raw bytes behind a char-count
     * prefix, so it must stay ASCII for the count and the bytes to agree.
     */
    private static final String XIAOMI_MODEM_FEATURE_LIST_CONFIG_FILE = "/nv/item_files/modem/xiaomi_oem/feature_list";

    /**
     * Hook event ids; each is written as the first int of its request and is also the what of the
     * Message that the reply callback switches on.
     */
    private final int EVENT_OEMHOOK_XIAOMI_EFS_READ         = 4;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_WRITE        = 5;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_DELTE        = 6;
    private final int EVENT_OEMHOOK_MODEM_FEATURE_INFO_GET  = 11;

    /**
     * Static so the static onShowToast and onRebootSystem can reach it; it is set in onCreate and
     * cleared in onDestroy, so those calls need a live activity.
     */
    private static Context mContext = null;
    /**
     * Created in onCreate with mQcrilHookCb; requests go out only after that callback has set
     * mQcRilHookReady.
     */
    private static QcRilHook mQcRilHook = null;
    /**
     * Status text above the feature rows, rewritten by each read reply while a read is the current
     * step.
     */
    private TextView mStrTestState = null;

    /**
     * One 0/1 byte per feature: filled with defaults by the info reply, overwritten by a matching
     * read reply and by spinner picks, and sent unchanged by Set.
     */
    private byte[] mModemFeatureValue = null;
    /**
     * Feature count from the info reply; it bounds every per-feature loop and array in this class.
     */
    private int       mModemFeatureNum = 0;
    /**
     * Name bytes collected so far; sent as the offset in each info request so the modem returns
     * the next chunk.
     */
    private int       mModemFeatureNameStrSize = 0;
    private String    mModemFeatureNameStr = null;
    /**
     * Accumulated name bytes, regrown for each chunk and decoded as UTF-8 only once complete.
     */
    private byte[] mModemFeatureNameBytes = null;
    /**
     * Names split from the decoded string; the info handler continues only when there is exactly
     * one per feature, so row i can index it safely.
     */
    private String[]  mArrModemFeatureName = null;
    /**
     * Per-feature label and spinner, created together by setModemFeatureView; index i lines up
     * with mModemFeatureValue[i].
     */
    private TextView  mTxtModemFeature[]  = null;
    private Spinner   mSpnModemFeature[]  = null;

    /**
     * Get, Set and Clear buttons, built once by setModemFeatureView.
     */
    private Button    mBtnModemFeatureGet  = null;
    private Button    mBtnModemFeatureSet  = null;
    private Button    mBtnModemFeatureClr  = null;
    /**
     * One listener shared by every feature spinner; it finds the row by comparing spinner
     * references.
     */
    private SpinnerSelectedListener mSpinListener = new SpinnerSelectedListener();
    /**
     * Container the rows are added to; mHandler drops every message while it is null.
     */
    private LinearLayout mMainView = null;
    /**
     * False when the stored file is empty or its length differs from the feature count; the read
     * handler then keeps the default values instead of copying file bytes.
     */
    private boolean      mModemFeatureCfgPresent = true;
    /**
     * Set once the rows exist; after a read it selects building them (GET_DONE) or refreshing them
     * (VIEW_UPDATE), and until then the failure text is not shown.
     */
    private boolean      mModemFeatureViewInit  = false;

    /**
     * Handler message ids: the two timer ids only start or cancel the timeout, while every other
     * id is also stored in mOptFlag as the current step.
     */
    private final int STATE_TIMER_START = 0;
    private final int STATE_TIMER_STOP  = 1;
    private final int STATE_MODEM_FEATURE_INFO_GET = 2;
    private final int STATE_MODEM_FEATURE_STATE_GET        = 3;
    private final int STATE_MODEM_FEATURE_STATE_SET        = 4;
    private final int STATE_MODEM_FEATURE_STATE_CLR        = 5;
    private final int STATE_MODEM_FEATURE_STATE_GET_DONE   = 6;
    private final int STATE_MODEM_FEATURE_STATE_SET_DONE   = 7;
    private final int STATE_MODEM_FEATURE_STATE_CLR_DONE   = 8;
    private final int STATE_MODEM_FEATURE_STATE_VIEW_UPDATE  = 9;

    /**
     * Last non-timer step handled; the timeout handler and the write and delete reply handlers
     * check it, and each button refuses a tap while it holds that button's own step.
     */
    private int mOptFlag = STATE_TIMER_STOP;

    /**
     * Bound to the looper of the thread that constructs the activity, so every step and UI change
     * runs there in the order it was posted.
     */
    private Handler mHandler = new Handler() {
        // Runs when a STATE_TIMER_START is not cancelled in time. After the 200 ms pause that
        // follows a finished step it moves on: GET_DONE builds the rows, while SET_DONE and
        // CLR_DONE re-read the file. In any other step it means a 5000 ms request got no reply, so
        // it shows a toast naming the step and puts the failure text on screen.
        private void onTimerExpiredHdl() {
            String strState = "The cmd expired, event = " + mOptFlag;

            log(strState);

            onActiveView();
            if (STATE_MODEM_FEATURE_STATE_GET_DONE == mOptFlag) {
                setModemFeatureView();
            } else if (STATE_MODEM_FEATURE_STATE_SET_DONE == mOptFlag) {
                onHookDo(STATE_MODEM_FEATURE_STATE_GET);
            } else if (STATE_MODEM_FEATURE_STATE_CLR_DONE == mOptFlag) {
                onHookDo(STATE_MODEM_FEATURE_STATE_GET);
            } else {
                onShowToast(strState);

                updateHookSetFailInfoView();
            }
        }

        public void handleMessage(Message msg) {
            log("handleMessage msg id: " + msg.what);
            // onDestroy clears mMainView with the static context and hook, so a step still queued
            // then, or posted by a late answer, is dropped.
            if (null == mMainView) {
                log("mMainView is null");
                return;
            }
            // Timer ids leave mOptFlag alone so that, when the timer fires, onTimerExpiredHdl
            // still sees the step it was guarding.
            if ((msg.what != STATE_TIMER_START) && (STATE_TIMER_STOP != msg.what)) {
                mOptFlag = msg.what;
            }
            switch (msg.what) {
                case STATE_TIMER_START:
                    // Also drops any other pending expiry, so at most one timeout stays queued.
                    mHandler.removeMessages(STATE_TIMER_START);
                    onTimerExpiredHdl();
                    break;
                case STATE_TIMER_STOP:
                    // Cancels every pending expiry; posted by onStopTimer when a hook reply
                    // arrives.
                    mHandler.removeMessages(STATE_TIMER_START);
                    break;
                case STATE_MODEM_FEATURE_INFO_GET:
                    onGetModemFeatureInfo();
                    break;
                case STATE_MODEM_FEATURE_STATE_GET:
                    // GET reads the file, SET writes the current values with the feature count as
                    // length, and CLR deletes it, all on the first subscription.
                    onEfsOpt(SUB_0, XIAOMI_MODEM_FEATURE_LIST_CONFIG_FILE, EVENT_OEMHOOK_XIAOMI_EFS_READ);
                    break;
                case STATE_MODEM_FEATURE_STATE_SET:
                    onEfsWrite(SUB_0, XIAOMI_MODEM_FEATURE_LIST_CONFIG_FILE, mModemFeatureNum, mModemFeatureValue);
                    break;
                case STATE_MODEM_FEATURE_STATE_CLR:
                    onEfsOpt(SUB_0, XIAOMI_MODEM_FEATURE_LIST_CONFIG_FILE, EVENT_OEMHOOK_XIAOMI_EFS_DELTE);
                    break;
                case STATE_MODEM_FEATURE_STATE_GET_DONE:
                    // A finished read, write or delete waits 200 ms; the follow-up runs in
                    // onTimerExpiredHdl, chosen by the mOptFlag just stored.
                    onStartTimer(200);
                    break;
                case STATE_MODEM_FEATURE_STATE_SET_DONE:
                    onStartTimer(200);
                    break;
                case STATE_MODEM_FEATURE_STATE_CLR_DONE:
                    onStartTimer(200);
                    break;
                case STATE_MODEM_FEATURE_STATE_VIEW_UPDATE:
                    updateModemFeatureView();
                    break;
                default:
                    log("invalid msg id: " + msg.what);
                    break;
            }
        }
    };

    public CitModemTestModeSetMainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");

        // The layout must contain modem_feature_layout and text_modem_feature_set, looked up here,
        // and layout_view_modem_test_status, which the read handler looks up.
        setContentView(R.layout.modem_test_mode);

        // Stored in the static field that onShowToast and onRebootSystem use.
        mContext = this;

        mMainView = (LinearLayout) findViewById(R.id.modem_feature_layout);
        if (mMainView == null) {
            log("mMainView is null");
            return;
        }

        // Nothing is requested here; the request chain starts when the hook calls onQcRilHookReady
        // on mQcrilHookCb.
        mQcRilHook = new QcRilHook(this, mQcrilHookCb);
        if (mQcRilHook == null) {
            log("mQcRilHook is null");
            return;
        }

        mStrTestState = (TextView) findViewById(R.id.text_modem_feature_set);
        if (mStrTestState == null) {
            log("mStrTestState is null");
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
     * Queues STATE_TIMER_START after ms milliseconds, and a negative delay is refused. mOptFlag is
     * not touched, so the expiry is judged by whatever step is current when it fires.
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
     * Cancellation travels through the queue as STATE_TIMER_STOP instead of removing the timer
     * directly, so it takes effect in order with steps already posted.
     */
    private void onStopTimer() {
        log("onStopTimer");
        onActiveView();
        onSendMsg(STATE_TIMER_STOP);
    }

    // update hook cmd set fail info
    public void updateHookSetFailInfoView() {
        // Called when a guarded request times out; it does nothing before the rows are built and
        // otherwise replaces the status text with the failure notice.
        log("updateModemMbnActiveFailInfoView");

        if (!mModemFeatureViewInit) {
            log("modem feature view not init, do nothing");
            return;
        }

        // The same view as mStrTestState, looked up again by id.
        TextView txtSupportStatus = (TextView) findViewById(R.id.text_modem_feature_set);
        if (txtSupportStatus == null) {
            log("txtSupportStatus is null");
            return;
        }

        String strTestState = getString(R.string.cit_tool_opt_fail_info_notify);
        txtSupportStatus.setText(strTestState);
    }

    /**
     * Sends a path-only file request, either read or delete, selected by hook_id. Fields in native
     * byte order: event id, sub, path length, path bytes. Example for the 44-char feature-list
     * path: head_size 8 + 4 + 4 = 16, msg_len 4 + 4 + 44 = 52, so the array has 68 bytes and the
     * four fields take 4 + 4 + 4 + 44 = 56 of them.
     */
    private void onEfsOpt(int sub, String path, int hook_id) {
        int      msg_len         = 0;
        int      hook_size       = 0;
        int      msg_id          = 0;
        int      head_size       = 0;
        byte[]   mHookReq        = null;

        log("onEfsOpt, hook_id = " + hook_id);

        // Before the hook is ready the request is skipped with only a log line, and the timeout
        // armed by onHookDo is what reports it.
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

        msg_id = hook_id;

        head_size = ("QOEMHOOK").length() + INT_SIZE + INT_SIZE;
        msg_len = INT_SIZE + INT_SIZE + path.length();
        hook_size = head_size + msg_len;

        mHookReq = new byte[hook_size];

        Message msg = null;
        OemHookCallback oemHookCb = null;

        // The Message's what carries hook_id, which ModemTestOemHookCallback switches on to pick
        // the reply parser.
        msg = Message.obtain(null, msg_id, 0, 0);
        oemHookCb = new ModemTestOemHookCallback(msg);

        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(sub);               // sub
        reqBuffer.putInt(path.length());     //path len
        reqBuffer.put(path.getBytes());      //path

        // Asynchronous: the reply arrives later in oemHookCb.onOemHookResponse.
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, PHONE_ID);
    }

    /**
     * Same header as onEfsOpt, followed by a data-length int and data_len bytes of data. Example
     * with 3 features: msg_len 4 + 4 + 44 + 4 + 3 = 59, so the array has 16 + 59 = 75 bytes, and
     * the fields take 4 + 4 + 4 + 44 + 4 + 3 = 63.
     */
    private void onEfsWrite(int sub, String path, int data_len, byte[] data) {
        int      msg_len         = 0;
        int      hook_size       = 0;
        int      msg_id          = 0;
        int      head_size       = 0;
        byte[]   mHookReq        = null;

        log("onEfsWrite");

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

        // The event id is fixed here; only the sub, path and data come from the caller.
        msg_id = EVENT_OEMHOOK_XIAOMI_EFS_WRITE;

        head_size = ("QOEMHOOK").length() + INT_SIZE + INT_SIZE;
        // room for the data length field and the data bytes
        msg_len = INT_SIZE + INT_SIZE + path.length() + INT_SIZE + (Math.max(data_len, 0) * BYTE_SIZE);
        hook_size = head_size + msg_len;

        mHookReq = new byte[hook_size];

        Message msg = null;
        OemHookCallback oemHookCb = null;

        msg = Message.obtain(null, msg_id, 0, 0);
        oemHookCb = new ModemTestOemHookCallback(msg);

        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(sub);               // sub
        reqBuffer.putInt(path.length());     //path len
        reqBuffer.put(path.getBytes());      //path
        // data_len must not exceed data.length, because onPutByteToBuffer indexes data up to it.
        reqBuffer.putInt(data_len);
        onPutByteToBuffer(reqBuffer, data, data_len);

        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, PHONE_ID);
    }

    /**
     * Parses one info reply in native order: type int (must be 11), length int (must be positive),
     * feature count, one value byte per feature, total name length, this chunk's length, then the
     * chunk. Any failed check ends the whole sequence with only a log line.
     */
    private void onGetModemFeatureInfoHookHdl(byte[] response) {
        log("onGetModemFeatureInfoHookHdl");

        int l         = 0;
        int t         = 0;
        int fValue    = 0;
        int j         = 0;
        int k         = 0;
        int k_tmp     = 0;
        int mainSize  = 0;
        int str_len_all= 0;
        int str_len_cur= 0;
        int str_len_send= 0;
        byte[] bytesTmp = null;
        byte[] bytesCurTmp = null;

        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        t = byteBuf.getInt();
        l = byteBuf.getInt();

        log("l = " + l);
        if (l <= 0) {
            log("l <= 0, error");
            return;
        }

        log("t = " + t);
        if (t != EVENT_OEMHOOK_MODEM_FEATURE_INFO_GET) {
            log("t error");
            return;
        }

        mModemFeatureNum = byteBuf.getInt();
        log("mModemFeatureNum = " + mModemFeatureNum);
        if (mModemFeatureNum <= 0) {
            log("mModemFeatureNum <= 0, error");
            return;
        }

        // Rebuilt on every chunk reply, so the defaults follow the latest reply; any nonzero byte
        // becomes 1, so a byte of 5 is stored as 1.
        mModemFeatureValue = new byte[mModemFeatureNum];
        for (j = 0; j < mModemFeatureNum; j++) {
            fValue = byteBuf.get();
            mModemFeatureValue[j] = (byte) ((fValue == 0) ? 0 : 1);
            log("Default mModemFeatureValue[" + j + "] = " + mModemFeatureValue[j] + ", fValue = " + fValue);
        }

        str_len_all = byteBuf.getInt();
        log("str_len_all = " + str_len_all);
        if (str_len_all <= 0) {
            log("str_len_all <= 0, error");
            return;
        }

        str_len_send = byteBuf.getInt();
        log("str_len_send = " + str_len_send);
        if (str_len_send <= 0) {
            log("str_len_send <= 0, error");
            return;
        }

        bytesTmp = new byte[str_len_send];
        byteBuf.get(bytesTmp);

        // append the received chunk to the name bytes collected so far
        k = 0;
        k_tmp = 0;
        log("mModemFeatureNameStrSize = " + mModemFeatureNameStrSize);
        str_len_cur = mModemFeatureNameStrSize + str_len_send;
        bytesCurTmp = mModemFeatureNameBytes;
        mModemFeatureNameBytes = new byte[str_len_cur];
        // Copies the earlier bytes first; the old array is null only while the stored size is
        // still 0, so the null check never skips real data.
        for (int m = 0; m < mModemFeatureNameStrSize; m++) {
            if (bytesCurTmp != null) {
                mModemFeatureNameBytes[k++] = bytesCurTmp[k_tmp++];
            }
        }
        k_tmp = 0;
        for (int m = 0; m < str_len_send; m++) {
            mModemFeatureNameBytes[k++] = bytesTmp[k_tmp++];
        }
        mModemFeatureNameStrSize += str_len_send;
        log("new mModemFeatureNameStrSize = " + mModemFeatureNameStrSize);

        // Example: total 10 and a first chunk of 6 leave the stored size at 6, below 10, so
        // another info request goes out with offset 6; a second chunk of 4 brings it to 10 and
        // decoding proceeds.
        if (str_len_all > mModemFeatureNameStrSize) {
            log("not receive string, will go on");
            onHookDo(STATE_MODEM_FEATURE_INFO_GET);
            return;
        }

        // Decoding waits for the full byte set because a multi-byte UTF-8 character split across
        // two chunks would make the strict decoder fail.
        byteBuf = ByteBuffer.wrap(mModemFeatureNameBytes);
        byteBuf.order(ByteOrder.nativeOrder());
        mModemFeatureNameStr = byteBufferToString(byteBuf);
        if (mModemFeatureNameStr == null) {
            log("mModemFeatureNameStr is null");
            return;
        }

        log("mModemFeatureNameStr = " + mModemFeatureNameStr);

        // Example: "A;B;C" gives three names and passes only when the count is 3; split drops
        // trailing empty strings, so "A;B;" gives two.
        mArrModemFeatureName = mModemFeatureNameStr.split(";");
        mainSize = mArrModemFeatureName.length;
        log("mainSize = " + mainSize);
        if (mainSize != mModemFeatureNum) {
            log("mainSize != mModemFeatureNum, error");
            return;
        }

        // Names are complete and consistent, so the stored values are read next.
        onHookDo(STATE_MODEM_FEATURE_STATE_GET);
    }

    /**
     * Strict UTF-8 decode of the buffer's remaining bytes; malformed or unmappable input makes
     * decode throw, and null is returned. The flip afterwards only resets the buffer's limit and
     * position.
     */
    private String byteBufferToString(ByteBuffer buffer){
        Charset charset = null;
        CharsetDecoder decoder = null;
        CharBuffer charBuffer = null;
        try{
            charset = Charset.forName("UTF-8");
            decoder = charset.newDecoder();
            charBuffer = decoder.decode(buffer);
            buffer.flip();
            return charBuffer.toString();
        }catch(Exception ex){
            ex.printStackTrace();
            log("byteBufferToString Exception: " + ex);
            return null;
        }
    }

    /**
     * The reply body is not inspected, so any reply counts as success. SET_DONE is posted only
     * while mOptFlag still holds SET, so a reply arriving after the step changed is ignored.
     */
    private void onEfsWriteHookHdl(byte[] response) {
        log("onEfsWriteHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        log("EVENT_OEMHOOK_XIAOMI_EFS_WRITE, mOptFlag = " + mOptFlag);

        if (STATE_MODEM_FEATURE_STATE_SET == mOptFlag) {
            onSendMsg(STATE_MODEM_FEATURE_STATE_SET_DONE);
        }
    }

    /**
     * Same rule as the write reply, with CLR and CLR_DONE.
     */
    private void onEfsDeleteHookHdl(byte[] response) {
        log("onEfsDeleteHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        log("EVENT_OEMHOOK_XIAOMI_EFS_DELTE, mOptFlag = " + mOptFlag);

        if (STATE_MODEM_FEATURE_STATE_CLR == mOptFlag) {
            onSendMsg(STATE_MODEM_FEATURE_STATE_CLR_DONE);
        }
    }

    /**
     * Read reply: a byte-count int, then the file bytes starting at offset INT_SIZE. The screen
     * changes only when the read is still the current step.
     */
    private void onEfsReadHookHdl(byte[] response) {
        log("onEfsReadHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(response);
        byteBuf.order(ByteOrder.nativeOrder());

        int efsByteNum = byteBuf.getInt();
        int i = INT_SIZE;
        int j = 0;

        log("EVENT_OEMHOOK_XIAOMI_EFS_READ, mOptFlag = " + mOptFlag + ", efsByteNum = " + efsByteNum);

        // Logs the first five raw bytes, which span the count int and the first file byte.
        if (efsByteNum <= 0) {
            log("efs config empty");
        } else {
            // Temp LOG
            log("response[0] = " + response[0]);
            log("response[1] = " + response[1]);
            log("response[2] = " + response[2]);
            log("response[3] = " + response[3]);
            log("response[4] = " + response[4]);
        }

        // Empty file: default-config text on COLOR_BG_DEFAULT_VALUE. Length other than
        // mModemFeatureNum: mismatch text. Exact match: stored-config text. Only the exact match
        // sets mModemFeatureCfgPresent, which lets the loop below copy file bytes.
        if (STATE_MODEM_FEATURE_STATE_GET == mOptFlag) {
            String strTestState = mStrTestState.getText().toString().trim();

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_view_modem_test_status);
            if (layout == null) {
                log("layout_view_ant_status layout is null");
                return;
            }

            if (efsByteNum <= 0) {
                log("modem feature config empty");
                mModemFeatureCfgPresent = false;
                strTestState = getString(R.string.cit_tool_modem_feature_config_default);
                layout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_VALUE));
            } else {
                // Example: 4 features but a 3-byte file gives a mismatch, the defaults from the
                // info reply are kept, and a later Set writes all 4 bytes.
                if (mModemFeatureNum != efsByteNum) {
                    log("modem feature config mismatch, will reset it");
                    mModemFeatureCfgPresent = false;
                    strTestState = getString(R.string.cit_tool_modem_test_mode_mismatch);
                    layout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_CUST));
                } else {
                    mModemFeatureCfgPresent = true;
                    strTestState = getString(R.string.cit_tool_modem_feature_config_cust);
                    layout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_CUST));
                }
            }
            // These guards come after the background colour is set but before the status text, so
            // the colour may change while the text stays.
            if(mModemFeatureValue == null) {
                log("mModemFeatureValue is null");
                return;
            }
            if(mModemFeatureNum <= 0) {
                log("mModemFeatureNum <= 0, mModemFeatureNum = " + mModemFeatureNum);
                return;
            }
            mStrTestState.setText(strTestState);

            // File bytes are copied only for a matching file; each nonzero byte becomes 1, so a
            // byte of 2 is stored as 1.
            for(j = 0; j < mModemFeatureNum && true == mModemFeatureCfgPresent; j++) {
                mModemFeatureValue[j] = (byte) ((response[i++] == 0) ? 0 : 1);
                log("mModemFeatureValue[" + j + "] = " + mModemFeatureValue[j]);
            }

            // The first read builds the rows after the 200 ms GET_DONE pause; later reads refresh
            // the spinners straight away.
            if (false == mModemFeatureViewInit) {
                log("will init modem feature view");
                onSendMsg(STATE_MODEM_FEATURE_STATE_GET_DONE);
            } else {
                log("will update modem feature view");
                onSendMsg(STATE_MODEM_FEATURE_STATE_VIEW_UPDATE);
            }
        }
    }

    /**
     * Asks for feature info starting at name-byte offset mModemFeatureNameStrSize. Sizes: head 16,
     * msg_len 12, array 28; the fields are the event id 11, msg_len 12 and the offset.
     */
    private void onGetModemFeatureInfo() {
        log("onGetModemFeatureInfo");

        int      msg_len         = 0;
        int      hook_size       = 0;
        int      msg_id          = 0;
        int      head_size       = 0;
        byte[]   mHookReq        = null;

        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }

        msg_id = EVENT_OEMHOOK_MODEM_FEATURE_INFO_GET;

        head_size = ("QOEMHOOK").length() + INT_SIZE + INT_SIZE;
        msg_len = INT_SIZE + INT_SIZE + INT_SIZE;
        hook_size = head_size + msg_len;

        mHookReq = new byte[hook_size];

        Message msg = null;
        OemHookCallback oemHookCb = null;

        msg = Message.obtain(null, msg_id, 0, 0);
        oemHookCb = new ModemTestOemHookCallback(msg);

        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(msg_len);                     // length
        reqBuffer.putInt(mModemFeatureNameStrSize);    // mModemFeatureNameStrSize
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, PHONE_ID);
    }

    /**
     * Copies the first len bytes of value into buf at its current position; a null value or buffer
     * leaves buf unchanged, and len must not exceed value.length.
     */
    public boolean onPutByteToBuffer(ByteBuffer buf, byte[] value, int len) {
        log("onPutByteToBuffer, len: " + len);

        boolean retval = false;

        if (null == value) {
            Log.v(LOG_TAG, "qcRilPutNvEfsValue, value is null");
            return retval;
        }
        if (null == buf) {
            Log.v(LOG_TAG, "qcRilPutNvEfsValue, buf is null");
            return retval;
        }
        for (int i = 0; i < len; i++ ) {
            buf.put(value[i]);
            log("value[" + i + "] = " + value[i]);
        }

        return retval;
    }

    /**
     * Common start of every request step: the 5000 ms timeout is armed before the step is queued,
     * so the expiry sees that step in mOptFlag and reports a missing reply.
     */
    private void onHookDo(int optFlag) {
        onDisableView();
        onStartTimer(5000);

        onSendMsg(optFlag);
    }

    /**
     * Records a spinner pick: position 0 ("Closed") or 1 ("Opened") is stored as that feature's
     * byte, and nothing reaches the modem until Set is confirmed.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            log("arg0 = " + arg0);
            log("arg1 = " + arg1);
            log("arg2 = " + arg2);
            log("arg3 = " + arg3);
            int i = 0;

            // Finds the row by reference, searching at most mModemFeatureNum spinners.
            for(i = 0; i < mModemFeatureNum; i++) {
                if ((Spinner) arg0 == mSpnModemFeature[i]) {
                    log("onItemSelected, mSpnModemFeature[" + i + "]");
                    mSpnModemFeature[i].setSelection(arg2, true);
                    if (mModemFeatureValue != null) {
                        mModemFeatureValue[i] = (byte) arg2;
                        log("onItemSelected, mModemFeatureValue[" + i + "] = " + mModemFeatureValue[i]);
                    } else {
                        log("error, mModemFeatureValue is null");
                    }
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Refreshes existing spinners from mModemFeatureValue after a later read; it runs only once
     * the rows exist and maps any nonzero byte to the "Opened" position.
     */
    public void updateModemFeatureView() {
        log("updateModemFeatureView");
        int i = 0;
        int value = 0;

        if (true != mModemFeatureViewInit) {
            log("modem feature view not init, do nothing");
            return;
        }

        if (mModemFeatureNum <= 0) {
            log("modem feature info is emtpy ");
            return ;
        }

        if (mMainView == null) {
            log("mMainView is null");
            return;
        }

        if (mSpnModemFeature == null) {
            log("mSpnModemFeature is null");
            return;
        }

        for (i = 0; i < mModemFeatureNum; i++) {
            value = 0;

            if (mModemFeatureValue != null) {
                value = (mModemFeatureValue[i] == 0) ? 0 : 1;
                log("mModemFeatureValue[" + i + "] = " + mModemFeatureValue[i] + ", value = " + value);

                mSpnModemFeature[i].setSelection(value, true);
            }
        }
    }

    /**
     * Builds the screen once: a button row with Get, Set and Clear, then one label-and-spinner row
     * per feature, each spinner preset from mModemFeatureValue. It needs a positive count and the
     * name array, and sets mModemFeatureViewInit last, so a failed guard lets the next GET_DONE
     * try again.
     */
    public void setModemFeatureView() {
        log("setModemFeatureView");

        LinearLayout layout     = null;
        int          i          = 0;
        int          value      = 0;

        if (true == mModemFeatureViewInit) {
            log("modem feature view init done, do nothing");
            return;
        }

        if (mModemFeatureNum <= 0) {
            log("modem feature info is emtpy ");
            return ;
        }

        if (mMainView == null) {
            log("mMainView is null");
            return;
        }

        if (mArrModemFeatureName == null) {
            log("mArrModemFeatureName is null");
            return;
        }

        mBtnModemFeatureGet = new Button(this);
        mBtnModemFeatureGet.setText(getString(R.string.cit_tool_modem_test_get));
        mBtnModemFeatureGet.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String strState = null;
                // Get re-reads at once without a dialog; a tap while a read is the current step
                // only shows a toast.
                if (mOptFlag == STATE_MODEM_FEATURE_STATE_GET) {
                    strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                    return;
                }
                onHookDo(STATE_MODEM_FEATURE_STATE_GET);
            }
        });

        mBtnModemFeatureSet = new Button(this);
        mBtnModemFeatureSet.setText(getString(R.string.cit_tool_modem_test_set));
        mBtnModemFeatureSet.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String strState = null;
                if (mOptFlag == STATE_MODEM_FEATURE_STATE_SET) {
                    strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                    return;
                }
                // Set and Clear go through showCheckDialog, and only its confirm button starts the
                // request.
                showCheckDialog(getString(R.string.cit_tool_modem_test_mode), getString(R.string.cit_tool_modem_test_set), CHECK_DIALOG_TYPE_COM_HOOK, STATE_MODEM_FEATURE_STATE_SET);
            }
        });

        mBtnModemFeatureClr = new Button(this);
        mBtnModemFeatureClr.setText(getString(R.string.cit_tool_modem_test_clr));
        mBtnModemFeatureClr.setVisibility(View.VISIBLE);
        mBtnModemFeatureClr.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String strState = null;
                if (mOptFlag == STATE_MODEM_FEATURE_STATE_CLR) {
                    strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                    return;
                }
                showCheckDialog(getString(R.string.cit_tool_modem_test_mode), getString(R.string.cit_tool_modem_test_clr), CHECK_DIALOG_TYPE_COM_HOOK, STATE_MODEM_FEATURE_STATE_CLR);
            }
        });

        layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_OPT_VALUE));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(mBtnModemFeatureGet);
        layout.addView(mBtnModemFeatureSet);
        layout.addView(mBtnModemFeatureClr);
        mMainView.addView(layout);

        if(mModemFeatureNum > 0) {
            mTxtModemFeature = new TextView[mModemFeatureNum];
            mSpnModemFeature = new Spinner[mModemFeatureNum];
        }

        // Position 0 is off and 1 is on, matching the 0/1 feature bytes.
        String[] arrTestStateValue = {"Closed", "Opened"};

        // One adapter is shared by every spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrTestStateValue);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for(i = 0; i < mModemFeatureNum; i++) {
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            mTxtModemFeature[i] = new TextView(this);
            mTxtModemFeature[i].setText(mArrModemFeatureName[i]);
            mSpnModemFeature[i] = new Spinner(this);
            mSpnModemFeature[i].setAdapter(adapter);
            mSpnModemFeature[i].setOnItemSelectedListener(mSpinListener);

            log("mArrModemFeatureName[" + i + "] = " + mArrModemFeatureName[i]);

            value = 0;

            if (mModemFeatureValue != null) {
                value = (mModemFeatureValue[i] == 0) ? 0 : 1;
                log("mModemFeatureValue[" + i + "] = " + mModemFeatureValue[i] + ", value = " + value);

                mSpnModemFeature[i].setSelection(value, true);
            }

            layout.addView(mTxtModemFeature[i]);
            layout.addView(mSpnModemFeature[i]);
            mMainView.addView(layout);
        }

        mModemFeatureViewInit = true;
    }

    /**
     * Confirm dialog: the positive button acts by checkFlag (QUIT closes the activity, COM_HOOK
     * starts the optFlag request, PHONE_RESET reboots), and cancel does nothing. optFlag matters
     * only for COM_HOOK.
     */
    private void showCheckDialog(String strTitle, String strMsg, int checkFlag, int optFlag) {
        log("showCheckDialog: strTitle: " + strTitle);
        log("showCheckDialog: strMsg: " + strMsg);
        log("showCheckDialog: checkFlag: " + checkFlag);
        log("showCheckDialog: optFlag: " + optFlag);

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(strTitle);
        normalDialog.setMessage(strMsg);
        normalDialog.setPositiveButton(getString(R.string.cit_tool_check_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDisableView();
                        if (CHECK_DIALOG_TYPE_QUIT == checkFlag) {
                            finish();
                        } else if (CHECK_DIALOG_TYPE_COM_HOOK == checkFlag) {
                            onHookDo(optFlag);
                        } else if (CHECK_DIALOG_TYPE_PHONE_RESET == checkFlag) {
                            onRebootSystem();
                        }
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.cit_tool_check_cal),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * Broadcasts the reboot intent through the static mContext, so it needs onCreate to have run
     * and onDestroy not yet.
     */
    public static void onRebootSystem() {
        Intent i = new Intent(Intent.ACTION_REBOOT);
        i.putExtra("nowait", 1);
        i.putExtra("interval", 1);
        i.putExtra("window", 0);
        mContext.sendBroadcast(i);
    }

    /**
     * Posts to the end of the handler queue, so the step runs after anything already queued, never
     * inline.
     */
    public void onSendMsg(int msg_id) {
        mHandler.sendEmptyMessage(msg_id);
    }

    /**
     * Static so the handler can call it; it uses mContext, which onDestroy clears.
     */
    public static void onShowToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Listener for the QcRilHook connection state.
     */
    private QcRilHookCallback mQcrilHookCb = new QcRilHookCallback() {
        // Readiness starts the chain with the first info request, sent at the current name offset.
        public void onQcRilHookReady() {
            log("onQcRilHookReady");
            mQcRilHookReady = true;
            onHookDo(STATE_MODEM_FEATURE_INFO_GET);
        }

        // Only clears the flag; steps run after this skip their request and end through their
        // timeout.
        public synchronized void onQcRilHookDisconnected() {
            log("onQcRilHookDisconnected");
            mQcRilHookReady = false;
        }
    };

    /**
     * Logs the OEM hook callback timer broadcast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Logs the action only.
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            log("Received: " + actionStr);

            if (INTENT_OEM_HOOK_CALLBACK_TIMER.equals(actionStr)) {
                log("INTENT_OEM_HOOK_CALLBACK_TIMER");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_OEM_HOOK_CALLBACK_TIMER);
        // Registered in onResume and unregistered in onPause so the two calls stay paired.
        // Android 14 wants the flag: exported, as before, since the RIL hook's timer may come
        // from another process.
        registerReceiver(mBroadcastReceiver, intentFilter, RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Both report the class name to BaseActivity.
     */
    @Override
    public String getClassName() {
        return CitModemTestModeSetMainActivity.class.getName();
    }

    @Override
    public String description() {
        return CitModemTestModeSetMainActivity.class.getName();
    }

    /**
     * Reply callback for one request; it keeps the Message so the reply can be matched to the
     * event id it was sent with.
     */
    public class ModemTestOemHookCallback extends OemHookCallback {
        public Message mMsg = null;

        public ModemTestOemHookCallback(Message msg) {
            super(msg);
            mMsg = msg;
        }

        public void onOemHookResponse(byte[] response, int phoneId) {
            log("onOemHookResponse, mMsg.what: " + mMsg.what + ", phoneId: " + phoneId);

            // Cancels the pending timeout first so its expiry does not report this request; the
            // parsers then post the next step.
            onStopTimer();

            switch (mMsg.what) {
                case EVENT_OEMHOOK_MODEM_FEATURE_INFO_GET:
                    onGetModemFeatureInfoHookHdl(response);
                    break;
                case EVENT_OEMHOOK_XIAOMI_EFS_READ:
                    onEfsReadHookHdl(response);
                    break;
                case EVENT_OEMHOOK_XIAOMI_EFS_WRITE:
                    onEfsWriteHookHdl(response);
                    break;
                case EVENT_OEMHOOK_XIAOMI_EFS_DELTE:
                    onEfsDeleteHookHdl(response);
                    break;
                default:
                    log("return msg id is: " + mMsg.what);
                    break;
            }
        }
    }

    /**
     * Static fields are cleared too, so they no longer keep this activity and its hook reachable
     * after it ends.
     */
    @Override
    public void onDestroy() {
        log("onDestroy");
        super.onDestroy();
        mContext = null;
        mQcRilHook = null;
        mModemFeatureValue = null;
        mModemFeatureNum = 0;
        mModemFeatureNameStr = null;
        mArrModemFeatureName = null;
        mTxtModemFeature = null;
        mSpnModemFeature = null;
        mBtnModemFeatureGet = null;
        mBtnModemFeatureSet = null;
        mBtnModemFeatureClr = null;
        mMainView = null;
    }

    /**
     * Debug-level line under LOG_TAG.
     */
    private void log(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
