/*
 * Polls four battery sysfs nodes once a second on a background looper and shows their converted
 * values in the test panel. onCreate starts a worker HandlerThread and binds an LpdHandler to its
 * looper. onResume writes "1" to the moisture detection node and posts the first 1001 message.
 * Each message reads the nodes, hands the text to the UI thread and reposts itself. onPause writes
 * "0" and removes the pending 1001 messages, and onDestroy stops the thread and clears the
 * handler.
 */
package com.miui.cit.auxiliary;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class CitLpdCheck extends CitBaseActivity {
    private static final String TAG = "CitLdpCheck";
    private final String BATTERY_SUB1_PATH = "/sys/class/qcom-battery/sbu1";
    private final String BATTERY_SUB2_PATH = "/sys/class/qcom-battery/sbu2";
    private final String BATTERY_DP_PATH = "/sys/class/qcom-battery/dp";
    private final String BATTERY_DM_PATH = "/sys/class/qcom-battery/dm";
    private final String MOISTURE_DETECTION_EN_PATH = "/sys/class/qcom-battery/moisture_detection_en";
    /**
     * LPD_VALUE and LPD_PATH are parallel arrays: entry i of LPD_VALUE labels the node at
     * LPD_PATH[i]. The poll loop indexes LPD_VALUE by LPD_PATH's length, so both arrays must keep
     * the same length and order.
     */
    final String[] LPD_VALUE = {"sbu1", "sbu2", "dp", "dm"};
    final String[] LPD_PATH = {BATTERY_SUB1_PATH, BATTERY_SUB2_PATH, BATTERY_DP_PATH, BATTERY_DM_PATH};

    @Override
    public String getClassName() {
        return CitLpdCheck.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.lpd_result_info);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.lpd_result_info);
    }

    public class LpdHandler extends Handler {
        public LpdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each 1001 message reads every node and reposts itself after 1000 ms, so the poll
            // runs until the handler's 1001 messages are cleared in onPause.
            if (msg.what == 1001) {
                // The line starts with a fixed prefix. Each node then adds three spaces, its
                // label, a colon and the bin2Hex form of what readFileNode returned, giving "176
                // sbu1:..   sbu2:..   dp:..   dm:..".
                StringBuilder builder = new StringBuilder("176");
                for (int i = 0; i < LPD_PATH.length; i++) {
                    builder.append("   ");
                    builder.append(LPD_VALUE[i]);
                    builder.append(":");
                    String value = CitUtils.readFileNode(LPD_PATH[i]);
                    Log.d(TAG, "LPD: access " + LPD_PATH[i] + ",value: " + value);
                    builder.append(CitUtils.bin2Hex(value));
                }
                // This runs on the worker looper; updateShowResult sets the text on the UI thread.
                updateShowResult(builder.toString());
                sendEmptyMessageDelayed(1001, 1000L);
            }
        }
    }

    public final void updateShowResult(String content) {
        runOnUiThread(() -> mTestPanelTextView.setText(content));
    }

    private HandlerThread mHandlerThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandlerThread = new HandlerThread("worker thread");
        mHandlerThread.start();
        // mHandler is assigned only here. onResume and onPause use it without a null check, so
        // they rely on onCreate having run first.
        mHandler = new LpdHandler(mHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandlerThread != null) {
            // quitSafely still delivers messages that are already due.
            // removeCallbacksAndMessages(null) below then drops any repost still queued on the
            // handler, so no further poll runs.
            mHandlerThread.quitSafely();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        mHandlerThread = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Moisture detection is switched on only while this screen is in the foreground and
        // switched back off on pause, and the poll stops until onResume starts it again.
        CitUtils.handleNode(MOISTURE_DETECTION_EN_PATH, "0");
        mHandler.removeMessages(1001);
    }

    @Override
    public void onResume() {
        super.onResume();
        CitUtils.handleNode(MOISTURE_DETECTION_EN_PATH, "1");
        mHandler.sendEmptyMessage(1001);
    }
}
