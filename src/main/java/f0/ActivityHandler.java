/*
 * A main-thread handler that turns two command codes into calls on the test activity. Code 1004
 * reports a timeout, and 1003 finishes the auto test through a reflective call. Every message,
 * whatever its code, is logged first.
 */
package f0;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;

/**
 * Main-thread handler of a test screen: TIME_OUT_CMD (1004) ends the auto test as timed out,
 * FINISH_TEST_CMD (1003) ends it through the screen's autoTestFinish().
 */
public class ActivityHandler extends Handler {
    private static final String TAG = "ActivityHandler";
    private final CitBaseActivity mActivity;
    private final int mId;

    public ActivityHandler(CitBaseActivity activity, int id) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mId = id;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.v(TAG, "handler " + mId + " message " + msg.what);
        if (msg.what == 1004) {
            mActivity.autoTestTimeOut();
        } else if (msg.what == 1003) {
            try {
                // protected in the base; invoked virtually so the screen's own override runs
                Method finish = CitBaseActivity.class.getDeclaredMethod("autoTestFinish");
                finish.setAccessible(true);
                finish.invoke(mActivity);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are logged and swallowed, so autoTestFinish does not run for
                // this message.
                Log.e(TAG, "autoTestFinish", e);
            }
        }
    }
}
