/*
 * Drives two RF antenna controls on one test screen: PRx/DRx receive-chain selection per radio
 * technology, and antenna switch diversity status get and set through QcRilHook requests. All
 * spinners share one SpinnerSelectListener, and ButtonClickListener instances tagged 0, 1 and 2
 * are attached to the get, set and PRx/DRx buttons. handlePRxDRxSetting reads mDRxPRxRatIdx and
 * mDRxPRxModeIdx; for GSM and WCDMA it writes the last byte of an NV command buffer and posts it
 * to the RfAntHandler, while other technologies fill a diag command buffer. onDestroy clears the
 * test flag and applies the settings once more, so PRx+DRx is chosen.
 */
package com.miui.cit.modem;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.auxiliary.QcRilCallback;
import com.miui.cit.view.CitBaseActivity;

import f0.RfAntHandler;

import j0.ButtonClickListener;
import j0.SpinnerSelectListener;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import r0.QcRilHook;

public class CitRfAntMainActivity extends CitBaseActivity {


    private static final String RAT_CDMA = "CDMA";
    private static final String RAT_HDR = "HDR";
    private static final String RAT_GSM = "GSM";
    private static final String RAT_WCDMA = "WCDMA";
    private static final String RAT_LTE = "LTE";
    private static final String RAT_TDSCDMA = "TD-SCDMA";
    /**
     * The order here fixes what mDRxPRxRatIdx means (0 is LTE, 5 is CDMA) and differs from the
     * codes in mRatSelectionTable, so an index and a code are not interchangeable.
     */
    public static final String[] mPRxDRxRATArr = {RAT_LTE,
            RAT_WCDMA, RAT_TDSCDMA, RAT_HDR, RAT_GSM, RAT_CDMA};
    /**
     * Raw static map from RAT name to the byte written at offset 4 of the diag buffer; because it
     * is static, each onCreate puts the same keys again and overwrites rather than adds.
     */
    private static final HashMap mRatSelectionTable = new HashMap();

    private static final String MODE_PRX_ONLY = "PRx only";
    private static final String MODE_DRX_ONLY = "DRx only";
    private static final String MODE_PRX_DRX = "DRx + PRx";
    public static final String[] mPRxDRxModeArr = { MODE_PRX_ONLY, MODE_DRX_ONLY, MODE_PRX_DRX };
    /**
     * Mode name to diag mode byte: PRx only 1, DRx only 2, DRx + PRx 3.
     */
    private static final HashMap mModeSelectionTable = new HashMap();
    /**
     * Mode name to the last byte of the GSM NV buffer: 0, 3 and 15 for PRx only, DRx only and DRx
     * + PRx.
     */
    private static final HashMap mGsmNvModeTable = new HashMap();
    /**
     * Mode name to the last byte of the WCDMA NV buffer: 0, 6 and 3 for PRx only, DRx only and DRx
     * + PRx.
     */
    private static final HashMap mWcdmaNvModeTable = new HashMap();
    private static final String LOG_TAG = "CitRfAntMainActivity";
    private ArrayAdapter mPRxDrxRatAdapter;
    private ArrayAdapter mPRxDrxModeAdapter;
    private Spinner mRatSpinner;
    private Spinner mModeSpinner;
    public ProgressDialog mProgressDialog = null;
    private Handler mHandler;
    private Context mContext = null;
    /**
     * Index into mPRxDRxRATArr; with the default 0 the first setting call uses LTE.
     */
    public int mDRxPRxRatIdx = 0;
    /**
     * Index into mPRxDRxModeArr; 0 selects PRx only, though that mode only takes effect while
     * mDRxPRxTesting is true.
     */
    public int mDRxPRxModeIdx = 0;
    private SpinnerSelectListener mSpinListener = new SpinnerSelectListener(this);
    public Button mDRxPRxTestBtn;
    /**
     * While true, the selected mode is used instead of DRx + PRx, and refreshPrxDrxViews locks
     * both spinners and swaps the button text.
     */
    public boolean mDRxPRxTesting = false;
    /**
     * Set in onDestroy just before the final handlePRxDRxSetting call.
     */
    private boolean mDestroyingApp = false;


    private static final String ANT_ENABLE = "asdiv enable";
    private static final String ANT_DISABLE = "asdiv disable";
    private static final String ANT_POS_0 = "antenna position 0";
    private static final String ANT_POS_1 = "antenna position 1";

    public static int tech_id = 0;
    public static int carrier_id = 0;
    public static int ant_config = 0;
    public static int band_id = 0;
    public static int SetReqResult = 0;
    public static int SetReqError = 0;

    /**
     * Of these message codes, only MSG_MODEM_SET_NV_CONFIG is posted in this class, with the NV
     * buffer as its object.
     */
    private static final int MSG_MODEM_SET_NV_CONFIG = 1;
    private static final int MSG_MODEM_WAIT_NV_SYNC = 2;
    private static final int MSG_MODEM_RESET_START = 3;
    private static final int MSG_MODEM_RESET_DONE = 4;
    private static final int DELAY_MODEM_NV_SYNC = 4000;
    private static final int DELAY_MODEM_RESTART = 25000;

    /**
     * Static, so each onCreate replaces the hook made by any earlier instance, and every instance
     * sends through the latest one.
     */
    private static QcRilHook mQcRilHook;

    private ByteBuffer mDiagCmdResBuf = ByteBuffer.allocateDirect(4);
    private static final int DIAG_CMD_RES_BUF_LEN = 4;
    private byte[] mEfsSyncCmdBuf = { 0x4B, 0x6F, 0x05, 0x00, 0x01, 0x01, 0x01, 0x00, 0x00 };
    private byte[] mModemRestartCmdBuf = { 0x4B, 0x25, 0x03, 0x00 };
    /**
     * Only the last byte (index 8) of this and the WCDMA NV buffer is rewritten, by
     * handlePRxDRxByNV; the leading bytes stay fixed.
     */
    private byte[] mDRxPRxGsmNvCmdBuf = { 0x4B, 0x6F, 0x05, 0x00, (byte) 0xA4, 0x17, 0x01, 0x00, 0x00 };
    private byte[] mDRxPRxWcdmaNvCmdBuf = { 0x4B, 0x6F, 0x05, 0x00, 0x0B, 0x0F, 0x00, 0x00, 0x00 };
    /**
     * Offsets 4 and 5 are overwritten with the RAT and mode codes by handlePRxDRxByDiagCmd; the
     * rest stays as declared.
     */
    private byte[] mDRxPRxDiagCmdBuf = { 0x4B, 0x55, 0x01, 0x00, 0x00, 0x00 };

    /**
     * The what values of the response messages handed to QcRilCallback for asdiv get and set
     * requests.
     */
    private static final int EVENT_ASDIV_GET_STATUS_DONE    = 5;
    private static final int EVENT_ASDIV_SET_STATUS_DONE    = 6;
    public static final String mAsdivTech[] = {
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

    public static final String mAsdivCarrier[] = {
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
            "SCELL32"
    };

    public static final String mAsdivCdmaBand[] = {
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
            "BC19"
    };

    public static final String mAsdivGsmBand[] = {
            "GSM_450",
            "GSM_480",
            "GSM_750",
            "GSM_850",
            "EGSM_900",
            "PGSM_900",
            "RGSM_900",
            "DCS_1800",
            "PCS_1900"
    };

    public static final String mAsdivWcdmaBand[] = {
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
            "WCDMA_B19"
    };

    public static final String mAsdivWlanBand[] = {
            "WLAN_US_2400",
            "WLAN_JAPAN_2400",
            "WLAN_EUPROE_2400",
            "WLAN_FRANCE_2400",
            "WLAN_SPAIN_2400",
            "WLAN_US_5000",
            "WLAN_JAPAN_5000",
            "WLAN_EUPROE_5000",
            "WLAN_FRANCE_5000",
            "WLAN_SPAIN_5000"
    };

    public static final String mAsdivLteBand[] = {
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
            "LTE_BAND250"
    };

    public static final String mAsdivTdsBand[] = {
            "TDS_BAND_A",
            "TDS_BAND_B",
            "TDS_BAND_C",
            "TDS_BAND_D",
            "TDS_BAND_E",
            "TDS_BAND_F"
    };

    public static final String mAsdiv5gBand[] = {
            "LTE_BAND46",
            "LTE_BAND47",
            "LTE_BAND48",
            "LTE_BAND71"
    };

    /**
     * The order fixes what a spinner position means: 0 enable, 1 disable, 2 position 0, 3 position
     * 1.
     */
    private static final String[] mAntennaPosArr = {
            ANT_ENABLE, ANT_DISABLE,
            ANT_POS_0, ANT_POS_1
    };

    private static final HashMap mAntennaPosSelectionTable = new HashMap();

    /**
     * Phone id written as the only payload of the asdiv get request.
     */
    private final int ASDIV_PHONE_ID = 0;

    /**
     * Integer written at the start of the asdiv set request; it stays 0 unless assigned from
     * outside, being public.
     */
    public int mAntPosSetting = 0;

    private Spinner mSetAntenSpinner;
    private ArrayAdapter mAntennaPosAdapter;
    private int mAntennaPosIdx = 0;

    private TextView AsdivMenuText;

    private Button AsdivGetStatusButton;

    public TextView AntennaGetResult;
    public TextView AntennaGetTechResult;
    public TextView AntennaGetBandResult;
    public TextView AntennaGetCarrierResult;
    public TextView AntennaGetSubResult;

    private Button AsdivSetStatusButton;


    /**
     * The handler is created in the constructor, before onCreate, so it already exists when
     * handlePRxDRxByNV posts to it.
     */
    public CitRfAntMainActivity() {
        mHandler = new RfAntHandler(this, 6);
    }

    @Override
    public String getClassName() {
        return CitRfAntMainActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return (CitApplication.getApp().getString(2131690226)).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427416);
        mContext = this;

        // Created before the buttons are built, so the hook is ready for the get and set requests.
        mQcRilHook = new QcRilHook(this, null);
        buildPrxDrxUiRes();
        // The tables must be filled before handlePRxDRxSetting runs: each map result is unboxed
        // from Integer, so a missing key throws NullPointerException.
        buildRatModeSelTable();

        buildAsidvUiRes();
    }

    /**
     * Every result TextView starts with the text "NULL" until something writes a status into it;
     * the get button is tagged 0 and the set button 1 for ButtonClickListener.
     */
    private void buildAsidvUiRes() {
        AsdivMenuText = (TextView) findViewById(R.id.asdiv_menu);
        AsdivMenuText.setTextColor(Color.GREEN);
        AsdivMenuText.setBackgroundColor(Color.BLACK);
        AsdivMenuText.setTextSize(20);
        AntennaGetResult =  (TextView) findViewById(R.id.asdiv_get_status);
        AntennaGetResult.setTextColor(Color.CYAN);
        AntennaGetResult.setText("NULL");
        AntennaGetTechResult =  (TextView) findViewById(R.id.get_tech_result);
        AntennaGetTechResult.setTextColor(Color.CYAN);
        AntennaGetTechResult.setText("NULL");
        AntennaGetBandResult =  (TextView) findViewById(R.id.get_band_result);
        AntennaGetBandResult.setTextColor(Color.CYAN);
        AntennaGetBandResult.setText("NULL");
        AntennaGetCarrierResult =  (TextView) findViewById(R.id.get_carrier_result);
        AntennaGetCarrierResult.setTextColor(Color.CYAN);
        AntennaGetCarrierResult.setText("NULL");
        AntennaGetSubResult =  (TextView) findViewById(R.id.get_sub_result);
        AntennaGetSubResult.setTextColor(Color.CYAN);
        AntennaGetSubResult.setText("NULL");
        AsdivGetStatusButton = (Button) findViewById(R.id.asdiv_get_status_button);
        AsdivGetStatusButton.setText(2131690030);
        AsdivGetStatusButton.setOnClickListener(new ButtonClickListener(this,0));

        mSetAntenSpinner = (Spinner) findViewById(R.id.set_antenpos);
        mAntennaPosAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, mAntennaPosArr);

        mAntennaPosAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mSetAntenSpinner.setAdapter(mAntennaPosAdapter);
        mSetAntenSpinner.setOnItemSelectedListener(mSpinListener);

        AsdivSetStatusButton = (Button) findViewById(R.id.asdiv_set_status_button);
        AsdivSetStatusButton.setText(2131690031);
        AsdivSetStatusButton.setOnClickListener(new ButtonClickListener(this,1));
    }

    /**
     * Builds the RAT and mode spinners from the public arrays so spinner positions equal the index
     * fields' meaning; the test button is tagged 2.
     */
    private void buildPrxDrxUiRes() {
        mRatSpinner = (Spinner) findViewById(R.id.spinner_rat);
        mPRxDrxRatAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, mPRxDRxRATArr);
        mPRxDrxRatAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mRatSpinner.setAdapter(mPRxDrxRatAdapter);
        mRatSpinner.setOnItemSelectedListener(mSpinListener);

        mModeSpinner = (Spinner) findViewById(R.id.spinner_mode);
        mPRxDrxModeAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, mPRxDRxModeArr);
        mPRxDrxModeAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mModeSpinner.setAdapter(mPRxDrxModeAdapter);
        mModeSpinner.setOnItemSelectedListener(mSpinListener);

        mDRxPRxTestBtn = (Button) findViewById(R.id.btn_drx_prx_test);
        mDRxPRxTestBtn.setText(2131690223);
        mDRxPRxTestBtn.setOnClickListener(new ButtonClickListener(this, 2));
    }

    /**
     * Fills the four lookup maps; keys are the same string constants the spinners show, so a
     * spinner label can be used directly as a key.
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

    /**
     * Builds a zeroed 20-byte request whose leading int is phone id 0, and sends it as request
     * 524968 with a callback holding an EVENT_ASDIV_GET_STATUS_DONE message.
     */
    public final void handleAsdivGetStatus() {
        byte[] mRequest = new byte[20];
        Message mResponseMsg = Message.obtain(null, EVENT_ASDIV_GET_STATUS_DONE, 0, 0);
        QcRilCallback urqc = new QcRilCallback(this,mResponseMsg, 2);
        QcRilHook.wrap(mRequest).putInt(ASDIV_PHONE_ID);
        Log.d(LOG_TAG, "asdiv get status req");
        mQcRilHook.sendRequest(524968, mRequest, urqc);
    }

    public final void handleAsdivSetStatus() {
        byte[] mRequest = new byte[20];
        //This mResponseMsg will be delivered when set status is done
        Message mResponseMsg = Message.obtain(null, EVENT_ASDIV_SET_STATUS_DONE, 0, 0);
        QcRilCallback urqc = new QcRilCallback(this,mResponseMsg, 2);
        // The only payload is mAntPosSetting; the remaining bytes of the 20-byte array stay zero.
        QcRilHook.wrap(mRequest).putInt(mAntPosSetting);
        Log.d(LOG_TAG, "asdiv set status req");
        // Sent as request 524969, a different id from the get request, with the
        // EVENT_ASDIV_SET_STATUS_DONE message attached.
        mQcRilHook.sendRequest(524969, mRequest, urqc);
    }

    /**
     * Example: LTE with PRx only and no test running gives ratVal 4 and modeVal forced to 3, so
     * the buffer logs as [75, 85, 1, 0, 4, 3]; here the buffer is only logged, then the views
     * refresh.
     */
    private void handlePRxDRxByDiagCmd(String rat, String mode) {
        int ratVal = (Integer) mRatSelectionTable.get(rat);
        int modeVal = (Integer) mModeSelectionTable.get(mode);
        int prdrVal = (Integer) mModeSelectionTable.get(MODE_PRX_DRX);
        // Outside a test the selected mode is ignored and the DRx + PRx code 3 is used.
        if (!mDRxPRxTesting) { modeVal = prdrVal; }
        mDRxPRxDiagCmdBuf[4] = (byte) ratVal;
        mDRxPRxDiagCmdBuf[5] = (byte) modeVal;
        Log.d(LOG_TAG, "Send diag commads: " + Arrays.toString(mDRxPRxDiagCmdBuf));
        refreshPrxDrxViews();
    }

    /**
     * Example: GSM with DRx only while testing writes 3 into byte 8 of the GSM buffer; with no
     * test running the mode becomes DRx + PRx and the byte is 15, while WCDMA would get 3.
     */
    private void handlePRxDRxByNV(String rat, String mode) {
        String prdrMode = MODE_PRX_DRX;
        if (mDRxPRxTesting) { prdrMode = mode; }
        byte[] nvArr; int nvIdx; int nvVal;
        // Every RAT other than GSM takes the WCDMA buffer and table; handlePRxDRxSetting only
        // routes GSM and WCDMA here.
        if (rat.equals(RAT_GSM)) {
            nvArr = mDRxPRxGsmNvCmdBuf;
            nvIdx = nvArr.length - 1;
            nvVal = (Integer) mGsmNvModeTable.get(prdrMode);
        } else {
            nvArr = mDRxPRxWcdmaNvCmdBuf;
            nvIdx = nvArr.length - 1;
            nvVal = (Integer) mWcdmaNvModeTable.get(prdrMode);
        }
        // The buffer is changed in place and the same array, not a copy, is sent as the message
        // object.
        nvArr[nvIdx] = (byte) nvVal;
        // The handler applies the updated NV command buffer
        mHandler.sendMessage(mHandler.obtainMessage(MSG_MODEM_SET_NV_CONFIG, nvArr));
    }

    /**
     * Entry point for the PRx/DRx action: turns the two index fields into names, then routes GSM
     * and WCDMA to the NV path and LTE, TD-SCDMA, HDR and CDMA to the diag path.
     */
    public final void handlePRxDRxSetting() {
        String rat = mPRxDRxRATArr[mDRxPRxRatIdx];
        String mod = mPRxDRxModeArr[mDRxPRxModeIdx];
        Log.d(LOG_TAG, "RAT = " + rat + ", mode = " + mod);
        if (rat.equals(RAT_GSM) || rat.equals(RAT_WCDMA)) {
            handlePRxDRxByNV(rat, mod);
        } else {
            handlePRxDRxByDiagCmd(rat, mod);
        }
    }

    /**
     * Keeps the button text and spinner lock in step with mDRxPRxTesting; it is called after the
     * diag path and on resume.
     */
    public final void refreshPrxDrxViews() {
        if (mDRxPRxTesting) {
            mDRxPRxTestBtn.setText(2131690224);
            mRatSpinner.setEnabled(false);
            mModeSpinner.setEnabled(false);
        } else {
            mDRxPRxTestBtn.setText(2131690223);
            mRatSpinner.setEnabled(true);
            mModeSpinner.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the button and spinners with the test flag each time the screen returns.
        refreshPrxDrxViews();
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before the settings call, so handlePRxDRxSetting applies DRx + PRx
        // whatever mode was selected, and this happens before super.onDestroy.
        if (mDRxPRxTesting) { mDRxPRxTesting = false; }
        mDestroyingApp = true;
        handlePRxDRxSetting();
        super.onDestroy();
    }
}
