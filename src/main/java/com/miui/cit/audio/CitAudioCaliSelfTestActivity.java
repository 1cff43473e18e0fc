/*
 * Runs the speaker calibration tool for one or two amplifiers and shows its output, with each
 * "fail" highlighted in red. On start, initResources reads the menu filters to decide whether a
 * second amplifier is checked. initUI then shows the last saved results, read from two files on a
 * background thread. A button press clears the shared buffer, sets the number of expected MSG_M
 * results and starts speakerCalibration off the UI thread, which runs the tool's passes in order;
 * for each pass, executeCalibration drains stdout into a message. mProcHandler gathers these
 * messages into mCaliDataSb on the UI thread and re-enables the button after the last MSG_M.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.ThreadManager;
import com.miui.cit.compate.Compate;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.manager.HomeMenuListManager;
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
import java.util.ArrayList;
import java.util.List;

public class CitAudioCaliSelfTestActivity extends CitBaseActivity {

    private static final String TAG = CitAudioCaliSelfTestActivity.class.getSimpleName();

    /**
     * Set in initUI and used by calibrationFinish to pass the copy parameter when the in-HAL
     * property is "true".
     */
    private AudioManager mAudioManager;
    private Button mCalBtn;
    private TextView mCalResutlTv;
    /**
     * Holds the text of the current run. mProcHandler appends to it on the UI thread and each
     * button press clears it; calibrationFinish renders whatever it holds when each MSG_M arrives.
     */
    private StringBuilder mCaliDataSb = new StringBuilder();
    /**
     * True only when the current mode's SpeakerActivity menu item has filter audio_pa_num equal to
     * "2". It adds the "-d 2" passes and the separators between the two amplifiers' output.
     */
    private boolean isNeedCheckSecPA = false;
    /**
     * Number of MSG_M results still expected for the running calibration: 2 with a second
     * amplifier, otherwise 1.
     */
    private int mPendingMCount = 0;

    private static final String PROC_CAL_DATA = "cal_data";
    private static final String SPEAKER_CALIBRATION_BIN = "spkcal";
    private static final String SPEAKER_CALIBRATION_BIN_LMI = "spkcal_lmi";
    private static final String SPEAKER_CALIBRATION_BIN_MONET = "spkcal_cirrus";
    private static final String CAL_ONE_SUBCOMMAND = "-c";
    private static final String CAL_TWO_SUBCOMMAND = "-m";
    private static final String D5X_CAL_ONE_SUBCOMMAND = "-u -c";

    private static final String CAL_C_FILE = "/data/vendor/cit/tas2559_cal.txt";
    private static final String CAL_M_FILE = "/data/vendor/cit/tas2559_chk.txt";
    /**
     * Message.arg1 tags for mProcHandler: MSG_C carries a first-pass output, MSG_M a second-pass
     * output, and MSG_LOAD_DATA the saved results from getCalibFile.
     */
    private static final int MSG_C = 10000;
    private static final int MSG_M = 10001;
    private static final int MSG_LOAD_DATA = 10002;

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_cali_test_summary);
    }

    @Override
    protected void initResources() {
        super.initResources();
        // Every item of the current mode's list is scanned, but only the SpeakerActivity entry's
        // filters are checked; the inner break stops at that item's first matching filter.
        List<HomeMenuItem> items =  HomeMenuListManager.getInstance().getCurrentModeMenuList();
        for(HomeMenuItem item:items){
            if(item.className.equals("com.miui.cit.audio.SpeakerActivity")){
                ArrayList<HomeMenuItem.Filter> filters = item.filterList;
                Logger.t(TAG).i(item.className);

                if(filters != null){
                    for(HomeMenuItem.Filter fc:filters){
                        if("audio_pa_num".equals(fc.filterKey) && "2".equals(fc.filterValue)){
                            isNeedCheckSecPA = true;
                            Logger.t(TAG).i("******" + fc.filterKey + " , "  + fc.filterValue);
                            break;
                        }
                    }
                }else{
                    Logger.t(TAG).i("********filters == null********");
                }
            }
        }
        Logger.t(TAG).i("** this product is Need Check Second smartPA:"+ isNeedCheckSecPA);
        initUI();
        setSummaryTvVisibility(true);


    }

    /**
     * Keeps the blocking process waits in speakerCalibration off the UI thread.
     */
    protected void executeCalibration() {
        ThreadManager.executeOnAsyncThread(checkCalibrationStatus);
    }

    protected void initUI() {
        mAudioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The pass and fail buttons are hidden, because this screen only reports the tool's
        // output.
        setPassButtonVisibility(false);
        setFailButtonVisibility(false);

        mCalResutlTv = (TextView) findViewById(R.id.calib_result_tv);
        mCalBtn = (Button) findViewById(R.id.calib_btn);
        mCalBtn.setEnabled(true);
        mCalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous run's text so that the view shows only this run's output.
                if (mCaliDataSb.length() > 0) {
                    mCaliDataSb.delete(0, mCaliDataSb.length());
                }
                // Disabled until the last MSG_M result arrives, which keeps two calibration runs
                // from overlapping.
                mPendingMCount = isNeedCheckSecPA ? 2 : 1;
                mCalBtn.setEnabled(false);
                mCalResutlTv.setText(R.string.audio_spk_cal_wait);
                executeCalibration();
            }
        });

        // getCalibFile reads files, so the saved results are loaded off the UI thread and reach
        // the view only through mProcHandler.
        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                String calib = getCalibFile();
                // getCalibFile returns an empty string when neither file exists, so the default
                // text is shown instead.
                if (TextUtils.isEmpty(calib)) {
                    Logger.t(TAG).i("read last audio calibration data is null");
                    calib = getString(R.string.audio_spk_def);
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString(PROC_CAL_DATA, calib);
                message.arg1 = MSG_LOAD_DATA;
                message.setData(bundle);
                mProcHandler.sendMessage(message);
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on that thread, where the views may be touched.
     */
    private Handler mProcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = msg.getData().getString(PROC_CAL_DATA);
            // MSG_C output gets a "=" separator line only when it is non-empty, so an empty first
            // pass adds nothing.
            if (msg.arg1 == MSG_C) {
                mCaliDataSb.append(data);
                if (!TextUtils.isEmpty(data)) {
                    mCaliDataSb.append("\n");
                    mCaliDataSb.append("======================");
                    mCaliDataSb.append("\n");
                }
            } else if (msg.arg1 == MSG_M) {
                mCaliDataSb.append(data);
                // With two amplifiers, the first MSG_M takes the count from 2 to 1 and the button
                // stays disabled; the second takes it from 1 to 0 and enables it.
                if (--mPendingMCount <= 0) {
                    mCalBtn.setEnabled(true);
                }
                // The view is redrawn on every MSG_M, so with two amplifiers the first amplifier's
                // results appear before the second amplifier's passes finish.
                calibrationFinish(mCaliDataSb.toString());
                Logger.t(TAG).i(TextUtils.isEmpty(data)? "calibration data is null!":data);
                Logger.t(TAG).i("read audio calibration process finish");

                // The star separator is appended after rendering, so it becomes visible only in
                // the later render that follows the second amplifier's output.
                if(isNeedCheckSecPA){
                    mCaliDataSb.append("\n");
                    mCaliDataSb.append("*****************************");
                    mCaliDataSb.append("\n");
                    mCaliDataSb.append("\n");
                }

            } else if (msg.arg1 == MSG_LOAD_DATA) {
                mCalResutlTv.setText(data);
                Logger.t(TAG).i(data);
                Logger.t(TAG).i("into read last calibration file finish");
            }
        }
    };


    private Runnable checkCalibrationStatus = new Runnable() {
        @Override
        public void run() {
            speakerCalibration();
        }
    };

    /**
     * Chooses the tool and the first subcommand from the product name, then runs the passes in
     * order. A name containing "lmi" selects spkcal_lmi, and a name containing "monet" or
     * "vangogh" selects spkcal_cirrus, which wins if both match; any other name keeps spkcal. Only
     * a name equal to "polaris" swaps "-c" for "-u -c". For example, "vangogh" runs "spkcal_cirrus
     * -c" and then "spkcal_cirrus -m".
     */
    private void speakerCalibration() {
        Compate compate = CompateMgr.getCompate("compate_type");
        String product_name = compate.getProductName();
        String spkcalCmd = SPEAKER_CALIBRATION_BIN;
        String commandC = CAL_ONE_SUBCOMMAND;

        if (product_name.contains("lmi")) {
            spkcalCmd = SPEAKER_CALIBRATION_BIN_LMI;
        }

        if (product_name.contains("monet") || product_name.contains("vangogh")) {
            spkcalCmd = SPEAKER_CALIBRATION_BIN_MONET;
        }

        if ("polaris".equals(product_name)) {
            commandC = D5X_CAL_ONE_SUBCOMMAND;
        }
        String commandM = CAL_TWO_SUBCOMMAND;

        String[] cmdCCal = {spkcalCmd, commandC};
        String[] cmdMCal = {spkcalCmd, commandM};
        Logger.t(TAG).i("speakerCalibration，spkcalCmd is： " + spkcalCmd +",cmdMCal is:"+cmdMCal);
        Logger.t(TAG).i("speakerCalibration start");
        try {
                // Every pass except the last waits for its process to exit before the next one
                // starts; the last returns at once because nothing follows it.
                executeCalibration(cmdCCal, MSG_C, true);
                if(isNeedCheckSecPA){
                    executeCalibration(cmdMCal, MSG_M, true);
                    // The second-amplifier passes always use the plain spkcal tool, whatever tool
                    // the product selected. " -d 2 " is appended to the subcommand text inside the
                    // same array element.
                    String[] cmdCCal2_Dev = {SPEAKER_CALIBRATION_BIN, commandC + " -d 2 "};
                    String[] cmdMCal2_Dev = {SPEAKER_CALIBRATION_BIN, commandM + " -d 2 "};
                    executeCalibration(cmdCCal2_Dev, MSG_C, true);
                    executeCalibration(cmdMCal2_Dev, MSG_M, false);

                }else{
                    executeCalibration(cmdMCal, MSG_M, false);
                }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.t(TAG).i("speakerCalibration end");
    }

    /**
     * Starts cmd as a process and reads its stdout and stderr on two separate background threads,
     * so neither pipe fills up and blocks the process. Stdout is collected line by line and sent
     * to mProcHandler tagged with resultType; stderr lines go only to the log. When isWait is
     * true, this call blocks until the process exits, so it must not run on the UI thread.
     */
    private void executeCalibration(String[] cmd, int resultType, boolean isWait) throws InterruptedException, IOException {
        final Process proc = CitUtils.execShellProgram(CitAudioCaliSelfTestActivity.class.getSimpleName(),cmd,false);

        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                String data;
                StringBuilder sb = new StringBuilder();
                InputStream input = proc.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(input);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                try {
                    while ((data = bufferedReader.readLine()) != null) {
                        sb.append(data + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Message message = Message.obtain();
                    message.arg1 = resultType;
                    Bundle bundle = new Bundle();
                    bundle.putString(PROC_CAL_DATA, sb.toString());
                    message.setData(bundle);
                    mProcHandler.sendMessage(message);
                }
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        ThreadManager.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                InputStream error = proc.getErrorStream();
                InputStreamReader errorStreamReader = new InputStreamReader(error);
                BufferedReader errorBufferedReader = new BufferedReader(errorStreamReader);
                String line;
                try {
                    while ((line = errorBufferedReader.readLine()) != null) {
                        CitLog.e(TAG, line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    errorBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    error.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // waitFor returns once the process exits, but the stdout thread may still post its message
        // after that.
        if (isWait) {
            proc.waitFor();
        }
    }

    @Override
    protected int getSubContentView() {
        return R.layout.spk_calib_layout;
    }

    @Override
    protected void postDelayedAutoTask() {

    }

    @Override
    public String getClassName() {
        return CitAudioCaliSelfTestActivity.class.getSimpleName();
    }

    @Override
    public String description() {
        return getString(R.string.cit_audio_cali_summary);
    }

    private static final String KEYWORD_SUCESS = "success";
    private static final String KEYWORD_FAIL = "fail";

    /**
     * Highlights every "fail" with a red background by searching again from just past each match;
     * "ok fail, fail" finds index 3, then 9, then -1. Empty text shows the default string instead.
     * It then sets vendor.audio.cit.spkcal.copy to "true", or, when vendor.audio.spkcal.copy.inhal
     * is "true", passes spkcal_copy=true to AudioManager instead. Runs once per MSG_M.
     */
    protected void calibrationFinish(String calidata) {
        String strFail = KEYWORD_FAIL;
        if (!TextUtils.isEmpty(calidata)) {
            int subStrlength = strFail.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(calidata);
            int index = calidata.indexOf(strFail);
            while (index != -1) {
                if (index + subStrlength <= calidata.length()) {
                    ssb.setSpan(new BackgroundColorSpan(Color.RED), index, strFail.length() + index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    index = calidata.indexOf(strFail, index + subStrlength);
                }
            }
            mCalResutlTv.setText(ssb);
        } else {
            mCalResutlTv.setText(R.string.audio_spk_def);
        }
        if (!(SystemProperties.get("vendor.audio.spkcal.copy.inhal", "false")
                        .equals("true"))){
            SystemProperties.set("vendor.audio.cit.spkcal.copy", "true");
        }else {
            mAudioManager.setParameters("spkcal_copy=true");
        }
    }

    /**
     * Concatenates the saved result files line by line, adding a "=" separator after the first
     * file only when that file exists. A missing file is skipped, and a read error keeps the lines
     * read so far. The result is empty when neither file exists.
     */
    private String getCalibFile() {
        StringBuffer sb = new StringBuffer();
        File fileC = new File(CAL_C_FILE);
        if (fileC.exists()) {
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
        File fileM = new File(CAL_M_FILE);
        if (fileM.exists()) {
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
