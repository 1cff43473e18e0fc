/*
 * Runs a SAR test screen. It hides the SAR controls, settles a permission class and shows the
 * controls once that class is zero or above. Once visible, the screen displays sensor flags that
 * are broadcast to it, and it can set system properties through the RIL hook or broadcast a
 * usecase index. onCreate builds the hook, starts a command thread and a text-view thread,
 * registers the sensor receiver and calls initView before any status update, because the status
 * code uses the found views. mClass is the shared permission state: it is set by the local check,
 * may be merged with a network result, and is read by onChangeSarSetButton to decide visibility.
 * Audio plays on its own thread between startTrack and stopTrack.
 */
package com.miui.cit.auxiliary;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.QcrilHookCallbackImpl;
import androidx.appcompat.app.SensorValuesReceiver;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.XiaoMiServerPermissionCheck;
import com.miui.cit.view.BaseActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import r0.QcRilHook;
import r0.QcRilHookCallback;

public class CitSarAuthenticaTestActivity extends BaseActivity {
    private static final int EVENT_SAR_GET_STATUS = 1;
    private static final int EVENT_SAR_GET_STATUS_DONE = 1;
    private static final int EVENT_SAR_SET_STATUS = 2;
    private static final int EVENT_SAR_SET_STATUS_DONE = 2;
    private static final String MODEM_SAR_INTENT = "com.android.phone.modemsar.state";
    private static final String MODEM_SAR_STATE = "modem_sar_state";
	private static final int EVENT_QUERY_SMART_TRANSMIT_STATUS = 11;
    private static final int EVENT_QUERY_SMART_TRANSMIT_STATUS_DONE = 11;
    private static final String SAR_FEATURE_TURN_OFF = "0";
    private static final String SAR_FEATURE_TURN_ON = "1";
    private static final String SENSOR_VALUES_INTENT = "com.android.set.sensor.values";
    private static final String SENSOR_VALUES_STATE = "sensor_values_set";
    private static final String TAG = "CitAuthenticaTestActivity";
	private static final int SAMPLE_RATE = 8000;
	private static final int MIN_AUDIO_BUFFER_SIZE = 8192;
    /**
     * Minimum AudioTrack buffer size in bytes. It stays 0 until initAudioTrack runs, and
     * startTrack reuses it when it rebuilds the track.
     */
    int mRecBufSize;
    AudioManager mAudioManager;
    protected AudioTrack mAudioTrack;
    byte[] mBuffer;
    private Context mContext;
    private BroadcastReceiver CitSensorValuesReceiver;
    /**
     * True from onCreate until onDestroy.
     */
    boolean mIsActivityOn = false;
    boolean mIsTestFinished = false;
    boolean mIsAudioSwitchClicked = false;

    Switch mLockSwitch;
    private Switch mAudioSwitch;
    Switch mSarSwitch;
	private Switch mSarNVOtaSwitch;

    private TextView mCABLEValueGet;
    private TextView mHOTSPOTValueGet;
    private TextView mRECEIVERValueGet;
    private TextView mSENSOR1ValueGet;
    private TextView mSENSOR2ValueGet;
    private TextView mMCCValueGet;
	private TextView mWIFIValueGet;
	private TextView mBLUETOOTHValueGet;
	private TextView mBLUETOOTHPANValueGet;
	private TextView mUSBValueGet;



    private TextView mCurrentTextShow;

    private TextView mCurrentDsiValueGet;
    @SuppressLint(value={"HandlerLeak"})
    Handler DsigetHandler = new Handler(new DsiHandlerCallback(this, 0));
    private ArrayAdapter mDsiAdapter;
    
    TextviewThread mTextviewThread = null;
    TextView mShowTitle;
	private Thread mThread;
	private TrackRunnable mTrackRunnable;
    int mSarUsecaseStateIdx = 0;
    Spinner mSpinnerSetDsi;
    private Switch mShowDsiSetSwitch;
    private static final String COLOR_BG_DEFAULT_VALUE = "#FF0000";
    private static final String COLOR_BG_TEST_VALUE = "#0BA683";
    public int mCurrentDsiValue = 0;
    private Button mSarEnhanceButton;
    public static final String DYNAMIC_SERVICE = "persist.vendor.radio.dynamic_sar";
    private static final String BUNDLE_CLASS = "BUNDLE_CLASS";
	
    /**
     * Permission class. -1 means undecided, below zero is treated as denied, 0 as full, and above
     * zero as bits that can be ORed with a network result.
     */
    public long mClass = -1;
	
	private static final int LOOP_TRACK_MAX_COUNT = 100;
    /**
     * Extra bytes added to every hook payload array by onGetHookMsgBytes. The static block sets it
     * to 16.
     */
    private static final int HOOK_HEAD_SIZE;
    private static final String HOOK_IDENTIFIER = "QOEMHOOK";
    private static final int INT_SIZE = 4;
    /**
     * QCRIL_REQ_HOOK_OEM_COMMON is the request id that setProperties passes to sendRequest.
     */
    private static final int QCRILHOOK_FEATURE_CTL_CMN = 524976;
    private static final int QCRIL_REQ_HOOK_OEM_COMMON = 524970;

    private final int EVENT_PERMISSION_CHECK_DONE = 1;
    CmdProcThread mCmdProc = null;
    private Handler mCmdHandler = null;
    private final int DEFAULT_PHONE_ID = 0;
    /**
     * setProperties sends nothing until this static flag is true. The flag is shared by all
     * instances because it is static.
     */
    public static boolean mQcRilHookReady;
    static QcRilHook mQcRilHook;

    private QcRilHookCallback mQcrilHookCb = new QcrilHookCallbackImpl(3, this);
    /**
     * Each switch uses the same listener class with a distinct second argument.
     */
    private CompoundButton.OnCheckedChangeListener mSarWitchListener = new CompoundListener(this, 0);
    private CompoundButton.OnCheckedChangeListener mAudioSwitchListener = new CompoundListener(this, 1);
    private CompoundButton.OnCheckedChangeListener mLockSwitchListener = new CompoundListener(this, 2);
    private CompoundButton.OnCheckedChangeListener mShowDsiSetSwitchListener = new CompoundListener(this, 3);
    private AdapterView.OnItemSelectedListener mDsiSelecterListener = new DsiSelectListener(this, 0);
    private View.OnClickListener mSarEnhanceListener = new EnhanceClickListener(this, 2);

    public static final int EVENT_PROP_GET = 24;
    /**
     * Written as the first int of the property-set payload and used as the what of the reply
     * Message.
     */
    public static final int EVENT_PROP_SET = 25;

    private Handler sarbuttonHandler = new SarButtonHandler(9, this);

    static {
        HOOK_HEAD_SIZE = 16;
    }

    public CitSarAuthenticaTestActivity() {
    }

    /**
     * Shows mCurrentDsiValue, then queues EVENT_SAR_GET_STATUS with both args 0 on the command
     * thread through sendMsgToHandler.
     */
    final void CurrentDsiSet() {
        mCurrentDsiValueGet.setText(String.valueOf(mCurrentDsiValue));
        sendMsgToHandler(EVENT_SAR_GET_STATUS, 0, 0);
    }

    /**
     * The returned buffer is backed by the given array, so puts into the buffer fill the array
     * itself. Native order means ints are written in the device's byte order.
     */
    public static ByteBuffer createBufferWithNativeByteOrder(byte[] array) {
        ByteBuffer result = ByteBuffer.wrap(array);
        result.order(ByteOrder.nativeOrder());
        return result;
    }

    /**
     * Broadcasts the usecase index as a decimal string. For example, index 3 is sent as the extra
     * "3".
     */
    final void handleSarUsecaseSet() {
        Intent intent = new Intent(MODEM_SAR_INTENT);
        intent.putExtra(MODEM_SAR_STATE, String.valueOf(mSarUsecaseStateIdx));
        sendBroadcast(intent);
    }

    /**
     * The switches are set unchecked before their listeners are attached, so these setChecked
     * calls cannot trigger the listeners.
     */
    private void initView() {
        this.mRECEIVERValueGet = (TextView) findViewById(R.id.centor_left_close_display);
        this.mCABLEValueGet = (TextView) findViewById(R.id.centor_right_separate_display);
        this.mHOTSPOTValueGet = (TextView) findViewById(R.id.bottom_left_hotspot_display);
        this.mSENSOR1ValueGet = (TextView) findViewById(R.id.bottom_left_sensor1_display);
        this.mSENSOR2ValueGet = (TextView) findViewById(R.id.bottom_right_sensor2_display);
        this.mCurrentDsiValueGet = (TextView) findViewById(R.id.top_right_dsi_display);
        this.mShowTitle = (TextView) findViewById(R.id.show_title);
        this.mSpinnerSetDsi = (Spinner) findViewById(R.id.spinner_dsi);
        this.mDsiAdapter = ArrayAdapter.createFromResource(this, R.array.dsi_args, 17367048);
        this.mDsiAdapter.setDropDownViewResource(17367049);
        this.mSpinnerSetDsi.setAdapter(this.mDsiAdapter);
        // The first DSI entry is selected before the item-selected listener is attached.
        this.mSpinnerSetDsi.setSelection(0, true);
        this.mSpinnerSetDsi.setOnItemSelectedListener(this.mDsiSelecterListener);
        this.mAudioSwitch = (Switch) findViewById(R.id.audio_switch);
        this.mLockSwitch = (Switch) findViewById(R.id.lock_switch);
        this.mSarSwitch = (Switch) findViewById(R.id.button_sar_set);
        this.mShowDsiSetSwitch = (Switch) findViewById(R.id.show_dsi_state);
        this.mSarEnhanceButton = (Button) findViewById(R.id.enhance_button);
        this.mAudioSwitch.setChecked(false);
        this.mLockSwitch.setChecked(false);
        this.mSarSwitch.setChecked(false);
        this.mLockSwitch.setOnCheckedChangeListener(this.mLockSwitchListener);
        this.mSarSwitch.setOnCheckedChangeListener(this.mSarWitchListener);
        this.mAudioSwitch.setOnCheckedChangeListener(this.mAudioSwitchListener);
        this.mShowDsiSetSwitch.setOnCheckedChangeListener(this.mShowDsiSetSwitchListener);
        this.mSarEnhanceButton.setOnClickListener(this.mSarEnhanceListener);
        log("display items initialization completed");
    }

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The checker thread is always built with sarbuttonHandler, but it is only started when the
     * local class is not 0. A class of 0 skips it and enables the controls at once.
     */
    private void onCheckAndInitSarSetWithPermission() {
        log("onCheckAndInitSarSetWithPermission");
        Handler nextHandler = this.sarbuttonHandler;
        Thread permission = new XiaoMiServerPermissionCheck(this, nextHandler, 1);
        this.mClass = XiaoMiServerPermissionCheck.onGetInitPermissionClass();
        // class 0 means full permission; anything else needs the network check
        if (0L != this.mClass) {
            log("The permission is limit, will check it from xiaomi network.");
            permission.start();
        } else {
            log("The permission is allowed, will enable sar set button.");
            onChangeSarSetButton();
        }
    }

    /**
     * Returns null for null input. Otherwise it returns a native-order view over the same array.
     */
    private ByteBuffer onGetHookMsgBuffer(byte[] hookBytes) {
        if (hookBytes == null) {
            log("hookBytes is null");
            return null;
        }
        ByteBuffer byteBuffer = createBufferWithNativeByteOrder(hookBytes);
        return byteBuffer;
    }

    /**
     * Returns a zero-filled array of 16 + msg_len bytes. For example, msg_len 45 gives 61 bytes.
     */
    private byte[] onGetHookMsgBytes(int msg_len) {
        int headSize = HOOK_HEAD_SIZE;
        log("onGetHookMsgBytes, HOOK_HEAD_SIZE = " + headSize + ", msg_len = " + msg_len);
        return new byte[(headSize + msg_len)];
    }

    /**
     * Both null checks return an empty array instead of null, so setProperties still sends a
     * request.
     */
    private byte[] onPkHookPropSet(String propName, String value) {
        Log.d(TAG, "onPkHookPropSet, propName = " + propName + ", value = " + value);
        byte[] hookBytes = new byte[0];
        if (propName == null) {
            Log.d(TAG, "propName is null");
            return hookBytes;
        } else if (value == null) {
            Log.d(TAG, "value is null");
            return hookBytes;
        } else {
            int propName_len = propName.length();
            int value_len = value.length();
            // id + name length + name + value length + value
            int num_elements = (propName_len + 8) + 4 + value_len;
            byte[] hookBytes2 = onGetHookMsgBytes(num_elements);
            ByteBuffer byteBuffer = onGetHookMsgBuffer(hookBytes2);
            // Writes start at position 0 of the array.
            byteBuffer.putInt(EVENT_PROP_SET);
            byteBuffer.putInt(propName_len);
            byteBuffer.put(propName.getBytes());
            byteBuffer.putInt(value_len);
            byteBuffer.put(value.getBytes());
            // The bytes were written through the buffer that wraps this array, so the array
            // already holds the payload.
            return hookBytes2;
        }
    }

    /**
     * Requires mCmdProc, which onCreate creates. The handler is read fresh on each call, and if
     * the command thread has not set it yet, the message is dropped after an error log.
     */
    final void sendMsgToHandler(int message, int arg1, int arg2) {
        Log.d(TAG, "sendMsgToHandler, Message = " + message + ", arg1 = " + arg1 + ", arg2 = " + arg2);
        CmdProcThread cmdProcThread = this.mCmdProc;
        if (cmdProcThread.handler == null) {
            Log.e(TAG, "getCmdHandler, handler is NULL!!!");
        }
        Handler handler = cmdProcThread.handler;
        this.mCmdHandler = handler;
        if (handler != null) {
            Message cmdMsg = handler.obtainMessage(message, arg1, arg2);
            this.mCmdHandler.sendMessage(cmdMsg);
        }
    }

    /**
     * The reply goes to a HookMessageCallback wrapping a Message with what 25. Any exception from
     * sendRequest is logged and swallowed.
     */
    final void setProperties(String propName, String value) {
        Log.d(TAG, "properties set req");
        if (mQcRilHookReady) {
            //change properties
            Message oem2Msg = Message.obtain(null, 25, 0, 0);
            HookMessageCallback qcrilHook = new HookMessageCallback(this, oem2Msg, 1);
            try {
                mQcRilHook.sendRequest(QCRIL_REQ_HOOK_OEM_COMMON, onPkHookPropSet(propName, value), qcrilHook);
                return;
            } catch (Exception e) {
                Log.e(TAG, "set prop failed", e);
                return;
            }
        }
        Log.e(TAG, "setProperties: QcRilHook is not ready!!!");
    }

    @Override
    public String getClassName() {
        return CitSarAuthenticaTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitSarAuthenticaTestActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_others);
    }

    /**
     * Must run before startTrack or stopTrack, because those call methods on mAudioTrack without a
     * null check. Example: 8000 Hz mono 16-bit PCM with the minimum buffer reported by the
     * platform.
     */
    public void initAudioTrack() {
        Log.d(TAG,"initAudioTrack()");
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Set Audio
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);

        mRecBufSize = AudioTrack.getMinBufferSize( SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                    AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new byte[mRecBufSize];

        mAudioTrack =new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);
    }

    /**
     * A negative class shows the permission error and leaves the controls hidden. Any class of 0
     * or more reveals them and shows the check-status text.
     */
    public void onChangeSarSetButton() {
        log("onChangeSarSetButton");
        if (this.mClass < 0) {
            log("do nothing");
            onUpdateOptStatusView(false, getString(R.string.permission_error));
            return;
        }
        log("mClass >= 0");
        this.mShowDsiSetSwitch.setVisibility(View.VISIBLE);
        this.mAudioSwitch.setVisibility(View.VISIBLE);
        this.mRECEIVERValueGet.setVisibility(View.VISIBLE);
        this.mCABLEValueGet.setVisibility(View.VISIBLE);
        this.mHOTSPOTValueGet.setVisibility(View.VISIBLE);
        this.mSENSOR1ValueGet.setVisibility(View.VISIBLE);
        this.mSENSOR2ValueGet.setVisibility(View.VISIBLE);
        this.mSarEnhanceButton.setVisibility(View.VISIBLE);
        onUpdateOptStatusView(true, getString(R.string.check_status));
        log("set button visible");
    }

    /**
     * The permission check runs last, after the controls are hidden, so the result can only reveal
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_cit_sar_authentica_test);
        this.mIsActivityOn = true;
        mQcRilHook = new QcRilHook(this.mContext, mQcrilHookCb);
        this.mCmdProc = new CmdProcThread(this);
        this.mCmdProc.start();
        this.mTextviewThread = new TextviewThread(this);
        this.mTextviewThread.start();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SENSOR_VALUES_INTENT);
        BroadcastReceiver citSensorValuesReceiver = new SensorValuesReceiver(2,this);
        this.CitSensorValuesReceiver = citSensorValuesReceiver;
        // flag 2 registers the receiver as exported
        registerReceiver(this.CitSensorValuesReceiver, intentFilter, 2);

        log("mRecBufSize: " + this.mRecBufSize);
        log("Broadcast has been initialized");
        log("Acquire dsi real-time display function is enabled!!!");
        //set switch to off state
        initView();
        onUpdateOptStatusView(false, getString(R.string.permission_error));
        this.mAudioSwitch.setVisibility(View.GONE);
        this.mRECEIVERValueGet.setVisibility(View.GONE);
        this.mCABLEValueGet.setVisibility(View.GONE);
        this.mHOTSPOTValueGet.setVisibility(View.GONE);
        this.mSENSOR1ValueGet.setVisibility(View.GONE);
        this.mSENSOR2ValueGet.setVisibility(View.GONE);
        this.mSarEnhanceButton.setVisibility(View.GONE);
        onCheckAndInitSarSetWithPermission();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.CitSensorValuesReceiver);
        super.onDestroy();
        this.mIsActivityOn = false;
       if(this.mIsAudioSwitchClicked){
            this.mAudioManager.setMode(AudioManager.MODE_NORMAL);
            stopTrack();
       }
    }

    /**
     * Expects exactly 5 characters, one flag per view. For example, "10110" sets receiver 1,
     * hotspot 0, sensor1 1, sensor2 1 and cable 0. Any other length, or a missing extra, is logged
     * and ignored.
     */
    public void onEventReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SENSOR_VALUES_INTENT)) {
            String mSensorValuesGet = intent.getStringExtra(SENSOR_VALUES_STATE);
            if (mSensorValuesGet != null && mSensorValuesGet.length() == 5) {
                this.mRECEIVERValueGet.setText(mSensorValuesGet.substring(0, 1));
                this.mHOTSPOTValueGet.setText(mSensorValuesGet.substring(1, 2));
                this.mSENSOR1ValueGet.setText(mSensorValuesGet.substring(2, 3));
                this.mSENSOR2ValueGet.setText(mSensorValuesGet.substring(3, 4));
                this.mCABLEValueGet.setText(mSensorValuesGet.substring(4, 5));
            } else {
                Log.e(TAG,"sensor values length error!" );
            }
        }
    }

    /**
     * Merges the network class into mClass. A missing key reads as 0 and grants class 0. A
     * positive value replaces -1, is ORed into a positive class (2 | 4 = 6), and leaves a class of
     * 0 unchanged. A negative value overwrites mClass.
     */
    public void onInitMainViewWithPermission(Bundle data) {
        log("onInitMainViewWithPermission");
        if (data == null) {
            log("data is null");
            return;
        }
        long classFromNet = data.getLong(BUNDLE_CLASS);
        log("mClass: " + this.mClass + ", classFromNet = " + classFromNet);
        if (0L != classFromNet) {
            if (classFromNet > -1L) {
                if (this.mClass < 0) {
                    this.mClass = classFromNet;
                } else if (this.mClass > 0) {
                    this.mClass |= classFromNet;
                }
            } else {
                this.mClass = classFromNet;
            }
        } else {
            this.mClass = 0;
        }
        onChangeSarSetButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume, because stopTrack sets it.
        this.mIsTestFinished = false;
    }


    /**
     * Returns early if desc is null or the layout or status text is not found. A true flag shows
     * the manual-version text on the test colour. A false flag hides the DSI switch and shows the
     * dev-version text on the default colour.
     */
    public void onUpdateOptStatusView(boolean isError, String desc) {
        log("onUpdateOptStatusView, desc = " + desc + ", erro = " + isError);
        if (desc == null) {
            log("desc is null");
            return;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_status_modem_data_backup_recovery);
        if (layout == null) {
            log("layout_status_modem_data_backup_recovery layout is null");
            return;
        }
        this.mCurrentTextShow = (TextView)findViewById(R.id.txt_sample_status_modem_data_backup_recovery);
        TextView txt = (TextView) findViewById(R.id.txt_status_modem_data_backup_recovery);
        if (txt == null) {
            log("txt is null");
            return;
        }
        if (isError) {
            this.mCurrentTextShow.setText(CitApplication.getApp().getString(R.string.manual_version));
            layout.setBackgroundColor(Color.parseColor(COLOR_BG_TEST_VALUE));
        } else {
            this.mShowDsiSetSwitch.setVisibility(View.GONE);
            this.mCurrentTextShow.setText(CitApplication.getApp().getString(R.string.dev_version));
            layout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_VALUE));
        }
        txt.setText(desc);
        log(desc);
    }

    // start track
    public synchronized void startTrack() {
    
        Log.d(TAG,"start()");
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            // Rebuilds the track on the music stream when the current one is uninitialized, for
            // example after stopTrack released it. It reuses mRecBufSize from initAudioTrack.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);
        }

    
        Log.d(TAG,"AudioTrack.play()");
        mAudioTrack.play();

        // A new runnable and thread are created on every call, after play has started.
        mTrackRunnable = new TrackRunnable(this);
        mThread = new Thread(mTrackRunnable);
        mThread.start();
        Log.d(TAG,"start track...");
    
    }

    @SuppressLint(value={"MissingPermission"})
    public void stopTrack() {
        Log.d(TAG,"stopTrack()");
        // The finished flag is set before the track is stopped and released. The thread and
        // runnable references are dropped without joining the thread.
        mIsTestFinished = true;
        if (mTrackRunnable != null){
            mTrackRunnable = null;
            mThread = null;
        }
        // Only an initialized track is stopped and released. After release, its state no longer
        // reads as initialized, so a second call skips this block.
        if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
        Log.d(TAG,"stop track...");
    }



}
