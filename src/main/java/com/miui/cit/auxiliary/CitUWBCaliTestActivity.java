/*
 * Drives a UWB PDoA calibration run and saves the averaged result to persist storage. The operator
 * first picks a colour option; the choice is written to the device file and the start button is
 * enabled. The start button posts a message to a worker thread. That thread sets up one ranging
 * session step by step and starts ranging. Ranging-data broadcasts arrive on a separate background
 * thread, where putData adds up PDoA and angle values. updateDistanceOnUi counts readings on the
 * UI thread; once enough valid readings have arrived, it writes the averaged PDoA words to the
 * calibration file and stops the session. Session-state broadcasts wake the config and stop steps
 * that wait on idleStateObject for the idle notification.
 */
package com.miui.cit.auxiliary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.MiSysUtils;
import com.miui.cit.view.CitBaseActivity;
import com.nxp.uwb.UwbAdapter;
import com.nxp.uwb.UwbConfigParameterBuilder;
import com.nxp.uwb.UwbParameterTLV;
import com.nxp.uwb.UwbRangingDataEvent;
import com.nxp.uwb.UwbSessionStatusEvent;
import com.nxp.uwb.UwbTwoWayMeasurementData;
import com.nxp.uwb.extension.NxpUwbAdapter;
import com.nxp.uwb.extension.NxpUwbConfigParameterBuilder;
import com.nxp.uwb.extension.NxpUwbDebugConfigParameterBuilder;
import com.nxp.uwb.extension.NxpUwbRframeDataEvent;
import com.nxp.uwb.rfTest.UwbTestAdapter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CitUWBCaliTestActivity extends CitBaseActivity implements RadioGroup.OnCheckedChangeListener{

    private String TAG = CitUWBCaliTestActivity.class.getSimpleName();
    /**
     * One shared binder instance, passed to UwbAdapter.enable when each activity instance is
     * created.
     */
    public static Binder mBinder = new Binder();
    private RadioGroup mRadioGroup;
    private RadioButton black, gray, white;
    private Button mDataCaliBt;

    /**
     * Timeout in milliseconds for each Object.wait on idleStateObject, so a missing idle
     * notification delays a config or stop step by at most five seconds.
     */
    static final int WAIT_TIME_OUT = 5000;
    /**
     * Monitor shared by the waiting config and stop steps and the broadcast receiver;
     * mIdleStateNtfReceived is checked and set only while holding it, so a notify sent before the
     * wait begins is not lost.
     */
    static final Object idleStateObject = new Object();

    /**
     * Set once any colour option is checked; it stays true for the life of the activity.
     */
    private boolean hasChoosed = false;
    /**
     * Set by updateDistanceOnUi when enough readings are counted; the MSG_CALI_FINISH handler
     * tears the session down only when this is true, so the early finish message posted by
     * startCaliOper does nothing during a successful run.
     */
    private boolean isStopRanging = false;
    private Handler mHandler = null;
    private HandlerThread workeHandlerThread = null;

    private int MSG_CALI_FINISH = 1001;
    private int MSG_START_DATA_CALI = 1002;
    /**
     * Written by the receiver thread when session state 1 arrives and read by the worker or UI
     * thread after waiting; cleared before each operation that expects a fresh idle notification.
     */
    boolean mIdleStateNtfReceived = false;

    public UwbAdapter mUwbAdapter;
    public UwbTestAdapter mUwbRfTestAdapter;
    public NxpUwbAdapter mNxpUwbAdapter;
    public boolean isRangingOngoing = false;
    boolean adapterStatus = false;
    int sessionState = 10;
    /**
     * Number of valid readings (distance not 65535) required before the run ends; it is also the
     * divisor for every average. Zero turns off the stop check in updateDistanceOnUi.
     */
    public static int mRangingMaxCount = 20;
    /**
     * Every session call (init, config, start, stop, deinit) uses this one id; the sessionIds
     * slots are all filled with it.
     */
    public static int sessionId = 1;
    /**
     * Chooses the MAC address length in getSrcMacAddress: 0 gives 2 bytes, anything else 8.
     */
    static byte macAddressMode = 0;
    static byte sessionType = 0;
    static byte samplingValue = 1;
    public int mSessionId;
    public int mNumOfSessions = 0;
    public byte mSessionNum = 0;
    public UwbTwoWayMeasurementData[] mRangeMeasurement;
    public int[] sessionIds;
    public int[] mNumberOfMeasure;
    /**
     * Per-session, per-measurement arrays; putData allocates them again on every ranging event,
     * sized by mNumOfSessions and that event's measurement count.
     */
    public int[][] mDistance;
    public float[][] mAoaPhaseDifference;
    public float[][] mAoAElevation;
    public float[][] mAoAAzimuth;
    public float[] pdoa;
    /**
     * Running sums of the first and second PDoA value over valid readings. They carry over between
     * events until a run completes, and are reset after the file is written and in onDestroy.
     */
    public float pdoa_sum1;
    public float pdoa_sum2;
    /**
     * Running sums of azimuth (aoa_sum) and elevation (aoa1_sum) over valid readings; they are
     * only logged as averages.
     */
    public float aoa_sum = 0;
    public float aoa1_sum = 0;

    /**
     * Counters indexed [session][measurement], sized 5 by 8 in onCreate. Total readings and
     * readings with distance 65535 decide when the run stops.
     */
    public int[][] mRangingCount;
    public int[][] mRangingErrCount;
    public int[] mRangingMeasuresType;

    /**
     * Receives one line such as pdoa={01,80,FF,80,00,00,00,00} at the end of a successful run.
     */
    private static final String CALIBRATION_PDOA_FILE_PATH = "/mnt/vendor/persist/uwb/pdoa-iot.txt";
    /**
     * Receives the colour tag chosen in the radio group.
     */
    private static final String TARGET_FILE_PATH = "/mnt/vendor/persist/uwb/device.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CitLog.d(TAG, "** onCreate **");
        super.setPassFailBtnVisiblity(false);// 隐藏通过不通过按钮
        // The worker thread runs startCaliOper; its blocking waits on idleStateObject therefore
        // stay off the UI thread.
        workeHandlerThread = new HandlerThread("work thread");
        workeHandlerThread.start();

        mUwbAdapter = UwbAdapter.getUwbAdapter(this);
        mNxpUwbAdapter = NxpUwbAdapter.getNxpUwbAdapter(mUwbAdapter);
        mUwbRfTestAdapter = UwbTestAdapter.getUwbTestAdapter(mUwbAdapter);

        // Enables the adapter before any session call; the returned status is only stored.
        adapterStatus = mUwbAdapter.enable(mBinder);
        // Room for up to five sessions, although startRangingWithConfiguration only raises
        // mNumOfSessions from 0 to 1.
        sessionIds = new int[5];
        mNumberOfMeasure = new int[5];
        mRangingCount = new int[5][8];
        mRangingErrCount = new int[5][8];
        final IntentFilter intfilt = new IntentFilter();
        // This is the UWB range data registration
        intfilt.addAction("uwb.intent.action.UWB_RANGING_DATA");
        // This is the UWB Rframe data registration
        intfilt.addAction("uwb.intent.action.RFRAME_SESSION_DATA");
        // This is the UWB session status registration
        intfilt.addAction("uwb.intent.action.UWB_SESSION_STATE");
        // This is the UWB Device status registration
        intfilt.addAction("uwb.intent.action.UWB_DEVICE_STATE");

        // Broadcasts are delivered on this separate thread, not on the worker thread. If onReceive
        // ran on the worker looper, the idle notification could not arrive while that thread sits
        // in idleStateObject.wait, and every wait would time out.
        HandlerThread handlerThread = new HandlerThread("DifferentThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        // The handler argument makes onReceive run on the background looper rather than the main
        // thread.
        registerReceiver(notificationReceiver, intfilt, null, handler);
        CitLog.d(TAG, "sessionId  is ...... " + sessionId);

        // Handles two messages on the worker thread: MSG_START_DATA_CALI runs the whole setup and
        // start sequence, and MSG_CALI_FINISH hands UI restoration and teardown back to the main
        // thread.
        mHandler = new Handler(workeHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == MSG_CALI_FINISH)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // MSG_CALI_FINISH is sent once by startCaliOper straight after
                            // starting and again by updateDistanceOnUi at the end; only the second
                            // one finds isStopRanging true and performs teardown.
                            if (isStopRanging) {
                                enableRadioGroup(mRadioGroup);
                                stopRangingDeinit();
                                mDataCaliBt.setEnabled(true);
                                Toast.makeText(CitUWBCaliTestActivity.this,R.string.cit_calibration_finish,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else if(msg.what == MSG_START_DATA_CALI)
                {
                    // Runs on the worker thread and can block for up to WAIT_TIME_OUT while
                    // waiting for the idle notification.
                    startCaliOper();
                }

            }
        };
    }

    @Override
    protected void initResources() {
        super.initResources();
        // Views are looked up here, so they are set only after the base class calls initResources;
        // the handlers in onCreate use mRadioGroup and mDataCaliBt.
        mDataCaliBt = findViewById(R.id.uwb_data_cali_bt);
        mRadioGroup = findViewById(R.id.uwb_cali_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);//register  listener start
        mDataCaliBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CitLog.d(TAG,"** DataCaliBt onClick event,will disenable the button,until the cali operation has finished **");
                // The button stays disabled until the run finishes or the start fails, which stops
                // a second run from being queued while one is in progress.
                mDataCaliBt.setEnabled(false);
                // The click only posts a message; all adapter calls happen on the worker thread.
                mHandler.sendEmptyMessage(MSG_START_DATA_CALI);
            }
        });//register listener end

    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_uwb_cali_view;
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_uwb_calibrate_summary);
    }

    @Override
    public String getClassName() {
        return CitUWBCaliTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_uwb_calibrate_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_uwb_calibrate_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CitLog.d(TAG,"!! onDestroy event !!");
        // Stops and deinitialises every configured session before the receiver is unregistered;
        // with mNumOfSessions still 0 (no run started), both loops are skipped.
        stopRangingDeinit();
        unregisterReceiver(notificationReceiver);

        // Clears the partial sums so a later run does not start from leftover values.
        pdoa_sum1 = 0;
        pdoa_sum2 = 0;
        aoa_sum = 0;
        aoa1_sum = 0;

    }

    /**
     * RadioGroup listener ,outMachine,device tag
     * */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each option writes its own tag to TARGET_FILE_PATH: black passes 2, gray 3 and white 1
        // to callMisys.
        CitLog.d(TAG, "** RadioGroup onCheckedChanged **");
        switch (i){
            case R.id.uwb_cali_black_bt:
                CitLog.d(TAG, "** RadioGroup onCheckedChanged,uwb_cali_black_bt **");
                hasChoosed = true;
                callMisys(2);
                break;
            case R.id.uwb_cali_gray_bt:
                CitLog.d(TAG, "** RadioGroup onCheckedChanged,uwb_cali_gray_bt **");
                hasChoosed = true;
                callMisys(3);
                break;
            case R.id.uwb_cali_white_bt:
                CitLog.d(TAG, "** RadioGroup onCheckedChanged,uwb_cali_white_bt **");
                hasChoosed = true;
                callMisys(1);
                break;
            default:
                break;
        }
        // After a choice, the whole group is disabled so the tag cannot change during a run; the
        // MSG_CALI_FINISH handler or a failed start enables it again.
        if(hasChoosed){
            disableRadioGroup(mRadioGroup);
            mDataCaliBt.setEnabled(true);
        }
    }


    /**
     * Maps 1 to white, 2 to black and 3 to gray; any other value writes nothing.
     */
    private void callMisys(int type){
        String dataTag = null;
        if(type == 1){
            dataTag = "white";
        }else if(type == 2){
            dataTag = "black";
        }else if(type == 3){
            dataTag = "gray";
        }
        if(dataTag != null) {
            MiSysUtils.writeContentToPersist(dataTag, TARGET_FILE_PATH);
        }
    }

    /**
     * Sets up and starts ranging; it returns as soon as ranging is started, and the readings then
     * arrive through the broadcast receiver.
     */
    private void startCaliOper(){
        CitLog.d(TAG, "** start to cali data operation **");
        isStopRanging = false;
        // Returns 0 only when every config step and rangingStart succeed; any non-zero status is
        // the first failing step's status.
        byte status = startRangingWithConfiguration(true);
        if(status == 0x00){
            CitLog.d(TAG, "start Ranging With Configuration success ");
        } else {
            // On failure, any session that was set up is torn down, and the radio group and button
            // are re-enabled on the UI thread so the operator can retry.
            stopRangingDeinit();
            runOnUiThread(() -> {
                enableRadioGroup(mRadioGroup);
                mDataCaliBt.setEnabled(true);
            });
        }
        CitLog.d(TAG, "** finish  cali data operation **");
        // Sent on both paths; the handler acts only when isStopRanging is true, so on success and
        // on failure alike this message does not itself tear anything down.
        mHandler.sendEmptyMessage(MSG_CALI_FINISH);
    }

    /**
     * Called on the receiver thread for each ranging event. It records the event's measurements
     * for the matching session and adds valid PDoA and angle values to the running sums.
     */
    public void putData(UwbRangingDataEvent rngData) {
        mSessionId = (int) rngData.getSessionId();
        CitLog.d(TAG, "mSessionId  is .... " + rngData.getSessionId());
        // Finds the slot whose id matches the event; if none matches, mSessionNum keeps its
        // previous value.
        for (int sessionIndex = 0; sessionIndex < mNumOfSessions; sessionIndex++) {
            if (mSessionId == sessionIds[sessionIndex]) {
                mSessionNum = (byte) sessionIndex;
            }
        }

        // The measurement count of this event sizes all arrays below and the loop in
        // updateDistanceOnUi.
        mNumberOfMeasure[mSessionNum] = rngData.getNoOfRangingMeasures();
        // Arrays are replaced on every event, so they only ever hold the latest event's values.
        mDistance = new int[mNumOfSessions][mNumberOfMeasure[mSessionNum]];
        mRangingMeasuresType = new int[mNumOfSessions];
        mAoaPhaseDifference = new float[mNumOfSessions][mNumberOfMeasure[mSessionNum]];
        mAoAAzimuth = new float[mNumOfSessions][mNumberOfMeasure[mSessionNum]];
        mAoAElevation = new float[mNumOfSessions][mNumberOfMeasure[mSessionNum]];

        // Only a non-zero measurement type is processed as two-way ranging; with type 0 the arrays
        // stay at their zeroed defaults.
        mRangingMeasuresType[mSessionNum] = rngData.getRangingMeasuresType();
        if (mRangingMeasuresType[mSessionNum] != 0) {
            //TWO WAY
            int measureIndex;
            mRangeMeasurement = new UwbTwoWayMeasurementData[mNumberOfMeasure[mSessionNum]];
            mRangeMeasurement = rngData
                    .getRangingMeasures();
            // measurements are read in reverse order
            byte j = (byte) (mNumberOfMeasure[mSessionNum] - 1);

            // With j starting at count − 1 and decreasing, slot i holds measurement count−1−i; for
            // 3 measures, slots 0, 1 and 2 read measurements 2, 1 and 0.
            for (int i = 0; i < mNumberOfMeasure[mSessionNum]; i++) {
                mDistance[mSessionNum][i] = mRangeMeasurement[measureIndex =
                        j--].getDistance();
                mAoAElevation[mSessionNum][i] =
                        mRangeMeasurement[measureIndex].getAoaElevation();
                mAoAAzimuth[mSessionNum][i] =
                        mRangeMeasurement[measureIndex].getAoaAzimuth();
                // A null or empty PDoA array leaves the phase difference at 0 and adds nothing to
                // the PDoA sums.
                if ((mRangeMeasurement[measureIndex].getPdoa() != null)
                        && (mRangeMeasurement[measureIndex]
                        .getPdoa().length != 0)) {
                    mAoaPhaseDifference[mSessionNum][i] =
                            mRangeMeasurement[measureIndex].getPdoa()[0];
                    pdoa = mRangeMeasurement[measureIndex].getPdoa();
                    for(int ii = 0; ii < pdoa.length; ii++){
                        CitLog.d(TAG, "PDOA is .... " + pdoa[ii]);
                        // Distance 65535 marks a reading this code treats as failed: its PDoA
                        // values are logged but not summed. Only index 0 feeds pdoa_sum1 and index
                        // 1 feeds pdoa_sum2; any further values are ignored.
                        if(mDistance[mSessionNum][i] == 65535){
                            continue;
                        }
                        if(ii == 0){
                            pdoa_sum1 += pdoa[ii];
                        }
                        if(ii == 1){
                            pdoa_sum2 += pdoa[ii];
                        }

                    }
                }
                // The same 65535 rule keeps failed readings out of the azimuth and elevation sums.
                if (mDistance[mSessionNum][i] != 65535) {
                    aoa_sum += mAoAAzimuth[mSessionNum][i];
                    aoa1_sum += mAoAElevation[mSessionNum][i];
                }
                CitLog.d(TAG, "mDistance  is .... " + mDistance[mSessionNum][i]);
                CitLog.d(TAG, "AoAElevation  is .... " + mAoAElevation[mSessionNum][i]);
                CitLog.d(TAG, "AoAAzimuth  is .... " + mAoAAzimuth[mSessionNum][i]);
            }
        }
    }

    /**
     * Called by the receiver only when an event has at least one measurement; the counting and
     * finish check run on the UI thread.
     */
    public void updateDistanceOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each event adds one to the total count of every measurement slot, and one to the
                // error count when its distance is 65535.
                for (int i = 0; i < mNumberOfMeasure[mSessionNum]; i++) {
                    if(mDistance[mSessionNum][i] == 65535)
                        mRangingErrCount[mSessionNum][i]++;
                    mRangingCount[mSessionNum][i] ++;
                }
                // Only session 0, slot 0 decides when to stop. The condition means the valid
                // readings reached mRangingMaxCount; for example, 23 events with 3 failures gives
                // 23 >= 20 + 3.
                if (mRangingMaxCount != 0 && mRangingCount[0][0] >= mRangingMaxCount + mRangingErrCount[0][0]) {
                    isStopRanging = true;
                    // Teardown runs through the worker handler, which posts back to the UI thread;
                    // isStopRanging is already set, so the handler acts this time.
                    mHandler.sendEmptyMessage(MSG_CALI_FINISH);
                    CitLog.d(TAG, "convert pdoa1 is .... " +
                            Integer.toHexString(convert2PDoACali(mRangingMaxCount, pdoa_sum1)));
                    CitLog.d(TAG, "convert pdoa2 is .... " +
                            Integer.toHexString(convert2PDoACali(mRangingMaxCount, pdoa_sum2)));
                    CitLog.d(TAG, "add , in pdoa1 add 0 is .... " +
                            addCmaInString(String.format("%04x",convert2PDoACali(mRangingMaxCount, pdoa_sum1)).toUpperCase()));
                    CitLog.d(TAG, "add , in pdoa1 add 0 is .... " +
                            addCmaInString(String.format("%04x",convert2PDoACali(mRangingMaxCount, pdoa_sum2)).toUpperCase()));
                    CitLog.d(TAG, "pdoa.txt is .... " + "pdoa={"
                            + addCmaInString(String.format("%04x",convert2PDoACali(mRangingMaxCount, pdoa_sum1)).toUpperCase())
                            +"," + addCmaInString(String.format("%04x",convert2PDoACali(mRangingMaxCount, pdoa_sum2)).toUpperCase())
                            + ",00,00,00,00}");
                    CitLog.d(TAG, "average aoa is ...." + aoa_sum/mRangingMaxCount);
                    CitLog.d(TAG, "average aoa1 is ...." + aoa1_sum/mRangingMaxCount);
                    // Each sum is averaged, encoded by converPDoA and printed as four upper-case
                    // hex digits split by commas. For example, sums 60.5 and -41 over 20 readings
                    // give 3 and -2, so 0x0180 and 0xFF00, and the line becomes
                    // pdoa={01,80,FF,00,00,00,00,00}.
                    MiSysUtils.writeContentToPersist("pdoa={"
                            + addCmaInString(String.format("%04x",convert2PDoACali(mRangingMaxCount, pdoa_sum1)).toUpperCase())
                            +"," + addCmaInString(String.format("%04x",convert2PDoACali(mRangingMaxCount, pdoa_sum2)).toUpperCase())
                            + ",00,00,00,00}",CALIBRATION_PDOA_FILE_PATH);
                    // Reset here so the next run, started from the re-enabled button, sums from
                    // zero.
                    pdoa_sum1 = 0;
                    pdoa_sum2 = 0;
                    aoa_sum = 0;
                    aoa1_sum = 0;
                }
            }
        });
    }

    /**
     * Stops ranging on each session, waiting for idle each time, then deinitialises each session,
     * then zeroes the per-measurement counters. Every stop and deinit uses the shared sessionId,
     * and failures are only logged.
     */
    public void stopRangingDeinit() {

        // All stops come before any deinit, so no session is deinitialised while another is still
        // ranging.
        for (int i = 0; i < mNumOfSessions; i++) {
            sessionIds[i] = sessionId;
            byte status = stopRanging();
            if (status == 0) {
                CitLog.d(TAG, "stop Ranging success " + sessionId);
            } else {
                CitLog.d(TAG, "stop Ranging failure " + sessionId);
            }
        }
        for (int i = 0; i < mNumOfSessions; i++) {
            sessionIds[i] = sessionId;
            byte status = sessionDeInitialize();
            if (status == 0) {
                CitLog.d(TAG, "session DeInitialize success ");
            } else {
                CitLog.d(TAG, "session DeInitialize failure ");
            }
        }
        // Counters are cleared only for the slots given by each session's last measurement count,
        // which the next run's stop check relies on.
        for (byte i = 0; i < mNumOfSessions; i++) {
            for (byte j = 0; j < mNumberOfMeasure[i]; j++) {
                mRangingCount[i][j] = 0;
                mRangingErrCount[i][j] = 0;
            }
        }
    }

    /**
     * Averages a sum over the given count and truncates toward zero before encoding; for example,
     * 60.5 / 20 = 3.025 becomes 3, then 384.
     */
    public int convert2PDoACali(int mRangingMaxCount, float pdoa_sum){
        int pdoa_cali = (int)(pdoa_sum/mRangingMaxCount);
        pdoa_cali = converPDoA(pdoa_cali);
        return pdoa_cali;
    }

    /**
     * Encodes an integer PDoA as a 16-bit value: multiplied by 128, with negative values wrapped
     * from 0x10000. For example, 3 gives 0x0180 and -2 gives 0x10000 − 256 = 0xFF00.
     */
    public int converPDoA(int value){
        int result;
        // A zero average is encoded as -1, so it gives 0xFF80 and never 0x0000.
        if(value == 0){
            value = -1;
        }
        if(value < 0){
            result = 0x10000 - ((-value)*128);
        }else{
            result = value*128;
        }
        return result;
    }

    /**
     * Configures every session first, then starts them if isStartRanging is set, returning the
     * first non-zero status. If isStartRanging is false, it returns the status of the last
     * configuration.
     */
    public byte startRangingWithConfiguration(boolean isStartRanging) {
        byte status = 10;
        CitLog.d(TAG, "startRangingWithConfiguration mNumOfSessions: " + mNumOfSessions);
        // The first run raises the session count from 0 to 1; later runs keep it at 1.
        if(mNumOfSessions == 0) {
            mNumOfSessions = 1;
        }
        // Every slot gets the same shared sessionId before it is configured.
        for (int i = 0; i < mNumOfSessions; i++) {
            sessionIds[i] = sessionId;
            status = setAppConfiguration();
            if (status == 0x00) {
                CitLog.d(TAG, "set AppConfiguration success with session id "
                        + sessionId);
            } else {
                CitLog.d(TAG, "set AppConfiguration failure " + sessionId);
                return status;
            }

        }

        // isRangingOngoing is only ever set to true here.
        for (int i = 0; i < mNumOfSessions; i++) {
            sessionIds[i] = sessionId;
            if (isStartRanging) {
                status = startRanging();
                if (status == 0) {
                    CitLog.d(TAG, "startRanging success with session id "
                            + sessionId);
                    isRangingOngoing = true;
                } else {
                    CitLog.d(TAG, "startRanging failure " + sessionId);

                    return status;
                }
            }
        }
        return status;
    }

    /**
     * Starts ranging on the shared sessionId and returns the adapter's status unchanged; 0 means
     * success.
     */
    public byte startRanging() {
        byte status = mUwbAdapter.rangingStart(sessionId);
        if (status == 0) {
            CitLog.i(TAG, "ranging Start success");
        } else
        {
            CitLog.d(TAG, "rangingStart failure " + sessionId);
        }
        return status;
    }

    /**
     * Runs the session setup in a fixed order: init, debug config, raw command, sampling rate, app
     * config, extended config, then wait for the idle notification. The first non-zero status from
     * init, sampling rate, app config or extended config is returned at once; the debug config
     * result and the raw command response are only logged.
     */
    private byte setAppConfiguration() {
        // Two-byte destination address for the single controlee.
        byte[] dst = {0, 1};
        CitLog.i(TAG, "Session id for session " + sessionId);
        // The calling app's package name is passed with the session id and the sessionType field.
        byte status = mUwbAdapter.sessionInit(sessionId, sessionType, getApplicationContext()
                .getPackageName());
        if (status == 0) {
            CitLog.i(TAG, "Session Init is success");
            // Failure of this debug configuration is only logged and does not stop the setup.
            List<UwbParameterTLV> DebugConfig = new NxpUwbDebugConfigParameterBuilder()
                    .setCirLog((byte) 0)
                    .setDataLogger((byte) 0) // disable
                    .setPsduLog((byte) 0) // disable
                    .setRframeLog((byte) 0)
                    .setNonSecureIsrThreadLevel((short) 0)
                    .setPhyThreadLevel((short) 0)
                    .setRangingThreadLevel((short) 0)
                    .setShellThreadLevel((short) 0)
                    .setSecureThreadLevel((short) 0)
                    .setSecureIsrThreadLevel((short) 0).get();
            if (mNxpUwbAdapter.setDebugConfigurations(sessionId, DebugConfig).getStatus() == 0) {
                CitLog.d(TAG, "setDebugConfigurations success ");
            } else {
                CitLog.d(TAG, "setDebugConfigurations failure ");
            }
            byte rxLoss_cmd[] = null;
            byte[] rxLoss_resp = null;
            // The four sessionId bytes are placed lowest byte first, taken by shifting the id
            // right by 0, 8, 16 and 24 bits.
            rxLoss_cmd = new byte[]{0x21, 0x03, 0x00, 0x09, (byte) (sessionId), (byte) (sessionId >>> 8), (byte) (sessionId >>> 16),
                    (byte) (sessionId >>> 24), 0x01, (byte) 0xE3, 0x09, 0x01, 0x00};

            // The response is only logged; its content does not affect the returned status.
            rxLoss_resp = mNxpUwbAdapter.sendRawUci(rxLoss_cmd);
            CitLog.d(TAG, "send raw cmd resp : " + Arrays.toString(rxLoss_resp));
            // Must succeed before the app configuration below is built and sent.
            status = mUwbAdapter.setRangingDataSamplingRate(sessionId,
                    samplingValue);
            if (status == 0) {
                CitLog.d(TAG, "set RangingData SamplingRate success ");
                // getSrcMacAddress((short) 0) gives two zero bytes while macAddressMode is 0,
                // which matches setMacAddressMode((byte) 0) below.
                List<UwbParameterTLV> AppConfig = new UwbConfigParameterBuilder()
                        .setMultiNodeMode((byte) 0) /*Mode of Operation: 00:Unicast*/
                        .setDeviceType((byte) 1)
                        .setDeviceRole((byte) 1)
                        .setDeviceMacAddress(getSrcMacAddress((short) 0)) /*device mac address*/
                        .setNoOfControlee((byte) 1)
                        .setRangingInterval(192)
                        .setStsConfig((byte) 0)/*STS Configuration: 00: Static*/
                        .setStsIndex(0)
                        .setChannelNumber((byte) 5) /*Channel 5*/
                        .setPreambleCodeIndex((byte) 10) /*Preamble Code: Code index 10*/
                        .setPsduDataRate((byte) 0) /*Data Rate: 0: 6.81Mbps*/
                        .setRangingTimeStruct((byte) 1)
                        .setSfdId((byte) 2)
                        .setPreambleDuration((byte) 1)
                        .setSlotDuration((short) 4800)
                        .setAoaResultReq((byte) 1) /*Aoa Result Request: 1: Angle of Arrival Report enabled*/
                        .setRangingRoundControl((byte) 3)
                        .setRangingDataNtf((byte) 1)/*Enable Ranging data Notification*/
                        .setRangingRoundUsage((byte) 2) /*Ranging Round usage: DS TWR*/
                        .setRangingDataNtfProximityFar((short) 255) /*Proximity Notification reporting: 0-255cm*/
                        .setRangingDataNtfProximityNear((short) 0)/*Proximity Notification reporting: 0-255cm*/
                        .setMacFcsType((byte) 0)
                        .setRframeConfig((byte) 1)
                        .setTxAdaptivePayloadPower((byte) 0)
                        .setResponderSlotIndex((byte) 1) /*Slot Index to be used for responding to ranging Initiation*/
                        .setPrfMode((byte) 0) /*Pulse Repetition Frequency Mode: Default*/
                        .setBprfPhrDataRate((byte) 0) /*BPRF PHR Data Rate in Non-HPRF Channels*/
                        .setScheduledMode((byte) 1) /*Mode of Schedule : Time Scheduled Ranging*/
                        .setDstMacAddress(dst)
                        .setKeyRotation((byte) 0) /*Key Rotation: Default*/
                        .setKeyRotationRate((byte) 5) /*Key Rotation Rate*/
                        .setSessionPriority((byte) 50) /*Session Priority: Mid Priority Value*/
                        .setMacAddressMode((byte) 0) /*MAC Address length*/
                        .setNoOfStsSegments((byte) 1) /*No of STS Segments*/
                        .setHoppingMode((byte) 0) /*Hopping Mode: 00 Disabled*/
                        .setUwbInitiationTime(0) /*UWB Initiation Time*/
                        .setSlotsPerRangingRound((byte) 30) /*Slots per Ranging Round*/
                        .setMaxRrRetry((short) 0) /*Max Round Retry Value*/
                        .setInBandTerminationAttemptCount((byte) 1)
                        .setSubSessionId(1111) /*Sub Session ID*/
                        .setResultReportConfig((byte) 0x01) /*Result Report Configuration*/
                        .setTdoaReportFreq((short) 256) /*Frequency of TDoA Report*/
                        .setBlinkRandomInterval((short) 0) /*Miminum Time Interval between Blinks (in number of slots)*/
                        .setStsLength((byte)1)  /*STS Segment Length Values:
                        0: 32 Symbols (HPRF),
                        1: 64Symbols (HPRF), 2: 128Symbols (HPRF)*/
                        .get();
                // Cleared just before the config call, so an idle notification caused by this
                // configuration is caught even if it arrives before the wait starts.
                mIdleStateNtfReceived = false;
                // The getStatus result is narrowed to a byte so it can be returned like the other
                // steps' statuses.
                status = (byte) mUwbAdapter.setAppConfigurations(sessionId, AppConfig)
                        .getStatus();

                if (status == 0)
                {
                    CitLog.d(TAG, "set AppConfigurations success ");
                    if (status == 0) {
                        CitLog.d(TAG, "setCccAppConfigurations success");

                        List<UwbParameterTLV> ExtAppConfig = new NxpUwbConfigParameterBuilder()
                                .setToaMode((byte) 2)
                                .setCirCaptureMode((byte) 118)
                                .setSessionSyncAttempts((byte) 3)
                                .setSessionSchedAttempts((byte) 3)
                                .setScheduledStatusNtf((byte) 0)
                                .setDualAoaPreambleSts((byte) 1)
                                .setMacPayloadEncryption((byte) 0)
                                .setRxAntennaPolarizationOption((byte) 0)
                                .setAdaptiveHoppingThreshold((byte) 1)
                                .setMaxContentionPhaseLength((byte) 50)
                                .setContentionPhaseUpdateLength((byte) 5)

                                .setRxMode((byte) 0)
                                .setRxAntennaPairSelection((byte) 4)
                                .setTxAntennaPairSelection((byte) 1)
                                .setAuthenticityTag((byte) 0)
                                .get();
                        // Extended settings are sent only after the standard app configuration
                        // succeeds; a failure here returns without waiting for idle.
                        status = (byte) mNxpUwbAdapter.setExtAppConfigurations(
                                        sessionId, ExtAppConfig)
                                .getStatus();
                        if (status == 0) {

                            CitLog.d(TAG, "setExtAppConfigurations success ");

                        } else
                        {
                            CitLog.d(TAG, "setExtAppConfigurations failure ");
                            return status;
                        }
                        // The flag is checked under the lock, so a notify that arrived earlier
                        // skips the wait; otherwise the worker thread blocks for up to
                        // WAIT_TIME_OUT.
                        synchronized (idleStateObject) {
                            if (!mIdleStateNtfReceived) {
                                try {
                                    idleStateObject.wait(WAIT_TIME_OUT);
                                } catch (InterruptedException e) {
                                    CitLog.i(TAG,
                                            "Session State Wait Exception occurred");
                                }
                            }
                        }

                        // A timeout or interrupt is only logged, and status 0 is still returned,
                        // so ranging is started anyway.
                        if (mIdleStateNtfReceived) {
                            CitLog.i(TAG,
                                    "Session idle notification is success");
                            mIdleStateNtfReceived = false;
                        } else {
                            CitLog.i(TAG,
                                    "Session idle Failure, Notification Timedout");
                        }

                    }
                    else
                        {
                        CitLog.d(TAG, "setCccAppConfigurations failed");
                        return status;
                    }
                } else {
                    CitLog.d(TAG, "set AppConfigurations failure ");
                    return status;
                }

            } else {
                CitLog.d(TAG, "setRangingData SamplingRate failure ");
                return status;
            }
        } else {
            CitLog.d(TAG, "session Init failure ");
            return status;
        }
        return status;
    }

    /**
     * Deinitialises the shared sessionId and returns the adapter status; 0 means success.
     */
    public byte sessionDeInitialize() {
        byte status = mUwbAdapter.sessionDeInit(sessionId);
        if (status == 0) {
            CitLog.d(TAG, "session DeInit success ");
        } else {
            CitLog.d(TAG, "session DeInit failure ");
        }
        return status;
    }

    /**
     * Stops ranging and, if the stop call succeeds, waits up to WAIT_TIME_OUT for the idle
     * notification. A timeout is only logged, and the returned status reflects only rangingStop.
     */
    private byte stopRanging() {
        // Cleared before the stop call so an older idle notification cannot count as confirmation
        // of this stop.
        mIdleStateNtfReceived = false;
        byte status = mUwbAdapter.rangingStop(sessionId);
        if (status == 0) {
            // On success it blocks the calling thread, which is the UI thread when called from the
            // MSG_CALI_FINISH path or from onDestroy.
            synchronized (idleStateObject) {
                if (!mIdleStateNtfReceived) {
                    try {
                        idleStateObject.wait(WAIT_TIME_OUT);
                    } catch (InterruptedException e) {
                        CitLog.i(TAG,
                                "Session State Wait Exception occurred");
                    }
                }
            }

            if (mIdleStateNtfReceived) {
                CitLog.i(TAG,
                        "ranging stop success with Session idle notification ");
                CitLog.d(TAG, "ranging stop success ");
                mIdleStateNtfReceived = false;
            } else {
                CitLog.i(TAG,
                        "Session idle Failure, Notification Timedout");
            }

        } else {
            CitLog.d(TAG, "ranging stop failure ");
        }
        return status;
    }

    // Receiver for UWB range data and session status notifications
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        // Runs on the background handler thread. Ranging data feeds the sums and counters, rframe
        // data is only logged, and session state 1 releases any thread waiting on idleStateObject.
        @Override
        public void onReceive(Context arg0, Intent intent) {
            UwbRangingDataEvent data;
            NxpUwbRframeDataEvent frameData;
            UwbSessionStatusEvent uwbSessionStatusEvent;
            String action = intent.getAction();
            // Objects.requireNonNull throws if the intent has no extras or no RANGING_DATA parcel,
            // rather than passing null into putData.
            if (Objects.equals(action, "uwb.intent.action.UWB_RANGING_DATA")) {
                data = Objects.requireNonNull(intent.getExtras()).getParcelable(
                        "RANGING_DATA");
                CitLog.d(TAG, "Range Data  is " + data);
                putData(Objects.requireNonNull(data));
                // Events with no measurements are recorded by putData but are not counted towards
                // the stop condition.
                if (data.getNoOfRangingMeasures() > 0) {
                    updateDistanceOnUi();
                }
            }
            // Rframe data is only logged.
            if (Objects.equals(action, "uwb.intent.action.RFRAME_SESSION_DATA")) {
                frameData = Objects.requireNonNull(intent.getExtras())
                        .getParcelable("UWB_RFRAME_DATA");
                CitLog.d(TAG, "Rframe Data  is " + frameData);
            }
            // Unlike the checks above, this calls equals on the action itself, so an intent with
            // no action would throw here.
            if (intent.getAction().equals("uwb.intent.action.UWB_SESSION_STATE")) {
                uwbSessionStatusEvent = Objects.requireNonNull(intent.getExtras())
                        .getParcelable(
                                "SESSION_STATUS");
                CitLog.d(TAG,
                        " notification is received, Session state is : "
                                + uwbSessionStatusEvent.getsessionStatus());
                sessionState = uwbSessionStatusEvent.getsessionStatus();
                // Only state 1 wakes waiters; every other state is logged and otherwise ignored,
                // but is still stored in sessionState.
                switch (sessionState) {
                    case 1: {
                        // session idle
                        synchronized (idleStateObject) {
                            // Set inside the same lock the waiters hold, so the waiter either sees
                            // the flag before waiting or is woken by notifyAll.
                            mIdleStateNtfReceived = true;
                            idleStateObject.notifyAll();
                        }
                    }
                    break;
                    default:
                        CitLog.i(TAG, "Unknown Session State Received");
                }
            }
        }
    };

    /**
     * Builds a source MAC address in the length chosen by macAddressMode. The short is written
     * big-endian into the first two bytes, and in 8-byte mode the other six bytes stay zero; for
     * example, 0x0102 gives {01,02} or {01,02,00,00,00,00,00,00}.
     */
    public static byte[] getSrcMacAddress(short mSrcMacAddress) {
        ByteBuffer buffer;
        if (macAddressMode == 0x00) {
            buffer = ByteBuffer.allocate(2);
        } else {
            buffer = ByteBuffer.allocate(8);
        }
        buffer.putShort(mSrcMacAddress);
        return buffer.array();
    }

    /**
     * Puts a comma every two characters so a hex word reads as byte pairs; for example, "FF80"
     * becomes "FF,80". The loop bound is the original length, and each insert shifts later
     * characters right.
     */
    public String addCmaInString(String str) {
        StringBuilder str_new = new StringBuilder();
        str_new.append(str);
        int str_len = str_new.length();
        for (int i = 2; i < str_len; i += 2) {
            str_new.insert(i, ',');
        }
        return str_new.toString();
    }


    /**
     * Disables every child of the group so the chosen option cannot change during a run.
     */
    private void disableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Re-enables every child after a run ends or fails to start, so another option can be chosen.
     */
    private void enableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(true);
        }
    }
}
