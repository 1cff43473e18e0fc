/*
 * Runs on the looper it is given, so each message is handled on that looper's thread by passing
 * the screen, what and obj to AirTightnessWorkThread.handleWorkMessage.
 */
package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.cit.auxiliary.airtightness.CitAirTightnessCheck;
import com.miui.cit.auxiliary.airtightness.AirTightnessWorkThread;

/** Work-thread handler of the air tightness check (9): its messages are run by AirTightnessWorkThread.handleWorkMessage. */
public class AirTightnessWorkHandler extends Handler {
    private final CitAirTightnessCheck mActivity;

    public AirTightnessWorkHandler(CitAirTightnessCheck activity, Looper looper, int which) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what and obj are passed on; arg1, arg2 and any data bundle are not.
        AirTightnessWorkThread.handleWorkMessage(mActivity, msg.what, msg.obj);
    }
}
