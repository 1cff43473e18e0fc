/*
 * Runs an SPI check and a chip check on a display chip by executing two configurable shell
 * commands and scanning their output for a pass marker. Each resume posts message 1003 to a worker
 * HandlerThread. About 500 ms later the worker locks the frame rate, runs both commands through
 * CitUtils.execShellProgram, resets the frame rate and hands a summary to the UI thread. The UI
 * thread shows the summary and enables Pass only when both markers were found. The commands come
 * from fields annotated with @Value keys and default strings.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

@com.miui.cit.manager.Configuration("home_nt72335_spi_chip_test")
public class CitNTChipTestActivity extends CitBaseActivity {
    final String TAG = CitNTChipTestActivity.class.getSimpleName();
    @com.miui.cit.manager.Value(key = "spi_cmd", def = "nvt_72335_extic_test spi")
    private String SPI_CMD;
    @com.miui.cit.manager.Value(key = "chip_cmd", def = "nvt_72335_extic_test ic1")
    private String CHIP_CMD;
    /**
     * A flag is true only when the text handed to its parser contains this exact marker; any other
     * output, including an error message, leaves it false.
     */
    private static final String SPI_PASS = "NOVA_SPI:OK";
    private static final String CHIP_PASS = "NOVA_IC:OK";
    public boolean spiResult = false;
    public boolean chipResult = false;
    public TextView resultText;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    @com.miui.cit.manager.Value(key = "lock_frame_rate_cmd", def = "service call SurfaceFlinger 31205 i32 0 i32 60 i32 1")
    private String mLockFrameRateCmd;
    @com.miui.cit.manager.Value(key = "reset_frame_rate_cmd", def = "service call SurfaceFlinger 31205 i32 0 i32 60 i32 2")
    private String mResetFrameRateCmd;

    /**
     * Called from the SPI command's output parser. It overwrites spiResult on every call rather
     * than combining results, so the last text passed in decides the flag.
     */
    private void parseSpiOutput(String log) {
        this.spiResult = log.contains(SPI_PASS);
    }

    private void parseChipOutput(String log) {
        this.chipResult = log.contains(CHIP_PASS);
    }

    @Override
    public String getClassName() {
        return CitNTChipTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689947);
    }

    @Override
    public int getSubContentView() {
        return 2131427413;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689947);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689947);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerThread handlerThread = new HandlerThread("worker thread");
        this.mHandlerThread = handlerThread;
        handlerThread.start();
        // Bound to the worker's looper, so checkNTChipResult and its blocking shell commands run
        // off the UI thread. Message 1003 is the only code acted on.
        this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1003) {
                    CitNTChipTestActivity.this.checkNTChipResult();
                }
            }
        };
        this.resultText = (TextView) findViewById(2131231428);
        setPassButtonEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(this.TAG, "***** onResume event *****");
        // Every resume schedules another full check, so returning to the screen reruns both
        // commands. The flags are not reset first, but each parse overwrites them.
        this.mHandler.sendEmptyMessageDelayed(1003, 500L);
    }

    public final void checkNTChipResult() {
        // The frame rate is locked before both test commands and reset only after both have
        // returned.
        CitUtils.execShellProgram(this.TAG, this.mLockFrameRateCmd, null);
        l0.c_2.logDebug(this.TAG, "start spi check," + ("SPI_CMD: " + this.SPI_CMD + ",") + ("CHIP_CMD: " + this.CHIP_CMD));
        CitUtils.execShellProgram(this.TAG, this.SPI_CMD, new CitUtils.ProcessOutputParser() {
            @Override
            public final void parse(String str) {
                CitNTChipTestActivity.this.parseSpiOutput(str);
            }
        });
        l0.c_2.logDebug(this.TAG, "start chip check");
        CitUtils.execShellProgram(this.TAG, this.CHIP_CMD, new CitUtils.ProcessOutputParser() {
            @Override
            public final void parse(String str) {
                CitNTChipTestActivity.this.parseChipOutput(str);
            }
        });
        CitUtils.execShellProgram(this.TAG, this.mResetFrameRateCmd, null);
        // Built after the last command returns, so it holds whatever the two parsers set by then.
        // It is handed to the UI thread because showResult touches views.
        final String result = "SPI test result: " + this.spiResult + "\nCHIP test result: " + this.chipResult;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CitNTChipTestActivity.this.showResult(result);
            }
        });
    }

    private void showResult(String result) {
        this.resultText.setText(result);
        // Only enables. Pass was disabled in onCreate, so a run where either flag is false leaves
        // Pass as it was.
        if (this.spiResult && this.chipResult) {
            setPassButtonEnable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper once already-due messages are handled, then drops any pending
        // delayed check.
        this.mHandlerThread.quitSafely();
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandlerThread = null;
        this.mHandler = null;
    }
}
