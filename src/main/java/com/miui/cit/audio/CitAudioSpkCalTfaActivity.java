/*
 * Runs a speaker calibration test and shows its results. Pressing the calibrate button, or the
 * auto-test path 500 ms after start, starts a doSpkrCal worker thread. That thread recreates the
 * results file and plays three tones while running climax_hostSW commands that target the file. It
 * then parses the file with getResult and posts one message to MainHandler, which updates the
 * state text, the buttons and the auto-test result. getResult fills the livedata table and the L/R
 * text fields, and refreshUI shows those fields. onCreate uses views right after super.onCreate,
 * so they must already be looked up by then.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CitAudioSpkCalTfaActivity extends CitBaseActivity implements Automatic {

    private static final String TAG = CitAudioSpkCalTfaActivity.class.getSimpleName();

    /**
     * Message codes that the worker thread posts to MainHandler; each one ends a calibration run.
     */
    private static final int CALIBRATION_SUCCESS = 1;
    private static final int CALIBRATION_FAILURE = 2;
    private static final int CALIBRATION_OUTOF_BOUNDS = 3;

    /**
     * Caps both the labels taken from a header line and the values taken from a data line, so
     * extra fields are dropped instead of running past the end of livedata.
     */
    private static final int MAX_COUNT = 64;
    protected final Handler mHandler = new MainHandler();
    /**
     * Set only in MainHandler, just before it calls autoTestFinish, which reads it.
     */
    private volatile boolean mTestResult = false;

    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private TextView mTextView_re;
    private TextView mTextView_f0;
    private TextView mTextView_temp;
    private TextView mTextView_spk_vendor;
    private TextView mTextView_cur_state;
    private Button mBtnDoCalbrate;
    private Button mButtonStart;

    private AudioManager mAudioManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * One row per field. Column 0 holds the label from the header line, column 1 the value from
     * the first record block and column 2 the value from the second record block.
     */
    String[][] livedata;
    /**
     * Number of labels found in the header line, which bounds the lookup loop at the end of
     * getResult.
     */
    int count;
    /**
     * Filled by getResult and shown by refreshUI; while empty, the UI shows just "L: " and "R: ".
     */
    String re_l_text = "";
    String re_r_text = "";
    String f0_l_text = "";
    String f0_r_text = "";
    String temp_l_text = "";
    String temp_r_text = "";
    /**
     * Read once in getSpkrType and used by doSpkrCal to choose the config file.
     */
    String spk_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before getResult, which indexes it and fills a column only while row 0 of
        // that column is still null.
        livedata = new String[MAX_COUNT][3];
        mBtnDoCalbrate.setEnabled(true);
        getSpkrType();
        // Shows the results left in the file by an earlier run, if there are any.
        getResult();
        refreshUI();
        if (mIsAutoTest) {
            // In auto mode the run starts without a press and the fail button is disabled, so the
            // run ends through MainHandler calling autoTestFinish.
            mHandler.postDelayed(autoCalibration, 500);
            setFailButtonEnable(false);
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        // Schedules the inherited mPassTask 15 s from now.
        mHandler.postDelayed(mPassTask, 15000);
    }

    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();
        // Only a calibration done in bounds passes.
        if (mTestResult) {
            setResult(RESULT_FIRST_USER, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public void getSpkrType() {
        // Falls back to "None" when the property is unset; any value other than "SSI" selects the
        // aac config in doSpkrCal.
        spk_type = SystemProperties.get("vendor.audio.speaker.id", "None");
        Log.d(TAG, "getSpkrType: " + spk_type);
        mTextView_spk_vendor.setText(spk_type);
    }

    @Override
    public String getClassName() {
        return CitAudioSpkCalTfaActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_cali_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_audio_cali_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_audio_spk_cal_tfa;
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_cali_summary);
    }

    @Override
    protected void initResources() {
        super.initResources();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final double ratio = 1.0D;
        // A ratio of 1.0 keeps the full maximum, so the calibration tones play on the music stream
        // at top volume; flag 0 shows no volume UI.
        int streamMaxVol = (int) (ratio * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVol, 0);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "audiocalibrationCitTest");

        mBtnDoCalbrate = findViewById(R.id.btn_aud_spkcal);
        mBtnDoCalbrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                // Clears the old results and disables both calibrate and pass; MainHandler
                // re-enables them when the run ends.
                mProgressBar.setProgress(0);
                clearAll();
                mBtnDoCalbrate.setEnabled(false);
                setPassButtonEnable(false);
                doCalibration();
            }
        });

        mTitleView = findViewById(R.id.cit_aud_cal_title_view);
        mTextView_re = findViewById(R.id.cit_aud_left_cal_info);
        mTextView_f0 = findViewById(R.id.cit_aud_left_fres_info);
        mTextView_temp = findViewById(R.id.cit_aud_left_temp_info);
        mProgressBar = findViewById(R.id.progressBar);
        mTextView_cur_state = findViewById(R.id.cit_aud_cal_total_state_value);
        mTextView_spk_vendor = findViewById(R.id.cit_aud_cal_spk_vendor_value);

        setPassFailBtnVisiblity(false);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume!");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause!");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy!");
        super.onDestroy();
    }

    protected void doCalibration() {
        mBtnDoCalbrate.setEnabled(false);
        mTextView_cur_state.setText("calibrating...");
        // The slow work runs off the main thread; results come back only through mHandler
        // messages.
        new doSpkrCal().start();
    }

    private Runnable autoCalibration = new Runnable() {
        @Override
        public void run() {
            // Same steps as a button press.
            mProgressBar.setProgress(0);
            clearAll();
            setPassButtonEnable(false);
            doCalibration();
        }
    };

    protected void clearAll() {
        Log.d(TAG, "clearAll!");
        // A fresh table lets the next getResult parse labels again. count and spk_type are kept.
        livedata = new String[MAX_COUNT][3];
        re_l_text = "";
        re_r_text = "";
        f0_l_text = "";
        f0_r_text = "";
        temp_l_text = "";
        temp_r_text = "";
        refreshUI();
    }

    protected void refreshUI() {
        mTextView_re.setText("L: " + re_l_text + "        R: " + re_r_text);
        mTextView_f0.setText("L: " + f0_l_text + "        R: " + f0_r_text);
        mTextView_temp.setText("L: " + temp_l_text + "        R: " + temp_r_text);
    }

    protected void getResult() {
        Log.i(TAG, "getResult: E");
        FileReader mfr = null;
        BufferedReader mbur = null;
        // A missing file makes FileReader throw FileNotFoundException, which is an IOException, so
        // it is handled by the IOException catch below.
        File file = new File("/data/vendor/cit/tfa98xx_cal");
        boolean inlintrda = false;
        try {
            mfr = new FileReader(file);
            mbur = new BufferedReader(mfr);
            if (!file.exists()) {
                Log.d(TAG, "getResult: not found file: /data/vendor/cit/tfa98xx_cal");
                return;
            }

            String readString;
            while ((readString = mbur.readLine()) != null) {
                String data = readString;
                int index = data.indexOf("impedance:");
                Log.i(TAG, "line string: " + data + ", index = " + index);
                // The label must not start the line (index > 0), so a line beginning with
                // "impedance:" is not read as the Re line.
                if (index > 0) {
                    String str = data.substring(0, index + new String("impedance:").length());
                    Log.i(TAG, "str = " + str);
                    // Skips one character after the label. For "Re impedance: 7.10 7.20" this
                    // gives left "7.1" and right "7.20": the left value drops the character just
                    // before the space, so only values followed by a unit letter, such as "7.10R",
                    // keep all their digits ("7.10").
                    re_l_text = data.substring(index + new String("impedance:").length() + 1);
                    Log.i(TAG, "re_l_text: " + re_l_text);
                    index = re_l_text.indexOf(" ");
                    if (index > 0) {
                        re_r_text = re_l_text.substring(index + 1);
                        Log.i(TAG, "re_r_text: " + re_r_text);
                        re_l_text = re_l_text.substring(0, index - 1);
                        Log.i(TAG, "re_l_text: " + re_l_text);
                    }
                    continue;
                }
                index = data.indexOf("fRes_S");
                // Any line containing "fRes_S" is treated as a header line. Each header sets
                // inlintrda, so the line after it is read as data.
                if (index >= 0) {
                    inlintrda = true;
                    int idx = 0;
                    // Labels are taken only from the first header. For "fRes_P,fRes_S,T_P,T_S"
                    // this gives labels 0..3 and count 4.
                    if (livedata[0][0] == null) {
                        String temp = data;
                        while (!temp.isEmpty()) {
                            if (idx >= MAX_COUNT) {
                                break;
                            }
                            // The last label may have no trailing comma; one is added for it.
                            if (temp.indexOf(",") < 0) {
                                temp = temp + ",";
                            }
                            livedata[idx][0] = temp.substring(0, temp.indexOf(","));
                            Log.i(TAG, "livedata[" + idx + "][0] = " + livedata[idx][0]);
                            temp = temp.substring(temp.indexOf(",") + 1);
                            idx++;
                        }
                        count = idx;
                        Log.i(TAG, "Found live data number: " + count);
                    }
                } else if (inlintrda) {
                    int idx1 = 0;
                    // Only the single line right after a header is read as data.
                    inlintrda = false;
                    // The first record block fills column 1; after it, the next header's data line
                    // fills column 2. In doSpkrCal, the pink-noise record comes first and the
                    // sweep record second.
                    if (livedata[0][1] == null) {
                        String temp = data;
                        // The first field is skipped. For "1,800,810,30,31" this stores 800, 810
                        // and 30 at indexes 0..2. The final "31" has no trailing comma and is not
                        // stored.
                        temp = temp.substring(temp.indexOf(",") + 1);
                        while (!temp.isEmpty()) {
                            if (idx1 >= MAX_COUNT) {
                                break;
                            }
                            // Stops at the last field or at an empty field such as ",,", because
                            // indexOf must be above 0.
                            if (temp.indexOf(",") > 0) {
                                livedata[idx1][1] = temp.substring(0, temp.indexOf(","));
                                Log.i(TAG, "livedata[" + idx1 + "][1] = " + livedata[idx1][1]);
                                temp = temp.substring(temp.indexOf(",") + 1);
                            } else {
                                break;
                            }
                            idx1++;
                        }
                    } else if (livedata[0][2] == null) {
                        String temp = data;
                        temp = temp.substring(temp.indexOf(",") + 1);
                        while (!temp.isEmpty()) {
                            if (idx1 >= MAX_COUNT) {
                                break;
                            }
                            if (temp.indexOf(",") > 0) {
                                livedata[idx1][2] = temp.substring(0, temp.indexOf(","));
                                Log.i(TAG, "livedata[" + idx1 + "][2] = " + livedata[idx1][2]);
                                temp = temp.substring(temp.indexOf(",") + 1);
                            } else {
                                break;
                            }
                            idx1++;
                        }
                    }
                }
            }

            // Labels ending in _P go to the left side and those ending in _S to the right.
            // Frequencies are read from column 1 and temperatures from column 2.
            for (int i = 0; i < count; i++) {
                if ("fRes_P".equals(livedata[i][0])) {
                    f0_l_text = livedata[i][1];
                } else if ("fRes_S".equals(livedata[i][0])) {
                    f0_r_text = livedata[i][1];
                } else if ("T_P".equals(livedata[i][0])) {
                    temp_l_text = livedata[i][2];
                } else if ("T_S".equals(livedata[i][0])) {
                    temp_r_text = livedata[i][2];
                }
            }
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            Log.i(TAG, "getResult() open file: /data/vendor/cit/tfa98xx_cal ~~~~~~~~IOEXCEPTION~~~~~~~~");
        } catch (NumberFormatException e3) {
            Log.e(TAG, "getResult() Number Format Exception");
        } finally {
            try {
                if (mbur != null) {
                    mbur.close();
                }
                if (mfr != null) {
                    mfr.close();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        Log.i(TAG, "getResult: X");
    }

    private class doSpkrCal extends Thread {
        @Override
        public void run() {
            int ret = 0;
            Log.i(TAG, "doSpkrCal: run E");
            try {
                File file = new File("/data/vendor/cit/tfa98xx_cal");
                // The results file is recreated empty on each run, so getResult later sees only
                // this run's command output.
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    Log.i(TAG, "delete exists file.");
                    file.delete();
                    file.createNewFile();
                }

                Log.i(TAG, "create an empty file.");
                String file_path = "/etc/firmware/tfa98xx_aac.cnt";
                String file_path2 = "/etc/firmware/tfa98xx_ssi.cnt";
                String cnt_file = file_path;
                //choose cnt files according to spk_type.
                if (spk_type.equals("SSI")) {
                    cnt_file = file_path2;
                }
                MediaPlayer mediaPlayer = new MediaPlayer();
                Log.i(TAG, "Calibrate!");
                File mSpkCalibrate = new File("/vendor/etc/spk_cal_silence.wav");
                mediaPlayer.setDataSource(mSpkCalibrate.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The silence plays for half a second before the tool runs, and again between the
                // reset and the calibration.
                Thread.sleep(500);
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--resetMtpEx"}, true);
                Thread.sleep(500);
                // The calibration's exit status: 0 when the speakers calibrated within bounds.
                ret = CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--calibrate=once"}, false).waitFor();

                // The calshow output is directed into the results file, followed by an echo line;
                // progress then reaches 30.
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--calshow", "2>&1", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                CitUtils.execShellProgram(TAG, new String[]{"echo", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                mProgressBar.setProgress(1 * 30);

                mediaPlayer.stop();
                mediaPlayer.reset();

                Log.i(TAG, "Get F0!");
                File mSpkF0 = new File("/vendor/etc/spk_cal_pinknoise.wav");
                mediaPlayer.setDataSource(mSpkF0.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Waits 6 s, then up to 100 × 50 ms = 5 s more until the playback position passes
                // 5000 ms. The record runs whether or not that happens.
                Thread.sleep(6000);
                int wc = 0;
                while (wc < 100) {
                    if (mediaPlayer.getCurrentPosition() > 5000) {
                        break;
                    }
                    Thread.sleep(50);
                    wc++;
                }
                // This first record block is parsed into column 1, which holds the fRes values;
                // progress then reaches 60.
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--record=100", "--count=1", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                CitUtils.execShellProgram(TAG, new String[]{"echo", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);
                mProgressBar.setProgress(1 * 60);

                mediaPlayer.stop();
                mediaPlayer.reset();

                Log.i(TAG, "Get temperature!");
                File mSpkSweep = new File("/vendor/etc/spk_cal_sweep.wav");
                mediaPlayer.setDataSource(mSpkSweep.getPath());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Waits 2 s, then polls for up to 5 s more until the position passes 2000 ms.
                Thread.sleep(2000);
                int wc2 = 0;
                while (wc2 < 100) {
                    if (mediaPlayer.getCurrentPosition() > 2000) {
                        break;
                    }
                    Thread.sleep(50);
                    wc2++;
                }
                // This second record block is parsed into column 2, which holds the T values.
                CitUtils.execShellProgram(TAG, new String[]{"climax_hostSW", "-d", "/dev/i2c-10", "-l", cnt_file, "--record=100", "--count=1", ">>", "/data/vendor/cit/tfa98xx_cal"}, true);

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

                // The result is parsed before the message is sent, so the refreshUI call in
                // handleMessage shows the new values.
                getResult();

                // A calibration that did not end with 0 is out of bounds.
                if (ret == 0) {
                    mHandler.sendEmptyMessage(CALIBRATION_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CALIBRATION_OUTOF_BOUNDS);
                }
            } catch (IOException e) {
                Log.e(TAG, "exec tasft cmd!!~~~~~~~~IOEXCEPTION~~~~~~~~");
                mHandler.sendEmptyMessage(CALIBRATION_FAILURE);
                e.printStackTrace();
            } catch (InterruptedException e2) {
                Log.e(TAG, "exec cmd!!~~~~~~INTERRUPTEDEXCEPTION~~~~~~~~~~");
                mHandler.sendEmptyMessage(CALIBRATION_FAILURE);
                e2.printStackTrace();
            }
            Log.i(TAG, "doSpkrCal: run X");
        }
    }

    /**
     * Created with the activity, so it uses the looper of the thread that built the activity;
     * handleMessage therefore runs on that thread.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            Log.i(TAG, "handleMessage: " + m.what);
            switch (m.what) {
                case CALIBRATION_SUCCESS:
                    // Only the SUCCESS and OUTOF_BOUNDS cases fill the progress bar; FAILURE
                    // leaves it where the worker stopped.
                    mProgressBar.setProgress(100);
                    mTextView_cur_state.setText("calibration done!");

                    if (!mIsAutoTest) {
                        mBtnDoCalbrate.setEnabled(true);
                        // In manual mode only a successful run enables the pass button; the other
                        // outcomes only let the user retry.
                        setPassButtonEnable(true);
                    } else {
                        mTestResult = true;
                        autoTestFinish();
                    }
                    break;
                case CALIBRATION_FAILURE:
                    mTextView_cur_state.setText("calibration failed!");

                    if (!mIsAutoTest) {
                        mBtnDoCalbrate.setEnabled(true);
                    } else {
                        mTestResult = false;
                        autoTestFinish();
                    }
                    break;
                case CALIBRATION_OUTOF_BOUNDS:
                    mProgressBar.setProgress(100);
                    mTextView_cur_state.setText("out of bounds!");

                    if (!mIsAutoTest) {
                        mBtnDoCalbrate.setEnabled(true);
                    } else {
                        mTestResult = false;
                        autoTestFinish();
                    }
                    break;
            }
            // Runs for every code, including any not listed in the switch.
            refreshUI();
        }
    }
}
