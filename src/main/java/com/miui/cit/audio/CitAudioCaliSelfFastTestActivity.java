/*
 * Runs a speaker calibration test by executing the spkcal program twice and judging its combined
 * output. onCreate hides the pass and fail buttons, clears the collected text and schedules the
 * calibration 500 ms later on mAutoHandler. At the same time it reads the saved results from two
 * calibration files on a worker thread, only for logging. Each run's stdout is read on its own
 * worker thread and posted to mProcHandler with a tag. The first run's text is appended with a
 * separator, and the arrival of the second run's text triggers calibrationFinish. That method sets
 * a copy flag, then fails when the combined text is empty or contains "fail", and passes
 * otherwise.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.ThreadManager;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CitAudioCaliSelfFastTestActivity extends CitBaseActivity {

    /**
     * Previous results read by getCalibFile; CAL_C_FILE comes first in the combined text, followed
     * by a separator.
     */
    private static final String CAL_C_FILE = "/data/vendor/cit/tas2559_cal.txt";
    private static final String CAL_M_FILE = "/data/vendor/cit/tas2559_chk.txt";

    private static final String TAG = "CitAudioCaliSelfFastTestActivity";
    /**
     * Tags sent in Message.arg1 that tell handleMessage which text arrived.
     */
    private static final int MSG_C = 10000;
    private static final int MSG_M = 10001;
    private static final int MSG_LOAD_DATA = 10002;
    private static final String PROC_CAL_DATA = "cal_data";
    private static final String SPEAKER_CALIBRATION_BIN = "spkcal";
    private static final String CAL_ONE_SUBCOMMAND = "-c";
    private static final String CAL_TWO_SUBCOMMAND = "-m";
    /**
     * Used instead of CAL_ONE_SUBCOMMAND when the product name equals "polaris".
     */
    private static final String D5X_CAL_ONE_SUBCOMMAND = "-u -c";
    private static final String KEYWORD_FAIL = "fail";
    private static final String KEYWORD_SUCESS = "success";
    /**
     * Collects the output of both spkcal runs; it is read and written only inside mProcHandler,
     * apart from the reset in initUI.
     */
    private StringBuilder mCaliDataSb = new StringBuilder();
    /**
     * Built with the looper of the thread that constructs the activity, so worker threads hand
     * their text over by message instead of touching mCaliDataSb.
     */
    private Handler mProcHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle b = message.getData();
            String data = b.getString(PROC_CAL_DATA);

            // Adds a separator only after non-empty first output. For example, "A\n" followed by a
            // second output of "B\n" gives "A\n\n======================\nB\n".
            if (message.arg1 == MSG_C) {
                mCaliDataSb.append(data);
                if (!TextUtils.isEmpty(data)) {
                    mCaliDataSb.append("\n");
                    mCaliDataSb.append("======================");
                    mCaliDataSb.append("\n");
                }
            } else if (message.arg1 == MSG_M) {
                mCaliDataSb.append(data);
                calibrationFinish(mCaliDataSb.toString());
                String tempCalibrationData = TextUtils.isEmpty(data) ? "calibration data is null!" : data;
                Logger.t(TAG).i(tempCalibrationData);
                Logger.t(TAG).i("read audio calibration process finish");
            } else if (message.arg1 == MSG_LOAD_DATA) {
                Logger.t(TAG).i(data);
                Logger.t(TAG).i("into read last calibration file finish");
            }
        }
    };

    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setSummaryTvVisibility(false);
    }

    private Runnable checkCalibrationStatus = new Runnable() {

        @Override
        public void run() {
            speakerCalibration();
        }
    };

    /**
     * Delays the start of the calibration by 500 ms on the base class handler.
     */
    protected void executeCalibration() {
        mAutoHandler.postDelayed(checkCalibrationStatus, 500);
    }

    @Override
    protected void postDelayedAutoTask() {

    }

    protected void initUI() {
        mAudioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        setPassButtonVisibility(false);
        setFailButtonVisibility(false);
        // Clears leftover text so a repeated initUI judges only the new runs.
        if (mCaliDataSb.length() > 0) {
            mCaliDataSb.delete(0, mCaliDataSb.length());
        }
        executeCalibration();

        // Reads the saved files off the UI thread; empty content is replaced by the default string
        // before logging.
        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                String data = getCalibFile();
                if (TextUtils.isEmpty(data)) {
                    Logger.t(TAG).i("read last audio calibration data is null");
                    data = getString(R.string.audio_spk_def);
                }

                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString(PROC_CAL_DATA, data);
                msg.arg1 = MSG_LOAD_DATA;
                msg.setData(b);
                mProcHandler.sendMessage(msg);
            }
        });
    }

    private void speakerCalibration() {
        Compate compate = CompateMgr.getCompate("compate_type");
        String productName = compate.getProductName();

        // Only the first command varies by product; the second is always "-m".
        final String oneCommand = "polaris".equals(productName) ? D5X_CAL_ONE_SUBCOMMAND : CAL_ONE_SUBCOMMAND;
        final String twoCommand = CAL_TWO_SUBCOMMAND;
        final String[] cmdCCal = new String[]{SPEAKER_CALIBRATION_BIN, oneCommand};
        final String[] cmdMCal = new String[]{SPEAKER_CALIBRATION_BIN, twoCommand};

        Logger.t(TAG).i("speakerCalibration start");
        try {
            // isWait is true for the first run, so the second process starts only after the first
            // exits. If either call throws, the error is only printed, and without the MSG_M
            // message calibrationFinish is never called.
            executeCalibration(cmdCCal, MSG_C, true);
            executeCalibration(cmdMCal, MSG_M, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.t(TAG).i("speakerCalibration end");
    }

    /**
     * Launches the process through CitUtils and drains stdout and stderr on separate worker
     * threads. With isWait set, it blocks the caller until the process exits, but it does not wait
     * for the reader threads to finish.
     */
    private void executeCalibration(String[] cmd, final int arge, boolean isWait) throws InterruptedException, IOException {
        final Process proc = CitUtils.execShellProgram(CitAudioCaliSelfFastTestActivity.class.getSimpleName(), cmd, false);
        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                InputStream stm = proc.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(stm);
                BufferedReader reader = new BufferedReader(streamReader);
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Message msg = Message.obtain();
                    msg.arg1 = arge;
                    Bundle b = new Bundle();
                    b.putString(PROC_CAL_DATA, sb.toString());
                    msg.setData(b);
                    mProcHandler.sendMessage(msg);
                }

                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    stm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });

        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                InputStream stm = proc.getErrorStream();
                InputStreamReader streamReader = new InputStreamReader(stm);
                BufferedReader reader = new BufferedReader(streamReader);

                String line;
                try {
                    // Stderr lines go only to the log and never count toward pass or fail.
                    while ((line = reader.readLine()) != null) {
                        CitLog.e(TAG, line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    stm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        if (isWait) {
            proc.waitFor();
        }
    }

    @Override
    protected int getSubContentView() {
        return R.layout.spk_calib_fast_test_layout;
    }

    @Override
    public String getClassName() {
        return CitAudioCaliSelfFastTestActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.cit_audio_cali_summary);
    }


    /**
     * Static, so the title comes from the given context without an activity instance.
     */
    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.cit_audio_cali_fast_test_title);
    }

    protected void calibrationFinish(String calidata) {
        Logger.t(TAG).i("calibrationFinish");
        if (!TextUtils.isEmpty(calidata)) {
            // Builds a copy of the text with a red background on each "fail" occurrence; indexOf
            // restarts just past each match.
            int subStrlength = KEYWORD_FAIL.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(calidata);
            int index = calidata.indexOf(KEYWORD_FAIL);
            while (index != -1) {
                if (index + subStrlength <= calidata.length()) {
                    ssb.setSpan(new BackgroundColorSpan(Color.RED), index, index + KEYWORD_FAIL.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    index = calidata.indexOf(KEYWORD_FAIL, index + subStrlength);
                }

            }

        }

        // Runs whatever the result. If "vendor.audio.spkcal.copy.inhal" is unset it defaults to
        // "false", and the test sets "vendor.audio.cit.spkcal.copy" to "true"; when it is "true",
        // the flag goes to the audio HAL as the parameter "spkcal_copy=true".
        String spkcalcopyInHal = SystemProperties.get("vendor.audio.spkcal.copy.inhal", "false");
        if (!spkcalcopyInHal.equals("true")) {
            SystemProperties.set("vendor.audio.cit" + ".spkcal.copy", "true");
        } else {
            mAudioManager.setParameters("spkcal_copy=" + "true");
        }
        // The match is case-sensitive, so only lowercase "fail" anywhere in either run's output
        // fails the test; an empty combined text also fails.
        if (calidata.contains(KEYWORD_FAIL)) {
            Logger.t(TAG).i("test fail");
            fail();
        } else if (TextUtils.isEmpty(calidata)) {
            Logger.t(TAG).i("test fail");
            fail();
        } else {
            Logger.t(TAG).i("calidata: " + calidata);
            Logger.t(TAG).i(("test pass"));
            pass();
        }
    }

    /**
     * Concatenates CAL_C_FILE's lines, a separator, and then CAL_M_FILE's lines, skipping any file
     * that does not exist. If only the second file exists, its lines come back without a
     * separator. If neither exists, the result is "", which initUI replaces with the default text.
     */
    private String getCalibFile() {

        StringBuffer sb = new StringBuffer();

        File calibFileC = new File(CAL_C_FILE);
        if (calibFileC.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(CAL_C_FILE));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                sb.append("======================");
                sb.append("\n");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        File calibFileM = new File(CAL_M_FILE);
        if (calibFileM.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(CAL_M_FILE));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return sb.toString();
    }

}
