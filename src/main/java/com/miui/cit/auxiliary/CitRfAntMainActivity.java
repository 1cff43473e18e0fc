/*
 * Provides a factory-test screen with two independent radio tools: one selects an antenna receive
 * mode (PRx, DRx or both) for a chosen RAT, and one queries and sets antenna switch diversity
 * (ASDiv) through QcRilHook OEM requests. For GSM and WCDMA a receive-mode choice is written into
 * the last byte of an NV command buffer and posted to mHandler. For the other RATs it is written
 * into bytes 4 and 5 of a diag command buffer and logged. ASDiv get and set requests are sent
 * asynchronously. AsdivOemHookCallback decodes each reply into static fields and, for a get, into
 * the result TextViews. Three spinners share one listener that records their positions, and the
 * start/stop button and onDestroy read those positions.
 */
package com.miui.cit.auxiliary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.qualcomm.qcrilhook.OemHookCallback;
import com.qualcomm.qcrilhook.QcRilHook;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Screen registered with the CIT framework through getClassName and getDescription. All its state
 * lives in instance fields plus the static tables and static ASDiv result fields below.
 */
public class CitRfAntMainActivity extends CitBaseActivity {

    private static final String LOG_TAG = "CitRfAntMainActivity";

    /**
     * Static, but reassigned with a new hook in every onCreate, so all instances share whichever
     * hook was created last.
     */
    private static QcRilHook mQcRilHook;

    private ProgressDialog mProgressDialog = null;
    private Context mContext = null;

    // Asdiv controls list
    private TextView AsdivMenuText;
    private TextView AntennaGetResult;
    private TextView AntennaGetTechResult;
    private TextView AntennaGetBandResult;
    private TextView AntennaGetCarrierResult;
    private TextView AntennaGetSubResult;
    private Button AsdivGetStatusButton;
    private Button AsdivSetStatusButton;
    private Spinner mSetAntenSpinner;
    private ArrayAdapter<String> mAntennaPosAdapter;

    // RAT type and corresponding index of pre-defined string array
    private static final String RAT_CDMA = "CDMA";
    private static final String RAT_HDR = "HDR";
    private static final String RAT_GSM = "GSM";
    private static final String RAT_WCDMA = "WCDMA";
    private static final String RAT_LTE = "LTE";
    private static final String RAT_TDSCDMA = "TD-SCDMA";

    /**
     * Spinner positions into mPRxDRxRATArr and mPRxDRxModeArr, written by SpinnerSelectedListener.
     * Both start at 0, which is LTE and PRx only.
     */
    private int mDRxPRxRatIdx = 0;
    private int mDRxPRxModeIdx = 0;

    // Options list of selectors.
    private final static String[] mPRxDRxRATArr = new String[] {
        RAT_LTE,
        RAT_WCDMA,
        RAT_TDSCDMA,
        RAT_HDR,
        RAT_GSM,
        RAT_CDMA,
    };

    /**
     * Maps a RAT name to the code put in diag byte 4. It is empty until buildRatModeSelTable runs,
     * and a get on a missing key returns null, which throws when unboxed to int.
     */
    private final static HashMap<String, Integer> mRatSelectionTable = new HashMap<String, Integer>();

    // Options list of modes
    private final static String MODE_PRX_ONLY = "PRx only";
    private final static String MODE_DRX_ONLY = "DRx only";
    private final static String MODE_PRX_DRX = "DRx + PRx";

    private final static String[] mPRxDRxModeArr = new String[] {
        MODE_PRX_ONLY,
        MODE_DRX_ONLY,
        MODE_PRX_DRX,
    };

    /**
     * Maps a mode name to the code put in diag byte 5: PRx only 1, DRx only 2, both 3.
     */
    private static final HashMap<String,Integer> mModeSelectionTable = new HashMap<String, Integer>();

    /**
     * Maps a mode name to the GSM NV value written into the last command byte, for example DRx
     * only gives 3.
     */
    private static final HashMap<String,Integer> mGsmNvModeTable = new HashMap<String, Integer>();

    /**
     * Maps a mode name to the WCDMA NV value, for example DRx only gives 6 and DRx + PRx gives 3.
     */
    private static final HashMap<String,Integer> mWcdmaNvModeTable = new HashMap<String, Integer>();

    // Asdiv public control list
    private static int tech_id = 0;
    /**
     * tech_id, carrier_id, ant_config and band_id are static, so they hold the last decoded
     * get-status reply across all instances.
     */
    private static int carrier_id = 0;
    private static int ant_config = 0;
    private static int band_id = 0;

    /**
     * SetReqResult and SetReqError hold the two ints of the last set-status reply. They are only
     * logged.
     */
    private static int SetReqResult = 0;
    private static int SetReqError = 0;
    /**
     * Indexed directly by tech_id. Eleven entries cover codes 0 to 10, the range checked in
     * onOemHookResponse.
     */
    private static final String[] mAsdivTech = new String[]{
            "LTE",
            "TDSCDMA",
            "GSM",
            "CDMA1x",
            "EVDO",
            "WCDMA",
            "NR5G",
            "GSM2",
            "GSM3",
            "WCDMA2",
            "LTE2"
     };
    /**
     * Indexed directly by carrier_id. The callback accepts only 0 to 32, so index 0 is PCELL and
     * index 32 is SCELL31.
     */
    private static final String[] mAsdivCarrier = new String[]{
            "PCELL",
            "SCELL0",
            "SCELL1",
            "SCELL2",
            "SCELL3",
            "SCELL4",
            "SCELL5",
            "SCELL6",
            "SCELL7",
            "SCELL8",
            "SCELL9",
            "SCELL10",
            "SCELL11",
            "SCELL12",
            "SCELL13",
            "SCELL14",
            "SCELL15",
            "SCELL16",
            "SCELL17",
            "SCELL18",
            "SCELL19",
            "SCELL20",
            "SCELL21",
            "SCELL22",
            "SCELL23",
            "SCELL24",
            "SCELL25",
            "SCELL26",
            "SCELL27",
            "SCELL28",
            "SCELL29",
            "SCELL30",
            "SCELL31",
            "SCELL32",
    };
    /**
     * Band tables share one band_id space. Each table covers one range and is indexed by band_id
     * minus that range's start: CDMA 0, GSM 40, WCDMA 80, WLAN 110, LTE 120, TDS 170, 5G 176.
     */
    private static final String[] mAsdivCdmaBand = new String[]{
            "BC0",
            "BC1",
            "BC2",
            "BC3",
            "BC4",
            "BC5",
            "BC6",
            "BC7",
            "BC8",
            "BC9",
            "BC10",
            "BC11",
            "BC12",
            "BC13",
            "BC14",
            "BC15",
            "BC16",
            "BC17",
            "BC18",
            "BC19",
    };
    private static final String[] mAsdivGsmBand = new String[]{
            "GSM_450",
            "GSM_480",
            "GSM_750",
            "GSM_850",
            "EGSM_900",
            "PGSM_900",
            "RGSM_900",
            "DCS_1800",
            "PCS_1900",
    };
    private static final String[] mAsdivWcdmaBand = new String[]{
            "WCDMA_B1",
            "WCDMA_B2",
            "WCDMA_B3",
            "WCDMA_B4",
            "WCDMA_B5",
            "WCDMA_B6",
            "WCDMA_B7",
            "WCDMA_B8",
            "WCDMA_B9",
            "WCDMA_B11",
            "WCDMA_B19",
    };
    private static final String[] mAsdivWlanBand = new String[]{
            "WLAN_US_2400",
            "WLAN_JAPAN_2400",
            "WLAN_EUPROE_2400",
            "WLAN_FRANCE_2400",
            "WLAN_SPAIN_2400",
            "WLAN_US_5000",
            "WLAN_JAPAN_5000",
            "WLAN_EUPROE_5000",
            "WLAN_FRANCE_5000",
            "WLAN_SPAIN_5000",
    };
    /**
     * Fifty entries, matching band_id 120 to 169. Position, not the name, decides the code, so
     * band_id 163 maps to LTE_BAND125.
     */
    private static final String[] mAsdivLteBand = new String[]{
            "LTE_BAND1",
            "LTE_BAND2",
            "LTE_BAND3",
            "LTE_BAND4",
            "LTE_BAND5",
            "LTE_BAND6",
            "LTE_BAND7",
            "LTE_BAND8",
            "LTE_BAND9",
            "LTE_BAND10",
            "LTE_BAND11",
            "LTE_BAND12",
            "LTE_BAND13",
            "LTE_BAND14",
            "LTE_BAND15",
            "LTE_BAND16",
            "LTE_BAND17",
            "LTE_BAND18",
            "LTE_BAND19",
            "LTE_BAND20",
            "LTE_BAND21",
            "LTE_BAND22",
            "LTE_BAND23",
            "LTE_BAND24",
            "LTE_BAND25",
            "LTE_BAND26",
            "LTE_BAND27",
            "LTE_BAND28",
            "LTE_BAND29",
            "LTE_BAND30",
            "LTE_BAND31",
            "LTE_BAND32",
            "LTE_BAND33",
            "LTE_BAND34",
            "LTE_BAND35",
            "LTE_BAND36",
            "LTE_BAND37",
            "LTE_BAND38",
            "LTE_BAND39",
            "LTE_BAND40",
            "LTE_BAND41",
            "LTE_BAND42",
            "LTE_BAND43",
            "LTE_BAND125",
            "LTE_BAND126",
            "LTE_BAND127",
            "LTE_BAND252",
            "LTE_BAND255",
            "LTE_BAND66",
            "LTE_BAND250",
    };
    private static final String[] mAsdivTdsBand = new String[]{
            "TDS_BAND_A",
            "TDS_BAND_B",
            "TDS_BAND_C",
            "TDS_BAND_D",
            "TDS_BAND_E",
            "TDS_BAND_F",
    };
    private static final String[] mAsdiv5gBand = new String[]{
            "LTE_BAND46",
            "LTE_BAND47",
            "LTE_BAND48",
            "LTE_BAND71",
    };


    // Asdiv public spinner index and string array list
    private static final String ANT_ENABLE = "asdiv enable";
    private static final String ANT_DISABLE = "asdiv disable";
    private static final String ANT_POS_0 = "antenna position 0";
    private static final String ANT_POS_1 = "antenna position 1";

    /**
     * The spinner position into this array (0 to 3) goes unchanged as the int in the set-status
     * request. For example, antenna position 1 sends 3.
     */
    private final static String[] mAntennaPosArr = new String[] {
        ANT_ENABLE,
        ANT_DISABLE,
        ANT_POS_0,
        ANT_POS_1,
    };

    private final static HashMap<String, Integer> mAntennaPosSelectionTable = new HashMap<String, Integer>();

    /**
     * Written as the only field of the get-status request.
     */
    private final int ASDIV_PHONE_ID = 0;
    /**
     * mAntPosSetting is the set-status spinner position. mAntennaPosIdx is not read anywhere in
     * this class.
     */
    private int mAntPosSetting = 0;
    private int mAntennaPosIdx = 0;

    /**
     * Length of the diag command response buffer
     */
    private static final int DIAG_CMD_RES_BUF_LEN = 4;

    private ByteBuffer mDiagCmdResBuf = ByteBuffer.allocateDirect(DIAG_CMD_RES_BUF_LEN);

    /**
     *  EFS NV Sync command
     */
    private byte[] mEfsSyncCmdBuf = new byte[] {
        0x4b, 0x6f, (byte)0x05, 0x00, 0x01, 0x01, 0x01, 0x00, 0x00
    };

    /**
     *  Modem Reset command
     */
    private byte[] mModemRestartCmdBuf = new byte[] {
             (byte)0x4b, 0x25, 0x03, 0x00
    };

    /**
     *  GSM NV command (GSM enable/disable diversity)
     */
    private byte[] mDRxPRxGsmNvCmdBuf = new byte[] {
        0x4b, 0x6f, (byte)0x05, 0x00, (byte)0xa4, 0x17, 0x01, 0x00, 0x00
    };

    /**
     *  WCDMA NV command (WCDMA enable/disable diversity)
     */
    private byte[] mDRxPRxWcdmaNvCmdBuf = new byte[] {
        0x4b, 0x6f, (byte)0x05, 0x00, (byte)0x0b, 0x0f, 0x00, 0x00, 0x00
    };

    /**
     * Diag command; byte 4 holds the RAT mask, byte 5 the mode mask
     */
    private byte[] mDRxPRxDiagCmdBuf = new byte[] {
        0x4b, 0x55, 0x01, 0x00, 0x00, 0x00
    };

    /*UI related public global handles list*/
    private Button mDRxPRxTestBtn;
    /**
     * These spinners are disabled while a PRx/DRx test runs, so the stop action in
     * handlePRxDRxSetting reuses the same RAT and mode indices.
     */
    private Spinner mRatSpinner;
    private Spinner mModeSpinner;
    private ArrayAdapter<String> mPRxDrxModeAdapter;
    private ArrayAdapter<String> mPRxDrxRatAdapter;

    /**
     * Used as Message.what so that one callback class can tell get replies from set replies.
     */
    private static final int EVENT_ASDIV_GET_STATUS_DONE = 0x05;
    private static final int EVENT_ASDIV_SET_STATUS_DONE = 0x06;

    /**
     * Flipped by the start/stop button before handlePRxDRxSetting runs, so true means the selected
     * mode is being applied and false means it is being restored.
     */
    private boolean mDRxPRxTesting = false;
    private boolean mDestroyingApp = false;


    /**
     *  System MSGs
     */
    // Messages for setting EFS NV or modem restarting
    private static final int MSG_MODEM_SET_NV_CONFIG = 1;
    /**
     * Message codes for mHandler. MSG_MODEM_SET_NV_CONFIG carries the NV command buffer as its
     * obj.
     */
    private static final int MSG_MODEM_WAIT_NV_SYNC = 2;
    private static final int MSG_MODEM_RESET_START = 3;
    private static final int MSG_MODEM_RESET_DONE = 4;
    private static final int DELAY_MODEM_NV_SYNC = 4000; /* 4'' for NV sync */
    private static final int DELAY_MODEM_RESTART = 25000; /* 25'' for modem reset process */

    /**
     * Created by a field initializer on the thread that builds the activity, so it is bound to
     * that thread's looper and its messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The NV, sync and reset-start steps only log, so posting an NV buffer here
                // changes nothing else.
                case MSG_MODEM_SET_NV_CONFIG:
                     Log.d(LOG_TAG, "Message MSG_MODEM_SET_NV_CONFIG is not support now");
                     break;
                case MSG_MODEM_WAIT_NV_SYNC:
                     Log.d(LOG_TAG, "Message MSG_MODEM_WAIT_NV_SYNC is not support now");
                     break;
                case MSG_MODEM_RESET_START:
                     Log.d(LOG_TAG, "Message MSG_MODEM_RESET_START is not support now");
                     break;
                // Completes a PRx/DRx action: re-enables the button, updates its label and spinner
                // lock from mDRxPRxTesting, and closes any progress dialog.
                case MSG_MODEM_RESET_DONE:
                     Log.d(LOG_TAG, "Message MSG_MODEM_RESET_DONE");
                     mDRxPRxTestBtn.setEnabled(true);
                     refreshPrxDrxViews();
                     /* dismiss progress dialog if it is being displayed */
                     if (mProgressDialog != null) {
                         mProgressDialog.dismiss();
                         // Clearing the reference makes a repeated reset-done message skip the
                         // dismiss.
                         mProgressDialog = null;
                     }
                     break;
                default:
                     break;
            }
        }
    };

    /**
     * Fills the four static lookup tables. Re-running it on each onCreate only overwrites the same
     * keys with the same values. It must run before the first handlePRxDRxSetting, which unboxes
     * lookups from these tables.
     */
    private void buildRatModeSelTable() {
        mRatSelectionTable.put(RAT_CDMA, 0);
        mRatSelectionTable.put(RAT_HDR, 1);
        mRatSelectionTable.put(RAT_GSM, 2);
        mRatSelectionTable.put(RAT_WCDMA, 3);
        mRatSelectionTable.put(RAT_LTE, 4);
        mRatSelectionTable.put(RAT_TDSCDMA, 5);

        mModeSelectionTable.put(MODE_PRX_ONLY, 1);
        mModeSelectionTable.put(MODE_DRX_ONLY, 2);
        mModeSelectionTable.put(MODE_PRX_DRX, 3);

        mGsmNvModeTable.put(MODE_PRX_ONLY, 0);
        mGsmNvModeTable.put(MODE_DRX_ONLY, 3);
        mGsmNvModeTable.put(MODE_PRX_DRX, 15);

        mWcdmaNvModeTable.put(MODE_PRX_ONLY, 0);
        mWcdmaNvModeTable.put(MODE_DRX_ONLY, 6);
        mWcdmaNvModeTable.put(MODE_PRX_DRX, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come first, because both UI builders call findViewById on this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_rfant_main);

        mContext = this;
        // The hook that both ASDiv handlers send through. It is built before any button can be
        // pressed.
        mQcRilHook = new QcRilHook(mContext);

        buildPrxDrxUiRes();

        buildRatModeSelTable();

        buildAsidvUiRes();
    }

    /**
     * Finds the ASDiv views and styles them with ARGB colors, green on black for the title and
     * cyan for results. Each result starts as "NULL" until a get reply arrives. It also wires the
     * two buttons and the position spinner.
     */
    private void buildAsidvUiRes() {
        AsdivMenuText = (TextView) findViewById(R.id.asdiv_menu_text);
        AsdivMenuText.setTextColor(0xff00ff00);
        AsdivMenuText.setBackgroundColor(0xff000000);
        AsdivMenuText.setTextSize(20);
        AntennaGetResult = (TextView) findViewById(R.id.get_result_text);
        AntennaGetResult.setTextColor(0xff00ffff);
        AntennaGetResult.setText("NULL");
        AntennaGetTechResult = (TextView) findViewById(R.id.get_result_tech_text);
        AntennaGetTechResult.setTextColor(0xff00ffff);
        AntennaGetTechResult.setText("NULL");
        AntennaGetBandResult = (TextView) findViewById(R.id.get_result_band_text);
        AntennaGetBandResult.setTextColor(0xff00ffff);
        AntennaGetBandResult.setText("NULL");
        AntennaGetCarrierResult = (TextView) findViewById(R.id.get_result_carrier_text);
        AntennaGetCarrierResult.setTextColor(0xff00ffff);
        AntennaGetCarrierResult.setText("NULL");
        AntennaGetSubResult = (TextView) findViewById(R.id.get_result_sub_text);
        AntennaGetSubResult.setTextColor(0xff00ffff);
        AntennaGetSubResult.setText("NULL");

        AsdivGetStatusButton = (Button) findViewById(R.id.asdiv_get_button);
        AsdivGetStatusButton.setText(R.string.cit_tool_asdiv_get_status);
        AsdivGetStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached to one button only, so the id switch only ever matches
                // that button.
                switch (v.getId()) {
                    case R.id.asdiv_get_button:
                        handleAsdivGetStatus();
                        break;
                    default:
                        break;
                }
            }
        });

        mSetAntenSpinner = (Spinner) findViewById(R.id.asdiv_set_status_spinner);
        mAntennaPosAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mAntennaPosArr);
        mAntennaPosAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mSetAntenSpinner.setAdapter(mAntennaPosAdapter);
        // Shared listener; it tells this spinner apart by its id and stores the position in
        // mAntPosSetting.
        mSetAntenSpinner.setOnItemSelectedListener(mSpinListener);
        AsdivSetStatusButton = (Button) findViewById(R.id.asdiv_set_button);
        AsdivSetStatusButton.setText(R.string.cit_tool_asdiv_set_status);
        AsdivSetStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.asdiv_set_button:
                        handleAsdivSetStatus();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Wires the RAT and mode spinners to mSpinListener, which is already set by its field
     * initializer before onCreate runs, and attaches the start/stop toggle to the test button.
     */
    private void buildPrxDrxUiRes() {
        mRatSpinner = (Spinner) findViewById(R.id.prxdrx_rat_spinner);
        mPRxDrxRatAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mPRxDRxRATArr);
        mPRxDrxRatAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mRatSpinner.setAdapter(mPRxDrxRatAdapter);
        mRatSpinner.setOnItemSelectedListener(mSpinListener);

        mModeSpinner = (Spinner) findViewById(R.id.prxdrx_mode_spinner);
        mPRxDrxModeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mPRxDRxModeArr);
        mPRxDrxModeAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mModeSpinner.setAdapter(mPRxDrxModeAdapter);
        mModeSpinner.setOnItemSelectedListener(mSpinListener);

        mDRxPRxTestBtn = (Button) findViewById(R.id.prxdrx_button);
        mDRxPRxTestBtn.setText(R.string.cit_tool_prx_drx_start_test);
        mDRxPRxTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.prxdrx_button:
                        // Toggling first lets handlePRxDRxSetting treat true as start and false as
                        // stop.
                        mDRxPRxTesting = !mDRxPRxTesting;
                        handlePRxDRxSetting();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the button label and spinner lock back in line with mDRxPRxTesting whenever the
        // screen returns.
        refreshPrxDrxViews();
    }

    /**
     * While testing, the button shows stop and both spinners are locked. Otherwise it shows start
     * and they are unlocked.
     */
    private void refreshPrxDrxViews() {
        if (mDRxPRxTesting) {
            mDRxPRxTestBtn.setText(R.string.cit_tool_prx_drx_stop_test);
            mRatSpinner.setEnabled(false);
            mModeSpinner.setEnabled(false);
        } else {
            mDRxPRxTestBtn.setText(R.string.cit_tool_prx_drx_start_test);
            mRatSpinner.setEnabled(true);
            mModeSpinner.setEnabled(true);
        }
    }

    /**
     * Builds a 20-byte request ("QOEMHOOK" is 8 characters, plus 12) and sends it asynchronously.
     * The reply is handled by AsdivOemHookCallback under EVENT_ASDIV_GET_STATUS_DONE.
     */
    private void handleAsdivGetStatus() {
        int size = "QOEMHOOK".length();
        int asdivStatusReqSize = size + 12;
        byte[] mASDivStatusReq = new byte[asdivStatusReqSize];
        byte[] response = new byte[asdivStatusReqSize];
        Message msg = Message.obtain(null, EVENT_ASDIV_GET_STATUS_DONE, 0, 0);
        OemHookCallback oemHookCb = new AsdivOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mASDivStatusReq);
        // Puts ASDIV_PHONE_ID (0) as a native-order int at the start of the request buffer. The
        // rest of the buffer stays zero.
        reqBuffer.putInt(ASDIV_PHONE_ID);
        Log.d(LOG_TAG, "asdiv get status req");
        // The int first argument is the request id that separates a get from a set; a set uses
        // 524969. The call returns at once.
        mQcRilHook.sendQcRilHookMsgAsync(524968, mASDivStatusReq, oemHookCb, 0);
    }

    /**
     * Same 20-byte layout as the get request, but the first int is the chosen spinner position and
     * the reply arrives under EVENT_ASDIV_SET_STATUS_DONE.
     */
    private void handleAsdivSetStatus() {
        int size = "QOEMHOOK".length();
        int asdivStatusReqSize = size + 12;
        byte[] mASDivStatusReq = new byte[asdivStatusReqSize];
        byte[] response = new byte[asdivStatusReqSize];
        Message msg = Message.obtain(null, EVENT_ASDIV_SET_STATUS_DONE, 0, 0);
        OemHookCallback oemHookCb = new AsdivOemHookCallback(msg);
        ByteBuffer reqBuffer = QcRilHook.createBufferWithNativeByteOrder(mASDivStatusReq);
        // For example, choosing "asdiv disable" sends 1 and "antenna position 0" sends 2.
        reqBuffer.putInt(mAntPosSetting);
        Log.d(LOG_TAG, "asdiv set status req");
        mQcRilHook.sendQcRilHookMsgAsync(524969, mASDivStatusReq, oemHookCb, 0);
    }
    /**
     * Keeps the Message it was built with, so one class can decode both reply formats by switching
     * on mMsg.what.
     */
    public class AsdivOemHookCallback extends OemHookCallback {
        public Message mMsg;

        public AsdivOemHookCallback(Message msg) {
            super(msg);
            mMsg = msg;
        }

        /**
         * A get reply is read as four native-order ints: tech, carrier, antenna config, band. A
         * set reply is read as two: result and error. The buffer must hold that many bytes, or
         * getInt throws BufferUnderflowException.
         */
        public void onOemHookResponse(byte[] response, int phoneId) {
            switch (mMsg.what) {
                case EVENT_ASDIV_GET_STATUS_DONE:
                    ByteBuffer byteBuf = ByteBuffer.wrap(response);
                    byteBuf.order(ByteOrder.nativeOrder());
                    tech_id = byteBuf.order(ByteOrder.nativeOrder()).getInt();
                    carrier_id = byteBuf.order(ByteOrder.nativeOrder()).getInt();
                    ant_config = byteBuf.order(ByteOrder.nativeOrder()).getInt();
                    band_id = byteBuf.order(ByteOrder.nativeOrder()).getInt();
                    // The reply's config codes follow their own order (0 disabled, 1 enabled, 2
                    // pos 0, 3 pos 1), not the order of mAntennaPosArr.
                    switch (ant_config) {
                        case 0:
                            AntennaGetResult.setText("asdiv disabled");
                            break;
                        case 1:
                            AntennaGetResult.setText("asdiv enabled");
                            break;
                        case 2:
                            AntennaGetResult.setText("pos 0");
                            break;
                        case 3:
                            AntennaGetResult.setText("pos 1");
                            break;
                        default:
                            AntennaGetResult.setText("not valid result");
                            break;
                    }
                    // Each decode checks its range before indexing, so out-of-range codes show
                    // "not valid result" instead of throwing.
                    if (tech_id >= 0 && tech_id <= 10)
                        AntennaGetTechResult.setText(mAsdivTech[tech_id]);
                    else
                        AntennaGetTechResult.setText("not valid result");
                    // The first range containing band_id picks the table. For example, 41 falls in
                    // 40 to 48 and shows mAsdivGsmBand[1], GSM_480. 178 falls in 176 to 179 and
                    // shows mAsdiv5gBand[2]. Codes in gaps such as 20 to 39 show "not valid
                    // result".
                    if (band_id >= 0 && band_id <= 19)
                        AntennaGetBandResult.setText(mAsdivCdmaBand[band_id]);
                    else if (band_id >= 40 && band_id <= 48)
                        AntennaGetBandResult.setText(mAsdivGsmBand[band_id - 40]);
                    else if (band_id >= 80 && band_id <= 90)
                        AntennaGetBandResult.setText(mAsdivWcdmaBand[band_id - 80]);
                    else if (band_id >= 110 && band_id <= 119)
                        AntennaGetBandResult.setText(mAsdivWlanBand[band_id - 110]);
                    else if (band_id >= 120 && band_id <= 169)
                        AntennaGetBandResult.setText(mAsdivLteBand[band_id - 120]);
                    else if (band_id >= 170 && band_id <= 175)
                        AntennaGetBandResult.setText(mAsdivTdsBand[band_id - 170]);
                    else if (band_id >= 176 && band_id <= 179)
                        AntennaGetBandResult.setText(mAsdiv5gBand[band_id - 176]);
                    else
                        AntennaGetBandResult.setText("not valid result");

                    if (carrier_id >= 0 && carrier_id <= 32)
                        AntennaGetCarrierResult.setText(mAsdivCarrier[carrier_id]);
                    else
                        AntennaGetCarrierResult.setText("not valid result");

                    Log.d(LOG_TAG, "asdiv get result current tech is :" + tech_id + "current carrir is:" + carrier_id + "current ant pos is:" + ant_config + "current band is :" + band_id);
                    // The subscription shown is derived from tech_id alone: codes 0 to 5 give "0",
                    // 6 to 10 give "1", and anything else is invalid.
                    if (tech_id >= 0 && tech_id <= 5)
                        AntennaGetSubResult.setText("0");
                    else if (tech_id > 5 && tech_id <= 10)
                        AntennaGetSubResult.setText("1");
                    else
                        AntennaGetSubResult.setText("not valid result");
                    break;
                // Only logged; the screen's views are not updated from a set reply.
                case EVENT_ASDIV_SET_STATUS_DONE:
                    ByteBuffer byteBuf1 = ByteBuffer.wrap(response);
                    byteBuf1.order(ByteOrder.nativeOrder());
                    SetReqResult = byteBuf1.order(ByteOrder.nativeOrder()).getInt();
                    SetReqError = byteBuf1.order(ByteOrder.nativeOrder()).getInt();
                    Log.d(LOG_TAG, "set asdiv state result is" + SetReqResult + ", error is : " + SetReqError);
                    break;
                default:
                    Log.d(LOG_TAG, "return msg id is" + mMsg.what);
                    break;
            }
        }

    }

    /**
     * Turns the spinner indices into names. GSM and WCDMA go through the NV path. LTE, TD-SCDMA,
     * HDR and CDMA go through the diag-command path.
     */
    private void handlePRxDRxSetting() {
        String rat = mPRxDRxRATArr[mDRxPRxRatIdx];
        String mode = mPRxDRxModeArr[mDRxPRxModeIdx];

        Log.d(LOG_TAG, "RAT = "  + rat + ", mode = " + mode);

        if (rat.equals(RAT_GSM) || rat.equals(RAT_WCDMA)) {
            handlePRxDRxByNV(rat, mode);
        } else {
            handlePRxDRxByDiagCmd(rat, mode);
        }
    }

    /**
     * Writes the RAT code into byte 4 and the mode code into byte 5 of the shared diag buffer,
     * logs it, then refreshes the views. For example, LTE with DRx only while starting sets bytes
     * 4 and 5 to 4 and 2.
     */
    private void handlePRxDRxByDiagCmd(String rat, String mode) {
        int cmdRatMask = mRatSelectionTable.get(rat);
        int cmdModeMask = mModeSelectionTable.get(mode);
        int cmdModeMaskStop = mModeSelectionTable.get(MODE_PRX_DRX);

        // On stop, byte 5 is forced to the DRx + PRx code 3 whatever mode is selected.
        if (!mDRxPRxTesting) {
            mDRxPRxDiagCmdBuf[5] = (byte) cmdModeMaskStop;
        } else {
            mDRxPRxDiagCmdBuf[5] = (byte) cmdModeMask;
        }

        mDRxPRxDiagCmdBuf[4] = (byte) cmdRatMask;

        Log.d(LOG_TAG, "Send diag commads: " + Arrays.toString(mDRxPRxDiagCmdBuf));

        refreshPrxDrxViews();
    }

    /**
     * Patches the last byte of the GSM or WCDMA NV buffer with the mode's NV value and posts it to
     * mHandler. These buffers are instance arrays, so the patched byte stays until the next call.
     */
    private void handlePRxDRxByNV(String rat, String mode) {
        /* it means that to stop PRx and enable diversity */
        if (!mDRxPRxTesting) {
            // Stopping always writes the DRx + PRx value: 15 for GSM, 3 for WCDMA.
            mode = MODE_PRX_DRX;
        }

        byte[] cmdBuf;
        int cmdBufLen;
        int setting;

        // Any RAT other than GSM reaching this method is treated as WCDMA; handlePRxDRxSetting
        // only routes those two here.
        if (rat.equals(RAT_GSM)) {
            cmdBuf = mDRxPRxGsmNvCmdBuf;
            cmdBufLen = mDRxPRxGsmNvCmdBuf.length;
            setting = mGsmNvModeTable.get(mode);
        } else {
            cmdBuf = mDRxPRxWcdmaNvCmdBuf;
            cmdBufLen = mDRxPRxWcdmaNvCmdBuf.length;
            setting = mWcdmaNvModeTable.get(mode);
        }

        // For example, GSM with DRx only puts 3 at index 8 of the 9-byte GSM buffer.
        cmdBuf[cmdBufLen-1] = (byte) setting;

        /* set modem NV */
        mHandler.sendMessage(mHandler.obtainMessage(MSG_MODEM_SET_NV_CONFIG, cmdBuf));
    }

    @Override
    public String getClassName() {
        // Identifies this screen to the CIT framework by its fully qualified class name.
        return CitRfAntMainActivity.class.getName();
    }

    @Override
    public String getDescription() {
        // Shown as the test's title, read from the application's string resources.
        return CitApplication.getApp().getString(R.string.cit_tool_rf_ant);
    }

    @Override
    protected void onDestroy() {

        // Forcing the stop state makes the call below apply DRx + PRx for the currently selected
        // RAT.
        if (mDRxPRxTesting) {
            mDRxPRxTesting = false;
        }

        mDestroyingApp = true;

        /* to restore RATs to default status whether or not they are switched. */
        handlePRxDRxSetting();

        // Called after the restore step, because that step still reads this activity's buffers and
        // views.
        super.onDestroy();
    }

    /**
     * One listener serves all three spinners by switching on the spinner's view id.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Android usually reports the initial selection too, so indices start out matching
            // what each spinner shows.
            switch (parent.getId()) {
                case R.id.prxdrx_rat_spinner:
                    mDRxPRxRatIdx = pos;
                    Log.d(LOG_TAG, "RAT = "  + mPRxDRxRATArr[pos]);
                    break;

                case R.id.prxdrx_mode_spinner:
                    mDRxPRxModeIdx = pos;
                    Log.d(LOG_TAG, "mode = " + mPRxDRxModeArr[pos]);
                    break;
                case R.id.asdiv_set_status_spinner:
                    // Stored as given (0 to 3) and sent by handleAsdivSetStatus without being
                    // converted.
                    mAntPosSetting = pos;
                    break;
                default:
                    break;
            }
        }

        /**
         * Nothing is cleared when the selection goes away, so the last stored position stays in
         * effect.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * Field initializers run before onCreate, so this is non-null when the UI builders attach it.
     */
    private SpinnerSelectedListener mSpinListener = new SpinnerSelectedListener();

}
