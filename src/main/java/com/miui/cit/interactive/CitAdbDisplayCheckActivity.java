/*
 * Fills the screen with a solid color and changes it when a broadcast arrives whose action is one
 * of seven plain strings; the action "close" finishes the activity. onCreate wakes the device,
 * dismisses the keyguard, makes the window full-screen behind a transparent status bar and starts
 * on the red drawable. The receiver is registered in onResume and unregistered in onPause, so
 * colors change only while the activity is in the foreground, and status bar expansion is blocked
 * over the same span.
 */
package com.miui.cit.interactive;

import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

public class CitAdbDisplayCheckActivity extends CitBaseActivity {
    private static final String TAG = "CitAdbDisplayCheckActivity";
    /**
     * Action strings that AdbDisplayCheckReceiver matches exactly; they carry no package prefix.
     */
    private static final String FULL_WHITE = "full_white";
    private static final String WHITE = "white";
    private static final String RED = "red";
    private static final String GREEN = "green";
    private static final String BLUE = "blue";
    private static final String GRAY = "gray";
    private static final String CLOSE = "close";
    private ImageView mDisplayIv;
    private StatusBarManager mStatusBarManager;
    /**
     * Created along with the activity and reused for each register and unregister pair.
     */
    private AdbDisplayCheckReceiver adbDisplayCheckReceiver = new AdbDisplayCheckReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wake-up and the window flags are applied before super.onCreate and setContentView,
        // so the layout is drawn under the full-screen, transparent system bars.
        weakupAndUnLock();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN together with LAYOUT_STABLE lets the content extend under the status
        // bar, which FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and a transparent color then leave
        // uncovered.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adb_display_check_layout);
        mDisplayIv = findViewById(R.id.display_iv);
        mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_255));
        mStatusBarManager = (StatusBarManager) getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
        // DISABLE_EXPAND keeps the notification shade from being pulled down over the color.
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
    }

    private void weakupAndUnLock() {
        Logger.t(TAG).d("Weak up and unlock the phone");
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
        // Turns off the lock screen so the color shows without any user input.
        keyguardLock.disableKeyguard();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on. The
        // timeout of 1000000 ms, about 16.7 minutes, releases the lock on its own since no
        // reference to it is kept.
        PowerManager.WakeLock marsWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        marsWakeLock.acquire(1000000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        register();
        // Applied again on every resume because onPause restores DISABLE_NONE.
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the screen time out once the activity leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pairs with register in onResume; broadcasts that arrive while the activity is paused are
        // not received.
        unregister();
        mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String getClassName() {
        return CitAdbDisplayCheckActivity.class.getName();
    }

    @Override
    public String description() {
        // Uses the application context and gives the same title string as getTitle, which takes
        // any context.
        return CitApplication.getApp().getString(R.string.cit_display_check_title);
    }

    static public String getTitle(Context context) {
        return context.getString(R.string.cit_display_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_display_check_summary);
    }

    private void register() {
        // All seven actions are listed here; actions outside this filter never reach onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WHITE);
        intentFilter.addAction(RED);
        intentFilter.addAction(GREEN);
        intentFilter.addAction(BLUE);
        intentFilter.addAction(GRAY);
        intentFilter.addAction(FULL_WHITE);
        intentFilter.addAction(CLOSE);
        registerReceiver(adbDisplayCheckReceiver, intentFilter);
        Logger.t(TAG).d("register adbDisplayCheckReceiver");
    }

    private void unregister() {
        if (adbDisplayCheckReceiver != null) {
            unregisterReceiver(adbDisplayCheckReceiver);
            Logger.t(TAG).d("unregister adbDisplayCheckReceiver");
        }
    }

    private class AdbDisplayCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.t(TAG).d("action: " + intent.getAction());
            // The filter guarantees a non-null action equal to one of the seven constants, so the
            // switch has no default.
            switch (intent.getAction()) {
                case WHITE:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_255));
                    Logger.t(TAG).d("WHITE");
                    break;
                case RED:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_255));
                    Logger.t(TAG).d("RED");
                    break;
                case GREEN:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_255));
                    Logger.t(TAG).d("GREEN");
                    break;
                case BLUE:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_255));
                    Logger.t(TAG).d("BLUE");
                    break;
                case GRAY:
                    mDisplayIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_255));
                    Logger.t(TAG).d("GRAY");
                    break;
                // FULL_WHITE sets a color resource, not the white_255 drawable that WHITE uses.
                case FULL_WHITE:
                    mDisplayIv.setBackgroundColor(getResources().getColor(R.color.white));
                    Logger.t(TAG).d("FULL_WHITE");
                    break;
                case CLOSE:
                    Logger.t(TAG).d("CLOSE");
                    // Finishing triggers onPause, which unregisters this receiver and restores the
                    // status bar.
                    CitAdbDisplayCheckActivity.this.finish();
                    break;
            }
        }
    }
}
