/*
 * Runs a speaker calibration through native calls and shows the values read back from a results
 * file. On create, the native side is set up, the speaker id property is shown, and any existing
 * results are parsed and displayed. Pressing the calibrate button clears the values, disables the
 * buttons and starts a worker thread. The worker plays a looping tone during the native calibrate
 * and verify steps, then saves and re-reads the file. It reports the outcome to a main-thread
 * handler, which updates progress, the state text and the pass button, and redraws the value
 * fields.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CitAudioSpkrCalActivity extends CitBaseActivity {
    private static final String TAG = CitAudioSpkrCalActivity.class.getSimpleName();
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Message codes from the worker to mHandler: SUCCESS when nativeSave returns 0, OUTOF_BOUNDS
     * for any other return, and FAILURE when an IOException stops the run.
     */
    private final static int CALIBRATION_SUCCESS = 1;
    private final static int CALIBRATION_FAILURE = 2;
    private final static int CALIBRATION_OUTOF_BOUNDS = 3;
    private Button mButtonStart;
    private ProgressBar mProgressBar;

    private Button mBtnDoCalbrate;
    private AudioManager mAudioManager;

    private TextView mTitleView;
    private TextView mTextView_imp_l;
    private TextView mTextView_imp_r;
    private TextView mTextView_fres_l;
    private TextView mTextView_fres_r;
    private TextView mTextView_temp_r;
    private TextView mTextView_temp_l;
    private TextView mTextView_q;
    private TextView mTextView_t0;
    private TextView mTextView_cur_state;
    private TextView mTextView_spk_vendor;

    /**
     * Results file parsed by getResult, both on create and after each calibration run.
     */
    String file_name = "/persist/audio/tas2555_cal.txt";

    protected final double imp_thres_high = 10;
    protected final double imp_thres_low = -1;
    protected final double fres_thres_high = 1200;
    protected final double fres_thres_low = 700;
    protected final int temp_thres_high = 200;
    protected final int temp_thres_low = 0;

    /**
     * Raw value text shown in the views; empty until a matching key is parsed, and reset to empty
     * by clearAll.
     */
    String text_re = "";
    String text_f0 = "";
    String text_q = "";
    String text_temp = "";
    String text_t0 = "";
    String spk_type = "";
    /**
     * Parsed numbers; -1 means not yet read, or cleared by clearAll.
     */
    double re = -1f;
    double f0 = -1f;
    double q = -1f;
    double temp = -1f;
    double t0 = -1f;

    public void getSpkrType(){
        // Falls back to "None" when the property is not set.
        spk_type = SystemProperties.get("vendor.audio.speaker.id", "None");
        Logger.t(TAG).e("getSpkrType: " + spk_type);
        mTextView_spk_vendor.setText(spk_type);
    }

    public String getClassName() {
            return CitAudioSpkrCalActivity.class.getName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_audio_cali_title);
    }

    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_cali_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_audio_spk_cal_tas;
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_cali_summary);
    }

    /**
     * Runs the blocking native steps off the UI thread. Each native step runs while a looping tone
     * plays, so the tone lasts for the whole step. The player is stopped and reset before the next
     * file is loaded. Progress goes to 40 after calibrate and 80 after verify; the handler then
     * sets 100.
     */
    private class doSpkrCal extends Thread {
        @Override
        public void run(){
            Logger.t(TAG).e("doSpkrCal: run E");
            try {
                final MediaPlayer mp = new MediaPlayer();
                Logger.t(TAG).i("Calibrate!");
                mp.setDataSource("/system/etc/TAS2555_cal_m28dB.wav");
                mp.setLooping(true);
                mp.prepare();
                mp.start();
                // Blocks until calibration finishes; its return value is not checked.
                nativeCalibrate();
                mProgressBar.setProgress(40);
                mp.stop();
                mp.reset();
                CitLog.i(TAG, "Verify!");
                mp.setDataSource("/system/etc/TAS2555_verify_m06.wav");
                mp.setLooping(true);
                mp.prepare();
                mp.start();
                nativeVerify();
                mProgressBar.setProgress(80);
                mp.stop();
                mp.reset();
                mp.release();
                Logger.t(TAG).i("Save!");
                int ret = nativeSave();
                // The file is re-read before the handler is messaged, so the handler's refreshUI
                // shows the new values.
                getResult(file_name);
                if (ret == 0) {
                    mHandler.sendEmptyMessage(CALIBRATION_SUCCESS);
                    } else {
                    mHandler.sendEmptyMessage(CALIBRATION_OUTOF_BOUNDS);
                    }

            }catch (IOException e) {
                Logger.t(TAG).e("exec tasft cmd!!~~~~~~~~IOEXCEPTION~~~~~~~~");
                // An IOException from setDataSource or prepare ends the run here and skips the
                // later native steps.
                mHandler.sendEmptyMessage(CALIBRATION_FAILURE);
                e.printStackTrace();
            }
            Logger.t(TAG).e("doSpkrCal: run X");
        }
    }

    /**
     * Created with the activity, so it runs messages on the thread that constructed the activity,
     * the main thread. Worker results reach the views only through it.
     */
    protected final Handler mHandler = new MainHandler();

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.t(TAG).e("handleMessage: " + msg.what);
            // Only SUCCESS enables the pass button; failure and out-of-bounds only re-enable the
            // calibrate button.
            switch (msg.what) {
            case CALIBRATION_SUCCESS:
                mProgressBar.setProgress(100);
                mTextView_cur_state.setText("calibration done!");
                mBtnDoCalbrate.setEnabled(true);
                setPassButtonEnable(true);
                break;
            case CALIBRATION_FAILURE:
                mTextView_cur_state.setText("calibration failed!");
                // These reach the impedance and resonance views through refreshUI below.
                text_re = "Failed!";
                text_f0 = "Failed!";
                mBtnDoCalbrate.setEnabled(true);
                break;
            case CALIBRATION_OUTOF_BOUNDS:
                mProgressBar.setProgress(100);
                mTextView_cur_state.setText("out of bounds!");
                mBtnDoCalbrate.setEnabled(true);
                break;
            }
            // Runs for every message, including codes not in the switch.
            refreshUI();
        }
    }
	
    @Override
    protected void initResources() {
        super.initResources();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Multiplying the maximum by 1.0 keeps the target at full music-stream volume, so the
        // calibration tones play at maximum.
        int targetVolume = (int) (1.0 * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
        mPowerManager = (PowerManager) getSystemService(CitApplication.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "audiocalibrationCitTest");
        mBtnDoCalbrate = (Button) findViewById(R.id.btn_aud_spkcal);
        mBtnDoCalbrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CitLog.e(TAG, "onClick");
                mProgressBar.setProgress(0);
                // Clearing first means that a run which fails before getResult shows no values
                // from the previous run.
                clearAll();
                // Both buttons stay disabled until the handler receives a result.
                mBtnDoCalbrate.setEnabled(false);
                setPassButtonEnable(false);
                doCalibration();
            }
        });

        mTitleView = (TextView) findViewById(R.id.cit_aud_cal_title_view);
        mTextView_imp_l = (TextView)findViewById(R.id.cit_aud_left_cal_info);
        mTextView_fres_l = (TextView)findViewById(R.id.cit_aud_left_fres_info);
        mTextView_temp_l = (TextView)findViewById(R.id.cit_aud_left_temp_info);
        mTextView_q = (TextView)findViewById(R.id.cit_audio_q_info);
        mTextView_t0 = (TextView)findViewById(R.id.cit_audio_t0_info);

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mTextView_cur_state = (TextView)findViewById(R.id.cit_aud_cal_total_state_value);
        mTextView_spk_vendor = (TextView)findViewById(R.id.cit_aud_cal_spk_vendor_value);
        setPassButtonEnable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native setup must happen before any calibrate, verify or save call.
        nativeCreate();
        // Needs the button and text views bound by initResources before this point.
        mBtnDoCalbrate.setEnabled(true);
        getSpkrType();
        // Shows the results of an earlier run if the file already exists.
        getResult(file_name);
        refreshUI();

    }

    @Override
    protected void onResume() {
        Logger.t(TAG).e("onResume!");
        super.onResume();
    }
    @Override
    protected void onPause(){
        Logger.t(TAG).e("onPause!");
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        Logger.t(TAG).e("onDestroy!");
        super.onDestroy();
        // Native teardown, paired with nativeCreate in onCreate.
        nativeDestroy();
    }

    static {
        // Loaded when the class is initialised, before any native method can run.
        System.loadLibrary("tasft_jni");
    }

    private native int nativeCreate();
    private native int nativeCalibrate();
    private native int nativeSave();
    private native int nativeVerify();
    private native void nativeDestroy();

    protected  void doCalibration() {
        mBtnDoCalbrate.setEnabled(false);
        mTextView_cur_state.setText("calibrating...");
        // A new worker is started on each click; the disabled button keeps a second one from
        // starting during a run.
        new doSpkrCal().start();
        }
    /**
     * Puts every number back to -1 and every text to empty, then redraws.
     */
    protected void clearAll(){
        Logger.t(TAG).e("clearAll!");

        re = -1f;
        f0 = -1f;
        q = -1f;
        temp = -1f;
        t0 = -1f;
        text_re = "";
        text_f0 = "";
        text_q = "";
        text_temp = "";
        text_t0 = "";

        refreshUI();
        }

    protected void refreshUI(){
        mTextView_imp_l.setText(text_re);
        mTextView_fres_l.setText(text_f0);
        mTextView_temp_l.setText(text_temp);
        mTextView_q.setText(text_q);
        mTextView_t0.setText(text_t0);

        }
    /**
     * Parses key=value lines and, for the keys Re, F0, Q, tv and t0, stores both the text after
     * '=' and its parsed number. Other keys are ignored. A missing file throws from the FileReader
     * constructor and is logged as an IOException, which leaves the fields unchanged.
     */
    protected void getResult(String path) {
        FileReader flre = null;
        BufferedReader bfre = null;
        Logger.t(TAG).i("getResult: file path = " + path);
        try {
                File fl = new File(path);
                flre = new FileReader(fl);
                bfre = new BufferedReader(flre);
                String line_str;
            if (fl.exists()) {
                while((line_str = bfre.readLine()) != null) {
                    int index = line_str.indexOf("=");
                    Logger.t(TAG).i("line string =  " + line_str + ", index = " + index);
                    // Requiring index > 0 also keeps index-1 from going negative, so a line that
                    // starts with '=' is skipped.
                    if (index > 0) {
                        // key is the text before " =", e.g. "Re" or "Q "
                        String str = line_str.substring(0, index-1 );
                        Logger.t(TAG).i("str = " + str);

                        // Example: "Re = 6.25" gives index 3, key "Re" and text " 6.25";
                        // Float.parseFloat trims the spaces, so re becomes 6.25.
                        if (str.equals("Re") ) {
                            // The text is stored before parsing, so a bad number leaves the raw
                            // text on screen while the number keeps its old value.
                            text_re = line_str.substring(index+1);
                            re = Float.parseFloat(text_re);
                        } else if(str.equals("F0")) {
                            text_f0 = line_str.substring(index+1);
                            f0 = Float.parseFloat(text_f0);
                        } else if(str.equals("Q ")) {
                            text_q = line_str.substring(index+1);
                            q = Float.parseFloat(text_q);
                        } else if(str.equals("tv")) {
                            text_temp = line_str.substring(index+1);
                            temp = Float.parseFloat(text_temp);
                        } else if(str.equals("t0")) {
                            text_t0 = line_str.substring(index+1);
                            t0 = Float.parseFloat(text_t0);
                        }
                    }
                }
            }
        } catch(IOException e) {
            Logger.t(TAG).e("getResult() open file: " + path +" ~~~~~~~~IOEXCEPTION~~~~~~~~");
        } catch (NumberFormatException e) {
            // A bad number ends parsing here, so the lines after it are not read.
            Logger.t(TAG).e("getResult() Number Format Exception");
        } finally {
            try {
                // Closing both readers runs even when parsing stopped early.
                if (bfre != null) bfre.close();
                if (flre != null) flre.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.t(TAG).i("getResult: X");
    }
}
