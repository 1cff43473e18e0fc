/*
 * Runs a screen that configures the modem's MBN files through QcRilHook requests, chaining each
 * reply into the next request. Every step passes through mHandler. onHookDo arms a 20 s no-reply
 * timeout and posts a STATE_* code. The handler records that code in mOptFlag (the previous one
 * goes to mOldOptFlag) and sends a payload that starts with an EVENT_* id. The reply callback
 * cancels the timeout, stores the bytes, and a 20 ms timer later routes them to a per-event
 * handler that picks the next step. Startup reads the file list, the auto-select item and the
 * current config, then builds the views; three buttons start longer chains, and up to 20 recently
 * chosen names persist in shared preferences.
 */
package com.miui.cit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;
import com.qualcomm.qcrilhook.OemHookCallback;
import com.qualcomm.qcrilhook.QcRilHook;
import com.qualcomm.qcrilhook.QcRilHookCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;

/**
 * Activity state lives in instance fields that the handler reads and writes. mMbnHookType and
 * mMbnHookByte are the exception: the hook callback fills them just before it posts
 * STATE_MODEM_HOOK_RSP_HDL.
 */
public class CitModemMbnConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG       = "CitModemMbnConfigActivity";
    private final int PHONE_ID                = 0;
    /**
     * Request id that every message is sent under through sendQcRilHookMsgAsync. The operation
     * itself is chosen by the EVENT_* int written first in the payload.
     */
    final int QCRIL_REQ_HOOK_OEM_COMMON       = 524970;
    /**
     * These values choose what the OK button does in showCheckDialog. INIT has no branch there, so
     * OK only closes the dialog.
     */
    private final int CHECK_DIALOG_TYPE_INIT        = 0;
    private final int CHECK_DIALOG_TYPE_QUIT        = 1;
    private final int CHECK_DIALOG_TYPE_COM_HOOK    = 2;
    private final int CHECK_DIALOG_TYPE_PHONE_RESET = 3;

    private final int SUB_0                   = 0;
    private final int SUB_1                   = 1;
    private final int SUB_ALL                 = 2;
    /**
     * Subscription masks use one bit per slot: SUB_MASK_0 = 1, SUB_MASK_1 = 2, SUB_MASK_ALL = 3.
     * mSubIndexMask holds one of them and is written into every file operation request.
     */
    private final int SUB_MASK_0              = (1<<SUB_0);
    private final int SUB_MASK_1              = (1<<SUB_1);
    private final int SUB_MASK_ALL            = (SUB_MASK_0 | SUB_MASK_1);
    private SpinnerSelectedListener mSpinListener = new SpinnerSelectedListener();;

    /**
     * mModemMbnViewInit moves from INIT to CHECKED on the first auto-select read that finds
     * default mode. It reaches DONE only when setModemMbnConfigView has found every view. The
     * update methods do nothing before DONE.
     */
    private final int MBN_VIEW_INIT           = 0;
    private final int MBN_VIEW_CHECKED        = 1;
    private final int MBN_VIEW_DONE           = 2;
    private int      mModemMbnViewInit        = MBN_VIEW_INIT;

    /**
     * One-shot flag set by the EFS-read or deactivate reply. The next current-config reply runs a
     * single auto-select check instead of refreshing the view, and clears the flag.
     */
    private final int MBN_CHECK_NULL          = 0;
    private final int MBN_CHECK_ONCE          = 1;
    private int      mModemMbnCheckFlag       = MBN_CHECK_NULL;

    private int      mSubIndexMask            = SUB_MASK_ALL;
    private boolean  mModemMbnTestMode        = false;
    /**
     * Static, so the hook and its ready flag are shared by all instances of the activity. The
     * callbacks set the flag, and every request builder returns without sending while it is false.
     */
    private static QcRilHook mQcRilHook       = null;
    private static boolean mQcRilHookReady    = false;

    private TextView mTxtSupportStatus        = null;
    private TextView mTxtMbnModeStatus        = null;

    private Spinner  mSpnerSubSelect          = null;
    private Button   mBtnResetMbnPath         = null;
    private Button   mBtnActiveMbn            = null;
    private Button   mBtnDeActiveMbn          = null;
    private Spinner  mSpnerMbnPathSearch      = null;
    private AutoCompleteTextView mEdtSearchMbnNameSearch = null;
    private ImageView mImgMbnPathSearch       = null;
    private Button   mBtnRecoveryMbn          = null;

    /**
     * Raw list of the modem's file names with their first 16 characters removed; it is the
     * auto-complete source. While it is null, the view build stops before reaching DONE.
     */
    private ArrayList mMbnNameAutoList        = null;

    private SharedPreferences mSpPrefMbnName  = null;
    private final String SP_PREF_MBN_NAME_TBL = "SpPrefMbnNameTbl";
    /**
     * Cap on the saved recent-file list, applied both when the list is loaded and when it is
     * reordered.
     */
    private int mPrefMbnNameListMaxNum        = 20;

    private final String COLOR_BG_MBN_INFO    = "#0D0D0D";
    private final String COLOR_BG_MBN_OPT     = "#4EEE94";
    private final String COLOR_BG_MBN_SEARCH  = "#00F5FF";
    private final String COLOR_BG_DEFAULT_VALUE = "#0BA683";
    private final String COLOR_BG_TEST_VALUE  = "#FF0000";

    /**
     * Static so that the static helpers onRebootSystem and onShowToast can reach a Context. It is
     * set in onCreate and cleared in onDestroy.
     */
    private static Context mContext           = null;

    /**
     * Reply bytes, and the EVENT_* id of the request they answer. The per-event handlers read the
     * bytes through a ByteBuffer in native byte order.
     */
    private byte[] mMbnHookByte               = null;
    private int  mMbnHookType                 = 0;
    /**
     * mCurTimeMs is when the wait counter last advanced, and 0 means start over; mTimeDiffS is the
     * whole seconds counted since the start. The buttons zero mCurTimeMs, and
     * updateModemMbnStatusView advances both.
     */
    private long mCurTimeMs                   = 0;
    private long mTimeDiffS                   = 0;
    /**
     * Count of failed polls for the current check; a poll is repeated while the count is below
     * MBN_LOAD_CHECK_COUNT. Setting it to the maximum beforehand allows exactly one try.
     */
    private int  mMBNLoadCheckRetry           = 0;

    /**
     * Up to 12 retries, one second apart, since the CHECK_DELAY states wait 1000 ms. The same
     * second is the unit of the remaining-time estimate.
     */
    private final int MBN_LOAD_CHECK_COUNT    = 12;
    private final int MBN_LOAD_CHECK_INTERVAL = 1;

    private ArrayList<String> mMbnFileList    = new ArrayList<String>();
    private String   mStrCurMbnInfo           = null;
    /**
     * The entries of the modem's ';'-separated file list, exactly as split.
     */
    private String[] mArrMbnFileNameAll       = null;
    /**
     * Prepended to the selected name in onHookMbnOptMsg to form the path sent to the modem; the
     * prefix is 42 characters long.
     */
    private String   mStrMbnFilePrefix        = "/data/vendor/modem_config/mcfg_sw/generic/";
    /**
     * File the operations act on, relative to mStrMbnFilePrefix. It is set from the path spinner,
     * the reset button or an auto-complete pick, and while it is null onHookMbnOptMsg sends
     * nothing.
     */
    private String   mStrCurMbnFile           = null;
    /**
     * Built-in recent list, shown only when no saved list exists. Each entry ends in a NUL
     * character, which stays in the string, in its length and in the bytes sent.
     */
    private String[] mArrMbnFileNameOftenUsed = new String[] {
                                         "china/cmcc/lab/agnss_lo/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/conf_vol/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/eps_only/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/lpp_loct/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/nsiot_4r/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/nsiot_vo/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/rrlp_loc/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/tgl_comb/mcfg_sw.mbn\0",
                                         "china/cmcc/lab/w_irat_c/mcfg_sw.mbn\0",
                                         "china/ct/lab/cta/mcfg_sw.mbn\0",
                                         "china/ct/lab/eps_only/mcfg_sw.mbn\0",
                                         "china/ct/lab/noapn_vo/mcfg_sw.mbn\0",
                                         "china/ct/lab/test/mcfg_sw.mbn\0",
                                         "china/ct/lab/test_eps/mcfg_sw.mbn\0",
                                         "china/ct/lab/test_no_/mcfg_sw.mbn\0",
                                         "china/ct/lab/volte_co/mcfg_sw.mbn\0",
                                         "china/cu/lab/test/mcfg_sw.mbn\0",
                                         "common/gcf/lab/mcfg_sw.mbn\0",
                                         };

    /**
     * Auto-select value used when the EFS read returns a byte count of 0 or less.
     */
    private final int MODEM_MBN_CONFIG_AUTO_SELECT_CLOSED = 0x00;
    private final int MODEM_MBN_CONFIG_AUTO_SELECT_OPEN   = 0x01;

    /**
     * Each EVENT_* id is written as the first int of a request and reused as the callback's
     * Message.what. That value becomes mMbnHookType and selects the reply handler.
     */
    private final int EVENT_OEMHOOK_XIAOMI_EFS_READ  = 4;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_WRITE = 5;
    private final int EVENT_OEMHOOK_XIAOMI_EFS_DELTE = 6;

    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_FILE_PATH_GET       = 12;
    private final int EVENT_OEMHOOK_MODEM_GET_CURRENT_ACT_MBN_CONFIG     = 13;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN    = 14;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE   = 15;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_DEACTIVE            = 16;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_DELETE              = 17;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_LOAD                = 18;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_SELECT              = 19;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_ACTIVE              = 20;
    private final int EVENT_OEMHOOK_MODEM_DEL_CURRENT_ALL_MBN_CONFIG     = 21;
    private final int EVENT_OEMHOOK_MODEM_MBN_CONFIG_ACTIVE_CHECK        = 22;
    private final int EVENT_OEMHOOK_MODEM_MBN_AUTO_SELECT_OPEN_CHECK     = 23;


    /**
     * The only action the broadcast receiver listens for; receiving it just logs.
     */
    private static final String INTENT_OEM_HOOK_CALLBACK_TIMER = "qualcomm.intent.action.ACTION_OEM_HOOK_CALLBACK_TIMER";

    private static final String XIAOMI_MODEM_EFS_FILE_PATH_MBN_AUTO_SELECT_SWITCH = "/nv/item_files/mcfg/mcfg_autoselect_by_uim";
    private static final String XIAOMI_MODEM_MBN_CONFIG_FILE_ROOT = "/data/vendor/modem_config/mcfg_sw/mbn_sw.txt";

    /**
     * BYTE_SIZE is 1 and INT_SIZE is 4: the byte widths used when sizing request arrays.
     */
    private static final int BYTE_SIZE  = Byte.SIZE / Byte.SIZE;
    private static final int INT_SIZE   = Integer.SIZE / Byte.SIZE;

    /**
     * The STATE_* values are mHandler message codes. Every code except the two timer codes is
     * recorded in mOptFlag when handled, so the timeout and reply handlers can tell which step was
     * running.
     */
    private final int STATE_TIMER_START                            = 0;
    private final int STATE_TIMER_STOP                             = 1;
    private final int STATE_MODEM_MBN_CONFIG_FILE_PATH_GET         = 2;
    private final int STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET       = 3;
    private final int STATE_MODEM_GET_CURRENT_ACT_MBN_CONFIG       = 4;
    private final int STATE_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN      = 5;
    private final int STATE_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE     = 6;
    private final int STATE_MODEM_MBN_CONFIG_DEACTIVE              = 7;
    private final int STATE_MODEM_MBN_CONFIG_DELETE                = 8;
    private final int STATE_MODEM_MBN_CONFIG_LOAD                  = 9;
    private final int STATE_MODEM_MBN_CONFIG_SELECT                = 10;
    private final int STATE_MODEM_MBN_CONFIG_ACTIVE                = 11;
    private final int STATE_MODEM_DEL_ALL_CURRENT_MBN_CONFIG       = 12;
    private final int STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK          = 13;
    private final int STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK_DELAY    = 14;
    private final int STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK       = 15;
    private final int STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK_DELAY = 16;
    private final int STATE_MODEM_HOOK_RSP_HDL                     = 17;
    private final int STATE_MODEM_MBN_CONFIG_DEACTIVE_ONLY         = 18;

    /**
     * mOptFlag is the step running now and mOldOptFlag the one before it. Routing a reply sets
     * mOptFlag to STATE_MODEM_HOOK_RSP_HDL, so reply handlers read mOldOptFlag to learn which
     * request sent it. The buttons compare mOptFlag to refuse a repeat while their first request
     * has no reply yet.
     */
    private int mOptFlag                      = STATE_TIMER_STOP;
    private int mOldOptFlag                   = mOptFlag;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the activity. Every step, timer and routed reply passes through it.
     */
    private Handler mHandler                  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage msg id: " + msg.what);
            // onDestroy clears the static context and hook, so a step still queued then, or
            // posted by a late answer, is dropped.
            if (isDestroyed()) {
                log("activity is destroyed");
                return;
            }

            // Timer codes are left out so that mOptFlag keeps naming the step a timeout or delay
            // belongs to.
            if ((STATE_TIMER_START != msg.what) && (STATE_TIMER_STOP != msg.what)) {
                mOldOptFlag = mOptFlag;
                mOptFlag = msg.what;
            }
            switch (msg.what) {
            case STATE_MODEM_MBN_CONFIG_FILE_PATH_GET:
                log("STATE_MODEM_MBN_CONFIG_FILE_PATH_GET");
                onHookCommonMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_FILE_PATH_GET);
                break;
            case STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET:
                log("STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET");
                onEfsOpt(SUB_0,XIAOMI_MODEM_EFS_FILE_PATH_MBN_AUTO_SELECT_SWITCH,EVENT_OEMHOOK_XIAOMI_EFS_READ);
                break;
            case STATE_MODEM_GET_CURRENT_ACT_MBN_CONFIG:
                log("STATE_MODEM_GET_CURRENT_ACT_MBN_CONFIG");
                onHookCommonMsg(EVENT_OEMHOOK_MODEM_GET_CURRENT_ACT_MBN_CONFIG);
                break;
            case STATE_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN:
                log("STATE_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN");
                onHookCommonMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN);
                break;
            case STATE_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE:
                log("STATE_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE");
                onHookCommonMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE);
                break;
            case STATE_MODEM_MBN_CONFIG_DEACTIVE:
                log("STATE_MODEM_MBN_CONFIG_DEACTIVE");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_DEACTIVE);
                break;
            case STATE_MODEM_MBN_CONFIG_DEACTIVE_ONLY:
                log("STATE_MODEM_MBN_CONFIG_DEACTIVE_ONLY");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_DEACTIVE);
                break;
            case STATE_MODEM_MBN_CONFIG_DELETE:
                log("STATE_MODEM_MBN_CONFIG_DELETE");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_DELETE);
                break;
            case STATE_MODEM_MBN_CONFIG_LOAD:
                log("STATE_MODEM_MBN_CONFIG_LOAD");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_LOAD);
                break;
            case STATE_MODEM_MBN_CONFIG_SELECT:
                log("STATE_MODEM_MBN_CONFIG_SELECT");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_SELECT);
                break;
            case STATE_MODEM_MBN_CONFIG_ACTIVE:
                log("STATE_MODEM_MBN_CONFIG_ACTIVE");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_ACTIVE);
                break;
            case STATE_MODEM_DEL_ALL_CURRENT_MBN_CONFIG:
                log("STATE_MODEM_DEL_ALL_CURRENT_MBN_CONFIG");
                onHookCommonMsg(EVENT_OEMHOOK_MODEM_DEL_CURRENT_ALL_MBN_CONFIG);
                break;
            case STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK:
                log("STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK");
                onHookMbnOptMsg(EVENT_OEMHOOK_MODEM_MBN_CONFIG_ACTIVE_CHECK);
                break;
            // Waits one second; onTimerExpiredHdl then resends the check, because mOptFlag still
            // names this DELAY state.
            case STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK_DELAY:
                log("STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK_DELAY");
                onStartTimer(1 * 1000);
                break;
            case STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK:
                log("STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK");
                onHookCommonMsg(EVENT_OEMHOOK_MODEM_MBN_AUTO_SELECT_OPEN_CHECK);
                break;
            case STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK_DELAY:
                log("STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK_DELAY");
                onStartTimer(1 * 1000);
                break;
            // The 20 ms timer defers reply handling to a later message. When it expires, mOptFlag
            // equals this state, so onTimerExpiredHdl routes to onModemMbnHookHdl.
            case STATE_MODEM_HOOK_RSP_HDL:
                log("STATE_MODEM_HOOK_RSP_HDL");
                onStartTimer(20);
                break;
            case STATE_TIMER_START:
                // Pending timers are removed before handling, so a timer armed by the step started
                // below, such as onHookDo's 20 s timeout, survives.
                mHandler.removeMessages(STATE_TIMER_START);
                onTimerExpiredHdl();
                break;
            case STATE_TIMER_STOP:
                // Cancels every pending timeout; onStopTimer posts this when a reply arrives.
                mHandler.removeMessages(STATE_TIMER_START);
                break;
            default:
                log("invalid msg id: " + msg.what);
                break;
            }
        }

        // Reads mOptFlag to decide why a timer fired. A CHECK_DELAY state means the one-second
        // wait is over, and the check is resent with a new timeout. STATE_MODEM_HOOK_RSP_HDL means
        // a reply is waiting. Any other state means a request got no reply within 20 s, so the
        // fail view is shown with a toast carrying the state number.
        private void onTimerExpiredHdl() {
            String strState = "The cmd expired, event = " + mOptFlag;
            log(strState);
            onActiveView();

            if (STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK_DELAY == mOptFlag) {
                updateModemMbnStatusView();
                onHookDo(STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK);
            } else if (STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK_DELAY == mOptFlag) {
                updateModemMbnStatusView();
                onHookDo(STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK);
            } else if (STATE_MODEM_HOOK_RSP_HDL == mOptFlag) {
                onModemMbnHookHdl();
            } else {
                updateModemMbnActiveFailInfoView();
                onShowToast(strState);
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause. It only logs the timer action and drives
     * none of the steps.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            log("Received: " + action);

            if (INTENT_OEM_HOOK_CALLBACK_TIMER.equals(action)) {
                log("INTENT_OEM_HOOK_CALLBACK_TIMER");
            }
        }
    };

    /**
     * When the hook connects, startup begins with the file-list request. A disconnect only clears
     * the flag, so requests are skipped until the hook is ready again.
     */
    private QcRilHookCallback mQcrilHookCb = new QcRilHookCallback() {
        public void onQcRilHookReady() {
            log("onQcRilHookReady");
            mQcRilHookReady = true;
            onHookDo(STATE_MODEM_MBN_CONFIG_FILE_PATH_GET);
        }

        public synchronized void onQcRilHookDisconnected() {
            log("onQcRilHookDisconnected");
            mQcRilHookReady = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate");
        setContentView(R.layout.modem_mbn_config);
        mContext = this;

        // The hook connects asynchronously; nothing is sent until onQcRilHookReady fires.
        mQcRilHook = new QcRilHook(this, mQcrilHookCb);
        if (mQcRilHook == null) {
            log("mQcRilHook is null");
            return;
        }
    }

    /**
     * Sends an EFS request for one subscription. The payload is hook_id, sub, the path length and
     * the path bytes, in native order. path.length() counts characters, which equals the byte
     * count only for single-byte characters, as in the constant EFS path. The reply comes back
     * typed with hook_id.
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
        int msg_len = path.length() + 2*INT_SIZE;
        int hook_size = "QOEMHOOK".length() + 2*INT_SIZE + msg_len;
        byte[] mHookReq = new byte[hook_size];

        Message msg = Message.obtain(null, msg_id, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(sub);
        reqBuffer.putInt(path.length());
        reqBuffer.put(path.getBytes());
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, 0);
    }

    /**
     * Uses the same leading fields as onEfsOpt with the write id, then data_len and the first
     * data_len bytes of data.
     */
    private void onEfsWrite(int sub, String path, int data_len, byte[] data) {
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

        int msg_len = path.length() + 2*INT_SIZE;
        int hook_size = "QOEMHOOK".length() + 2*INT_SIZE + msg_len;
        byte[] mHookReq = new byte[hook_size];

        Message msg = Message.obtain(null, EVENT_OEMHOOK_XIAOMI_EFS_WRITE, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(EVENT_OEMHOOK_XIAOMI_EFS_WRITE);
        reqBuffer.putInt(sub);
        reqBuffer.putInt(path.length());
        reqBuffer.put(path.getBytes());

        reqBuffer.putInt(data_len);
        onPutByteToBuffer(reqBuffer, data, data_len);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, 0);
    }

    /**
     * Reads a leading int count, then decodes every remaining byte as UTF-8 whatever that count
     * is. A count of 0 or less, or bytes that fail to decode, end the startup chain here with no
     * timeout pending, and the view is never built.
     */
    private void onModemMbnConfigFileGetHookHdl() {
        log("onModemMbnConfigFileGetHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int size = byteBuf.getInt();
        log("size = " + size);

        if (size <= 0) {
            log("size <= 0");
            return;
        }

        String mbnNameStr = byteBufferToString(byteBuf);
        if (mbnNameStr == null) {
            log("mbnNameStr is null");
            return;
        }
        log("mbnNameStr = " + mbnNameStr);

        int i = 0;
        int nameMainSize = 0;
        // Entries are ';'-separated; Java's split drops trailing empty entries.
        mArrMbnFileNameAll = mbnNameStr.split(";");

        nameMainSize = mArrMbnFileNameAll.length;
        log("nameMainSize = " + nameMainSize);

        if (nameMainSize <= 0) {
            log("nameMainSize <= 0");
            nameMainSize = 0;
            mArrMbnFileNameAll = null;
        }

        String strNewMbnName = null;
        mMbnNameAutoList = new ArrayList();
        for (i = 0; i < nameMainSize; i++) {
            // substring(16) needs each entry to be at least 16 characters long; only the rest of
            // the entry goes to the auto-complete list.
            strNewMbnName = mArrMbnFileNameAll[i].substring(16);
            log("mArrMbnFileNameAll[" + i + "] = "+ strNewMbnName);
            mMbnNameAutoList.add(strNewMbnName);
        }
        // Posted directly rather than through onHookDo, so the EFS read goes out without a 20 s
        // timeout or a status update.
        onSendMsg(STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET);
    }

    /**
     * Dispatches the stored reply by the EVENT_* id of the request that produced it. Each handler
     * reads mMbnHookByte from the start and usually starts the next step with onHookDo.
     */
    public void onModemMbnHookHdl() {
        log("onModemMbnHookHdl, mMbnHookType: " + mMbnHookType);

        switch (mMbnHookType) {
        case EVENT_OEMHOOK_XIAOMI_EFS_READ:
            onEfsReadHookHdl();
            break;
        case EVENT_OEMHOOK_XIAOMI_EFS_WRITE:
            onEfsWriteHookHdl();
            break;
        case EVENT_OEMHOOK_XIAOMI_EFS_DELTE:
            onEfsDeleteHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_FILE_PATH_GET:
            onModemMbnConfigFileGetHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_GET_CURRENT_ACT_MBN_CONFIG:
            onModemGetCurrentActMbnConfigHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN:
            onModemMbnConfigAutoSelectOpenHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE:
            onModemMbnConfigAutoSelectCloseHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_DEACTIVE:
            onModemMbnConfigDeactiveHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_DELETE:
            onModemMbnConfigDeleteHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_LOAD:
            onModemMbnConfigLoadHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_SELECT:
            onModemMbnConfigSelectHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_ACTIVE:
            onModemMbnConfigActiveHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_DEL_CURRENT_ALL_MBN_CONFIG:
            onModemCurrentAllMbnConfigDelHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_CONFIG_ACTIVE_CHECK:
            onModemMbnConfigActiveCheckHookHdl();
            break;
        case EVENT_OEMHOOK_MODEM_MBN_AUTO_SELECT_OPEN_CHECK:
            onModemMbnConfigAutoSelectOpenCheckHookHdl();
            break;
        default:
            log("invalid hook msg id is: " + mMbnHookType);
            break;
        }
    }

    /**
     * Takes the whole reply, with no length prefix, as the current-config text, and stops if it
     * fails to decode. When the one-shot flag is set, the view is left alone and a single
     * auto-select check runs instead; a passed check leads back here with the flag clear.
     */
    private void onModemGetCurrentActMbnConfigHookHdl() {
        log("onModemGetCurrentActMbnConfigHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        mStrCurMbnInfo = byteBufferToString(byteBuf);
        if (mStrCurMbnInfo == null) {
            log("mStrCurMbnInfo is null");
            return;
        }
        log("mStrCurMbnInfo = " + mStrCurMbnInfo);

        if (MBN_CHECK_ONCE == mModemMbnCheckFlag) {
            log("will check modem mbn state");
            // With the retry count already at 12, a failing check goes straight to the fail branch
            // in onModemMbnConfigAutoSelectOpenCheckHookHdl instead of polling.
            mMBNLoadCheckRetry = MBN_LOAD_CHECK_COUNT;
            mModemMbnCheckFlag = MBN_CHECK_NULL;
            onHookDo(STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK);
            return;
        }

        onModemMbnConfigView();
    }

    /**
     * Reply to the auto-select open request in the recovery chain. The status is only logged; the
     * chain moves on to the polled check in every case.
     */
    private void onModemMbnConfigAutoSelectOpenHookHdl() {
        log("onModemMbnConfigAutoSelectOpenHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        onHookDo(STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK);
    }

    /**
     * Polled check shared by the recovery chain and the one-shot check. On non-zero, it waits one
     * second and asks again while fewer than 12 retries have failed; after that it hides the
     * recovery button, builds or refreshes the view, and shows the failure. On zero, it rereads
     * auto-select, which leads to the current-config request and a view refresh. Recovery resets
     * the count to 0, allowing the first try plus 12 repeats.
     */
    private void onModemMbnConfigAutoSelectOpenCheckHookHdl() {
        log("onModemMbnConfigAutoSelectOpenCheckHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);

        if (0 != ret) {
            log("failed, the count(have retried) is " + mMBNLoadCheckRetry + ", max = " + MBN_LOAD_CHECK_COUNT);
            if (mMBNLoadCheckRetry < MBN_LOAD_CHECK_COUNT) {
                mMBNLoadCheckRetry = mMBNLoadCheckRetry + 1;
                onSendMsg(STATE_MODEM_MBN_AUTO_SELECT_OPEN_CHECK_DELAY);
            } else {
                mBtnRecoveryMbn = (Button)findViewById(R.id.mbn_recovery_default);
                if (mBtnRecoveryMbn != null) {
                   mBtnRecoveryMbn.setVisibility(View.INVISIBLE);
                }
                log("reach the max retry count, notfiy to reboot");
                onModemMbnConfigView();
                updateModemMbnActiveFailInfoView();
            }
            return;
        }

        onHookDo(STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET);
    }

    /**
     * First reply of the load-and-activate chain. A non-zero status stops the chain without
     * changing the view, since the timeout was already cancelled when the reply arrived.
     */
    private void onModemMbnConfigAutoSelectCloseHookHdl() {
        log("onModemMbnConfigAutoSelectCloseHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("failed");
            return;
        }
        onHookDo(STATE_MODEM_MBN_CONFIG_DEACTIVE);
    }

    /**
     * Deactivate reply shared by two chains, which mOldOptFlag (the state that sent the request)
     * tells apart. For DEACTIVE_ONLY, the deactivate button's chain ends by rereading auto-select,
     * and it arms the one-shot check unless test mode is set. Otherwise the load-and-activate
     * chain continues with delete. A non-zero status stops neither chain.
     */
    private void onModemMbnConfigDeactiveHookHdl() {
        log("onModemMbnConfigDeactiveHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("maybe config file not exsit, will continue");
        }

        if (STATE_MODEM_MBN_CONFIG_DEACTIVE_ONLY == mOldOptFlag) {
            log("only for deactive mbn, will show opt result, mModemMbnTestMode is " + mModemMbnTestMode);
            if (mModemMbnTestMode == false) {
                log("auto-select opened, will check modem mbn state");
                mModemMbnCheckFlag = MBN_CHECK_ONCE;
            }
            onHookDo(STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET);
        } else {
            onHookDo(STATE_MODEM_MBN_CONFIG_DELETE);
        }
    }

    /**
     * The delete status is only logged; load follows either way.
     */
    private void onModemMbnConfigDeleteHookHdl() {
        log("onModemMbnConfigDeleteHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("maybe config file not exsit, will continue");
        }

        onHookDo(STATE_MODEM_MBN_CONFIG_LOAD);
    }

    /**
     * The load status is only logged; select follows either way.
     */
    private void onModemMbnConfigLoadHookHdl() {
        log("onModemMbnConfigLoadHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("failed, may be the other sub is using this mbn, will go on");
        }
        onHookDo(STATE_MODEM_MBN_CONFIG_SELECT);
    }

    /**
     * Select is the only step of the load chain whose failure stops it and shows the fail view.
     */
    private void onModemMbnConfigSelectHookHdl() {
        log("onModemMbnConfigSelectHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("failed");
            updateModemMbnActiveFailInfoView();
            return;
        }

        onHookDo(STATE_MODEM_MBN_CONFIG_ACTIVE);
    }

    /**
     * The activation status is only logged; the polled active check judges success.
     */
    private void onModemMbnConfigActiveHookHdl() {
        log("onModemMbnConfigActiveHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("failed, go on for mbn load check");
        }
        onHookDo(STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK);
    }

    /**
     * Polls activation. On non-zero, it retries after a one-second delay until 12 retries have
     * failed, then shows the failure. On zero, it rereads auto-select, which leads to a view
     * refresh. The buttons reset the retry count to 0 before starting.
     */
    private void onModemMbnConfigActiveCheckHookHdl() {
        log("onModemMbnConfigActiveCheckHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("failed, the count(have retried) is " + mMBNLoadCheckRetry + ", max = " + MBN_LOAD_CHECK_COUNT);
            if (mMBNLoadCheckRetry < MBN_LOAD_CHECK_COUNT) {
                mMBNLoadCheckRetry = mMBNLoadCheckRetry + 1;
                onSendMsg(STATE_MODEM_MBN_CONFIG_ACTIVE_CHECK_DELAY);
            } else {
                log("reach the max retry count, notfiy to reboot");
                updateModemMbnActiveFailInfoView();
            }
            return;
        }

        onHookDo(STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET);
    }

    /**
     * First reply of the recovery chain. Its status is ignored, and auto-select is opened next.
     */
    private void onModemCurrentAllMbnConfigDelHookHdl() {
        log("onModemCurrentAllMbnConfigDelHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int ret = byteBuf.getInt();
        log("ret = " + ret);
        if (0 != ret) {
            log("failed, will go on");
        }

        onHookDo(STATE_MODEM_MBN_CONFIG_AUTO_SELECT_OPEN);
    }

    /**
     * Write and delete replies are only logged and start no next step.
     */
    private void onEfsWriteHookHdl() {
        log("onEfsWriteHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        log("EVENT_OEMHOOK_XIAOMI_EFS_WRITE, mOptFlag = " + mOptFlag);
    }

    private void onEfsDeleteHookHdl() {
        log("onEfsDeleteHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        log("EVENT_OEMHOOK_XIAOMI_EFS_DELTE, mOptFlag = " + mOptFlag);
    }

    /**
     * The reply is an int byte count followed by the item bytes. The five raw bytes logged when
     * the count is positive need a reply at least five bytes long. Only a read sent by
     * STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET, as seen in mOldOptFlag, sets the mode and continues;
     * any other read stops after logging.
     */
    private void onEfsReadHookHdl() {
    	log("onEfsReadHookHdl");

        ByteBuffer byteBuf = ByteBuffer.wrap(mMbnHookByte);
        byteBuf.order(ByteOrder.nativeOrder());

        int efsByteNum = byteBuf.getInt();
        log("EVENT_OEMHOOK_XIAOMI_EFS_READ, mOptFlag = " + mOptFlag + ", efsByteNum = " + efsByteNum);

        if (efsByteNum <= 0) {
            log("efs config empty");
        } else {
            log("response[0] = " + mMbnHookByte[0]);
            log("response[1] = " + mMbnHookByte[1]);
            log("response[2] = " + mMbnHookByte[2]);
            log("response[3] = " + mMbnHookByte[3]);
            log("response[4] = " + mMbnHookByte[4]);
        }

        if (STATE_MODEM_MBN_AUTO_SELECT_SWITCH_GET == mOldOptFlag) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.layout_view_mbn_status);
            if (layout == null) {
                log("layout_view_mbn_status layout is null");
                return;
            }

            int mbnState = 0;
            if (efsByteNum <= 0) {
                mbnState = MODEM_MBN_CONFIG_AUTO_SELECT_CLOSED;
            } else {
                // The single byte after the int count, the same as response[4]. It is signed, so
                // values above 127 come out negative.
                mbnState = byteBuf.get();
            }
            log("mbnState = " + mbnState);

            // any auto-select value other than 7 is treated as test mode
            if (7 != mbnState) {
                mModemMbnTestMode = true;
                layout.setBackgroundColor(Color.parseColor(COLOR_BG_TEST_VALUE));
            } else {
                mModemMbnTestMode = false;
                layout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_VALUE));
                // Only the first default-mode read after start arms the one-shot check; later
                // reads find CHECKED or DONE and just go on.
                if (mModemMbnViewInit == MBN_VIEW_INIT) {
                    mModemMbnCheckFlag = MBN_CHECK_ONCE;
                    mModemMbnViewInit = MBN_VIEW_CHECKED;
                }
            }

            onHookDo(STATE_MODEM_GET_CURRENT_ACT_MBN_CONFIG);
        }
    }

    private void onHookMbnWithSubMaskMsg(int msg_id) {
        log("onHookCommonMsg, msg_id = " + msg_id);
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }

        int head_size = "QOEMHOOK".length() + 2 * INT_SIZE;
        int hook_size = head_size + 2 * INT_SIZE;
        byte[] mHookReq = new byte[hook_size];

        Message msg = Message.obtain(null, msg_id, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(mSubIndexMask);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, 0);
    }

    /**
     * Request whose payload is only the EVENT_* id, for operations that need no subscription or
     * file.
     */
    private void onHookCommonMsg(int msg_id) {
        log("onHookCommonMsg, msg_id = " + msg_id);
        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }

        int head_size = "QOEMHOOK".length() + 2 * INT_SIZE;
        int hook_size = head_size + 1 * INT_SIZE;
        byte[] mHookReq = new byte[hook_size];

        Message msg = Message.obtain(null, msg_id, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, 0);
    }

    /**
     * Sends a file operation with a payload of msg_id, mSubIndexMask, the length of the full path
     * and the path bytes.
     */
    private void onHookMbnOptMsg(int msg_id) {
        log("onHookMbnOptMsg, msg_id = " + msg_id);

        if (!mQcRilHookReady) {
            log("hook not ready: " + mQcRilHookReady);
            return;
        }

        if (mStrCurMbnFile == null) {
            log("mStrCurMbnFile is null");
            return;
        }

        String strCurMbnFile = mStrMbnFilePrefix + mStrCurMbnFile;

        log("mStrCurMbnFile: " + mStrCurMbnFile);
        log("strCurMbnFile: " + strCurMbnFile);
        // Example: "common/gcf/lab/mcfg_sw.mbn" plus its NUL is 27 characters, so the path is 42 +
        // 27 = 69. Then msg_len = 69 + 3*4 = 81, head_size = 8 + 2*4 = 16, and the array is 97
        // bytes.
        int msg_len = strCurMbnFile.length() + 3*INT_SIZE;
        int head_size = "QOEMHOOK".length() + 2 * INT_SIZE;
        int hook_size = head_size + msg_len;
        byte[] mHookReq = new byte[hook_size];

        Message msg = Message.obtain(null, msg_id, 0, 0);
        OemHookCallback oemHookCb = new ModemTestOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mHookReq);

        reqBuffer.putInt(msg_id);
        reqBuffer.putInt(mSubIndexMask);

        reqBuffer.putInt(strCurMbnFile.length());
        reqBuffer.put(strCurMbnFile.getBytes());

        mQcRilHook.sendQcRilHookMsgAsync(QCRIL_REQ_HOOK_OEM_COMMON, mHookReq, oemHookCb, 0);
    }

    /**
     * Shows the mode text and a running wait counter while a step runs. It does nothing before the
     * views are built. The first call after a button press (mCurTimeMs 0) sets the baseline and
     * shows the plain wait text. Later calls change the text only once at least one second has
     * passed since the counter last moved.
     */
    public void updateModemMbnStatusView() {
        long curTimeMs = System.currentTimeMillis();

        log("updateModemMbnStatusView");
        if (MBN_VIEW_DONE != mModemMbnViewInit) {
            log("modem mbn view not init, do nothing");
            return;
        }

        mTxtSupportStatus = (TextView)findViewById(R.id.text_modem_mbn_status_set);
        if (mTxtSupportStatus == null) {
            log("mTxtSupportStatus is null");
            return;
        }

        String strTestState = null;
        if (mModemMbnTestMode) {
            log("no default mbn");
            strTestState = getString(R.string.cit_tool_mbn_no_default_notfiy);
        } else {
            log("default mbn");
            strTestState = getString(R.string.cit_tool_mbn_default_notfiy);
        }

        if (0 == mCurTimeMs) {
            mCurTimeMs = curTimeMs;
            mTimeDiffS = 0;
            strTestState = strTestState + "\n" + getString(R.string.cit_tool_setting_wait);
            mTxtSupportStatus.setText(strTestState);
        } else {
            long timeDiff = curTimeMs - mCurTimeMs;

            log("curTimeMs(ms) is " + curTimeMs);
            log("oldTimeMs(ms) is " + mCurTimeMs);
            log("timeDiff(ms) is " + timeDiff);
            log("mMBNLoadCheckRetry is " + mMBNLoadCheckRetry);

            // Only whole seconds are added, and the baseline moves to now, so the remainder is not
            // carried over. For example, 2500 ms adds 2.
            if ((timeDiff >= 1000)) {
                mTimeDiffS = mTimeDiffS + timeDiff / 1000;
                mCurTimeMs = curTimeMs;
                // Estimated total wait: the elapsed seconds plus one second for each retry left.
                // For example, 3 s elapsed with 2 retries used gives 3 + (12 - 2) * 1 = 13.
                int maxTime = (int)mTimeDiffS + (MBN_LOAD_CHECK_COUNT - mMBNLoadCheckRetry) * MBN_LOAD_CHECK_INTERVAL;

                log("mTimeDiffS(s) is " + mTimeDiffS);
                log("maxTime(s) is " + maxTime);

                strTestState = strTestState + "\n" + getString(R.string.cit_tool_setting_wait) + ": " + mTimeDiffS + "(s)" + "[max:" + maxTime + "]";
                mTxtSupportStatus.setText(strTestState);
            }
        }
    }

    /**
     * Refreshes the built view: the mode text, the recovery button (visible only in test mode),
     * and the current config text or a fixed UNKNOWN label.
     */
    public void updateModemMbnConfigView() {
        log("updateModemMbnConfigView");
        if (MBN_VIEW_DONE != mModemMbnViewInit) {
            log("modem mbn view not init, do nothing");
            return;
        }

        mTxtSupportStatus = (TextView)findViewById(R.id.text_modem_mbn_status_set);
        if (mTxtSupportStatus == null) {
            log("mTxtSupportStatus is null");
            return;
        }

        String strTestState = null;
        if (mModemMbnTestMode) {
            log("no default mbn");
            strTestState = getString(R.string.cit_tool_mbn_no_default_notfiy);
        } else {
            log("default mbn");
            strTestState = getString(R.string.cit_tool_mbn_default_notfiy);
        }
        mTxtSupportStatus.setText(strTestState);

        mBtnRecoveryMbn = (Button)findViewById(R.id.mbn_recovery_default);
        if (mBtnRecoveryMbn == null) {
            log("mBtnRecoveryMbn is null");
            return;
        }
        mBtnRecoveryMbn.setVisibility((true == mModemMbnTestMode)?View.VISIBLE:View.INVISIBLE);

        mTxtMbnModeStatus = (TextView)findViewById(R.id.mbn_info_note);
        if (mTxtMbnModeStatus == null) {
            log("mTxtMbnModeStatus is null");
            return;
        }
        mTxtMbnModeStatus.setVisibility(View.VISIBLE);
        String strCurMbnInfo = "Mbn Info UNKNOWN";
        if (mStrCurMbnInfo != null) {
            strCurMbnInfo = mStrCurMbnInfo;
        }
        mTxtMbnModeStatus.setText(strCurMbnInfo);
    }

    /**
     * Turns the status area red and shows the failure text. It does nothing until the views are
     * built, which is why the auto-select fail branch builds the view first.
     */
    public void updateModemMbnActiveFailInfoView() {
        log("updateModemMbnActiveFailInfoView");
        if (MBN_VIEW_DONE != mModemMbnViewInit) {
            log("modem mbn view not init, do nothing");
            return;
        }

        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_view_mbn_status);
        if (layout == null) {
            log("layout_view_mbn_status layout is null");
            return;
        }
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_TEST_VALUE));

        mTxtSupportStatus = (TextView)findViewById(R.id.text_modem_mbn_status_set);
        if (mTxtSupportStatus == null) {
            log("mTxtSupportStatus is null");
            return;
        }
        String strTestState = null;
        strTestState = getString(R.string.cit_tool_modem_mbn_opt_fail_notfiy);
        mTxtSupportStatus.setText(strTestState);
    }

    /**
     * Builds the views on first use and refreshes them afterwards.
     */
    public void onModemMbnConfigView() {
        if (MBN_VIEW_DONE != mModemMbnViewInit) {
            log("will init modem mbn view");
            setModemMbnConfigView();
        } else {
            log("will update modem mbn view");
            updateModemMbnConfigView();
        }
    }

    /**
     * Shows and wires every section once. If any view is missing, the method returns early and
     * stays short of DONE, so the next call starts over from the top and attaches the listeners
     * again.
     */
    public void setModemMbnConfigView() {
        log("setModemMbnConfigView");
        if (MBN_VIEW_DONE == mModemMbnViewInit) {
            log("modem mbn view init done, do nothing");
            return;
        }

        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_view_mbn_info);
        if (layout == null) {
            log("layout_view_mbn_info layout is null");
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_MBN_INFO));

        layout = (LinearLayout)findViewById(R.id.layout_view_mbn_path_select);
        if (layout == null) {
            log("layout_view_mbn_path_select layout is null");
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_MBN_OPT));

        layout = (LinearLayout)findViewById(R.id.layout_view_mbn_path_search);
        if (layout == null) {
            log("layout_view_mbn_path_search layout is null");
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_MBN_OPT));

        layout = (LinearLayout)findViewById(R.id.layout_view_mbn_opt);
        if (layout == null) {
            log("layout_view_mbn_opt layout is null");
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(Color.parseColor(COLOR_BG_MBN_OPT));

        mTxtSupportStatus = (TextView)findViewById(R.id.text_modem_mbn_status_set);
        if (mTxtSupportStatus == null) {
            log("mTxtSupportStatus is null");
            return;
        }

        String strTestState = null;
        if (mModemMbnTestMode) {
            log("no default mbn");
            strTestState = getString(R.string.cit_tool_mbn_no_default_notfiy);
        } else {
            log("default mbn");
            strTestState = getString(R.string.cit_tool_mbn_default_notfiy);
        }
        mTxtSupportStatus.setText(strTestState);

        mTxtMbnModeStatus = (TextView)findViewById(R.id.mbn_info_note);
        if (mTxtMbnModeStatus == null) {
            log("mTxtMbnModeStatus is null");
            return;
        }
        mTxtMbnModeStatus.setVisibility(View.VISIBLE);
        String strCurMbnInfo = "Mbn Info UNKNOWN";
        if (mStrCurMbnInfo != null) {
            strCurMbnInfo = mStrCurMbnInfo;
        }
        mTxtMbnModeStatus.setText(strCurMbnInfo);

        mSpnerSubSelect = (Spinner) findViewById(R.id.sub_id_idex);
        if (mSpnerSubSelect == null) {
            log("mSpnerSubSelect is null");
            return;
        }
        mSpnerSubSelect.setOnItemSelectedListener(mSpinListener);
        mSpnerSubSelect.setVisibility(View.VISIBLE);
        // The mask is also set directly, so it is correct even if the listener does not run for
        // this selection.
        mSpnerSubSelect.setSelection(SUB_ALL, true);
        mSubIndexMask = SUB_MASK_ALL;

        mBtnResetMbnPath = (Button)findViewById(R.id.clear_mbn_file_path);
        if (mBtnResetMbnPath == null) {
            log("mBtnResetMbnPath is null");
            return;
        }
        mBtnResetMbnPath.setVisibility(View.VISIBLE);
        // Clears the search text and falls back to the spinner's current entry as the file.
        mBtnResetMbnPath.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mEdtSearchMbnNameSearch.setText("");
                mStrCurMbnFile = mSpnerMbnPathSearch.getSelectedItem().toString();
                log("reset mStrCurMbnFile = " + mStrCurMbnFile);
            }
        });

        mBtnRecoveryMbn = (Button)findViewById(R.id.mbn_recovery_default);
        if (mBtnRecoveryMbn == null) {
            log("mBtnRecoveryMbn is null");
            return;
        }
        mBtnRecoveryMbn.setVisibility((true == mModemMbnTestMode)?View.VISIBLE:View.INVISIBLE);
        // Recovery chain: delete all current configs, open auto-select, then poll the check with
        // up to 12 retries. A second tap is refused only while the first request still has no
        // reply, because mOptFlag holds this state only until a reply is routed.
        mBtnRecoveryMbn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String strState = null;
                if (mOptFlag == STATE_MODEM_DEL_ALL_CURRENT_MBN_CONFIG) {
                    strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                } else {
                    mCurTimeMs = 0;
                    mMBNLoadCheckRetry = 0;
                    showCheckDialog(getString(R.string.cit_tool_mbn_recovery_default), getString(R.string.cit_tool_active_mbn_notify), CHECK_DIALOG_TYPE_COM_HOOK, STATE_MODEM_DEL_ALL_CURRENT_MBN_CONFIG);
                }
            }
        });

        mBtnActiveMbn = (Button)findViewById(R.id.active_mbn_file);
        if (mBtnActiveMbn == null) {
            log("mBtnActiveMbn is null");
            return;
        }
        mBtnActiveMbn.setVisibility(View.VISIBLE);
        // Load-and-activate chain: close auto-select, deactivate, delete, load, select, activate,
        // poll the active check, then reread auto-select and the current config. Zeroing
        // mCurTimeMs and the retry count restarts the wait counter and the retry budget.
        mBtnActiveMbn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String strState = null;
                if (mOptFlag == STATE_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE) {
                    strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                } else {
                    mCurTimeMs = 0;
                    mMBNLoadCheckRetry = 0;
                    showCheckDialog(getString(R.string.cit_tool_modem_mbn_config_load_and_active), getString(R.string.cit_tool_active_mbn) + getString(R.string.cit_tool_active_mbn_notify), CHECK_DIALOG_TYPE_COM_HOOK, STATE_MODEM_MBN_CONFIG_AUTO_SELECT_CLOSE);
                }
            }
        });

        mBtnDeActiveMbn = (Button)findViewById(R.id.deactive_mbn_file);
        if (mBtnDeActiveMbn == null) {
            log("mBtnDeActiveMbn is null");
            return;
        }
        mBtnDeActiveMbn.setVisibility(View.VISIBLE);
        // Deactivate-only chain: the request carries the deactivate id, and the reply handler sees
        // this state in mOldOptFlag and goes straight to rereading auto-select.
        mBtnDeActiveMbn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String strState = null;
                if (mOptFlag == STATE_MODEM_MBN_CONFIG_DEACTIVE_ONLY) {
                    strState = getString(R.string.cit_tool_no_repeat);
                    log(strState);
                    onShowToast(strState);
                } else {
                    mCurTimeMs = 0;
                    mMBNLoadCheckRetry = 0;
                    showCheckDialog(getString(R.string.cit_tool_modem_mbn_config_load_and_active), getString(R.string.cit_tool_modem_deactive_mbn), CHECK_DIALOG_TYPE_COM_HOOK, STATE_MODEM_MBN_CONFIG_DEACTIVE_ONLY);
                }
            }
        });

        mSpnerMbnPathSearch = (Spinner) findViewById(R.id.spn_mbn_path_pref_set);
        if (mSpnerMbnPathSearch == null) {
            log("mSpnerMbnPathSearch is null");
            return;
        }

        if (mArrMbnFileNameOftenUsed == null) {
            log("mArrMbnFileNameOftenUsed is null");
            return;
        }

        mSpnerMbnPathSearch.setVisibility(View.VISIBLE);
        // The saved list, if there is one, replaces the built-in entries before the adapter is
        // built from the array.
        onInitArrMbnFileNameOftenUsed();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mArrMbnFileNameOftenUsed);
        mSpnerMbnPathSearch.setAdapter(adapter);
        mSpnerMbnPathSearch.setOnItemSelectedListener(mSpinListener);
        // If selecting position 0 triggers the listener, the reorder finds the name at index 0 and
        // returns. The line below sets the current file either way.
        mSpnerMbnPathSearch.setSelection(0, true);
        mStrCurMbnFile = mSpnerMbnPathSearch.getSelectedItem().toString();
        log("init, mStrCurMbnFile = " + mStrCurMbnFile);

        mEdtSearchMbnNameSearch = (AutoCompleteTextView)findViewById(R.id.mbn_file_path_select);
        if (mEdtSearchMbnNameSearch == null) {
            log("mEdtSearchMbnNameSearch is null");
            return;
        }
        if (mMbnNameAutoList == null) {
            log("mMbnNameAutoList is null");
            return;
        }

        mEdtSearchMbnNameSearch.setVisibility(View.VISIBLE);
        // The auto-complete source is the modem's file names with their first 16 characters
        // removed.
        @SuppressWarnings("unchecked")
    	AutoCompleteTextViewAdapter<String> autoMbnNameAdapter = new AutoCompleteTextViewAdapter<String>(this, R.layout.search_item, R.id.contentTextView,mMbnNameAutoList);
        mEdtSearchMbnNameSearch.setAdapter(autoMbnNameAdapter);
        mEdtSearchMbnNameSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The chosen text becomes the current file and is moved to the front of the recent
                // list.
                mStrCurMbnFile = mEdtSearchMbnNameSearch.getText().toString();
                log("your choice, mStrCurMbnFile: " + mStrCurMbnFile);
                log("your choice, arg2: " + arg2);
                log("your choice, arg3: " + arg3);

                onUpdateArrMbnFileNameOftenUsed();
            }
        });

        mImgMbnPathSearch = (ImageView)findViewById(R.id.img_mbn_file_path_select);
        if (mImgMbnPathSearch == null) {
            log("mImgMbnPathSearch is null");
            return;
        }
        mImgMbnPathSearch.setVisibility(View.VISIBLE);

        TextView txtHelpInfo = (TextView)findViewById(R.id.text_modem_mbn_help_info);
        if (txtHelpInfo == null) {
            log("txtHelpInfo is null");
            return;
        }
        txtHelpInfo.setVisibility(View.VISIBLE);

        // Reached only when every view was found; the update methods act only from this point on.
        mModemMbnViewInit = MBN_VIEW_DONE;
    }

    /**
     * Reads the keys mbn_name_pref_0, mbn_name_pref_1 and so on, in order, stopping at the first
     * missing key, so a gap hides the entries after it. With nothing saved, the built-in list
     * stays; with more than 20 entries, only the first 20 are kept.
     */
    private void onInitArrMbnFileNameOftenUsed() {
        log("onInitArrMbnFileNameOftenUsed");

        mSpPrefMbnName  = getSharedPreferences(SP_PREF_MBN_NAME_TBL,Context.MODE_PRIVATE);
        if (mSpPrefMbnName == null) {
            log("mSpPrefMbnName is null");
        }

        int  j = 0;
        String strMbnName  = null;
        String strMbnNo    = null;
        ArrayList<String> prefMbnNameList = new ArrayList<String>();
        do {
            strMbnNo = "mbn_name_pref_" + j;
            strMbnName = mSpPrefMbnName.getString(strMbnNo, null);
            log("SP_PREF_MBN_NO: " + strMbnNo);
            log("SP_PREF_MBN_NAME: " + strMbnName);
            if (strMbnName != null) {
                prefMbnNameList.add(strMbnName);
            }
            j = j + 1;
        } while(strMbnName != null);

        int prefListSize = prefMbnNameList.size();
        log("prefListSize: " + prefListSize);

        if (prefListSize <= 0) {
            log("prefMbnNameList is empty, wont update mArrMbnFileNameOftenUsed");
            return;
        }

        if (prefListSize > mPrefMbnNameListMaxNum) {
            log("prefListSize can not > " + mPrefMbnNameListMaxNum + ", will set it to " + mPrefMbnNameListMaxNum);
            prefListSize = mPrefMbnNameListMaxNum;
        }

        mArrMbnFileNameOftenUsed = new String[prefListSize];

        for (int i = 0; i < prefListSize; i++) {
            mArrMbnFileNameOftenUsed[i] = prefMbnNameList.get(i);
            log("mArrMbnFileNameOftenUsed[" + i + "] = " + mArrMbnFileNameOftenUsed[i]);
        }
    }

    /**
     * Moves mStrCurMbnFile to the front of the recent list, rebuilds the spinner and saves the
     * order. For example, [A,B,C] with C chosen becomes [C,A,B]. A new name D becomes [D,A,B,C].
     */
    private void onUpdateArrMbnFileNameOftenUsed() {
        log("onUpdateArrMbnFileNameOftenUsed, mStrCurMbnFile: " + mStrCurMbnFile);

        if (mStrCurMbnFile == null) {
            log("mStrCurMbnFile is null");
            return;
        }

        if (mSpnerMbnPathSearch == null) {
            log("mSpnerMbnPathSearch is null");
            return;
        }

        if (mSpPrefMbnName == null) {
            log("mSpPrefMbnName is null");
            return;
        }

        if (mPrefMbnNameListMaxNum <= 0) {
            log("mPrefMbnNameListMaxNum can not <= 0");
            return;
        }

        int find = -1;
        for (int i = 0; i < mArrMbnFileNameOftenUsed.length; i++) {
            log("mArrMbnFileNameOftenUsed[" + i + "] = " + mArrMbnFileNameOftenUsed[i]);
            if (mStrCurMbnFile.equals(mArrMbnFileNameOftenUsed[i])) {
                mSpnerMbnPathSearch.setSelection(i, true);
                find = i;
                log("update mSpnerMbnPathSearch view, i = " + i);
                break;
            }
        }

        int prefMbnNameListSize = mArrMbnFileNameOftenUsed.length;
        int newCnt = prefMbnNameListSize;
        log("current mbn pref count: " + newCnt);

        // Index 0 means the name is already first. Returning here also ends the cycle that starts
        // when the spinner below is reset to position 0 and its listener calls back.
        if (find == 0) {
            log("sequence no change , wont update");
            return;
        } else if (find > 0) {
            log("no new mbn name , will only update sequence");
        } else if (find < 0) {
            newCnt = prefMbnNameListSize + 1;
            log("find new mbn name , will add it and update sequence");
            log("new mbn pref count: " + newCnt);
        }

        // At the cap the last entry falls off: with 20 names and a new one, the new name goes
        // first and the old twentieth name is not copied.
        if (newCnt > mPrefMbnNameListMaxNum) {
            log("prefMbnNameListSize can not > " + mPrefMbnNameListMaxNum + ", will set it to " + mPrefMbnNameListMaxNum);
            newCnt = mPrefMbnNameListMaxNum;
        }

        int i = 0, j = 0;
        String[] strMbnNameNew = new String[newCnt];
        strMbnNameNew[j] = mStrCurMbnFile;
        j = j + 1;

        for (i = 0; (i < mArrMbnFileNameOftenUsed.length) && (j < newCnt); i++) {
            if (mStrCurMbnFile.equals(mArrMbnFileNameOftenUsed[i])) {
                log("skip mArrMbnFileNameOftenUsed, i = " + i);
            } else {
                strMbnNameNew[j] = mArrMbnFileNameOftenUsed[i];
                j = j + 1;
            }
        }
        mArrMbnFileNameOftenUsed = strMbnNameNew;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mArrMbnFileNameOftenUsed);
        mSpnerMbnPathSearch.setAdapter(adapter);
        mSpnerMbnPathSearch.setOnItemSelectedListener(mSpinListener);
        mSpnerMbnPathSearch.setSelection(0, true);

        // Writes the keys 0 to length-1 in the new order and commits them synchronously; keys at
        // or beyond that length are not touched.
        SharedPreferences.Editor editor = mSpPrefMbnName.edit();
        String strMbnNo = null;
        String strMbnName = null;
        for (int k = 0; k < mArrMbnFileNameOftenUsed.length; k++) {
            strMbnNo = "mbn_name_pref_" + k;
            strMbnName = mArrMbnFileNameOftenUsed[k];
            log("SP_PREF_MBN_NO: " + strMbnNo);
            log("SP_PREF_MBN_NAME: " + strMbnName);
            editor.putString(strMbnNo, strMbnName);
        }
        editor.commit();
    }

    private void onDisableView() {
        return ;
    }

    private void onActiveView() {
        return ;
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
     * Each call queues another delayed TIMER_START. They are cleared together by STATE_TIMER_STOP
     * or when one of them fires.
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
     * STOP is posted through the queue, so it is handled before the STATE_MODEM_HOOK_RSP_HDL
     * message the callback posts right after it.
     */
    private void onStopTimer() {
        log("onStopTimer");
        onActiveView();
        onSendMsg(STATE_TIMER_STOP);
    }

    /**
     * Decodes from the buffer's position to its limit with a strict UTF-8 decoder, so malformed
     * bytes raise an exception and the method returns null. decode leaves the position at the
     * limit; flip then sets the limit there and the position to 0. A NUL byte decodes to a NUL
     * character, which stays in the string.
     */
    private String byteBufferToString(ByteBuffer buffer) {
        String strStr = null;
        Charset charset = null;
        CharsetDecoder decoder = null;
        CharBuffer charBuffer = null;
        try {
            charset = Charset.forName("UTF-8");
            decoder = charset.newDecoder();
            charBuffer = decoder.decode(buffer);
            ((Buffer) buffer).flip();
            strStr = charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            log("byteBufferToString Exception: " + ex);
        }
        return strStr;
    }

    /**
     * Copies the first len bytes of value into buf at its current position; a len longer than
     * value throws. The returned flag is false on every path.
     */
    public boolean onPutByteToBuffer(ByteBuffer buf, byte [] value, int len) {
        boolean retval = false;
        log("onPutByteToBuffer, len: " + len);
        if (value == null) {
            Log.v(LOG_TAG,"qcRilPutNvEfsValue, value is null");
            return retval;
        }
        if (buf == null) {
            Log.v(LOG_TAG,"qcRilPutNvEfsValue, buf is null");
            return retval;
        }
        for(int i=0; i < len; i++){
            buf.put(value[i]);
            log("value[" + i + "] = " + value[i]);
        }
        return retval;
    }

    /**
     * The usual way to start a step: arm the 20 s no-reply timeout, advance the wait counter, then
     * post the state. A reply cancels the timeout through onStopTimer.
     */
    private void onHookDo(int optFlag) {
        onDisableView();
        onStartTimer(20 * 1000);
        updateModemMbnStatusView();
        onSendMsg(optFlag);
    }

    /**
     * OK acts on checkFlag: QUIT finishes the activity, COM_HOOK starts optFlag through onHookDo,
     * and PHONE_RESET broadcasts the reboot intent. Cancel does nothing beyond closing the dialog.
     */
    private void showCheckDialog(String strTitle, String strMsg, final int checkFlag, final int optFlag) {
        log("showCheckDialog: strTitle: " + strTitle);
        log("showCheckDialog: strMsg: " + strMsg);
        log("showCheckDialog: checkFlag: " + checkFlag);
        log("showCheckDialog: optFlag: " + optFlag);

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(strTitle);
        normalDialog.setMessage(strMsg);
        normalDialog.setPositiveButton(getString(R.string.cit_tool_check_ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDisableView();
                if (CHECK_DIALOG_TYPE_QUIT == checkFlag) {
                    finish();
                } else if (CHECK_DIALOG_TYPE_COM_HOOK == checkFlag) {
                    onHookDo(optFlag);
                } else if (CHECK_DIALOG_TYPE_PHONE_RESET == checkFlag){
                    onRebootSystem();
                }
            }
        });
        normalDialog.setNegativeButton(getString(R.string.cit_tool_check_cal),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return ;
            }
        });
        normalDialog.show();
    }

    /**
     * Broadcasts the reboot action with its three extras through the static mContext, which is set
     * only between onCreate and onDestroy.
     */
    public static void onRebootSystem() {
        Intent i = new Intent("android.intent.action.REBOOT");
        i.putExtra("nowait", 1);
        i.putExtra("interval", 1);
        i.putExtra("window", 0);
        mContext.sendBroadcast(i);
        return ;
    }

    public void onSendMsg(int msg_id) {
        mHandler.sendEmptyMessage(msg_id);
    }

    /**
     * Static so the handler's timeout path can call it; it needs mContext to be set.
     */
    public static void onShowToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_OEM_HOOK_CALLBACK_TIMER);
        // Android 14 wants the flag: exported, as before, since the RIL hook's timer may come
        // from another process.
        registerReceiver(mBroadcastReceiver, filter, RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * getClassName and description both return the fully qualified class name.
     */
    @Override
    public String getClassName() {
        return CitModemMbnConfigActivity.class.getName();
    }

    @Override
    public String description() {
        return CitModemMbnConfigActivity.class.getName();
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        super.onDestroy();
        mContext = null;
        mQcRilHook = null;
    }

    private void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * Shared by both spinners, which it tells apart by comparing the source view. For the sub
     * spinner, position 0 gives mask 1, position 1 gives mask 2, and any other position gives mask
     * 3. For the path spinner, the selected entry becomes the current file and is moved to the
     * front of the recent list.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("arg0 = " + arg0);
            log("arg1 = " + arg1);
            log("arg2 = " + arg2);
            log("arg3 = " + arg3);
            if ((Spinner)arg0 == mSpnerSubSelect) {
                log("onItemSelected, mSpnerSubSelect");
                mSpnerSubSelect.setSelection(arg2, true);
                mSubIndexMask = (byte)arg2;
                if (arg2 == 0) {
                    mSubIndexMask = SUB_MASK_0;
                } else if (SUB_1 == arg2) {
                    mSubIndexMask = SUB_MASK_1;
                } else {
                    mSubIndexMask = SUB_MASK_ALL;
                }
                log("onItemSelected, mSubIndexMask = " + mSubIndexMask);
            } else if ((Spinner)arg0 == mSpnerMbnPathSearch) {
                log("onItemSelected, mSpnerMbnPathSearch");
                mSpnerMbnPathSearch.setSelection(arg2, true);
                mStrCurMbnFile = mSpnerMbnPathSearch.getSelectedItem().toString();
                log("onItemSelected, mStrCurMbnFile = " + mStrCurMbnFile);
                onUpdateArrMbnFileNameOftenUsed();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Carries the Message whose what is the request's EVENT_* id. A reply cancels the timeout
     * first, then stores its type and bytes for the handler; phoneId is only logged.
     */
    public class ModemTestOemHookCallback extends OemHookCallback {
        public Message mMsg;
        public ModemTestOemHookCallback(Message msg) {
            super(msg);
            mMsg = msg;
        }

        public void onOemHookResponse(byte[] response, int phoneId) {
            log("onOemHookResponse, mMsg.what: " + mMsg.what + ", phoneId: " + phoneId);
            // STOP is queued ahead of RSP_HDL. If STOP were handled after RSP_HDL, it would also
            // remove the 20 ms routing timer and the reply would never be handled.
            onStopTimer();

            mMbnHookType = mMsg.what;
            mMbnHookByte = response;
            onSendMsg(STATE_MODEM_HOOK_RSP_HDL);
        }
    }
}
