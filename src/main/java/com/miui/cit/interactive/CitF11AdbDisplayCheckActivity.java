/*
 * Runs a full-screen display check that is driven through a text file on external storage:
 * commands such as RED or CLOSE are written into the file, and the activity shows the matching
 * screen. onResume checks that the file exists, writes a START status into it and starts a polling
 * thread. That thread reads the file's last line and passes each new command as a Message to a
 * main-thread handler. The handler swaps the ImageView background and writes "<COMMAND> COMPLETE"
 * back into the same file, while CLOSE deletes the file and finishes. onPause stops the poll and
 * restores the status bar, so each resume starts a fresh thread.
 */
package com.miui.cit.interactive;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.FileUtil;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

public class CitF11AdbDisplayCheckActivity extends CitBaseActivity {
    private static final String TAG = "CitF11AdbDisplayCheckActivity";
    private static final String WHITE = "WHITE";
    private static final String RED = "RED";
    private static final String GREEN = "GREEN";
    private static final String BLUE = "BLUE";
    private static final String GRAY = "GRAY";
    private static final String FULL_WHITE = "FULL_WHITE";
    private static final String CLOSE = "CLOSE";
    /**
     * Serves as both command input and status output: the poll thread reads its last line,
     * onResume and the handler write START and COMPLETE statuses into it, and CLOSE deletes it.
     */
    private static final String SCREEN_CALIBRATION_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "lsensor_calibrate.txt";
    private ImageView mDisplayIv;
    /**
     * Set only by the CLOSE branch on the main thread; the poll loop checks it on every pass, so
     * no further commands are read once closing has begun.
     */
    private boolean isScreenCalibrationFinished = false;
    private StatusBarManager mStatusBarManager;
    /**
     * Identity token for the live poller: a loop keeps running only while this field still points
     * at its own thread, so clearing or replacing it stops an older thread.
     */
    private volatile Thread mPollThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the screen is woken and the keyguard dismissed before the
        // window is set up.
        weakupAndUnLock(); //点亮屏幕解锁
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 沉浸式must 以下四个
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Layout-fullscreen plus layout-stable lets content draw under the status bar, which is
        // then made transparent so the test colour fills the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 需要设置这个 flag 才能设置状态栏颜色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adb_display_check_layout);
        mDisplayIv = (ImageView) findViewById(R.id.display_iv);
        // Red is shown until the first command arrives.
        mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_255));
        //禁用下拉通知栏
        mStatusBarManager = (StatusBarManager) getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
        // Blocks pulling down the notification shade during the test; onResume applies this again
        // and onPause lifts it with DISABLE_NONE.
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void weakupAndUnLock() {
        Logger.t(TAG).d("Weak up and unlock the phone");
        //Disable the keyguard
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        //Acquire a timed WakeLock that turns the screen on
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        // The timeout is in milliseconds: 1000 * 1000 = 1,000,000 ms, about 16.7 minutes, after
        // which the lock releases itself; ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire
        // time.
        wl.acquire(1000 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
        // Without the file there is no command channel, so the else branch posts CLOSE and the
        // activity finishes right away.
        if (FileUtil.isFileExist(SCREEN_CALIBRATION_FILE_PATH)) {
            // Signals readiness through the same file before polling begins.
            FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, "START COMPLETE");
            mPollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls with no sleep until a CLOSE command is handled or onPause drops this
                    // thread; an unchanged last line is skipped, so the loop spins on the file while
                    // no new command arrives.
                    while (!isScreenCalibrationFinished && mPollThread == Thread.currentThread()) {
                        try {
                            // If this read throws, lastLine keeps its previous value and the loop
                            // goes on.
                            lastLine = FileUtil.readLastLine(new File(SCREEN_CALIBRATION_FILE_PATH), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Logger.t(TAG).d("lastLine: " + lastLine);
                        Logger.t(TAG).d("preLastLine: " + preLastLine);
                        // preLastLine changes only after a command is handled, so a COMPLETE
                        // status line never becomes the reference; a command identical to the last
                        // handled one is skipped even after its status line has been written.
                        if (lastLine.equals(preLastLine)) {
                            continue;
                        }
                        // The final two characters are dropped before matching, e.g. a 5-character
                        // line of "RED" plus two trailing characters becomes "RED"; lines
                        // containing COMPLETE are the activity's own statuses and are passed over.
                        if (!lastLine.substring(0, lastLine.length() - 2).contains("COMPLETE")) {
                            // Each recognised command becomes a new Message whose obj is the
                            // command string, sent to the handler so the view is changed only on
                            // the UI thread; unknown text hits the empty default but is still
                            // remembered in preLastLine.
                            switch (lastLine.substring(0, lastLine.length() - 2)) {
                                case WHITE:
                                    msg = new Message();
                                    msg.obj = WHITE;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("WHITE");
                                    break;
                                case RED:
                                    msg = new Message();
                                    msg.obj = RED;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("RED");
                                    break;
                                case GREEN:
                                    msg = new Message();
                                    msg.obj = GREEN;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("GREEN");
                                    break;
                                case BLUE:
                                    msg = new Message();
                                    msg.obj = BLUE;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("BLUE");
                                    break;
                                case GRAY:
                                    msg = new Message();
                                    msg.obj = GRAY;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("GRAY");
                                    break;
                                case FULL_WHITE:
                                    msg = new Message();
                                    msg.obj = FULL_WHITE;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("FULL_WHITE");
                                    break;
                                case CLOSE:
                                    msg = new Message();
                                    msg.obj = CLOSE;
                                    handler.sendMessage(msg);
                                    Logger.t(TAG).d("CLOSE");
                                    break;
                                default:
                            }
                            preLastLine = lastLine;
                        }

                    }
                }
            });
            mPollThread.start();
        } else {
            Logger.t(TAG).d("screen calibratio file is not exist ");
            msg = new Message();
            msg.obj = CLOSE;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the screen sleep again and re-enables the notification shade once the activity
        // leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
        // Ends this visit's polling thread; onResume starts a new one.
        mPollThread = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Built during construction on the main thread, so it binds to the main Looper and
     * handleMessage runs on the UI thread; each colour case swaps the background and then writes
     * its acknowledgement into the file.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.t(TAG).d("msg: " + msg.obj);
            switch ((String) msg.obj) {
                case WHITE:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_255));
                    Logger.t(TAG).d("switch screen to white");
                    FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, WHITE + " COMPLETE");
                    break;
                case RED:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_255));
                    Logger.t(TAG).d("switch screen to red");
                    FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, RED + " COMPLETE");
                    break;
                case GREEN:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_255));
                    Logger.t(TAG).d("switch screen to green");
                    FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, GREEN + " COMPLETE");
                    break;
                case BLUE:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_255));
                    Logger.t(TAG).d("switch screen to blue");
                    FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, BLUE + " COMPLETE");
                    break;
                case GRAY:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_255));
                    Logger.t(TAG).d("switch screen to gray");
                    FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, GRAY + " COMPLETE");
                    break;
                case FULL_WHITE:
                    // Unlike the other cases, this sets a plain colour resource rather than a
                    // drawable image.
                    mDisplayIv.setBackgroundColor(getResources().getColor(R.color.white));
                    Logger.t(TAG).d("switch screen to full white");
                    FileUtil.writeFile(SCREEN_CALIBRATION_FILE_PATH, FULL_WHITE + " COMPLETE");
                    break;
                case CLOSE:
                    Logger.t(TAG).d("close " + TAG);
                    // Set before finish so the poll loop stops reading further commands.
                    isScreenCalibrationFinished = true;
                    if (CitUtils.deleteFile(SCREEN_CALIBRATION_FILE_PATH)) {
                        Logger.t(TAG).d("screen calibratio file delete success");
                    } else {
                        Logger.t(TAG).d("screen calibratio file delete fail");
                    }
                    finish();
                    break;
                default:
            }
            // Returning false lets Handler.handleMessage run as well, which has no override here.
            return false;
        }
    });

    @Override
    public String getClassName() {
        // Fully qualified class name reported to the base activity.
        return CitF11AdbDisplayCheckActivity.class.getName();
    }

    @Override
    public String description() {
        // Uses the application context, so it does not depend on this activity instance.
        return CitApplication.getApp().getString(R.string.cit_display_check_title);
    }

    public static String getTitle(Context context) {
        // Static variant, so the title can be read without creating the activity.
        return context.getString(R.string.cit_display_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        // Summary text taken from the caller's context.
        return context.getString(R.string.cit_display_check_summary);
    }

    /**
     * Shared across poll iterations: lastLine holds the most recent read and preLastLine the last
     * line acted on; both start as null.
     */
    private String lastLine, preLastLine;
    /**
     * Reassigned to a freshly created Message for every command that is sent.
     */
    private Message msg = new Message();
}
