/*
 * Shows modem smart-transmit status fields and reads and sets a SAR NV OTA flag through QcRilHook
 * requests. onCreate builds the hook with mQcrilHookCb, a SarHandler on the main looper, and the
 * views. Once the hook reports ready, the callback sends one smart-transmit query and one NV OTA
 * query. Every request packs three ints into a 12-byte payload, sent under
 * QCRILHOOK_FEATURE_CTL_CMN with a QcRilRequest wrapping an event Message. SarHandler passes
 * messages carrying an AsyncResult to getSmartTransmitData, which stores the decoded ints and
 * refreshes the text views or the switch.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.audio.LookupMap;
import com.miui.cit.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;

import r0.QcRilHook;
import r0.QcRilHookCallback;

public class CitModemSarEnhancedActivity extends BaseActivity {
    public static final String LOG_TAG = CitModemSarEnhancedActivity.class.getSimpleName();

    private Context mContext;
    private TextView mSTCurrentDsi;
    /**
     * All nine m...Value fields start at -1. They are overwritten only when a complete
     * smart-transmit reply arrives, which is also the only place showSTStatus is called from.
     */
    int mSTCurrentDsiValue = -1;
    private TextView mSTCurrentMcc;
    int mSTCurrentMccValue = -1;
    private TextView mSTMccRegulatoryBody;
    int mSTMccRegulatoryBodyValue = -1;
    private TextView mSTEffectiveRegulatoryBody;
    int mSTEffectiveRegulatoryBodyValue = -1;
    private TextView mSTExposureMode;
    int mSTExposureModeValue = -1;
    private TextView mSTSensingMode;
    int mSTSensingModeValue = -1;
    private TextView mSTPeakModeOverrideMask;
    int mSTPeakModeOverrideMaskValue = -1;
    private TextView mSTQstGen;
    int mSTQstGenValue = -1;
    private TextView mSTQstMode;
    int mSTQstModeValue = -1;

    private final int ST_DATA_LEN = 20;
    private final int ST_FEATURE_TYPE = 0x0a;
    /**
     * Each query constant and its _DONE constant share a value: 11 here, and 21 and 22 for the NV
     * OTA set and get pairs. A reply therefore keeps the request's what, and getSmartTransmitData
     * can switch on the same constants.
     */
    private static final int EVENT_QUERY_SMART_TRANSMIT_STATUS = 11;
    private static final int EVENT_QUERY_SMART_TRANSMIT_STATUS_DONE = 11;
    private static final int EVENT_PARSE_SMART_TRANSMIT_DATA = 12;

    private final int NV_OTA_DATA_LEN = 4;
    private final int NV_OTA_FEATURE_TYPE = 0x11;
    /**
     * NV_OTA_QUERY goes into the second int of a get request. A set request carries NV_OTA_ENABLED
     * (0) or NV_OTA_DISABLED (1) in that same slot.
     */
    private final int NV_OTA_QUERY = 0x0B;
    private final int NV_OTA_DISABLED = 1;
    private final int NV_OTA_ENABLED = 0;

    private Switch mSarNVOtaSwitch;

    private static final int EVENT_SAR_NV_OTA_SET_STATUS = 21;
    private static final int EVENT_SAR_NV_OTA_SET_STATUS_DONE = 21;
    private static final int EVENT_SAR_NV_OTA_GET_STATUS = 22;
    private static final int EVENT_SAR_NV_OTA_GET_STATUS_DONE = 22;

    private static final int INT_SIZE = 4;

    private static final int QCRILHOOK_FEATURE_CTL_CMN = 0x802B0;

    public Handler mCmdHandler = null;

    private final int DEFAULT_PHONE_ID = 0;

    /**
     * findSTStringFromMap picks one of these five maps by its type argument, 1 to 5. A key absent
     * from the chosen map falls back to its decimal text.
     */
    private static final HashMap mQstRegBodyMap = new LookupMap(2);
    private static final HashMap mQstExposureModeMap = new LookupMap(3);
    private static final HashMap mQstSensingModeMap = new LookupMap(4);
    private static final HashMap mQstGenMap = new LookupMap(5);
    private static final HashMap mQstModeMap = new LookupMap(6);

    private final int ST_QUERY_TIME_INTERVAL = 1000;
    private final int ST_QUERY_ERROR_TIME_INTERVAL = 5000;

    /**
     * mQcRilHookReady is static, so every instance of this activity shares it. Each request method
     * checks it and only logs when it is false.
     */
    public static boolean mQcRilHookReady = false;

    /**
     * mQcRilHook is static and is replaced on each onCreate, so requests go through the hook of
     * the most recently created instance.
     */
    private static QcRilHook mQcRilHook;

    /**
     * The initial queries are sent from onQcRilHookReady rather than from onCreate because each
     * request method does nothing until mQcRilHookReady is true.
     */
    private final QcRilHookCallback mQcrilHookCb = new QcRilHookCallback() {
        @Override
        public void onQcRilHookReady() {
            mQcRilHookReady = true;
            querySmartTransmitStatus();
            getSarNVOtaStatus(NV_OTA_QUERY);
        }

        @Override
        public void onQcRilHookDisconnected() {
            mQcRilHookReady = false;
        }
    };
    private final CompoundButton.OnCheckedChangeListener mSarNVOtaSwitchListener = new SarSwitchListener(this);

    /**
     * The listener holds the activity only through a WeakReference, so it does not keep a
     * destroyed activity reachable. If the reference has been cleared, onCheckedChanged returns
     * without sending anything.
     */
    private static class SarSwitchListener implements CompoundButton.OnCheckedChangeListener {
        WeakReference mActivity;

        public SarSwitchListener(CitModemSarEnhancedActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CitModemSarEnhancedActivity activity = (CitModemSarEnhancedActivity) mActivity.get();
            if (activity == null) {
                return;
            }

            LogUtil.logState("SarNVOtaSwitch listener, isChecked = ", isChecked, LOG_TAG);
            // Checked maps to NV_OTA_ENABLED (0) and unchecked maps to NV_OTA_DISABLED (1), the
            // same encoding that getSmartTransmitData reads back.
            int enable = isChecked ? activity.NV_OTA_ENABLED : activity.NV_OTA_DISABLED;
            activity.setSarNVOtaStatus(enable);
        }
    }

    final void querySmartTransmitStatus() {
        if (mQcRilHookReady) {
            // The three putInt calls fill all 3 * INT_SIZE = 12 bytes of data, in order, through
            // the buffer that QcRilHook.wrap returns over it.
            byte data[] = new byte[3 * INT_SIZE];
            ByteBuffer buf = QcRilHook.wrap(data);
            buf.putInt(ST_FEATURE_TYPE);
            buf.putInt(1); //size of uint32
            buf.putInt(0); //fp for GET

            // Message.obtain with a null handler gives a Message with no target. QcRilRequest
            // carries it together with DEFAULT_PHONE_ID (0).
            Message qcRilQuerySarStatus =
                                      Message.obtain(null, EVENT_QUERY_SMART_TRANSMIT_STATUS, 0, 0);
            QcRilRequest rilRequest =
                                new QcRilRequest(this,qcRilQuerySarStatus, DEFAULT_PHONE_ID);
            try {
                // A failing send is only logged: no retry is scheduled and the views keep their
                // old values.
                mQcRilHook.sendRequest(QCRILHOOK_FEATURE_CTL_CMN, data, rilRequest);
            } catch (Exception e) {
                CitLog.logError(LOG_TAG);
            }
        } else {
            CitLog.logInfo(LOG_TAG, "QcRilHook is not ready!");
        }
    }

    final void setSarNVOtaStatus(int enabled) {
        if (mQcRilHookReady) {
            byte data[] = new byte[3 * INT_SIZE];
            ByteBuffer buf = QcRilHook.wrap(data);
            buf.putInt(NV_OTA_FEATURE_TYPE);
            // The requested state goes into the second int, the slot where a get request carries
            // its query code.
            buf.putInt(enabled);
            buf.putInt(0);

            Message qcRilQuerySarStatus =
                    Message.obtain(null, EVENT_SAR_NV_OTA_SET_STATUS, 0, 0);
            QcRilRequest rilRequest =
                    new QcRilRequest(this, qcRilQuerySarStatus, DEFAULT_PHONE_ID);
            try {
                mQcRilHook.sendRequest(QCRILHOOK_FEATURE_CTL_CMN, data, rilRequest);
            } catch (Exception e) {
                CitLog.logError(LOG_TAG);
            }
            // The status is re-read one second after every set, whether or not the send threw. The
            // message posted here has what 22, arg1 NV_OTA_QUERY and no obj, and SarHandler turns
            // it into getSarNVOtaStatus(NV_OTA_QUERY).
            sendDelayedMsgToHandler(EVENT_SAR_NV_OTA_GET_STATUS_DONE, NV_OTA_QUERY, 0,
                    ST_QUERY_TIME_INTERVAL);
        } else {
            CitLog.logInfo(LOG_TAG, "QcRilHook is not ready!");
        }
    }

    /**
     * The query argument fills the second int of the payload; the callers here pass NV_OTA_QUERY.
     */
    public final void getSarNVOtaStatus(int query) {
        if (mQcRilHookReady) {
            byte data[] = new byte[3 * INT_SIZE];
            ByteBuffer buf = QcRilHook.wrap(data);
            buf.putInt(NV_OTA_FEATURE_TYPE);
            buf.putInt(query);
            buf.putInt(0);

            Message qcRilQuerySarStatus =
                    Message.obtain(null, EVENT_SAR_NV_OTA_GET_STATUS, 0, 0);
            QcRilRequest rilRequest =
                    new QcRilRequest(this, qcRilQuerySarStatus, DEFAULT_PHONE_ID);
            try {
                mQcRilHook.sendRequest(QCRILHOOK_FEATURE_CTL_CMN, data, rilRequest);
            } catch (Exception e) {
                CitLog.logError(LOG_TAG);
            }
        } else {
            CitLog.logInfo(LOG_TAG, "QcRilHook is not ready!");
        }
    }

    /**
     * SarHandler runs on the looper given in onCreate, which is the main one, so
     * getSmartTransmitData can update views directly.
     */
    private class SarHandler extends Handler {
        SarHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_QUERY_SMART_TRANSMIT_STATUS:
                    getSmartTransmitData(msg, EVENT_QUERY_SMART_TRANSMIT_STATUS_DONE);
                    break;
                case EVENT_SAR_NV_OTA_SET_STATUS:
                    // getSmartTransmitData's switch matches only what 11 and 22. A set reply with
                    // what 21 therefore falls to its default and shows nothing; the switch is
                    // refreshed by the delayed get instead.
                    getSmartTransmitData(msg, EVENT_SAR_NV_OTA_SET_STATUS_DONE);
                    break;
                // The delayed re-query and the get reply both use what 22, and an empty obj marks
                // the locally posted re-query.
                case EVENT_SAR_NV_OTA_GET_STATUS:
                    if (msg.obj == null) {
                        // delayed status query posted after a set request
                        getSarNVOtaStatus(msg.arg1);
                    } else {
                        getSmartTransmitData(msg, EVENT_SAR_NV_OTA_GET_STATUS_DONE);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the reply as big-endian ints, ByteBuffer.wrap's default order: id, size and return
     * code first, then a body chosen by eventType. An exception in the AsyncResult, a result that
     * is not a byte[], or an eventType other than 11 or 22 is only logged.
     */
    private void getSmartTransmitData(Message msg, int eventType) {
        switch (msg.what) {
            case EVENT_SAR_NV_OTA_GET_STATUS_DONE:
            case EVENT_QUERY_SMART_TRANSMIT_STATUS_DONE:
                AsyncResult ar = (AsyncResult) msg.obj;

                if (ar.exception == null) {
                    if (ar.result instanceof byte[]) {
                        byte[] response = (byte[]) ar.result;
                        ByteBuffer buffer = ByteBuffer.wrap(response);

                        int respId = buffer.getInt();
                        int respSize = buffer.getInt();
                        int respRet = buffer.getInt();
                        int respData_1;
                        if (eventType == EVENT_SAR_NV_OTA_GET_STATUS_DONE) {
                            respData_1 = buffer.getInt();
                            String str = "respId = " + respId + ",respSize =" + respSize
                                    + ",respRet = " + respRet + ", respData_1 = " + respData_1;
                            CitLog.logInfo(LOG_TAG, str);
                            // Example: a body int of 0 equals NV_OTA_ENABLED and checks the
                            // switch; 1 or any other value unchecks it.
                            if (respData_1 == NV_OTA_ENABLED) {
                                showSarNVOtaSwitchStatus(true);
                            } else {
                                showSarNVOtaSwitchStatus(false);
                            }
                        } else if (eventType == EVENT_QUERY_SMART_TRANSMIT_STATUS_DONE) {
                            String str = "respId = " + respId + ",respSize =" + respSize;
                            CitLog.logInfo(LOG_TAG, str);
                            // The status body is two groups of five ints, 40 bytes after the
                            // 12-byte header. With fewer bytes remaining, nothing is stored or
                            // shown, and break leaves the switch.
                            if (buffer.remaining() < 10 * INT_SIZE) {
                                CitLog.logInfo(LOG_TAG, "Incomplete smart transmit data, respRet = "
                                        + respRet);
                                break;
                            }
                            respData_1 = buffer.getInt();
                            int respData_2 = buffer.getInt();
                            int respData_3 = buffer.getInt();
                            int respData_4 = buffer.getInt();
                            int respData_5 = buffer.getInt();
                            mSTCurrentDsiValue = respData_1;
                            mSTCurrentMccValue = respData_2;
                            mSTMccRegulatoryBodyValue = respData_3;
                            mSTEffectiveRegulatoryBodyValue = respData_4;
                            mSTExposureModeValue = respData_5;
                            String respSTMsg = "dsi = " + respData_1 + ",sar = " + respData_2 +
                                    ",Ro = " + respData_3 + ", Re = " + respData_4 +
                                    ", eme = " + respData_5;
                            CitLog.logInfo(LOG_TAG, respSTMsg);

                            // The second group reuses the respData locals. Its fifth int is only
                            // logged and never stored.
                            respData_1 = buffer.getInt();
                            respData_2 = buffer.getInt();
                            respData_3 = buffer.getInt();
                            respData_4 = buffer.getInt();
                            respData_5 = buffer.getInt();
                            mSTSensingModeValue = respData_1;
                            mSTPeakModeOverrideMaskValue = respData_2;
                            mSTQstGenValue = respData_3;
                            mSTQstModeValue = respData_4;
                            respSTMsg = " sense = " +respData_1 + ",peak = " + respData_2 +
                                    ",Qgen = " + respData_3 + ", Qmode = " + respData_4 +
                                    ", Qis = " + respData_5;
                            CitLog.logInfo(LOG_TAG, respSTMsg);
                            showSTStatus();
                        } else {
                            CitLog.logInfo(LOG_TAG, "invalid event type: " + eventType);
                        }
                    } else {
                        CitLog.logInfo(LOG_TAG,"Result of event " + eventType + " is not a byte[]");
                    }
                } else {
                    CitLog.logInfo(LOG_TAG,"Before process response, a exception happened.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts to mCmdHandler at once, and does nothing while it is null.
     */
    public final void sendMsgToHandler(int message,int arg0,int arg1) {
        LogUtil.logMessage("sendMsgToHandler, Message = " + message + ", arg1 = " + arg0 +
                ", arg2 = " + arg1, LOG_TAG);
        if (mCmdHandler != null) {
            Message msg = mCmdHandler.obtainMessage(message, arg0, arg1);
            mCmdHandler.sendMessage(msg);
        }
    }

    /**
     * Same as sendMsgToHandler, but the message is delivered after delay milliseconds.
     */
    public final void sendDelayedMsgToHandler(int message,int arg0,int arg1,int delay) {
        LogUtil.logMessage("sendDelayedMsgToHandler, message = " + message + ", arg1 = " + arg0 +
                ", arg2 = " + arg1, LOG_TAG);
        if (mCmdHandler != null) {
            Message msg = mCmdHandler.obtainMessage(message, arg0, arg1);
            mCmdHandler.sendMessageDelayed(msg,delay);
        }
    }

    /**
     * Type 0 shows the raw number and is used for DSI, MCC and the peak mask. Types 1 to 5 select
     * a lookup map: 1 for both regulatory bodies, 2 for exposure, 3 for sensing, 4 for QST gen and
     * 5 for QST mode.
     */
    final void showSTStatus() {
        mSTCurrentDsi.setText(findSTStringFromMap(mSTCurrentDsiValue,0));
        mSTCurrentMcc.setText(findSTStringFromMap(mSTCurrentMccValue,0));
        mSTMccRegulatoryBody.setText(findSTStringFromMap(mSTMccRegulatoryBodyValue,1));
        mSTEffectiveRegulatoryBody.setText(findSTStringFromMap(mSTEffectiveRegulatoryBodyValue,1));
        mSTExposureMode.setText(findSTStringFromMap(mSTExposureModeValue,2));
        mSTSensingMode.setText(findSTStringFromMap(mSTSensingModeValue,3));
        mSTPeakModeOverrideMask.setText(findSTStringFromMap(mSTPeakModeOverrideMaskValue,0));
        mSTQstGen.setText(findSTStringFromMap(mSTQstGenValue,4));
        mSTQstMode.setText(findSTStringFromMap(mSTQstModeValue,5));
    }

    public final void showSarNVOtaSwitchStatus(boolean isChecked) {
        LogUtil.logState("isChecked = ", isChecked, LOG_TAG);
        // Because the listener stays attached, setChecked calls it whenever the reported value
        // differs from the switch's current state. That sends a set request with the same state
        // and schedules another delayed read.
        mSarNVOtaSwitch.setChecked(isChecked);
    }

    /**
     * Type 0, or any value outside 1 to 5, returns key in decimal. Otherwise key is looked up as a
     * boxed Integer, and a missing entry also gives the decimal text, so -1 with no entry yields
     * "-1".
     */
    private String findSTStringFromMap(int key, int type) {
        HashMap map;
        String defaultKey = String.valueOf(key);
        switch (type) {
            case 1:
                map = mQstRegBodyMap;
                break;
            case 2:
                map = mQstExposureModeMap;
                break;
            case 3:
                map = mQstSensingModeMap;
                break;
            case 4:
                map = mQstGenMap;
                break;
            case 5:
                map = mQstModeMap;
                break;
            default:
                return defaultKey;
        }
        return (String) map.getOrDefault(key, defaultKey);
    }

    private void initView() {
        mSTCurrentDsi = (TextView) findViewById(R.id.st_current_dsi);
        mSTCurrentMcc = (TextView) findViewById(R.id.st_current_mcc);
        mSTMccRegulatoryBody = (TextView) findViewById(R.id.st_mcc_regulatory_body);
        mSTEffectiveRegulatoryBody = (TextView) findViewById(R.id.st_effective_regulatory_body);
        mSTExposureMode = (TextView) findViewById(R.id.st_exposure_mode);
        mSTSensingMode = (TextView) findViewById(R.id.st_sensing_mode);
        mSTPeakModeOverrideMask = (TextView) findViewById(R.id.st_peak_mode_override_mask);
        mSTQstGen = (TextView) findViewById(R.id.st_qst_gen);
        mSTQstMode = (TextView) findViewById(R.id.st_qst_mode_value);

        mSarNVOtaSwitch = (Switch)findViewById(R.id.sar_nv_ota_switch);
        mSarNVOtaSwitch.setOnCheckedChangeListener(mSarNVOtaSwitchListener);
        CitLog.logVerbose(LOG_TAG,"display items initialization completed");
    }

    @Override
    public String getClassName() {
        return CitModemSarEnhancedActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitModemSarEnhancedActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.modem_sar_control);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // setContentView must come before initView, which finds every view in this layout.
        setContentView(R.layout.cit_modem_sar_enhanced);
        mQcRilHook = new QcRilHook(mContext, mQcrilHookCb);
        mCmdHandler = new SarHandler(Looper.myLooper());
        initView();
    }

    @Override
    public void onDestroy() {
        // Pending delayed status queries are removed before super.onDestroy, so none runs on this
        // activity after it is destroyed.
        mCmdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
