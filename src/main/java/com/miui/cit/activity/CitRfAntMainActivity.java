/*
 * Drives an RF antenna test screen with two independent parts. The asdiv part sends a get or set
 * request through QcRilHook's asynchronous OEM hook call. Each request carries an
 * AsdivOemHookCallback tagged with a Message whose what field decides how the reply bytes are
 * parsed, and a get reply is decoded into tech, carrier, antenna, band and sub labels. The PRx/DRx
 * part keeps the RAT and mode chosen on two spinners. Its toggle button routes GSM and WCDMA into
 * an NV command buffer posted to mHandler, and every other RAT into a diag command buffer. The
 * lookup tables must be filled in onCreate before any toggle, and onDestroy forces the stop
 * setting for the current RAT.
 */
package com.miui.cit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;
import com.qualcomm.qcrilhook.OemHookCallback;
import com.qualcomm.qcrilhook.QcRilHook;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;

public class CitRfAntMainActivity extends BaseActivity
{
    private static final String LOG_TAG = "CitRfAntMainActivity";

    private static final int MSG_MODEM_SET_NV_CONFIG = 1;
    private static final int MSG_MODEM_WAIT_NV_SYNC = 2;
    private static final int MSG_MODEM_RESET_START = 3;
    private static final int MSG_MODEM_RESET_DONE = 4;
    private static final int EVENT_ASDIV_GET_STATUS_DONE = 5;
    private static final int EVENT_ASDIV_SET_STATUS_DONE = 6;

    private static final int DELAY_MODEM_NV_SYNC = 4 * 1000;
    private static final int DELAY_MODEM_RESTART = 25 * 1000;

    private static final String RAT_CDMA = "CDMA";
    private static final String RAT_HDR = "HDR";
    private static final String RAT_GSM = "GSM";
    private static final String RAT_WCDMA = "WCDMA";
    private static final String RAT_LTE = "LTE";
    private static final String RAT_TDSCDMA = "TD-SCDMA";

    /**
     * Spinner order of the RATs; a spinner position indexes this array, so this order, not
     * mRatSelectionTable, decides what position 0 means (LTE).
     */
    private static final String[] mPRxDRxRATArr = { RAT_LTE, RAT_WCDMA, RAT_TDSCDMA, RAT_HDR, RAT_GSM, RAT_CDMA };
    /**
     * Maps a RAT name to the code written into byte 4 of the diag command, e.g. LTE gives 4;
     * filled in buildRatModeSelTable.
     */
    private static final HashMap<String, Integer> mRatSelectionTable = new HashMap<String, Integer>();

    private static final String MODE_PRX_ONLY = "PRx only";
    private static final String MODE_DRX_ONLY = "DRx only";
    private static final String MODE_PRX_DRX = "DRx + PRx";
    /**
     * Spinner order of the modes; the last entry, DRx + PRx, is also what both PRx/DRx paths fall
     * back to when a test is stopped.
     */
    private static final String[] mPRxDRxModeArr = { MODE_PRX_ONLY, MODE_DRX_ONLY, MODE_PRX_DRX };
    /**
     * Maps a mode name to the diag mode code 1, 2 or 3, written into byte 5 of the diag command.
     */
    private static final HashMap<String, Integer> mModeSelectionTable = new HashMap<String, Integer>();
    /**
     * GSM NV values per mode (PRx only 0, DRx only 3, both 15), written into the last byte of the
     * GSM NV command.
     */
    private static final HashMap<String, Integer> mGsmNvModeTable = new HashMap<String, Integer>();
    /**
     * WCDMA NV values per mode (PRx only 0, DRx only 6, both 3); note that the same mode maps to
     * different numbers than for GSM.
     */
    private static final HashMap<String, Integer> mWcdmaNvModeTable = new HashMap<String, Integer>();

    private static final int DIAG_CMD_RES_BUF_LEN = 4;

    private Spinner mRatSpinner;
    private Spinner mModeSpinner;
    private ArrayAdapter<String> mPRxDrxRatAdapter;
    private ArrayAdapter<String> mPRxDrxModeAdapter;

    private ProgressDialog mProgressDialog = null;
    private Context mContext = null;

    /**
     * Spinner positions stored by the listener and read only when the test button is pressed; both
     * start at 0 (LTE, PRx only).
     */
    private int mDRxPRxRatIdx = 0;
    private int mDRxPRxModeIdx = 0;

    private SpinnerSelectedListener mSpinListener = new SpinnerSelectedListener();

    private Button mDRxPRxTestBtn;
    /**
     * True while a PRx/DRx test is active; flipped on each button press before the setting is
     * applied, so it decides between the chosen mode and the stop mode.
     */
    private boolean mDRxPRxTesting = false;
    private boolean mDestroyingApp = false;

    private ByteBuffer mDiagCmdResBuf = ByteBuffer.allocateDirect(DIAG_CMD_RES_BUF_LEN);

    /**
     * Static, so shared by every instance of this activity and replaced on each onCreate.
     */
    private static QcRilHook mQcRilHook;

    private byte[] mEfsSyncCmdBuf = new byte[]
    {
            0x4b, 0x6f, 0x05, 0x00, 0x01, 0x01, 0x01, 0x00, 0x00
    };

    private byte[] mModemRestartCmdBuf = new byte[] { 0x4b, 0x25, 0x03, 0x00 };

    /**
     * GSM NV command; only its last byte (index 8) is rewritten with the mode value before the
     * array is posted, and the value stays there until the next press.
     */
    private byte[] mDRxPRxGsmNvCmdBuf = new byte[]
    {
            0x4b, 0x6f, 0x05, 0x00, (byte) 0xa4, 0x17, 0x01, 0x00, 0x00
    };
    /**
     * WCDMA NV command; like the GSM one, only index 8 is rewritten per press.
     */
    private byte[] mDRxPRxWcdmaNvCmdBuf = new byte[]
    {
            0x4b, 0x6f, (byte) 0x05, 0x00, 0x0b, 0x0f, 0x00, 0x00, 0x00
    };

    /**
     * Diag command; bytes 4 and 5 are overwritten with the RAT code and the mode code on each
     * press.
     */
    private byte[] mDRxPRxDiagCmdBuf = new byte[]
    {
            0x4b, 0x55, 0x01, 0x00, 0x00, 0x00
    };

    /**
     * Index of the RAT byte in mDRxPRxDiagCmdBuf; the mode byte follows at index 5.
     */
    private static final int CMDIDX_NV_PROT_REV = 4;

    /**
     * Phone slot passed with every asdiv request.
     */
    private final int ASDIV_PHONE_ID = 0;

    private static final String ANT_ENABLE = "asdiv enable";
    private static final String ANT_DISABLE = "asdiv disable";
    private static final String ANT_POS_0 = "antenna position 0";
    private static final String ANT_POS_1 = "antenna position 1";

    /**
     * The position picked on the set spinner is sent as the set value, so this order fixes the
     * codes: 0 enable, 1 disable, 2 position 0, 3 position 1.
     */
    private static final String[] mAntennaPosArr = { ANT_ENABLE, ANT_DISABLE, ANT_POS_0, ANT_POS_1 };

    private static final HashMap<String, Integer> mAntennaPosSelectionTable = new HashMap<String, Integer>();

    /**
     * Last position picked on the set spinner; stays 0 ("asdiv enable") until the user picks
     * another entry.
     */
    private int mAntPosSetting = 0;

    private ArrayAdapter<String> mAntennaPosAdapter;

    private TextView AsdivMenuText;
    private TextView AntennaGetResult;
    private TextView AntennaGetTechResult;
    private TextView AntennaGetBandResult;
    private TextView AntennaGetCarrierResult;
    private TextView AntennaGetSubResult;

    /**
     * Static results of the latest get or set reply, shared across instances and overwritten by
     * each reply.
     */
    private static int tech_id = 0;
    private static int carrier_id = 0;
    private static int ant_config = 0;
    private static int band_id = 0;
    private static int SetReqResult = 0;
    private static int SetReqError = 0;


    private Button         AsdivGetStatusButton;
    private Spinner        mSetAntenSpinner;
    private Button         AsdivSetStatusButton;
    private int             mAntennaPosIdx = 0;

    /**
     * Indexed directly by tech_id; its 11 entries match the 0..10 range check.
     */
    private static final String[] mAsdivTech = new String[] {
      "LTE", "TDSCDMA", "GSM", "CDMA1x", "EVDO", "WCDMA", "NR5G", "GSM2", "GSM3", "WCDMA2", "LTE2"
    };

    /**
     * Indexed directly by carrier_id, which the range check limits to 0..32.
     */
    private static final String[] mAsdivCarrier = new String[] {
      "PCELL", "SCELL0", "SCELL1", "SCELL2", "SCELL3", "SCELL4", "SCELL5", "SCELL6", "SCELL7",
      "SCELL8", "SCELL9", "SCELL10", "SCELL11", "SCELL12", "SCELL13", "SCELL14", "SCELL15", "SCELL16",
      "SCELL17", "SCELL18", "SCELL19", "SCELL20", "SCELL21", "SCELL22", "SCELL23", "SCELL24", "SCELL25",
      "SCELL26", "SCELL27", "SCELL28", "SCELL29", "SCELL30", "SCELL31", "SCELL32"
    };

    private static final String[] mAsdivCdmaBand = new String[] {
      "BC0", "BC1", "BC2", "BC3", "BC4", "BC5", "BC6", "BC7", "BC8", "BC9",
      "BC10", "BC11", "BC12", "BC13", "BC14", "BC15", "BC16", "BC17", "BC18", "BC19"
    };

    private static final String[] mAsdivGsmBand = new String[] {
       "GSM_450", "GSM_480", "GSM_750", "GSM_850", "EGSM_900", "PGSM_900", "RGSM_900", "DCS_1800", "PCS_1900"
    };

    private static final String[] mAsdivWcdmaBand = new String[] {
       "WCDMA_B1", "WCDMA_B2", "WCDMA_B3", "WCDMA_B4", "WCDMA_B5", "WCDMA_B6", "WCDMA_B7", "WCDMA_B8", "WCDMA_B9", "WCDMA_B11", "WCDMA_B19"

    };

    private static final String[] mAsdivWlanBand = new String[] {
       "WLAN_US_2400", "WLAN_JAPAN_2400", "WLAN_EUPROE_2400", "WLAN_FRANCE_2400", "WLAN_SPAIN_2400",
       "WLAN_US_5000", "WLAN_JAPAN_5000", "WLAN_EUPROE_5000", "WLAN_FRANCE_5000", "WLAN_SPAIN_5000"
    };

    /**
     * Indexed by band_id minus 120, which is a position and not the band number: band_id 163 gives
     * index 43, which is "LTE_BAND125".
     */
    private static final String[] mAsdivLteBand = new String[] {
       "LTE_BAND1", "LTE_BAND2", "LTE_BAND3", "LTE_BAND4", "LTE_BAND5", "LTE_BAND6", "LTE_BAND7", "LTE_BAND8", "LTE_BAND9", "LTE_BAND10",
       "LTE_BAND11", "LTE_BAND12", "LTE_BAND13", "LTE_BAND14", "LTE_BAND15", "LTE_BAND16", "LTE_BAND17", "LTE_BAND18", "LTE_BAND19", "LTE_BAND20",
       "LTE_BAND21", "LTE_BAND22", "LTE_BAND23", "LTE_BAND24", "LTE_BAND25", "LTE_BAND26", "LTE_BAND27", "LTE_BAND28", "LTE_BAND29", "LTE_BAND30",
       "LTE_BAND31", "LTE_BAND32", "LTE_BAND33", "LTE_BAND34", "LTE_BAND35", "LTE_BAND36", "LTE_BAND37", "LTE_BAND38", "LTE_BAND39", "LTE_BAND40",
       "LTE_BAND41", "LTE_BAND42", "LTE_BAND43", "LTE_BAND125","LTE_BAND126","LTE_BAND127", "LTE_BAND252", "LTE_BAND255", "LTE_BAND66", "LTE_BAND250"
    };

    private static final String[] mAsdivTdsBand = new String[] {
       "TDS_BAND_A", "TDS_BAND_B", "TDS_BAND_C", "TDS_BAND_D", "TDS_BAND_E", "TDS_BAND_F"
    };

    /**
     * Used for band_id 176..179, e.g. 178 gives index 2, "LTE_BAND48".
     */
    private static final String[] mAsdiv5gBand = new String[] {
       "LTE_BAND46", "LTE_BAND47", "LTE_BAND48", "LTE_BAND71"
    };

    /**
     * One callback is created per request; the what field of its Message selects the reply layout,
     * and parsing fills the static result fields and the result TextViews.
     */
    public class AsdivOemHookCallback extends OemHookCallback {
        public Message mMsg;
        public AsdivOemHookCallback(Message msg) {
            super(msg);
            mMsg = msg;
        }

        /**
         * The reply must hold at least 8 bytes for a set and 16 for a get, since each getInt reads
         * 4 bytes and throws BufferUnderflowException when fewer remain.
         */
        public void onOemHookResponse(byte[] response, int phoneId) {
            switch(mMsg.what) {
                case EVENT_ASDIV_SET_STATUS_DONE: {
                    ByteBuffer bufferResp = ByteBuffer.wrap(response);
                    bufferResp.order(ByteOrder.nativeOrder());
                    // Set reply: two native-order ints read in sequence, the result and then the
                    // error code; each getInt advances the position by 4.
                    SetReqResult = bufferResp.order(ByteOrder.nativeOrder()).getInt();
                    SetReqError =bufferResp.order(ByteOrder.nativeOrder()).getInt();
                    Log.d(LOG_TAG,"set asdiv state result is" + SetReqResult + ", error is : "+SetReqError);
                    }
                    break;
                case EVENT_ASDIV_GET_STATUS_DONE: {
                    ByteBuffer bufferResp = ByteBuffer.wrap(response);
                    bufferResp.order(ByteOrder.nativeOrder());
                    // Get reply layout: four native-order ints at offsets 0, 4, 8 and 12, holding
                    // tech, carrier, antenna config and band.
                    tech_id = bufferResp.order(ByteOrder.nativeOrder()).getInt();
                    carrier_id = bufferResp.order(ByteOrder.nativeOrder()).getInt();
                    ant_config = bufferResp.order(ByteOrder.nativeOrder()).getInt();
                    band_id = bufferResp.order(ByteOrder.nativeOrder()).getInt();
                    // Only configs 0..3 have labels; any other value shows "not valid result".
                    switch (ant_config) {
                      case 0: AntennaGetResult.setText("asdiv disabled"); break;
                      case 1: AntennaGetResult.setText("asdiv enabled"); break;
                      case 2: AntennaGetResult.setText("pos 0"); break;
                      case 3: AntennaGetResult.setText("pos 1"); break;
                      default: AntennaGetResult.setText("not valid result"); break;
                    }
                    if(tech_id >= 0 && tech_id <=10) {
                      AntennaGetTechResult.setText(mAsdivTech[tech_id]);
                    } else {
                      AntennaGetTechResult.setText("not valid result");
                    }
                    // Each band_id range selects a table and subtracts its base; values in the
                    // gaps (e.g. 20..39) fall to "not valid result". Example: band_id 45 gives
                    // 45-40=5, "PGSM_900".
                    if(band_id >= 0 && band_id <= 19) {
                      AntennaGetBandResult.setText(mAsdivCdmaBand[band_id]);
                    } else if(band_id >= 40 && band_id <= 48) {
                      AntennaGetBandResult.setText(mAsdivGsmBand[band_id - 40]);
                    } else if(band_id >= 80 && band_id <= 90) {
                      AntennaGetBandResult.setText(mAsdivWcdmaBand[band_id - 80]);
                    } else if (band_id >= 110 && band_id <= 119) {
                      AntennaGetBandResult.setText(mAsdivWlanBand[band_id - 110]);
                    } else if (band_id >= 120 && band_id <= 169) {
                      AntennaGetBandResult.setText(mAsdivLteBand[band_id - 120]);
                    } else if (band_id >= 170 && band_id <= 175) {
                      AntennaGetBandResult.setText(mAsdivTdsBand[band_id - 170]);
                    } else if (band_id >= 176 && band_id <= 179) {
                      AntennaGetBandResult.setText(mAsdiv5gBand[band_id - 176]);
                    } else {
                      AntennaGetBandResult.setText("not valid result");
                    }

                    // The check keeps carrier_id inside mAsdivCarrier, e.g. 0 shows "PCELL" and 3
                    // shows "SCELL2".
                    if(carrier_id >= 0 && carrier_id <= 32) {
                      AntennaGetCarrierResult.setText(mAsdivCarrier[carrier_id]);
                    } else {
                      AntennaGetCarrierResult.setText("not valid result");
                    }
                    Log.d(LOG_TAG,"asdiv get result current tech is :" + tech_id + "current carrir is:" + carrier_id + "current ant pos is:" + ant_config + "current band is :" + band_id);
                    // Sub label follows tech_id: 0..5 show "0" and 6..10 show "1", so tech 6
                    // (NR5G) shows "1".
                    if(tech_id >= 0 && tech_id <= 5) {
                      AntennaGetSubResult.setText("0");
                    } else if (tech_id > 5 && tech_id <= 10) {
                      AntennaGetSubResult.setText("1");
                    } else {
                      AntennaGetSubResult.setText("not valid result");
                    }
                  }
                  break;
                default:
                    Log.d(LOG_TAG, "return msg id is" + mMsg.what);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread, so its cases may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MODEM_RESET_START:
                    Log.d(LOG_TAG, "Message MSG_MODEM_RESET_START is not support now");
                    break;

                case MSG_MODEM_RESET_DONE: {
                    Log.d(LOG_TAG, "Message MSG_MODEM_RESET_DONE");
                    // Re-enables the test button and resyncs labels and spinners with
                    // mDRxPRxTesting.
                    mDRxPRxTestBtn.setEnabled(true);
                    refreshPrxDrxViews();

                    // The null check covers a done message arriving with no dialog shown; clearing
                    // the field keeps a later message from dismissing the same dialog twice.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
                break;

                case MSG_MODEM_WAIT_NV_SYNC:
                    Log.d(LOG_TAG, "Message MSG_MODEM_WAIT_NV_SYNC is not support now");
                    break;
                case MSG_MODEM_SET_NV_CONFIG:
                    Log.d(LOG_TAG, "Message MSG_MODEM_SET_NV_CONFIG is not support now");
                    break;
            }
        }
    };

    /**
     * One listener serves all three spinners and tells them apart by view id; it only stores
     * positions, and any other id is ignored.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            int spinnerId = parent.getId();
            switch (spinnerId) {
                case R.id.prxdrx_rat_spinner:
                    mDRxPRxRatIdx = position;
                    Log.d(LOG_TAG, "RAT = " + mPRxDRxRATArr[mDRxPRxRatIdx]);
                    break;
                case R.id.prxdrx_mode_spinner:
                    mDRxPRxModeIdx = position;
                    Log.d(LOG_TAG, "mode = " + mPRxDRxModeArr[mDRxPRxModeIdx]);
                    break;
                case R.id.asdiv_set_status_spinner:
                    mAntPosSetting = position;
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Fills the static lookup tables; this must run before any handlePRxDRx call, because get on a
     * missing key returns null and unboxing it to int throws NullPointerException. Repeat runs
     * only overwrite the same keys with the same values.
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
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cit_rfant_main);

        mContext = this;

        // Created before the buttons are wired, so a click never finds the hook unset.
        mQcRilHook = new QcRilHook(mContext);
        buildPrxDrxUiRes();
        buildRatModeSelTable();
        buildAsidvUiRes();
    }

    /**
     * Wires the asdiv section; every result label reads "NULL" until the first get reply arrives.
     */
    private void buildAsidvUiRes(){
        AsdivMenuText = (TextView)findViewById(R.id.asdiv_menu_text);
        AsdivMenuText.setTextColor(Color.GREEN);
        AsdivMenuText.setBackgroundColor(Color.BLACK);
        AsdivMenuText.setTextSize(20);

        AntennaGetResult = (TextView)findViewById(R.id.get_result_text);
        AntennaGetResult.setTextColor(Color.CYAN);
        AntennaGetResult.setText("NULL");

        AntennaGetTechResult = (TextView)findViewById(R.id.get_result_tech_text);
        AntennaGetTechResult.setTextColor(Color.CYAN);
        AntennaGetTechResult.setText("NULL");

        AntennaGetBandResult = (TextView)findViewById(R.id.get_result_band_text);
        AntennaGetBandResult.setTextColor(Color.CYAN);
        AntennaGetBandResult.setText("NULL");

        AntennaGetCarrierResult = (TextView)findViewById(R.id.get_result_carrier_text);
        AntennaGetCarrierResult.setTextColor(Color.CYAN);
        AntennaGetCarrierResult.setText("NULL");

        AntennaGetSubResult = (TextView)findViewById(R.id.get_result_sub_text);
        AntennaGetSubResult.setTextColor(Color.CYAN);
        AntennaGetSubResult.setText("NULL");

        AsdivGetStatusButton = (Button) findViewById(R.id.asdiv_get_button);
        AsdivGetStatusButton.setText(R.string.cit_tool_asdiv_get_status);
        AsdivGetStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the get button carries this listener; the id check just keeps the action
                // tied to that view.
                if (v.getId() == R.id.asdiv_get_button) {
                    handleAsdivGetStatus();
                }
            }

        });

        mSetAntenSpinner = (Spinner)findViewById(R.id.asdiv_set_status_spinner);
        mAntennaPosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mAntennaPosArr);
        mAntennaPosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSetAntenSpinner.setAdapter(mAntennaPosAdapter);
        // Shares mSpinListener, which stores the picked position in mAntPosSetting.
        mSetAntenSpinner.setOnItemSelectedListener(mSpinListener);

        AsdivSetStatusButton = (Button) findViewById(R.id.asdiv_set_button);
        AsdivSetStatusButton.setText(R.string.cit_tool_asdiv_set_status);
        AsdivSetStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.asdiv_set_button) {
                    handleAsdivSetStatus();
                }
            }

        });
    }

    /**
     * Wires the PRx/DRx spinners to the shared listener and the test button to the start/stop
     * toggle.
     */
    private void buildPrxDrxUiRes() {
        mRatSpinner = (Spinner) findViewById(R.id.prxdrx_rat_spinner);
        mPRxDrxRatAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                mPRxDRxRATArr);
        mPRxDrxRatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRatSpinner.setAdapter(mPRxDrxRatAdapter);
        mRatSpinner.setOnItemSelectedListener(mSpinListener);

        mModeSpinner = (Spinner) findViewById(R.id.prxdrx_mode_spinner);
        mPRxDrxModeAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                mPRxDRxModeArr);
        mPRxDrxModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mModeSpinner.setAdapter(mPRxDrxModeAdapter);
        mModeSpinner.setOnItemSelectedListener(mSpinListener);

        mDRxPRxTestBtn = (Button) findViewById(R.id.prxdrx_button);
        mDRxPRxTestBtn.setText(R.string.cit_tool_prx_drx_start_test);
        mDRxPRxTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.prxdrx_button) {
                    // Flipping before the call lets handlePRxDRxSetting see the new state: the
                    // first press applies the chosen mode, the second applies the stop mode.
                    mDRxPRxTesting = !mDRxPRxTesting;
                    handlePRxDRxSetting();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs button text and spinner enablement with mDRxPRxTesting when the screen comes
        // back.
        refreshPrxDrxViews();
    }

    /**
     * Spinners are disabled while testing, so the stop setting is built with the same RAT and mode
     * chosen at start.
     */
    private void refreshPrxDrxViews() {
        if (!mDRxPRxTesting) {
            mDRxPRxTestBtn.setText(R.string.cit_tool_prx_drx_start_test);
            mRatSpinner.setEnabled(true);
            mModeSpinner.setEnabled(true);
        } else {
            mDRxPRxTestBtn.setText(R.string.cit_tool_prx_drx_stop_test);
            mRatSpinner.setEnabled(false);
            mModeSpinner.setEnabled(false);
        }
    }

    private void handleAsdivGetStatus(){
      // Request array length is 12 plus the 8 characters of "QOEMHOOK", 20 bytes.
      byte asdivStatusReq[] = new byte[12+"QOEMHOOK".length()];
      byte rspData[] = new byte[12+"QOEMHOOK".length()];
      Message msg_get = Message.obtain(null,EVENT_ASDIV_GET_STATUS_DONE,0,0);
      OemHookCallback mget= new AsdivOemHookCallback(msg_get);
      ByteBuffer oemHookBuffer = QcRilHook.createBufferWithNativeByteOrder(asdivStatusReq);
      // The get request payload is a single int, 0, written at the start of the request buffer.
      oemHookBuffer.putInt(0);
      Log.d(LOG_TAG, "asdiv get status req");
      // OEM hook request id for reading the ASDiv status
      mQcRilHook.sendQcRilHookMsgAsync(524968, asdivStatusReq, mget, ASDIV_PHONE_ID);
    }

    private void handleAsdivSetStatus(){
      byte asdivStatusReq[] = new byte[12+"QOEMHOOK".length()];
      byte rspData[] = new byte[12+"QOEMHOOK".length()];
      // This Message is never sent to a handler; only its what field is used, by the callback, to
      // pick the set reply layout.
      Message msg_set = Message.obtain(null,EVENT_ASDIV_SET_STATUS_DONE,0,0);
      OemHookCallback mget= new AsdivOemHookCallback(msg_set);
      ByteBuffer oemHookBuffer = QcRilHook.createBufferWithNativeByteOrder(asdivStatusReq);
      // The set payload is the spinner position, e.g. "antenna position 1" sends 3.
      oemHookBuffer.putInt(mAntPosSetting);
      Log.d(LOG_TAG, "asdiv set status req");
      // OEM hook request id for setting the ASDiv status
      mQcRilHook.sendQcRilHookMsgAsync(524969, asdivStatusReq, mget, ASDIV_PHONE_ID);
    }

    /**
     * Routes by RAT: GSM and WCDMA take the NV path, every other RAT takes the diag path; both
     * paths use DRx + PRx when no test is active.
     */
    private void handlePRxDRxSetting() {
        String rat = mPRxDRxRATArr[mDRxPRxRatIdx];
        String mode = mPRxDRxModeArr[mDRxPRxModeIdx];
        Log.d(LOG_TAG, "RAT = " + rat + ", mode = " + mode);

        if (rat.equals(RAT_GSM) || rat.equals(RAT_WCDMA)) {
            handlePRxDRxByNV(rat, mode);
        } else {
            handlePRxDRxByDiagCmd(rat, mode);
        }
    }

    private void handlePRxDRxByDiagCmd(String rat, String mode) {
        // These lookups rely on buildRatModeSelTable having run, since the names come from the
        // same constants used as keys.
        int cmdRatMask = mRatSelectionTable.get(rat);
        int cmdModeMask = mModeSelectionTable.get(mode);
        int cmdModeMaskStop = mModeSelectionTable.get(MODE_PRX_DRX);

        // Stopping replaces the chosen mode with the DRx + PRx code, 3.
        if (!mDRxPRxTesting) {// disable diag command
            cmdModeMask = cmdModeMaskStop;
        }

        // Example: LTE with DRx only sets bytes 4 and 5 to 4 and 2; stopping leaves byte 4 at 4
        // and sets byte 5 to 3.
        mDRxPRxDiagCmdBuf[CMDIDX_NV_PROT_REV] = (byte) cmdRatMask;
        mDRxPRxDiagCmdBuf[CMDIDX_NV_PROT_REV + 1] = (byte) cmdModeMask;
        Log.d(LOG_TAG, "Send diag commads: " + Arrays.toString(mDRxPRxDiagCmdBuf));
        // Refreshes the views so the button text and spinner state match the new test state.
        refreshPrxDrxViews();
    }

    private void handlePRxDRxByNV(String rat, String mode) {
        int nv_setting;
        byte[] cmd;
        int cmdLen;

        // Stopping restores DRx + PRx, which yields 15 for GSM and 3 for WCDMA.
        if (!mDRxPRxTesting) {
            mode = MODE_PRX_DRX;
        }

        if (rat.equals(RAT_GSM)) {
            cmd = mDRxPRxGsmNvCmdBuf;
            cmdLen = mDRxPRxGsmNvCmdBuf.length;
            nv_setting = mGsmNvModeTable.get(mode);
        } else {
            cmd = mDRxPRxWcdmaNvCmdBuf;
            cmdLen = mDRxPRxWcdmaNvCmdBuf.length;
            nv_setting = mWcdmaNvModeTable.get(mode);
        }
        // Writes the mode value into the final byte, e.g. GSM with DRx only sets index 8 to 3; the
        // buffer is a field, so the value persists between presses.
        cmd[cmdLen - 1] = (byte) nv_setting;
        // The command array travels as the message obj and is handled on mHandler's thread under
        // MSG_MODEM_SET_NV_CONFIG.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_MODEM_SET_NV_CONFIG, cmd));
    }

    /**
     * Returns the fully qualified class name, the same value description() returns.
     */
    @Override
    public String getClassName() {
        return CitRfAntMainActivity.class.getName();
    }

    @Override
    public String description() {
        return CitRfAntMainActivity.class.getName();
    }

    /**
     * Forces the test state off and reapplies the setting, so the stop mode for the current RAT is
     * produced before super.onDestroy tears the activity down.
     */
    @Override
    protected void onDestroy() {
        if (mDRxPRxTesting)
            mDRxPRxTesting = false;
        mDestroyingApp = true;

        handlePRxDRxSetting();
        super.onDestroy();
    }
}
