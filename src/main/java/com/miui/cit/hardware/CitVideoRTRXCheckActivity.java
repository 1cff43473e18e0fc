/*
 * Runs an RTRX check each time the screen resumes, using a worker thread that runs three shell
 * commands in turn. The command text comes from the configuration keys in the @Value annotations.
 * The callback for the middle command writes rtrxResult, which checkNTChipResult returns. The
 * worker then posts the verdict to the main thread, where the result text is set and, on success,
 * the pass button is enabled. The pass button starts disabled, so only a passing run can enable
 * it.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;
import l0.Logger;

@Configuration("home_video_rtrx_test")
public class CitVideoRTRXCheckActivity extends CitBaseActivity {
    private static final String DDIC_PASS = "NOVA_DDIC:OK";
    private static final String RX_PASS = "NOVA_RX:OK";
    final String TAG = CitVideoRTRXCheckActivity.class.getSimpleName();
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only by the step-1 callback and read by checkNTChipResult; it starts false and is
     * not reset between runs, so a repeated check reports the last value written.
     */
    boolean rtrxResult = false;
    public TextView resultText;
    
    @Value(key = "reset_frame_rate_cmd", def = "service call SurfaceFlinger 31205 i32 0 i32 60 i32 2")
    private String CMD_120_HZ;
    @Value(key = "lock_frame_rate_cmd", def = "service call SurfaceFlinger 31205 i32 0 i32 60 i32 1")
    private String CMD_60_HZ;
    @Value(key = "rxtx_cmd", def = "nvt_72335_extic_test ddic_check1")
    private String RTRX_CMD;

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_video_rtrx_test);
    }

    public String getSummary(Context context) {
        return context.getString(R.string.item_video_rtrx_test);
    }

    public int getSubContentView() {
        return R.layout.activity_video_rtrx;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resultText = (TextView) findViewById(R.id.result_text);
        Logger.v(TAG, "RTRX_CMD: "+RTRX_CMD);
        setPassButtonEnable(false);
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_video_rtrx_test);
    }

    public void onResume() {
        super.onResume();
        Logger.v(TAG, "***** onResume event *****");
        // A new worker thread starts on every resume, so leaving and returning runs the check
        // again, and the shell commands stay off the main thread.
        new Thread(new RtrxCheckRunnable(2, this)).start();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // Locks the frame rate, runs the RTRX check, then restores the frame rate
    final boolean checkNTChipResult() {
        CitUtils.execShellProgram(TAG, this.CMD_60_HZ, new RtrxCommandCallback(this, 0));
        Logger.v(TAG, "start rtrx check");
        CitUtils.execShellProgram(TAG, this.RTRX_CMD, new RtrxCommandCallback(this, 1));
        CitUtils.execShellProgram(TAG, this.CMD_120_HZ, new RtrxCommandCallback(this, 2));
        // Returns whatever the step-1 callback has written by this point; if that callback has not
        // run, the previous value, or the initial false, is returned.
        return this.rtrxResult;
    }

    public String getClassName() {
        return CitVideoRTRXCheckActivity.class.getName();
    }

    /** Worker-thread run of the RTRX check; the verdict is shown on the main thread. */
    static class RtrxCheckRunnable implements Runnable {
        private final int mWhich;
        private final CitVideoRTRXCheckActivity mActivity;

        RtrxCheckRunnable(int which, CitVideoRTRXCheckActivity activity) {
            mWhich = which;
            mActivity = activity;
        }

        @Override
        public void run() {
            final boolean pass = mActivity.checkNTChipResult();
            // Views may only be touched on the main thread, so the text and button update are
            // posted there instead of being done on the worker.
            mActivity.mMainHandler.post(() -> {
                mActivity.resultText.setText("RTRX test result: " + pass);
                if (pass) {
                    mActivity.setPassButtonEnable(true);
                }
            });
        }
    }

    /**
     * Output of one shell step: 0 frame-rate lock, 1 the RTRX check (passes when the output holds
     * both the DDIC and the RX pass markers), 2 frame-rate reset.
     */
    static class RtrxCommandCallback implements l0.ShellOutputCallback {
        private final CitVideoRTRXCheckActivity mActivity;
        private final int mStep;

        RtrxCommandCallback(CitVideoRTRXCheckActivity activity, int step) {
            mActivity = activity;
            mStep = step;
        }

        @Override
        public void onOutput(String out, String err) {
            Logger.v(mActivity.TAG, "step " + mStep + " output: " + out + ", error: " + err);
            // Steps 0 and 2 only log their output and leave the verdict alone.
            if (mStep == 1) {
                // A null output, or one missing either marker, counts as a failure; for example,
                // output holding only NOVA_DDIC:OK gives false.
                mActivity.rtrxResult = out != null && out.contains(DDIC_PASS) && out.contains(RX_PASS);
            }
        }
    }
}
