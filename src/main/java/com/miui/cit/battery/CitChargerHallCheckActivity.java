/*
 * Polls one or two hall-status file nodes on a background thread and enables the pass button once
 * the charger hall reads as near. Each poll compares the node text with the "near" and "far"
 * string resources and shows the outcome through updateHallStatus, which hands the text to the UI
 * thread. onCreate picks the mode. If both S and N paths are empty, it polls only the main node;
 * otherwise it polls the S and N nodes together and needs both to read near. Each poll reschedules
 * itself every 200 ms until onDestroy quits the thread and drops pending messages. onResume
 * positions the green target area from the configured dp margins.
 */
package com.miui.cit.battery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

import l0.c_2;

@Configuration("home_charger_hall_test")
public class CitChargerHallCheckActivity extends CitBaseActivity {

    public static final String TAG = "CitChargerHallCheckActivity";
    private RelativeLayout mGreenHallArea;

    public TextView mTipView;

    @Value(key = "sensor_hall_magin_left", def = "100")
    private String mHallAreaMarginLeft;

    @Value(key = "sensor_hall_magin_top", def = "200")
    private String mHallAreaMarginTop;

    @Value(key = "charge_hall_status_node_config", def = "/sys/class/qcom-battery/magnetic_case_flag")
    public String FILE_PATH_FOR_HALL_STATUS;

    @Value(key = "charge_hall_status_s_node_config", def = "")
    public String FILE_PATH_FOR_HALL_STATUS_S;

    @Value(key = "charge_hall_status_n_node_config", def = "")
    public String FILE_PATH_FOR_HALL_STATUS_N;

    /**
     * Set only on the worker thread. It is volatile so that a write made there is visible to any
     * other thread that reads it.
     */
    public volatile boolean hasBeenNear = false;

    /**
     * Per-node flags for the S/N mode. A "far" reading clears each one, but a read error leaves it
     * unchanged, so together they track the latest valid reading of each node.
     */
    public volatile boolean hasBeenNearForS = false;

    public volatile boolean hasBeenNearForN = false;

    /**
     * Code for the single-node poll loop. The S/N loop uses 1001. Each handler branch re-sends
     * only its own code, so only one loop runs.
     */
    private static final int MSG_WHAT_HALL_EVENT_PROCESS = 1000;

    private static final int MSG_WHAT_HALL_EVENT_PROCESS_EXT = 1001;

    private HandlerThread mHandlerThread;

    public Handler mHandler;

    @Override
    public int getSubContentView() {
        return R.layout.cit_charger_hall_check_test_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mTipView = findViewById(R.id.cit_battery_test_text_tips_hall);
        mGreenHallArea = findViewById(R.id.green_hall_area);

        // File reads run on this dedicated looper so they never block the UI thread.
        // updateHallStatus switches back to the UI thread to change the text.
        mHandlerThread = new HandlerThread("worker thread");
        mHandlerThread.start();
        mHandler =
                new Handler(
                        mHandlerThread.getLooper(),
                        msg -> {
                            switch (msg.what) {
                                case MSG_WHAT_HALL_EVENT_PROCESS:
                                    String readStatus =
                                            CitUtils.readFileNode(FILE_PATH_FOR_HALL_STATUS);
                                    // The node text must equal the resource string exactly. Any
                                    // other content, including extra whitespace or an empty read,
                                    // falls through to the read-error text.
                                    if (getString(R.string.cit_charger_hall_status_near)
                                            .equals(readStatus)) {
                                        hasBeenNear = true;
                                        // In single-node mode one near reading is enough to enable
                                        // pass. Later far readings only change the tip text and
                                        // never disable the button again.
                                        setPassButtonEnable(true);
                                        updateHallStatus(
                                                getString(R.string.cit_charger_hall_status_near));
                                    } else if (getString(R.string.cit_charger_hall_status_far)
                                            .equals(readStatus)) {
                                        updateHallStatus(
                                                getString(R.string.cit_charger_hall_status_far));
                                    } else {
                                        updateHallStatus(
                                                getString(
                                                        R.string.cit_charger_hall_status_read_error));
                                    }
                                    // Rescheduling goes through msg.getTarget() rather than
                                    // mHandler. A poll still running when onDestroy nulls mHandler
                                    // therefore does not dereference the field.
                                    msg.getTarget().sendEmptyMessageDelayed(
                                            MSG_WHAT_HALL_EVENT_PROCESS, 200);
                                    return true;

                                case MSG_WHAT_HALL_EVENT_PROCESS_EXT:
                                    String readStatusS =
                                            CitUtils.readFileNode(FILE_PATH_FOR_HALL_STATUS_S);
                                    // Both node results are posted to the UI thread in order, so
                                    // the tip view ends up showing the N node's result for each
                                    // poll.
                                    if (getString(R.string.cit_charger_hall_status_near)
                                            .equals(readStatusS)) {
                                        hasBeenNearForS = true;
                                        updateHallStatus(
                                                getString(R.string.cit_charger_hall_status_near));
                                    } else if (getString(R.string.cit_charger_hall_status_far)
                                            .equals(readStatusS)) {
                                        hasBeenNearForS = false;
                                        updateHallStatus(
                                                getString(R.string.cit_charger_hall_status_far));
                                    } else {
                                        updateHallStatus(
                                                getString(
                                                        R.string.cit_charger_hall_status_read_error));
                                    }

                                    String readStatusN =
                                            CitUtils.readFileNode(FILE_PATH_FOR_HALL_STATUS_N);
                                    if (getString(R.string.cit_charger_hall_status_near)
                                            .equals(readStatusN)) {
                                        hasBeenNearForN = true;
                                        updateHallStatus(
                                                getString(R.string.cit_charger_hall_status_near));
                                    } else if (getString(R.string.cit_charger_hall_status_far)
                                            .equals(readStatusN)) {
                                        hasBeenNearForN = false;
                                        updateHallStatus(
                                                getString(R.string.cit_charger_hall_status_far));
                                    } else {
                                        updateHallStatus(
                                                getString(
                                                        R.string.cit_charger_hall_status_read_error));
                                    }

                                    // Both flags must be true in the same poll. Example: S near
                                    // and N far gives true/false, so there is no pass. If both
                                    // read near on the next poll, the button is enabled.
                                    if (hasBeenNearForS && hasBeenNearForN) {
                                        hasBeenNear = true;
                                        setPassButtonEnable(true);
                                    }

                                    msg.getTarget().sendEmptyMessageDelayed(
                                            MSG_WHAT_HALL_EVENT_PROCESS_EXT, 200);
                                    return true;
                            }
                            return false;
                        });
        // The S/N loop is chosen as soon as either of the two paths is non-empty. The first poll
        // runs 500 ms after creation.
        if (TextUtils.isEmpty(FILE_PATH_FOR_HALL_STATUS_N)
                && TextUtils.isEmpty(FILE_PATH_FOR_HALL_STATUS_S)) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HALL_EVENT_PROCESS, 500);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HALL_EVENT_PROCESS_EXT, 500);
        }
    }

    /**
     * Safe to call from the worker looper, because runOnUiThread posts the text change to the UI
     * thread.
     */
    public final void updateHallStatus(String status) {
        runOnUiThread(() -> mTipView.setText(status));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely stops the looper after it delivers messages that are already due.
        // removeCallbacksAndMessages then discards the delayed 200 ms reschedule, so no further
        // polls run.
        mHandlerThread.quitSafely();
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread = null;
        mHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        initGreenZone();
    }

    @Override
    public String getSummary(Context context) {
        // Uses the summary of the current menu item when it is non-empty, and the built-in summary
        // string otherwise. getItemTitle follows the same fallback for the title.
        String summary = HomeMenuConfigManager.getInstance().getCurMenuItem().getItesummary();
        if (summary == null || summary.isEmpty()) {
            summary = context.getString(R.string.cit_charger_hall_check_sensor_summary);
        }
        return summary;
    }

    public String getItemTitle() {
        String title = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();
        if (title == null || title.isEmpty()) {
            title = CitApplication.getApp().getString(R.string.cit_charger_hall_check_sensor_name);
        }
        return title;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp()
                .getString(R.string.cit_charger_hall_check_sensor_name);
    }

    @Override
    public String getClassName() {
        return CitChargerHallCheckActivity.class.getName();
    }

    /**
     * Runs on every resume and reapplies the margins to the green area. Both margin strings go
     * through Integer.valueOf, so a non-numeric configured value throws NumberFormatException. The
     * defaults "100" and "200" become the values 100 and 200 before dpToPx. The display width and
     * height are only logged.
     */
    private void initGreenZone() {
        RelativeLayout.LayoutParams hallAreaLayoutParams =
                (RelativeLayout.LayoutParams) mGreenHallArea.getLayoutParams();
        c_2.logDebug(TAG, " mHallAreaMarginLeft: " + mHallAreaMarginLeft
                + ", mHallAreaMarginTop: " + mHallAreaMarginTop);
        c_2.logDebug(TAG, "FILE_PATH_FOR_HALL_STATUS: " + FILE_PATH_FOR_HALL_STATUS);

        hallAreaLayoutParams.leftMargin =
                c_2.dpToPx(this, Integer.valueOf(mHallAreaMarginLeft));
        hallAreaLayoutParams.topMargin =
                c_2.dpToPx(this, Integer.valueOf(mHallAreaMarginTop));
        c_2.logDebug(TAG, "hallAreaLayoutParams.leftMargin: "
                + hallAreaLayoutParams.leftMargin + ",hallAreaLayoutParams.topMargin: "
                + hallAreaLayoutParams.topMargin);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int widthSw = windowManager.getDefaultDisplay().getWidth();
        int heightSw = windowManager.getDefaultDisplay().getHeight();
        c_2.logDebug(TAG, "getDefaultDisplay().getWidth: " + widthSw
                + ",getDefaultDisplay().getHeight: " + heightSw);
        mGreenHallArea.setLayoutParams(hallAreaLayoutParams);
    }
}
