/*
 * Runs a test screen for dynamic SAR on the modem. It picks group or per-index AT commands from
 * the device name and hardware region, sends them to the modem by reflection on a telephony Phone,
 * and shows the DSI values that come back for each antenna. Sensor states arrive by broadcast;
 * each one updates the sensor views and starts a new DSI query, whose reply returns through
 * DsiCallbackHandler to showAntsDsiValues. The test controls stay hidden until the permission
 * class mClass is read locally or merged from a network check, after which onChangeSarSetButton
 * shows them. An optional audio track plays while the audio mode is set to in-call.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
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
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.miui.cit.CitApplication;
import com.miui.cit.XiaoMiServerPermissionCheck;
import com.miui.cit.view.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class CitSarMtkAuthenticaTestActivity extends BaseActivity {

    private static final String TAG = "CitMtkAuthenticaTestActivity";
    // for permission check
    private static final String BUNDLE_CLASS="BUNDLE_CLASS";

    private static final String MODEM_SAR_STATE = "modem_sar_state";
    private static final String MODEM_SWITCH_STATE = "modem_switch_state";
    /**
     * Action and extra key used by handleSarUsecaseSet, which passes the use-case index as a
     * string.
     */
    private static final String MODEM_SAR_INTENT = "com.android.phone.modemsar.state";
    private static final String MODEM_SWITCH_INTENT = "com.android.phone.modemswitch.state";
    /**
     * Read in checkSarSwitchSatate; only the integer 1 counts as on, and any other value or an
     * unset property counts as off.
     */
    private static final String PROPERTY_DYNAMIC_SAR = "persist.vendor.radio.dynamic_sar";
    private static final String PROPERTY_DEVICE_NAME = "ro.product.device";
    private static final String PROPERTY_HWC = "ro.boot.hwc";
    /**
     * Action the sensor receiver is registered for in onCreate; onEventReceive reads the state
     * string from the SET_SENSOR_VALUES_STATE extra.
     */
    private static final String SET_SENSOR_VALUES_INTENT = "com.android.set.sensor.values";
    private static final String SET_SENSOR_VALUES_STATE = "sensor_values_set";

    /**
     * Path checked by loadConfigFile; when the file exists it is parsed with SAX into
     * mDSiValueMap.
     */
    private static final String DSI_MAP_ADDRESS = "/sdcard/debug/config.xml";
    private static final String DEFAULT_DSI = ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";

    private static final String COLOR_BG_DEFAULT_VALUE = "#FF0000";
    private static final String COLOR_BG_TEST_VALUE = "#0BA683";

    /**
     * Comma-separated device lists per region; chooseSarATCmd tests them with String.contains
     * against ro.product.device.
     */
    private static final String TA_SAR_CN_DEVICE="corot,duchamp";
    private static final String TA_SAR_GL_DEVICE="duchamp";
    private static final String TA_SAR_IN_DEVICE="duchamp";

    /**
     * The group form is the default, and its query reply carries all antenna values after the
     * scenario name. The per-index form replaces all three command fields when chooseSarATCmd
     * selects TA mode.
     */
    private static final String GROUP_SAR_SET_CMD="AT+EGMC=1,\"sar_scenario_all\"";
    private static final String GROUP_SAR_QUERY_CMD_TAIL="+EGMC:";
    private static final String NON_GROUP_SAR_SET_CMD="AT+ERFIDX=1";
    private static final String NON_GROUP_SAR_QUERY_CMD_TAIL="+ERFIDX:";
    private static final String GROUP_SAR_QUERY_CMD="AT+EGMC=0,\"sar_scenario_all\"";
    private static final String NON_GROUP_SAR_QUERY_CMD="AT+ERFIDX?";
    /**
     * On releases at or above this number the reflective RIL call is skipped entirely, so no reply
     * message is delivered.
     */
    private static final int ANDROID_V_VERSION=15;

    public static final String FK_CDMA_SLOT="persist.vendor.radio.cdma_slot";
    public static final String FK_MTK_93_SUPPORT ="ro.vendor.mtk_ril_mode";
    Switch mSarSwitch;
    Switch mLockSwitch;

    /**
     * Replaced by readXmlBySAX with the SAX handler's result; it starts as an empty map in
     * onCreate.
     */
    public HashMap mDSiValueMap;
    Spinner mSpinnerSetDsi;

    private static final int EVENT_PERMISSION_CHECK_DONE = 1;

    //audio related
    private static final int SAMPLE_RATE = 8000;
    private AudioManager mAudioManager;
    private Switch mAudioSwitch;
    private Thread mThread;
    protected AudioTrack mAudioTrack;
    /**
     * Minimum AudioTrack buffer size in bytes for 8 kHz mono 16-bit PCM; the same value sizes
     * mBuffer.
     */
    int mRecBufSize;
    byte[] mBuffer;
    /**
     * Set true by stopTrack and reset by onResume; the activity neither joins nor interrupts
     * mThread.
     */
    boolean mIsAudioTestFinished = false;
    private  MtkTrackRunnable  mTrackRunnable;

    // define variables
    public boolean mIsActivityActivated = false;

    /**
     * Index sent as a string by handleSarUsecaseSet.
     */
    int mSarUsecaseStateIdx = 0;
    boolean mSarSwitchState = false;

    // permission class
    public long mClass = -1;

    public boolean mIsConfigFileLoaded = false;

    /**
     * Defaults to the group commands. chooseSarATCmd swaps these three fields together, so the
     * query and the expected reply prefix always belong to the same form.
     */
    String mSarSetCmd=GROUP_SAR_SET_CMD;
    public String mSarQueryCmd= GROUP_SAR_QUERY_CMD;
    public String mSarQueryCmdTail=GROUP_SAR_QUERY_CMD_TAIL;

    /**
     * True only when chooseSarATCmd matched a TA device; it decides which reply format
     * showAntsDsiValues parses.
     */
    boolean mIsTASarSupported=false;

    private void checkSarSwitchSatate() {
        // Must run after initView, because mSarSwitch is assigned there. Changing the check state
        // fires the SarSwitch listener that initView attached.
        mSarSwitchState = (1 == SystemProperties.getInt(PROPERTY_DYNAMIC_SAR, 0));
        Log.d(TAG, "sar switch state is: " + mSarSwitchState);
        mSarSwitch.setChecked(mSarSwitchState);
    }


    /**
     * Picks the command set from ro.boot.hwc (CN, GL or IN, case-insensitive) and the device name.
     * A listed device gets the per-index commands and TA mode; any other device or region keeps
     * the group defaults with TA off. Example: hwc "gl" on a device found in TA_SAR_GL_DEVICE
     * selects AT+ERFIDX=1, AT+ERFIDX? and "+ERFIDX:".
     */
    private void chooseSarATCmd(){
        String name=SystemProperties.get(PROPERTY_DEVICE_NAME);
        String hwc=SystemProperties.get(PROPERTY_HWC);
        if(hwc.equalsIgnoreCase("CN")){
            if(TA_SAR_CN_DEVICE.contains(name)){
                mSarSetCmd=NON_GROUP_SAR_SET_CMD;
                mSarQueryCmd=NON_GROUP_SAR_QUERY_CMD;
                mSarQueryCmdTail=NON_GROUP_SAR_QUERY_CMD_TAIL;
                mIsTASarSupported=true;
                this.log("CN TA Mode");
            } else {
                mIsTASarSupported=false;
                this.log("CN Legacy Mode");
            }
        } else if(hwc.equalsIgnoreCase("GL")){
            if(TA_SAR_GL_DEVICE.contains(name)){
                mSarSetCmd=NON_GROUP_SAR_SET_CMD;
                mSarQueryCmd=NON_GROUP_SAR_QUERY_CMD;
                mSarQueryCmdTail=NON_GROUP_SAR_QUERY_CMD_TAIL;
                mIsTASarSupported=true;
                this.log("GL TA Mode");
            } else {
                mIsTASarSupported=false;
                this.log("GL Legacy Mode");
            }
        } else if(hwc.equalsIgnoreCase("IN")) {
            if(TA_SAR_IN_DEVICE.contains(name)){
                mSarSetCmd=NON_GROUP_SAR_SET_CMD;
                mSarQueryCmd=NON_GROUP_SAR_QUERY_CMD;
                mSarQueryCmdTail=NON_GROUP_SAR_QUERY_CMD_TAIL;
                mIsTASarSupported=true;
                this.log("IN TA Mode");
            } else {
                mIsTASarSupported=false;
                this.log("IN Legacy Mode");
            }
        }else{
            mIsTASarSupported=false;
            this.log("Legacy Mode");
        }
    }
    /**
     * Get SIM capabilty.
     * @return phone id.
     */
    public static int getCapabilitySim() {
        // Maps the SIM-switch property to a phone id. The values "1", "2" and "3" all give 0, and
        // the default is "1". Any other value gives -1, which getmPhone's main case passes
        // straight to PhoneFactory.
        int phoneId = -1;
        String capbilitySim = SystemProperties.get("persist.vendor.radio.simswitch", "1");
        switch (capbilitySim) {
        case "1":
        case "2":
        case "3":
            phoneId = 0;
            break;
        default:
            break;
        }
        if (phoneId != -1) {
            log("main card phoneid = " + phoneId);
        } else {
            log("read phone id error");
        }
        return phoneId;
    }
    public static Phone getCdmaPhone() {
        Phone phone = null;
        try{
            // Without the 93 modem mode the CDMA slot property is 1-based, so the default "1"
            // gives phone 0; with that mode the capability SIM is used instead. A non-numeric
            // property or any other exception is logged, and null is returned.
            if (!is93Modem()) {
                String sCdmaSlotId = SystemProperties.get(FK_CDMA_SLOT, "1");
                log("sCdmaSlotId = " + sCdmaSlotId);
                phone = PhoneFactory.getPhone(Integer.parseInt(sCdmaSlotId) - 1);
            } else {
                phone = PhoneFactory.getPhone(getCapabilitySim());
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
        return phone;
    }
    /**
     * Static phone cache shared by every instance; mPhone holds whichever phone the most recent
     * getmPhone call resolved.
     */
    public static Phone mPhone;
    public static Phone mPhoneMain;
    public static Phone mPhoneCdma;
    public static Phone mPhoneSlot1;
    public static Phone mPhoneSlot2;
    public static Phone getmPhone(int phoneid) {
        // -1 resolves the main phone again on every call. 0 and 1 fetch their slot once and reuse
        // it, and 255 resolves the CDMA phone again. Any other id leaves mPhone unchanged, so the
        // previous phone, or null, is returned.
        switch (phoneid) {
        case -1:
            mPhoneMain = PhoneFactory.getPhone(getCapabilitySim());
            mPhone = mPhoneMain;
            break;
        case 0:
            if (mPhoneSlot1 == null) {
                mPhoneSlot1 = PhoneFactory.getPhone(0);
            }
            mPhone = mPhoneSlot1;
            break;
        case 1:
            if (mPhoneSlot2 == null) {
                mPhoneSlot2 = PhoneFactory.getPhone(1);
            }
            mPhone = mPhoneSlot2;
            break;
        case 255:
            mPhoneCdma = getCdmaPhone();
            mPhone = mPhoneCdma;
            break;
        default:
            break;
        }
        log("getmPhone, phoneid = " + phoneid);
        return mPhone;

    }
    public static void invokeOemRilRequestStringsEm(int phoneid, String[] strings, Message result) {
        // Both wrappers forward unchanged; the two-argument overload further down always targets
        // phone id -1.
        invokeOemRilRequestStringsEmHidl(phoneid, strings, result);
    }
    private static void invokeOemRilRequestStringsEmHidl(int phoneid, String[] strings, Message result) {
        invokeOemRilRequestStringsEmPhone(phoneid, strings, result);
    }
    private static void invokeOemRilRequestStringsEmPhone(int phoneid, String[] strings, Message result) {
        // Calls invokeOemRilRequestStrings by reflection. A phone class without that method, or a
        // null phone from getmPhone, ends in the catch, which only logs, and the result message is
        // then never sent.
        if (SystemProperties.getInt("ro.build.version.release", 0) < ANDROID_V_VERSION) {
            try {
                Phone phone = getmPhone(phoneid);
                phone.getClass().getMethod("invokeOemRilRequestStrings", String[].class, Message.class).invoke(phone, strings, result);
            } catch (Exception e) {
                log(e.getMessage());
                log("get phone invokeOemRilRequestStrings failed");
            }
        }
    }
    public static void invokeOemRilRequestStringsEm(String[] strings, Message result) {
        invokeOemRilRequestStringsEm(-1, strings, result);
    }

    public static boolean is_support_93_md = false;
    public static boolean is93Modem() {
        // Recomputed on every call, so the static flag holds the latest property read.
        is_support_93_md = "c6m_1rild".equals(SystemProperties.get(FK_MTK_93_SUPPORT));
        return is_support_93_md;
    }

    final void handleSarUsecaseSet() {
        Intent intent = new Intent(MODEM_SAR_INTENT);
        // For example, index 2 is broadcast as the extra "2".
        intent.putExtra(MODEM_SAR_STATE, String.valueOf(mSarUsecaseStateIdx));
        sendBroadcast(intent);
    }

    final void setSarSwitch(boolean enabled) {
        Log.d(TAG, "set sar switch to " + enabled);
    }

    final void setDsiValues(String scenario) {
        // The second element is empty, unlike queryDsiValues, which passes the expected reply
        // prefix there.
        String[] strings = new String[]{scenario, ""};
        sendATCommand(strings);
    }

    final void showAntsDsiValues(String response) {
        if(this.mIsTASarSupported){
            // TA reply: takes the value after the first comma following the colon, removes spaces,
            // and shows it on all eleven antennas. Example: "+ERFIDX: 1, 3" gives " 1, 3", then "
            // 3", then "3". A reply without a colon or that comma throws from the array indexing.
            String str = response.split(":")[1].split(",")[1].replace(" ","");
            log("DSI from modem side, dsi value is "+ str);
            mCurrentDsiValueGetAnt0.setText(str);
            mCurrentDsiValueGetAnt1.setText(str);
            mCurrentDsiValueGetAnt2.setText(str);
            mCurrentDsiValueGetAnt3.setText(str);
            mCurrentDsiValueGetAnt4.setText(str);
            mCurrentDsiValueGetAnt5.setText(str);
            mCurrentDsiValueGetAnt6.setText(str);
            mCurrentDsiValueGetAnt7.setText(str);
            mCurrentDsiValueGetAnt8.setText(str);
            mCurrentDsiValueGetAnt9.setText(str);
            mCurrentDsiValueGetAnt10.setText(str);
        }else{
            // Group reply: takes the text after the first occurrence of all followed by a double
            // quote, strips the commas, and gives each character to one antenna. The result needs
            // at least 11 characters, and each value must be a single digit. Example:
            // ",1,2,0,0,0,0,0,0,0,0,0" becomes "12000000000", so antenna 0 shows "1" and antenna 1
            // shows "2".
            String str = response.split("all\"")[1].replace(",", "");

            mCurrentDsiValueGetAnt0.setText(str.substring(0,1));
            mCurrentDsiValueGetAnt1.setText(str.substring(1,2));
            mCurrentDsiValueGetAnt2.setText(str.substring(2,3));
            mCurrentDsiValueGetAnt3.setText(str.substring(3,4));
            mCurrentDsiValueGetAnt4.setText(str.substring(4,5));
            mCurrentDsiValueGetAnt5.setText(str.substring(5,6));
            mCurrentDsiValueGetAnt6.setText(str.substring(6,7));
            mCurrentDsiValueGetAnt7.setText(str.substring(7,8));
            mCurrentDsiValueGetAnt8.setText(str.substring(8,9));
            mCurrentDsiValueGetAnt9.setText(str.substring(9,10));
            mCurrentDsiValueGetAnt10.setText(str.substring(10,11));
            log("DSI from modem side, ant len = "+ str.length());
        }
    }

    private void sendATCommand(String[] strings) {
        log("send at cmd : " + strings[0]);
        // Every command goes to the main phone (id -1) with message code 6 on DsiCallbackHandler,
        // so replies are handled on that handler's looper.
        Message result = DsiCallbackHandler.obtainMessage(6);
        invokeOemRilRequestStringsEm(strings, result);
    }

    public final boolean loadConfigFile() {
        File file = new File(DSI_MAP_ADDRESS);
        // Returns true whenever the file exists, even if parsing fails; only the log line depends
        // on readXmlBySAX.
        if (file.exists()) {
            if (readXmlBySAX(DSI_MAP_ADDRESS)) {
                Log.d(TAG, "xml file parsed successfully");
            }
            return true;
        }
        Log.d(TAG, "file path not exit");
        return false;
    }

    public final void queryDsiValues(String cmd, String tail) {
        // The second element is the reply prefix the modem response should carry, for example
        // "+EGMC:" in group mode.
        sendATCommand(new String[]{cmd, tail});
    }

    /**
     * Built on the main looper and handed to the permission-check object together with
     * EVENT_PERMISSION_CHECK_DONE.
     */
    private final Handler sarbuttonHandler = new AuxiliaryHandler(this, Looper.getMainLooper(), 11);
    private void onCheckAndInitSarSetWithPermission() {
        XiaoMiServerPermissionCheck xiaoMiServerPermissionCheck;

        log("onCheckAndInitSarSetWithPermission");
        xiaoMiServerPermissionCheck = new XiaoMiServerPermissionCheck(this, sarbuttonHandler,
            EVENT_PERMISSION_CHECK_DONE);
        mClass =  XiaoMiServerPermissionCheck.onGetInitPermissionClass();

        // A local class of 0 shows the controls at once. Any other value starts the network check,
        // and the controls stay as onCreate left them in the meantime.
        if (0 != mClass) {
            //permission is not allowed
            log("The permission is limit, will check it from xiaomi network.");
            xiaoMiServerPermissionCheck.start();
        } else {
            log("The permission is allowed, will enable sar set button.");
            onChangeSarSetButton();
        }
    }

    public void onInitMainViewWithPermission(Bundle data) {
        log("onInitMainViewWithPermission");
        if (null == data) {
            //not expected
            log("data is null");
            return;
        }
        // Merge rules: a network class of 0 forces 0. A positive one is taken when mClass is
        // negative, OR-ed in when mClass is positive, and ignored when mClass is 0. A negative one
        // replaces mClass. Example: mClass 2 with network 4 gives 6, and mClass -1 with network 4
        // gives 4.
        long classFromNet = data.getLong(BUNDLE_CLASS);
        log("mClass: " + mClass + ", classFromNet = " + classFromNet);
        if (0 == classFromNet) {
            //all of the case is not allowed
            mClass = 0;
        } else if (classFromNet > -1) {
            if (mClass < 0) {
                mClass = classFromNet;
            } else if (mClass > 0) {
                mClass = mClass | classFromNet;
            }
        } else {
            mClass = classFromNet;
        }

        onChangeSarSetButton();
        return;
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
        return CitApplication.getApp().getString(2131690483);
    }

    /**
     * Init the views that show the sensor states and the DSI values.
     */
    private void initView() {
        // Must run before onUpdateOptStatusView, onChangeSarSetButton, checkSarSwitchSatate and
        // onEventReceive, because all of them dereference these view fields.
        mRECEIVERValueGet = (TextView) findViewById(R.id.tv_receiver_value);
        mCABLEValueGet = (TextView) findViewById(R.id.tv_cable_value);
        mHOTSPOTValueGet = (TextView) findViewById(R.id.tv_hotspot_value);
        mSENSOR1ValueGet = (TextView) findViewById(R.id.tv_sensor1_value);
        mSENSOR2ValueGet = (TextView) findViewById(R.id.tv_sensor2_value);
        mSENSOR3ValueGet = (TextView) findViewById(R.id.tv_sensor3_value);
        mCurrentDsiValueGetAnt0 = (TextView) findViewById(R.id.tv_current_dsi_value_ant0);
        mCurrentDsiValueGetAnt1 = (TextView) findViewById(R.id.tv_current_dsi_value_ant1);
        mCurrentDsiValueGetAnt2 = (TextView) findViewById(R.id.tv_current_dsi_value_ant2);
        mCurrentDsiValueGetAnt3 = (TextView) findViewById(R.id.tv_current_dsi_value_ant3);
        mCurrentDsiValueGetAnt4 = (TextView) findViewById(R.id.tv_current_dsi_value_ant4);
        mCurrentDsiValueGetAnt5 = (TextView) findViewById(R.id.tv_current_dsi_value_ant5);
        mCurrentDsiValueGetAnt6 = (TextView) findViewById(R.id.tv_current_dsi_value_ant6);
        mCurrentDsiValueGetAnt7 = (TextView) findViewById(R.id.tv_current_dsi_value_ant7);
        mCurrentDsiValueGetAnt8 = (TextView) findViewById(R.id.tv_current_dsi_value_ant8);
        mCurrentDsiValueGetAnt9 = (TextView) findViewById(R.id.tv_current_dsi_value_ant9);
        mCurrentDsiValueGetAnt10 = (TextView) findViewById(R.id.tv_current_dsi_value_ant10);

        mShowTitle = (TextView) findViewById(R.id.tv_show_title);

        ArrayAdapter<CharSequence> dsiAdapter;
        mSpinnerSetDsi = (Spinner) findViewById(R.id.spr_show_dsi0);
        dsiAdapter = ArrayAdapter.createFromResource(this, 2130837509, android.R.layout.simple_spinner_item);
        dsiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSetDsi.setAdapter(dsiAdapter);
        mSpinnerSetDsi.setSelection(0, true);
        mSpinnerSetDsi.setOnItemSelectedListener(dsiSelecterListener);

        mAudioSwitch = (Switch) findViewById(R.id.switch_audio);
        mLockSwitch = (Switch) findViewById(R.id.switch_dsi_lock);
        mSarSwitch = (Switch) findViewById(R.id.switch_sar);
        mShowDsiSetSwitch = (Switch) findViewById(R.id.switch_show_dsi_set);

        // All three start unchecked before their listeners are attached, so these calls do not
        // fire the listeners.
        mAudioSwitch.setChecked(false);
        mLockSwitch.setChecked(false);
        mSarSwitch.setChecked(false);

        mLockSwitch.setOnCheckedChangeListener(LockSwitch);
        mSarSwitch.setOnCheckedChangeListener(SarSwitch);
        mAudioSwitch.setOnCheckedChangeListener(AudioSwitch);
        mShowDsiSetSwitch.setOnCheckedChangeListener(ShowDsiSetSwitch);

        // Marks the views as ready; onDestroy clears the flag again.
        mIsActivityActivated = true;
        log("display items initialization completed");
    }

    public void initAudioTrack() {
        // get audio manager
        Log.d(TAG, "initAudioTrack()");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Buffer size is the minimum the platform reports for 8 kHz mono 16-bit PCM; onCreate
        // reuses it to size mBuffer.
        mRecBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // construct AudioTrack object
        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);
    }

    public synchronized void startTrack() {
        Log.d(TAG, "start()");
        // After stopTrack has released the track its state reads uninitialized, so a second start
        // builds a new track on the music stream instead of the voice-call stream set up by
        // initAudioTrack.
        if (mAudioTrack.getState()== AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mRecBufSize, AudioTrack.MODE_STREAM);
        }

        // start AudioTrack object
        Log.d(TAG, "AudioTrack.play()");
        mAudioTrack.play();
        // Each start creates a new runnable and thread; stopTrack only drops the references to
        // them.
        mTrackRunnable = new MtkTrackRunnable(this);
        mThread = new Thread(mTrackRunnable);
        mThread.start();
        // In-call mode is set after playback starts; stopTrack and onDestroy set the mode back to
        // normal.
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        Log.d(TAG, "start track...");
    }

    public void stopTrack() {
        Log.d(TAG, "stopTrack()");
        // The flag is set first, then the references are dropped without joining, so the thread
        // may still be running when the track below is stopped and released.
        mIsAudioTestFinished = true;
        if (null != mTrackRunnable) {
            mTrackRunnable = null;
            mThread = null;
        }
        // Only an initialized track is stopped and released, so a second stopTrack call skips the
        // release.
        if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        Log.d(TAG, "stop track...");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }
    // handle intent broadcast
    /** Receives the broadcast that carries the sensor values. */
    private BroadcastReceiver mCitSensorValuesReceiver = new androidx.appcompat.app.MtkSensorValuesReceiver(3, this);

    public void onEventReceive(Context context, Intent intent) {
        // Only the sensor-values action is handled; a missing extra returns before any DSI query
        // is sent.
        if (intent.getAction().equals(SET_SENSOR_VALUES_INTENT)) {
            String sensor_values = intent.getStringExtra(SET_SENSOR_VALUES_STATE);
            if (sensor_values == null) {
                Log.e(TAG, "sensor values missing!");
                return;
            }
            // Six characters map in order to receiver, hotspot, sensor 1, sensor 2, sensor 3 and
            // cable; five characters drop sensor 3 and put cable last. Example: "10110" shows
            // receiver 1, hotspot 0, sensor 1 1, sensor 2 1 and cable 0.
            if (sensor_values.length() == 6) {
                mRECEIVERValueGet.setText(sensor_values.substring(0,1));
                mHOTSPOTValueGet.setText(sensor_values.substring(1,2));
                mSENSOR1ValueGet.setText(sensor_values.substring(2,3));
                mSENSOR2ValueGet.setText(sensor_values.substring(3,4));
                mSENSOR3ValueGet.setText(sensor_values.substring(4,5));
                mCABLEValueGet.setText(sensor_values.substring(5,6));
            } else if (sensor_values.length() == 5) {
                mRECEIVERValueGet.setText(sensor_values.substring(0,1));
                mHOTSPOTValueGet.setText(sensor_values.substring(1,2));
                mSENSOR1ValueGet.setText(sensor_values.substring(2,3));
                mSENSOR2ValueGet.setText(sensor_values.substring(3,4));
                mCABLEValueGet.setText(sensor_values.substring(4,5));
            } else {
                Log.e(TAG, "sensor values length error!");
            }
            // Runs for any non-null string, including one of the wrong length, so each broadcast
            // sends one query with the command chosen in chooseSarATCmd.
            queryDsiValues(mSarQueryCmd, mSarQueryCmdTail);
        }
    }

    public void onChangeSarSetButton() {
        log("onChangeSarSetButton");
        // A negative class keeps the controls hidden and shows the failure status. Otherwise the
        // sensor and DSI views, the audio switch and the show-DSI-set switch become visible. The
        // lock switch, title, spinner and SAR switch are not changed here.
        if (mClass < 0) {
            log("do nothing");
            onUpdateOptStatusView(false, getString(2131690381));
        } else {
            log("mClass >= 0");
            mShowDsiSetSwitch.setVisibility(View.VISIBLE);
            mAudioSwitch.setVisibility(View.VISIBLE);
            mRECEIVERValueGet.setVisibility(View.VISIBLE);
            mCABLEValueGet.setVisibility(View.VISIBLE);
            mHOTSPOTValueGet.setVisibility(View.VISIBLE);
            mSENSOR1ValueGet.setVisibility(View.VISIBLE);
            mSENSOR2ValueGet.setVisibility(View.VISIBLE);
            mSENSOR3ValueGet.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt0.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt1.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt2.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt3.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt4.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt5.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt6.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt7.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt8.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt9.setVisibility(View.VISIBLE);
            mCurrentDsiValueGetAnt10.setVisibility(View.VISIBLE);
            // Called after the show-DSI-set switch is made visible; only the false branch of
            // onUpdateOptStatusView hides it again.
            onUpdateOptStatusView(true, getString(2131690526));
            log("set button visible");
        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427404);
        // Starts as an empty map, so readXmlBySAX reports success even when parsing fails before
        // the map is assigned.
        mDSiValueMap = new HashMap();

        // Runs first, so the query thread and the sensor receiver use the chosen query command.
        chooseSarATCmd();

        // Must come before mBuffer, which is sized from mRecBufSize.
        initAudioTrack();

        mBuffer = new byte[mRecBufSize];

        IntentFilter sensor_valueseset = new IntentFilter();
        sensor_valueseset.addAction(SET_SENSOR_VALUES_INTENT);
        // Registered as exported and without a handler, so the receiver runs on the main thread,
        // and no broadcast is handled until onCreate returns and the views exist.
        registerReceiver(mCitSensorValuesReceiver, sensor_valueseset, Context.RECEIVER_EXPORTED);
        Log.d(TAG, "mRecBufSize: "+mRecBufSize);
        Log.d(TAG, "Broadcast has been initialized");
        Log.d(TAG, "Acquire dsi real-time display function is enabled!!!");

        initView();
        // Needs initView first, because onUpdateOptStatusView hides mShowDsiSetSwitch in its false
        // branch.
        onUpdateOptStatusView(false, getString(2131690381));
        // hide the test items until the permission check allows them
        mAudioSwitch.setVisibility(View.GONE);
        mRECEIVERValueGet.setVisibility(View.GONE);
        mCABLEValueGet.setVisibility(View.GONE);
        mHOTSPOTValueGet.setVisibility(View.GONE);
        mSENSOR1ValueGet.setVisibility(View.GONE);
        mSENSOR2ValueGet.setVisibility(View.GONE);
        mSENSOR3ValueGet.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt0.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt1.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt2.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt3.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt4.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt5.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt6.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt7.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt8.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt9.setVisibility(View.GONE);
        mCurrentDsiValueGetAnt10.setVisibility(View.GONE);
        mLockSwitch.setVisibility(View.GONE);
        mShowTitle.setVisibility(View.GONE);
        mSpinnerSetDsi.setVisibility(View.GONE);
        mSarSwitch.setVisibility(View.GONE);
        // When the local class is 0 this calls onChangeSarSetButton synchronously, which shows the
        // views hidden just above.
        onCheckAndInitSarSetWithPermission();

        // Started after the views and the commands are set up; it receives this activity.
        new E.SarDsiQueryThread(this).start();

        // Runs last, so the SarSwitch listener attached in initView reacts to the property state.
        checkSarSwitchSatate();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the flag that stopTrack set, ready for the next playback.
        mIsAudioTestFinished = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so no broadcast reaches the views after destruction; stopTrack then
        // releases the track and sets normal mode again.
        unregisterReceiver(mCitSensorValuesReceiver);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        stopTrack();
        mIsActivityActivated = false;
    }

    /**
     * One listener class serves all four switches, told apart by the index passed in.
     */
    private final CompoundButton.OnCheckedChangeListener SarSwitch = new MtkSarSwitchListener(this, 0);
    private final CompoundButton.OnCheckedChangeListener AudioSwitch = new MtkSarSwitchListener(this, 1);
    private final CompoundButton.OnCheckedChangeListener LockSwitch = new MtkSarSwitchListener(this, 2);
    private final CompoundButton.OnCheckedChangeListener ShowDsiSetSwitch = new MtkSarSwitchListener(this, 3);
    private TextView mCurrentDsiValueGetAnt0;
    private TextView mCurrentDsiValueGetAnt1;
    private TextView mCurrentDsiValueGetAnt10;
    private TextView mCurrentDsiValueGetAnt2;
    private TextView mCurrentDsiValueGetAnt3;
    private TextView mCurrentDsiValueGetAnt4;
    private TextView mCurrentDsiValueGetAnt5;
    private TextView mCurrentDsiValueGetAnt6;
    private TextView mCurrentDsiValueGetAnt7;
    private TextView mCurrentDsiValueGetAnt8;
    private TextView mCurrentDsiValueGetAnt9;

    /* Automatically calls when the value is changed */
    private final AdapterView.OnItemSelectedListener dsiSelecterListener = new MtkDsiSelectListener(this, 1);

    private TextView mShowTitle;
    private TextView mCurrentTextShow;
    private TextView mRECEIVERValueGet;
    private TextView mCABLEValueGet;
    private TextView mHOTSPOTValueGet;
    private TextView mSENSOR1ValueGet;
    private TextView mSENSOR2ValueGet;
    private TextView mSENSOR3ValueGet;
    private Switch mShowDsiSetSwitch;
    /**
     * Bound to the looper of the thread that constructs the activity; sendATCommand attaches its
     * message code 6 to every modem request.
     */
    private final Handler DsiCallbackHandler = new Handler(new MtkDsiQueryCallback(this, 1));

    // parse the xml file and save the result to mDSiValueMap
    private boolean readXmlBySAX(String xmlFile) {

        // If opening fails the stream stays null; the parse then throws, the exception is caught,
        // and mDSiValueMap keeps its previous value.
        InputStream inputstream = null;

        try {
            inputstream = new FileInputStream(xmlFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            U.c_2 utilHandler = new U.c_2(this);
            parser.parse(inputstream, utilHandler);
            Log.d(TAG, "parse xml success");
            // The map is replaced only after a complete parse; a failure partway through leaves
            // the old map in place.
            mDSiValueMap = utilHandler.a();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputstream != null)
                    inputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // True whenever the map is non-null, which includes the empty map from onCreate after a
        // failed parse.
        if (mDSiValueMap != null) {
            return true;
        } else {
            return false;
        }
    }

    public void onUpdateOptStatusView(boolean showButton,String desc) {
        // Returns early on a null desc, a missing status layout or a missing status text view.
        // With showButton true it shows one status string on the COLOR_BG_TEST_VALUE background.
        // With false it hides the show-DSI-set switch and shows the other string on the
        // COLOR_BG_DEFAULT_VALUE background.
        log("onUpdateOptStatusView, desc = " + desc + ", erro = " + showButton);

        if (null == desc) {
            log("desc is null");
            return;
        }

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.layout_status_modem_data_backup_recovery);
        if (null == infoLayout) {
            log("layout_status_modem_data_backup_recovery layout is null");
            return;
        }

        // Both views are looked up again on each call; mCurrentTextShow is reassigned every time.
        mCurrentTextShow = (TextView) findViewById(R.id.tx_optstatus);
        TextView txt = (TextView) findViewById(R.id.s_sar_status);
        if (null == txt) {
            log("txt is null");
            return;
        }

        if (showButton) {
            mCurrentTextShow.setText(CitApplication.getApp().getString(2131690375));
            infoLayout.setBackgroundColor(Color.parseColor(COLOR_BG_TEST_VALUE));
        } else {
            mShowDsiSetSwitch.setVisibility(View.GONE);
            mCurrentTextShow.setText(CitApplication.getApp().getString(2131690376));
            infoLayout.setBackgroundColor(Color.parseColor(COLOR_BG_DEFAULT_VALUE));
        }
        txt.setText(desc);
        log(desc);
        return;
    }

    static void log(String s) {
        // Static, so the static telephony helpers can log through it as well.
        android.util.Log.d(TAG, s);
    }
}
