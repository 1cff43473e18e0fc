/*
 * Polls a file node every 200 ms on its own HandlerThread and shows the slider state on the test
 * panel. Each poll reads the node and updates the two volatile seen-state flags. It then posts the
 * text to the UI thread, along with pass enablement once both states have been seen. Each poll
 * schedules the next one, so polling continues until onDestroy removes pending messages and quits
 * the thread.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

/**
 * Slider hall test: polls the slider hall status node (configured per board) and enables pass
 * once it has read both the open and the closed state. The node reads "1" with the slider open
 * and "0" with it closed.
 */
@Configuration("home_slider_hall_test")
public class CitSliderHallTestActivity extends CitBaseActivity {
    private static final String TAG = "CitSliderHallTestActivity";
    private static final String SLIDER_OPEN = "1";
    private static final String SLIDER_CLOSED = "0";
    private static final int MSG_POLL = 1000;
    private static final long POLL_PERIOD = 200;

    @Value(key = "slider_hall_status_node_config", def = "")
    public String FILE_PATH_FOR_SLIDER_STATUS;

    /**
     * Volatile because the poll thread writes these flags. Once true they stay true, so open and
     * closed may be seen in either order and at any time apart.
     */
    volatile boolean mHasBeenOpen = false;
    volatile boolean mHasBeenClosed = false;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_slider_hall_tip);
        // A dedicated thread keeps the file read off the main thread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), msg -> {
            if (msg.what != MSG_POLL) {
                return false;
            }
            // An empty path skips the read, and the null status falls to the read-error branch.
            String status = TextUtils.isEmpty(FILE_PATH_FOR_SLIDER_STATUS)
                    ? null : CitUtils.readFileNode(FILE_PATH_FOR_SLIDER_STATUS);
            final int textId;
            // Only exactly "1" or "0" matches; any other value, including null, shows the read
            // error and sets no flag.
            if (SLIDER_OPEN.equals(status)) {
                mHasBeenOpen = true;
                textId = R.string.cit_slider_hall_open;
            } else if (SLIDER_CLOSED.equals(status)) {
                mHasBeenClosed = true;
                textId = R.string.cit_slider_hall_closed;
            } else {
                textId = R.string.cit_slider_hall_read_error;
            }
            // Computed on the poll thread and captured as final, so the UI runnable uses this
            // poll's value.
            final boolean passed = mHasBeenOpen && mHasBeenClosed;
            runOnUiThread(() -> {
                mTestPanelTextView.setText(textId);
                // Pass is only ever enabled here and is never disabled again.
                if (passed) {
                    setPassButtonEnable(true);
                }
            });
            // Reschedules itself to keep a steady 200 ms loop; returning true marks the message as
            // handled.
            mHandler.sendEmptyMessageDelayed(MSG_POLL, POLL_PERIOD);
            return true;
        });
        // The first poll runs 200 ms after onCreate.
        mHandler.sendEmptyMessageDelayed(MSG_POLL, POLL_PERIOD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the queued poll, and quitSafely then drops any poll scheduled for later, so the
        // thread can end.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
    }

    @Override
    public String getClassName() {
        return CitSliderHallTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_slider_hall_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_slider_hall_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_slider_hall_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_slider_hall_summary);
    }
}
