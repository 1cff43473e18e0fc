/*
 * Runs an interactive wired-headset check. A plug event starts a timed sequence of two
 * HeadsetStepRunnable steps, shows the key-test view and optionally reads and range-checks the
 * left and right HPH impedance nodes. An unplug event cancels pending steps and stops audio if a
 * plug was seen. Plug and unplug callbacks arrive only while registered with
 * HeadsetListenerManager, between onResume and onPause. updateTestResult combines the plug,
 * unplug, play-record, key, impedance and (on two-port devices) long-side and short-side flags,
 * and enables the pass button once all hold. In auto test mode the result is simply whether a
 * headset is plugged at resume.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@com.miui.cit.manager.Configuration("home_audio_head_set_test")
public class CitHeadsetActivity extends CitBaseAudioRecordActivity implements OnHeadsetListener {
    /**
     * Returned by getRecordFileName as the name of the recording file.
     */
    private static String AUDIO_FILE_NAME = "headset_mic_test.pcm";
    /**
     * Delay in ms before mAudioRunnable runs after a plug; the start-record step is posted at 500
     * ms, so this step follows it by 2500 ms.
     */
    private static final int REC_TIME = 3000;
    static final String TAG = CitHeadsetActivity.class.getSimpleName();
    private AudioManager mAudioManager;
    /**
     * Injected config value, empty by default; passed to the keyboard view, and when non-empty it
     * also switches the unplug hint to the digital-headset text (see checkHeadsetUnplug).
     */
    @com.miui.cit.manager.Value(def = "", key = "digital_head_orientation_path_config")
    private String mDigtHeadsetOrientationPath;
    HeadsetKeyBoardView mHeadsetKeyboardView;
    TextView mHeadsetPlugCheckTv;
    private TextView mHeadsetPlugTipTv;
    private TextView mHeadsetTipTv;
    private String mHphLeftPathStr;
    private int mHphLeftVal;
    private String mHphRightPathStr;
    private int mHphRightVal;
    private boolean mIsHeadsetIn;
    private boolean mIsHeadsetOut;
    private boolean mIsHphLeftpass;
    private boolean mIsHphRightpass;
    private boolean mIsNeedCheckHph;
    boolean mIsPlayRecord;
    @com.miui.cit.manager.Value(def = "", key = "long_side_port_path")
    private String mLongSidePortPath;
    @com.miui.cit.manager.Value(def = "", key = "short_side_port_path")
    private String mShortSidePortPath;
    private float mDefaultMasterBalance;
    private String mHeadSetConfig;
    private boolean isTwoTypec;
    private boolean shortResult;
    private boolean longResult;
    private final String HphRightPathDefStr = "/sys/class/hphlr_impedance/hphr";
    private final String HphLeftPathDefStr = "/sys/class/hphlr_impedance/hphl";
    /**
     * Inclusive impedance pass range, 49..69 by default; getHphParamsFromJson replaces both bounds
     * only when the configured list has exactly two entries.
     */
    private int minHph = 49;
    private int maxHph = 69;
    private Handler mAudioHandler = new Handler();
    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;
    /**
     * Fallback direction node, read only when either configured port path is empty; its content
     * must equal one of the state constants' nodeValue.
     */
    private String CHARGE_DIRECTION = "/sys/bus/i2c/drivers/et7480-driver/6-0042/et7480_insert_status";
    /**
     * Port state captured at plug time; onHeadsetUnplug branches on this stored value rather than
     * re-reading, since the plug is already gone when unplug is reported.
     */
    private HeadsetPortInsertState mHeadsetPortInsertState = HeadsetPortInsertState.BOTH_SIDE_PORT_EMPTY;

    /**
     * Step 0 is posted REC_TIME ms after a plug and step 1 500 ms after it; both are removed on
     * unplug, and mAudioRunnable also on pause.
     */
    private Runnable mAudioRunnable = new HeadsetStepRunnable(this, 0);
    private Runnable mStartRecordRunnable = new HeadsetStepRunnable(this, 1);

    @Override public int getAudioSource() {
        return 1;
    }

    /**
     * checkHeadset also sets this stream to half its maximum volume.
     */
    @Override public int getStreamType() {
        return 3;
    }

    @Override public boolean speakerPhoneOn() {
        return true;
    }

    @Override public int playMode() {
        return 0;
    }

    @Override public String getMicType() {
        return null;
    }

    @Override public String getClassName() {
        return CitHeadsetActivity.class.getName();
    }

    @Override public String getDescription() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.test_headset);
    }

    @Override public int getSubContentView() {
        return com.miui.cit.R.layout.cit_headset_layout;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.test_headset);
    }

    @Override public String getRecordFileName() {
        return AUDIO_FILE_NAME;
    }

    /**
     * Setup order matters: audio track and record are initialised before any plug callback, and
     * getHphParamsFromJson runs last so that impedance paths and thresholds are loaded before
     * onResume can call checkHph.
     */
    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initAudioTrack();
        initAudioRecord();
        this.mHeadsetPlugTipTv = findViewById(com.miui.cit.R.id.tip_headset_plug);
        HeadsetKeyBoardView headsetKeyBoardView = findViewById(com.miui.cit.R.id.keyboard_view);
        this.mHeadsetKeyboardView = headsetKeyBoardView;
        headsetKeyBoardView.setDigitalHeadsetOrientationPath(this.mDigtHeadsetOrientationPath);
        this.mHeadsetPlugCheckTv = findViewById(com.miui.cit.R.id.tip_headset_plug_check);
        this.mHeadsetTipTv = findViewById(com.miui.cit.R.id.headset_test_hint);
        HashMap homeMenuListConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_audio_head_set_test");
        // isTwoTypec is read only when the key is present; without it, it stays false and the
        // single-port flow is used. The cast needs the stored value to be a Boolean.
        if (homeMenuListConfig.containsKey("tow_typec")) {
            this.isTwoTypec = (Boolean) homeMenuListConfig.getOrDefault("tow_typec", "false");
        }
        l0.c_2.logDebug(TAG, "isTwoTypec:" + this.isTwoTypec);
        // Pass starts disabled; only updateTestResult enables it.
        setPassButtonEnable(false);
        this.mAutoTestMode = getTestMode();
        getHphParamsFromJson();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On a single-port device every plug runs checkHeadset. On a two-port device the side is read
     * first, and only ordinals 0 and 1 (the short and long side, as onHeadsetUnplug treats them)
     * start the check; ordinals 2 and 3 only show a toast with the raw node value.
     */
    @Override public void onHeadsetPlug() {
        l0.c_2.logDebug(TAG, "onHeadsetPlug,will start record in 500ms");
        if (!this.isTwoTypec) {
            checkHeadset();
            return;
        }
        this.mHeadsetPortInsertState = getHeadsetPortInsertState();
        l0.c_2.logDebug(TAG, "插入时读方向值：" + this.mHeadsetPortInsertState);
        int ordinal = this.mHeadsetPortInsertState.ordinal();
        if (ordinal == 0 || ordinal == 1) {
            checkHeadset();
        } else if (ordinal == 2) {
            Toast.makeText(getApplicationContext(), getString(com.miui.cit.R.string.cit_headset_both_port_inserted) + this.mHeadsetPortInsertState.nodeValue, Toast.LENGTH_LONG).show();
        } else if (ordinal == 3) {
            Toast.makeText(getApplicationContext(), getString(com.miui.cit.R.string.cit_typec_no_port_inserted) + this.mHeadsetPortInsertState.nodeValue, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unplug uses the state stored at the last plug. A side counts as done only if the key test
     * passed before the plug came out. After the first finished side, a HeadsetStepRunnable step
     * is run on the UI thread and a toast asks for the other side; once both longResult and
     * shortResult are set, updateTestResult can pass.
     */
    @Override public void onHeadsetUnplug() {
        l0.c_2.logDebug(TAG, "onHeadsetUnplug");
        if (!this.isTwoTypec) {
            l0.c_2.logDebug(TAG, "无双typec");
            checkHeadsetUnplug();
            return;
        }
        l0.c_2.logDebug(TAG, "拔出时的方向值：" + this.mHeadsetPortInsertState);
        int ordinal = this.mHeadsetPortInsertState.ordinal();
        // Ordinal 0 is handled as the short side, 1 as the long side, and any other ordinal just
        // resets the UI through checkHeadsetUnplug.
        if (ordinal != 0) {
            if (ordinal == 1) {
                checkHeadsetUnplug();
                l0.c_2.logDebug(TAG, "长边mIsHeadsetIn:" + this.mIsHeadsetIn + "mIsHeadsetOut:" + this.mIsHeadsetOut + "mHeadsetKeyboardView.getTestStatus():" + this.mHeadsetKeyboardView.getTestStatus());
                if (this.mHeadsetKeyboardView.getTestStatus()) {
                    this.longResult = true;
                    updateTestResult();
                    R.b_2.p(new StringBuilder("longResult:").append(this.longResult).append("shortResult:"), this.shortResult, TAG);
                    if (!this.shortResult) {
                        runOnUiThread(new HeadsetStepRunnable(this, 2));
                        Toast.makeText(getApplicationContext(), com.miui.cit.R.string.cit_headset_long_side_done, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                checkHeadsetUnplug();
            }
        } else {
            checkHeadsetUnplug();
            l0.c_2.logDebug(TAG, "短边mIsHeadsetIn:" + this.mIsHeadsetIn + "mIsHeadsetOut:" + this.mIsHeadsetOut + "mHeadsetKeyboardView.getTestStatus():" + this.mHeadsetKeyboardView.getTestStatus());
            if (this.mHeadsetKeyboardView.getTestStatus()) {
                this.shortResult = true;
                updateTestResult();
                R.b_2.p(new StringBuilder("longResult:").append(this.longResult).append("shortResult:"), this.shortResult, TAG);
                if (!this.longResult) {
                    runOnUiThread(new HeadsetStepRunnable(this, 3));
                    Toast.makeText(getApplicationContext(), com.miui.cit.R.string.cit_headset_short_side_done, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Unregistering first stops plug callbacks from arriving after release(). The master balance
     * saved in onResume is written back here.
     */
    @Override public void onPause() {
        super.onPause();
        HeadsetListenerManager.get(this).unregister(this);
        release();
        this.mAudioHandler.removeCallbacks(this.mAudioRunnable);
        Settings.System.putFloat(getContentResolver(), "master_balance", this.mDefaultMasterBalance);
    }

    /**
     * Saves the current master balance (0.0 if unset) and forces 0.0 while the test runs. In
     * manual mode the current plug state is fed through the same callbacks, so the screen matches
     * a headset that was already inserted or absent.
     */
    @Override public void onResume() {
        super.onResume();
        HeadsetListenerManager.get(this).register(this);
        boolean isPlugHeadset = CitUtils.isPlugHeadset(this);
        this.mDefaultMasterBalance = Settings.System.getFloat(getContentResolver(), "master_balance", 0.0f);
        Settings.System.putFloat(getContentResolver(), "master_balance", 0.0f);
        // Auto mode fixes the result from the plug state at this moment and sends message 1003 to
        // mHandler after 500 ms, without running the interactive flow.
        if (this.mAutoTestMode) {
            this.mAutoTestResult = isPlugHeadset;
            this.mHandler.sendEmptyMessageDelayed(1003, 500);
        } else if (isPlugHeadset) {
            l0.c_2.logDebug(TAG, "onCreate onHeadsetPlug");
            this.mHeadsetKeyboardView.setVisiblity(true);
            onHeadsetPlug();
        } else {
            l0.c_2.logDebug(TAG, "onCreate onHeadsetUnplug");
            this.mHeadsetKeyboardView.setVisiblity(false);
            onHeadsetUnplug();
        }
    }

    /**
     * Audio is stopped and mIsHeadsetOut set only after a plug was seen, so an unplug at startup
     * does not count as a completed plug-then-unplug cycle. Removing both pending steps keeps a
     * scheduled step from running after the plug is gone.
     */
    private void checkHeadsetUnplug() {
        if (this.mIsHeadsetIn) {
            stopTrack();
            releaseRecord();
            this.mIsHeadsetOut = true;
        }
        this.mAudioHandler.removeCallbacks(this.mAudioRunnable);
        this.mAudioHandler.removeCallbacks(this.mStartRecordRunnable);
        this.mHeadsetPlugCheckTv.setVisibility(8);
        this.mHeadsetKeyboardView.onHeadsetPullOut();
        // Digital hint only when mHeadSetConfig is non-empty and either equals "type_c_digit_head"
        // or an orientation path is set. If the item config is missing, mHeadSetConfig stays null
        // and the analog hint is always shown.
        if (!TextUtils.isEmpty(this.mHeadSetConfig) && ("type_c_digit_head".equals(this.mHeadSetConfig) || !TextUtils.isEmpty(this.mDigtHeadsetOrientationPath))) {
            this.mHeadsetPlugTipTv.setText(com.miui.cit.R.string.cit_digital_headset_plug_hint);
        } else {
            this.mHeadsetPlugTipTv.setText(com.miui.cit.R.string.cit_analog_headset_plug_hint);
        }
        updateTestResult();
    }

    /**
     * Called on every qualifying plug; it restarts the timed sequence from zero and reads the
     * impedance nodes immediately.
     */
    private void checkHeadset() {
        int streamMaxVolume = this.mAudioManager.getStreamMaxVolume(getStreamType());
        R.b_2.k("maxVolume = ", streamMaxVolume, TAG);
        // Integer half of the maximum, e.g. a maximum of 15 gives 7.
        this.mAudioManager.setStreamVolume(getStreamType(), streamMaxVolume / 2, 0);
        // Clearing all pending callbacks first means a repeated plug does not leave steps from an
        // earlier plug scheduled.
        this.mAudioHandler.removeCallbacksAndMessages(null);
        this.mAudioHandler.postDelayed(this.mStartRecordRunnable, 500);
        this.mIsHeadsetIn = true;
        this.mHeadsetKeyboardView.setVisiblity(true);
        this.mHeadsetPlugCheckTv.setVisibility(0);
        this.mHeadsetPlugCheckTv.setText(com.miui.cit.R.string.headset_record);
        this.mAudioHandler.postDelayed(this.mAudioRunnable, REC_TIME);
        this.mHeadsetKeyboardView.onHeadsetPlugIn();
        this.mHeadsetPlugTipTv.setText(com.miui.cit.R.string.cit_headset_plug_finish);
        checkHph();
    }

    /**
     * Only ever enables the pass button and never disables it. The two-port branch adds longResult
     * and shortResult to the same six conditions.
     */
    final void updateTestResult() {
        R.b_2.p(new StringBuilder("updateTestResult:mIsHeadsetIn=").append(this.mIsHeadsetIn).append(", mIsHeadsetOut=")
                .append(this.mIsHeadsetOut).append(", mIsPlayRecord=").append(this.mIsPlayRecord).append(", mIsHphLeftpass:")
                .append(this.mIsHphLeftpass).append(", mIsHphRightpass:").append(this.mIsHphRightpass)
                .append(", mHeadsetKeyboardView.getTestStatus():").append(this.mHeadsetKeyboardView.getTestStatus())
                .append(", longResult:").append(this.longResult).append(", shortResult:"), this.shortResult, TAG);
        if (this.isTwoTypec) {
            if (this.mIsHeadsetIn && this.mIsHeadsetOut && this.mIsPlayRecord && this.mHeadsetKeyboardView.getTestStatus() && this.mIsHphLeftpass && this.mIsHphRightpass && this.longResult && this.shortResult) {
                this.mHeadsetPlugTipTv.setText(com.miui.cit.R.string.cit_headset_pull_finish_test);
                setPassButtonEnable(true);
            }
        } else if (this.mIsHeadsetIn && this.mIsHeadsetOut && this.mIsPlayRecord && this.mHeadsetKeyboardView.getTestStatus() && this.mIsHphLeftpass && this.mIsHphRightpass) {
            this.mHeadsetPlugTipTv.setText(com.miui.cit.R.string.cit_headset_pull_finish_test);
            setPassButtonEnable(true);
        }
    }

    /**
     * Reports the result fixed in onResume: result code 1 when a headset was plugged at that
     * moment, -1 otherwise, then closes the activity.
     */
    @Override
    public void autoTestFinish() {
        Intent intent = R.b_2.b(new StringBuilder("******* in autoTestFinish , mAutoTestResult:"), this.mAutoTestResult, TAG, "itemName", "TEST_HEADSET");
        if (this.mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public String getSummary(Context context) {
        return getString(com.miui.cit.R.string.headset_test);
    }

    /**
     * Reads the node as a decimal integer and keeps it for display. The pass test is inclusive:
     * with the default range, 49 and 69 pass and 48 and 70 fail. Content that does not parse makes
     * Integer.valueOf throw NumberFormatException.
     */
    private boolean checkHphrVal(String str) {
        String readFileNode = CitUtils.readFileNode(str);
        l0.c_2.logDebug(TAG, "** read hphr: " + readFileNode);
        int parseInt = Integer.valueOf(readFileNode).intValue();
        this.mHphRightVal = parseInt;
        if (parseInt < this.minHph || parseInt > this.maxHph) {
            return false;
        }
        return true;
    }

    /**
     * Same inclusive check as checkHphrVal, applied to the left node and stored in mHphLeftVal.
     */
    private boolean checkHphlVal(String str) {
        String readFileNode = CitUtils.readFileNode(str);
        l0.c_2.logDebug(TAG, "** read hphr: " + readFileNode);
        int parseInt = Integer.valueOf(readFileNode).intValue();
        this.mHphLeftVal = parseInt;
        if (parseInt < this.minHph || parseInt > this.maxHph) {
            return false;
        }
        return true;
    }

    /**
     * When the check is enabled, the right node is read before the left and both values are shown
     * with their pass state. When it is disabled, both flags are set true so updateTestResult does
     * not wait on impedance.
     */
    private void checkHph() {
        if (this.mIsNeedCheckHph) {
            this.mIsHphRightpass = checkHphrVal(this.mHphRightPathStr);
            boolean leftPass = checkHphlVal(this.mHphLeftPathStr);
            this.mIsHphLeftpass = leftPass;
            R.b_2.p(new StringBuilder("** mIsHphRightpass: ").append(this.mIsHphRightpass).append(",mIsHphLeftpass: "), leftPass, TAG);
            this.mHeadsetKeyboardView.setHphValShow(true);
            this.mHeadsetKeyboardView.setLeftHPHVal(new StringBuilder(String.valueOf(this.mHphLeftVal)), this.mIsHphLeftpass);
            this.mHeadsetKeyboardView.setRightHPHVal(new StringBuilder(String.valueOf(this.mHphRightVal)), this.mIsHphRightpass);
            return;
        }
        this.mHeadsetKeyboardView.setHphValShow(false);
        this.mIsHphRightpass = true;
        this.mIsHphLeftpass = true;
    }

    /**
     * With either configured port path empty, the fallback node must match a state's nodeValue
     * exactly; any other content throws IllegalArgumentException out of onHeadsetPlug. With both
     * paths configured, the two nodes map to four states.
     */
    private HeadsetPortInsertState getHeadsetPortInsertState() {
        if (TextUtils.isEmpty(this.mLongSidePortPath) || TextUtils.isEmpty(this.mShortSidePortPath)) {
            String readFileNode = CitUtils.readFileNode(this.CHARGE_DIRECTION);
            for (HeadsetPortInsertState state : HeadsetPortInsertState.values()) {
                if (state.nodeValue.equals(readFileNode)) {
                    return state;
                }
            }
            throw new IllegalArgumentException("No matching constant for [" + readFileNode + "]");
        }
        // A port node reads "3" while a plug is inserted in it.
        String readFileNode2 = CitUtils.readFileNode(this.mLongSidePortPath);
        String readFileNode3 = CitUtils.readFileNode(this.mShortSidePortPath);
        if (readFileNode2.equals("3")) {
            if (readFileNode3.equals("3")) {
                return HeadsetPortInsertState.BOTH_SIDE_PORT_INSERTED;
            }
            return HeadsetPortInsertState.LONG_SIDE_PORT_INSERTED;
        } else if (readFileNode3.equals("3")) {
            return HeadsetPortInsertState.SHORT_SIDE_PORT_INSERTED;
        } else {
            return HeadsetPortInsertState.BOTH_SIDE_PORT_EMPTY;
        }
    }

    /**
     * With no item config, nothing changes: the impedance check stays off and mHeadSetConfig stays
     * null. Empty path strings leave the previous path fields unchanged.
     */
    private void getHphParamsFromJson() {
        com.miui.cit.manager.ConfigManager.ConfigTable itemConfig = HomeMenuConfigManager.getInstance().getItemConfig("home_audio_head_set_test");
        if (itemConfig != null) {
            boolean needCheckHph = itemConfig.getBoolean("need_check_hph", false);
            this.mIsNeedCheckHph = needCheckHph;
            if (needCheckHph) {
                String leftPath = itemConfig.getString("headset_hph_left_config_path", "/sys/class/hphlr_impedance/hphl");
                if (!TextUtils.isEmpty(leftPath)) {
                    this.mHphLeftPathStr = leftPath;
                }
                String rightPath = itemConfig.getString("headset_hph_right_config_path", "/sys/class/hphlr_impedance/hphr");
                if (!TextUtils.isEmpty(rightPath)) {
                    this.mHphRightPathStr = rightPath;
                }
                List<Integer> threshold = itemConfig.getList("headset_hph_threhold", new ArrayList<>(), Integer.class);
                // Example: [40, 80] gives a pass range of 40..80. A list of one or three entries
                // is ignored and 49..69 is kept.
                if (threshold.size() == 2) {
                    this.minHph = threshold.get(0).intValue();
                    this.maxHph = threshold.get(1).intValue();
                }
                R.b_2.n(new StringBuilder("in headsetTest mIsNeedCheckHph:").append(this.mIsNeedCheckHph)
                        .append(",mHphRightPathStr: ").append(this.mHphRightPathStr).append(",mHphLeftPathStr: ")
                        .append(this.mHphLeftPathStr).append(",minHph: ").append(this.minHph).append(",maxHph"), this.maxHph, TAG);
            }
            // Defaults to "no-config" when the item config exists, so the digital hint then
            // depends only on the orientation path.
            String headSetConfig = itemConfig.getString("head_set_config", "no-config");
            this.mHeadSetConfig = headSetConfig;
            R.b_2.o(new StringBuilder("** mHeadSetConfig: "), headSetConfig, TAG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keys consumed by the keyboard view re-evaluate the result; all other keys go to the
        // default handling.
        if (this.mHeadsetKeyboardView.onHeadsetKeyDown(keyCode, keyEvent)) {
            updateTestResult();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void setReopenReminders() {
        super.setReopenReminders();
        // Replaces the hint set by the base class with the headset-specific reopen reminder.
        this.mHeadsetTipTv.setText(com.miui.cit.R.string.headset_reopen_reminder);
    }
}
