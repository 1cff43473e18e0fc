/*
 * Speaker calibration test screen that drives calibration through AudioManager key=value
 * parameters and shows any earlier result when it is created. Pressing Set clears the saved result
 * file and the labels, triggers calibration, and after 5000 ms sends the wait and test-length
 * settings and plays a pink-noise clip. A second delayed step reads the test parameters, appends
 * them to the result file, stops playback, re-reads the calibration status and the file into the
 * labels, and enables Pass. paramResp and splitParams are scratch state shared by
 * get_spkr_ftm_param and getResult, and the result file is deleted by clearAll, appended by
 * writeFile and read by getResult.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class CitAudioSpkCalWsaActivity extends CitBaseActivity {

    private static final String TAG = CitAudioSpkCalWsaActivity.class.getSimpleName();
    public static Context context;


    private AudioManager mAudioManager;
    private TextView Calstatus; 
    private TextView T0;
    private TextView R0;
    private TextView SpkrParamStatus;
    private TextView F0,Rect,Qmct,Rdc,Temp;
    private Button ResetButton;
    private Button SetButton;
    private String clipname = "/etc/pinknoise_wsa.wav";
    /**
     * Appended to by writeFile, read line by line by getResult, and deleted by clearAll before
     * each run.
     */
    private String result_path = "/persist/audio/wsa_spk.cal";
    private boolean isSetClicked = false;
    /**
     * Keys for setParameters and getParameters: a setter is sent as "key=value", and the parsers
     * remove any "key=" prefix from a reply.
     */
    private static final String AUDIO_PARAM_FBSP_TRIGGER_SPKR_CAL = "trigger_spkr_cal";
    private static final String AUDIO_PARAM_FBSP_GET_SPKR_CAL = "get_spkr_cal";
    private static final String AUDIO_PARAM_FBSP_GET_FTM_PARAM = "get_ftm_param";
    private static final String AUDIO_PARAM_FBSP_CFG_WAIT_TIME = "fbsp_cfg_wait_time";
    private static final String AUDIO_PARAM_FBSP_CFG_FTM_TIME = "fbsp_cfg_ftm_time";
    // default wait time between spkr cal trigger and testing pink noise audio;
    private int wait = 3000; // wait 3 sec
    // default testing audio length
    private int ftm = 2000; // 2 sec
    /**
     * Scratch buffers reused by get_spkr_ftm_param and getResult; each call overwrites them, so
     * they only describe the latest reply.
     */
    private String paramResp = "";
    private String[] splitParams = {""};
    private String result = "";
    /**
     * One player for the activity's life; stop_playback resets it so that start_playback can set
     * the data source again on the next run.
     */
    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.t(TAG).e("onCreate");
        super.onCreate(savedInstanceState);
        context = CitApplication.getApp();
        // getResult uses the labels and mAudioManager assigned in initResources, so these must be
        // set by the time super.onCreate returns.
        getResult();
    }
    
    @Override
    public String getClassName() {
        return CitAudioSpkCalWsaActivity.class.getName();
    }
    
    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_cali_title);
    }

    public static String getTitle(Context context){
        return context.getString(R.string.cit_audio_cali_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_audio_spk_cal_wsa;
    }
    
    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_cali_summary);
    }

    @Override
    protected void initResources() {
        super.initResources();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer == null)
            mediaPlayer  = new MediaPlayer();
        Calstatus = (TextView) findViewById(R.id.CalStatustextView);
        T0 = (TextView) findViewById(R.id.T0textView);
        R0 = (TextView) findViewById(R.id.R0textView);
        SpkrParamStatus = (TextView) findViewById(R.id.SpkrParamStatustextView);
        F0 = (TextView) findViewById(R.id.F0textView);
        Rect= (TextView) findViewById(R.id.RecttextView);
        Qmct= (TextView) findViewById(R.id.QmcttextView);
        Rdc= (TextView) findViewById(R.id.RdctextView);
        Temp= (TextView) findViewById(R.id.TemptextView);

        SetButton=(Button)findViewById(R.id.SetButton);
        SetButton.setSoundEffectsEnabled(false);
        SetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Logger.t(TAG).i("onClick: SPKR FTM TEST");
                SetButton.setSoundEffectsEnabled(false);
                Logger.t(TAG).i("onClick: SPKR FTM TEST in progress...");
                // Stays disabled until the final delayed step of doSpkCal re-enables it, so a
                // second run cannot overlap a pending one.
                SetButton.setEnabled(false);
                // clear last test result.
                clearAll();
                // setDataSource in start_playback is only valid on an idle player, which the reset
                // here provides after an earlier run.
                stop_playback();
                doSpkCal();
            }
        });
        setPassButtonEnable(false);
    }
    
    /**
     * Runs one calibration in timed steps: it triggers now, configures and plays after 5000 ms,
     * and collects after a further wait + ftm + 1000 ms. With the defaults, collection comes 6000
     * ms after playback starts, about 11 s after the trigger.
     */
    public void doSpkCal() {
        // call AudioManager to trigger calibration 
        mAudioManager.setParameters(AUDIO_PARAM_FBSP_TRIGGER_SPKR_CAL + "=true");
        Logger.t(TAG).i("Before spkr cal sleep");
        // Created on the click's thread, so both delayed runnables run on that thread's looper and
        // may update views.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
             public void run() {
                 Logger.t(TAG).i("after spkr cal sleep");
                 // With the defaults this sends "fbsp_cfg_wait_time=3000;fbsp_cfg_ftm_time=2000;".
                 mAudioManager.setParameters(AUDIO_PARAM_FBSP_CFG_WAIT_TIME + "=" + wait + ";" + AUDIO_PARAM_FBSP_CFG_FTM_TIME + "=" + ftm  + ";");
                 start_playback();
                 // wait for FTM finish then collect FTM param
                 int get_wait  = wait + ftm + 1000;
                 handler.postDelayed(new Runnable() {
                     public void run() {
                         // Parameters are written to the file before getResult re-reads it, so
                         // this order is needed for the new values to show.
                         get_spkr_ftm_param();
                         stop_playback();
                         getResult();
                         setPassButtonEnable(true);
                         SetButton.setEnabled(true);
                     }
                 }, get_wait);
            }
        }, 5000);

    }
    
    /**
     * A missing clip closes the screen. A prepare failure only logs and returns without playing,
     * while the pending collection step in doSpkCal still runs later.
     */
    public void start_playback() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Environment.getExternalStorageDirectory();
        try {
            mediaPlayer.setDataSource(clipname);
        }
        catch (IOException e) {
            Logger.t(TAG).i("failed to set data source");
            Toast.makeText(this, "failed to find the clipname",Toast.LENGTH_LONG).show();
            e.printStackTrace();
            this.finish();
            return;
        }
        try {
            mediaPlayer.prepare();
        }
        catch (IOException e) {
            Logger.t(TAG).i("failed to prepare");
            e.printStackTrace();
            return;
        }
        Toast.makeText(this, "Playback started",Toast.LENGTH_LONG).show();
        mediaPlayer.start();
    }

    /**
     * isPlaying guards stop(); reset() always runs, returning the player to idle whether or not it
     * had started.
     */
    public void stop_playback() {
        if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
        }
        mediaPlayer.reset();
    }

    public void get_spkr_ftm_param() {
        // call AudioManager to collect spkr ftm parameters
        if ((paramResp = mAudioManager.getParameters(AUDIO_PARAM_FBSP_GET_FTM_PARAM)) != null) {
            Logger.t(TAG).i("getParameters: " + paramResp);
            // Limit 7 keeps at most seven fields, with the last one holding any remaining ';'. For
            // a reply "get_ftm_param=A;B", the array becomes ["A", "B"] once the prefix is removed
            // below, and each field is written as its own line. A null reply writes nothing.
            splitParams = paramResp.split(";", 7);
            for (int i = 0; i < splitParams.length; i++)
                Logger.t(TAG).i(splitParams[i]);
            splitParams[0] = splitParams[0].replace(AUDIO_PARAM_FBSP_GET_FTM_PARAM + "=", "");
            writeFile(result_path, splitParams);
            Logger.t(TAG).i("dump SpkrParamStatus to: " + result_path);
        }
    }

    /**
     * Writes each string as one line at the end of the file, because the stream opens in append
     * mode; an IOException is logged and swallowed.
     */
    private void writeFile(String fileName, String[] writestr) {
        try {
            FileOutputStream fout = new FileOutputStream(fileName, true);
            PrintStream p = new PrintStream(fout);
            for (int i = 0; i < writestr.length; i++) {
                p.println(writestr[i]);
            }
            fout.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every label to its default, then shows the calibration status from getParameters and
     * the values found in the result file. It is called on create and at the end of each run.
     */
    protected void getResult() {
        File fl = null;
        FileReader flre = null;
        BufferedReader bfre = null;
        Calstatus.setText("SpkrCalStatus:");
        R0.setText("");
        T0.setText("");
        SpkrParamStatus.setText("SpkrParamStatus:");
        Rdc.setText("");
        Temp.setText("");
        F0.setText("");
        Rect.setText("");
        Qmct.setText("");

        // call AudioManager to collect SpkrCalStatus
        if (!(paramResp = mAudioManager.getParameters(AUDIO_PARAM_FBSP_GET_SPKR_CAL)).isEmpty()) {
            Logger.t(TAG).v("getParameters: " + paramResp);
            paramResp = paramResp.replace(AUDIO_PARAM_FBSP_GET_SPKR_CAL + "=", "");
            // Expects "SpkrCalStatus: <n>;<R0>;<T0>" once the prefix is gone; for example,
            // "SpkrCalStatus: 0;a;b" splits into three fields, and limit 3 keeps any later ';' in
            // the third.
            splitParams = paramResp.split(";", 3);
            for (int i = 0; i < splitParams.length; i++)
                Logger.t(TAG).i(splitParams[i]);
            //show R & T0 only if SpkrCalStatus: 0
            try {
                // Only status 0 shows the fields, and any other number leaves the defaults. A
                // non-number, or fewer than three fields, is caught and logged, though labels set
                // before the failing index keep their new text.
                if (Integer.parseInt(splitParams[0].replace("SpkrCalStatus: ", "")) == 0) {
                    Calstatus.setText(splitParams[0]);
                    R0.setText(splitParams[1]);
                    R0.setTextColor(Color.GREEN);
                    T0.setText(splitParams[2]);
                    T0.setTextColor(Color.GREEN);
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                Logger.t(TAG).e("getResult() unexpected SpkrCalStatus: " + paramResp);
            }
        }

        // open special file that dumped result
        try {
            fl = new File(result_path);
            // FileReader throws FileNotFoundException, an IOException, when the file is missing,
            // so that case ends in the IOException log below instead of at the exists() check.
            flre = new FileReader(fl);
            bfre = new BufferedReader(flre);
            String line_str= null;
            if (fl.exists()) {
                //Read line by line
                while ((line_str = bfre.readLine()) != null) {
                    Logger.t(TAG).i("line string =  " + line_str);
                    // Matching is by substring and is not exclusive: a line naming several keys
                    // fills several labels. Because the file is appended to, a later matching line
                    // overwrites an earlier one.
                    if (line_str.contains("SpkrParamStatus")) {
                        SpkrParamStatus.setText(line_str);
                    }
                    if (line_str.contains("Rdc")) {
                        Rdc.setText(line_str);
                        Rdc.setTextColor(Color.GREEN);
                    }
                    if (line_str.contains("Temp")) {
                        Temp.setText(line_str);
                        Temp.setTextColor(Color.GREEN);
                    }
                    if (line_str.contains("Freq")) {
                        F0.setText(line_str);
                        F0.setTextColor(Color.GREEN);
                    }
                    if (line_str.contains("Rect")) {
                        Rect.setText(line_str);
                        Rect.setTextColor(Color.GREEN);
                    }
                    if (line_str.contains("Qmct")) {
                        Qmct.setText(line_str);
                        Qmct.setTextColor(Color.GREEN);
                    }
                }
            }
        } catch (IOException e) {
            Logger.t(TAG).e("getResult() open file: " + result_path + " ~~~~~~~~IOEXCEPTION~~~~~~~~");
        } catch (NumberFormatException e) {
            Logger.t(TAG).e("getResult() Number Format Exception");
        } finally {
            // Closing the BufferedReader also closes flre, so the second close has no further
            // effect.
            try {
                if (bfre != null)
                    bfre.close();
                if (flre != null)
                    flre.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.t(TAG).i("getResult: X");
    }

    /**
     * Deletes the result file so the next appended write starts from empty, then resets paramResp
     * and the labels to the same defaults getResult uses.
     */
    protected void clearAll() {
        // clear special result file
        File f = new File(result_path);
        Logger.t(TAG).e("clearAll!");
        // remove previous result
        if (f.exists()) {
            f.delete();
            Logger.t(TAG).e("Remove file: " + result_path);
        }
        // clear reference value
        paramResp = "";

        Calstatus.setText("SpkrCalStatus:");
        R0.setText("");
        T0.setText("");
        SpkrParamStatus.setText("SpkrParamStatus:");
        Rdc.setText("");
        Temp.setText("");
        F0.setText("");
        Rect.setText("");
        Qmct.setText("");
    }

}
