/*
 * Runs speaker calibration commands, shows the calibration result files, and in auto-test mode
 * turns that text into an activity result. Commands come from the configured mExecuteCMDs, and
 * each one is posted in order to a single work thread as a SpeakerCaliCommandTask along with its
 * index. In auto mode the activity polls mUnExecutedCMDCount every 500 ms on that thread. Once the
 * count reaches zero it reads the three result files and hands the text to calibrationFinish on
 * the UI thread. calibrationFinish highlights every "fail" substring, sets the pass or fail
 * result, and raises a copy flag through either a system property or AudioManager.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

@com.miui.cit.manager.Configuration(type = 3, value = "audio_speaker_cali")
public class CitAudioCaliSelfTest extends CitBaseActivity{

    public static final String TAG = "CitAudioCaliSelfTest";

    /**
     * getCalibFile reads these three files in this order, and the result text follows that order.
     */
    private static final String CAL_C_FILE = "/data/vendor/cit/tas2559_cal.txt";
    private static final String CAL_M_FILE = "/data/vendor/cit/tas2559_chk.txt";
    private static final String CAL_AW_FILE = "/data/vendor/cit/aw_cali.bin";
    private static final String PROC_CAL_DATA = "cal_data";
    /**
     * The search is case-sensitive. Any occurrence both turns that text red and makes the
     * auto-test result -1.
     */
    private static final String KEYWORD_FAIL = "fail";
    private static final String KEYWORD_SUCESS = "success";
    static final int MSG_LOAD_DATA = 10002;

    private boolean mAutoTestMode = false;
    private boolean hasFailMsg = false;
    /**
     * Code passed to setResult. It stays 2 unless calibrationFinish sets it to 1 or -1 in auto
     * mode.
     */
    private int mAutoTestResult = 2;
    TextView mCalResutlTv;
    Button mCalBtn;
    private AudioManager mAudioManager;
    StringBuilder mCaliDataSb = new StringBuilder();
    private boolean isNeedCheckSecPA = false;
    /**
     * The default runs two commands. Array order sets both the posting order and the index each
     * task receives.
     */
    @com.miui.cit.manager.Value(def = "[\"spkcal -c\", \"spkcal -m\"]", key = "speaker_calibration_cmds")
    String[] mExecuteCMDs;
    /**
     * Count of commands still pending in auto mode, initialised from mExecuteCMDs.length. Polling
     * stops only once it reaches 0.
     */
    int mUnExecutedCMDCount;
    public Handler mWorkHandler;

    /**
     * Each search resumes at the end of the previous match. For "failfail", that gives red spans
     * over [0,4) and [4,8).
     */
    void calibrationFinish(String result){
        l0.c_2.logDebug(TAG, "calibrationFinish,result: " + result);
        if (!TextUtils.isEmpty(result)) {
            SpannableStringBuilder style = new SpannableStringBuilder(result);
            int start = result.indexOf(KEYWORD_FAIL);
            while (start != -1) {
                int end = start + KEYWORD_FAIL.length();
                if (end > result.length()){
                    continue;
                }
                style.setSpan(new BackgroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                start = result.indexOf(KEYWORD_FAIL, end);
            }
            // autoTestFinish calls finish(), but the text and the copy flag below are still set
            // during this call.
            if (mAutoTestMode) {
                if (result.contains(KEYWORD_FAIL)) {
                    mAutoTestResult = -1;
                } else {
                    mAutoTestResult = 1;
                }
                autoTestFinish();
            }
            mCalResutlTv.setText(style);
        } else {
            mCalResutlTv.setText(2131689574);
        }
        // When "vendor.audio.spkcal.copy.inhal" is unset it defaults to "false", so the system
        // property is set. Only the value "true" routes the request through AudioManager
        // parameters instead.
        if (!SystemProperties.get("vendor.audio.spkcal.copy.inhal", "false").equals("true")) {
            SystemProperties.set("vendor.audio.cit.spkcal.copy", "true");
        } else {
            mAudioManager.setParameters("spkcal_copy=true");
        }
    }


    /**
     * Every task goes to the same single work thread, so commands run one at a time in posting
     * order.
     */
    private void executeCalibration(String cmd , int index){
        mWorkHandler.post(new androidx.core.app.SpeakerCaliCommandTask(this, cmd, index));
    }

    /**
     * As a field initialiser, this handler exists from construction, before initResources runs.
     */
    public Handler mProcHandler = new AuxiliaryHandler(this, Looper.getMainLooper(), 3);

    /**
     * Non-empty content gets a separator line appended. A file whose read throws
     * ReadNodeFailException is left out, and the other files are still read.
     */
    final String getCalibFile(){
        StringBuilder sb = new StringBuilder();
        String[] CALIB_NODE_PATHS = {CAL_C_FILE, CAL_M_FILE, CAL_AW_FILE};
        for (String file: CALIB_NODE_PATHS){
            try {
                String content = CitUtils.readSysNodeInfo(file);
                content = TextUtils.isEmpty(content)? null:(content + "======================\n");
                sb.append(content);
            } catch (com.miui.cit.exception.ReadNodeFailException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    void speakerCalibration(){
        // A null or empty command list posts nothing and just logs.
        if (mExecuteCMDs != null && mExecuteCMDs.length > 0){
            for (int i=0; i< mExecuteCMDs.length; i++){
                String command=mExecuteCMDs[i];
                executeCalibration(command, i);
            }
        } else {
            l0.c_2.logError(TAG, "** get cali cmd error from config json file,will end **");
            return;
        }
        l0.c_2.logDebug(TAG, "speakerCalibration end");
    }

    @Override
    public void initResources() {
        super.initResources();
        // initUI must run before the auto branch, because it creates the mWorkHandler that the
        // poll is posted to.
        mAutoTestMode = getTestMode();
        initUI();
        setSummaryTvVisibility(true);
        if (mAutoTestMode) {
            // With no commands configured, the count stays 0, so the first poll reads the files at
            // once.
            if (mExecuteCMDs != null){
                mUnExecutedCMDCount = mExecuteCMDs.length;
            }
            // Message 1003 is queued on mHandler 15000 ms ahead, whatever the poll later finds.
            mHandler.sendEmptyMessageDelayed(1003, 15000L);
            mCalBtn.setEnabled(false);
            mCalResutlTv.setText(2131689573);
            l0.c_2.logDebug(TAG, "mAutoTestMode is true");
            mWorkHandler.postDelayed(checkCalibrationStatus, 500);
        }
    }

    /**
     * The files are read on the work thread, and only the resulting text crosses to the UI thread.
     * An exception while reading is logged, and the poll is not rescheduled.
     */
    Runnable checkCalibrationStatus = new Runnable() {
        public void run() {
            l0.c_2.logDebug(TAG, "mUnExecutedCMDCount = " + mUnExecutedCMDCount);

            if (mUnExecutedCMDCount == 0) {
                try {
                    String calResult = getCalibFile() ;
                    runOnUiThread(() -> calibrationFinish(calResult));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mWorkHandler.postDelayed(checkCalibrationStatus, 500);
            }
        }
    };


    public void initUI() {

        // One HandlerThread carries the command tasks, the status polls and the load runnable, so
        // they never overlap.
        HandlerThread workThread = new HandlerThread("workThread");
        workThread.start();
        mWorkHandler = new Handler(workThread.getLooper());

        mAudioManager = (AudioManager) getApplication().getSystemService(
                Context.AUDIO_SERVICE);

        setPassButtonVisibility(false);
        setFailButtonVisibility(false);

        mCalResutlTv = (TextView) findViewById(R.id.cali_result_tv);

        mCalBtn = (Button) findViewById(R.id.cali_btn);
        mCalBtn.setEnabled(true);
        mCalBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button is disabled so that a second tap cannot queue another set of commands
                // while this set is pending.
                mCalResutlTv.setText("");
                mCalBtn.setEnabled(false);
                speakerCalibration();
            }
        });
        // Queued before any click can post a command, so it runs ahead of them on the work thread.
        mWorkHandler.post(new SpeakerCaliLoadRunnable(this, 0));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        l0.c_2.logDebug(TAG, "***onDestroy ");
        if (mWorkHandler != null) {
            // Drops queued work, including the pending status poll.
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mProcHandler != null) {
            mProcHandler.removeCallbacksAndMessages(null);
            mProcHandler = null;
        }
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689683);
    }

	@Override
    public String getDescription() {
        return getString(2131689681);
    }

    @Override
    public String getClassName() {
        // Returns the short TAG string, not the fully qualified class name.
        return TAG;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689682);
    }

    public int getSubContentView() {
        return 2131427484;
    }

    @Override
    public void autoTestFinish() {
        l0.c_2.logDebug(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent result = new Intent();
        // The caller receives the code mAutoTestResult (1, -1, or 2 if it was never set), together
        // with this item name.
        result.putExtra("itemName", "TEST_LOUDSPEAKERPACALIBRATION");
        setResult(mAutoTestResult, result);
        finish();
    }
}
