package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.cit.auxiliary.airtightness.CitAirTightnessCheck;
import com.miui.cit.auxiliary.airtightness.h_2;

/** Work-thread handler of the air tightness check (9): its messages are run by h_2.a. */
public class i_2 extends Handler {
    private final CitAirTightnessCheck mActivity;

    public i_2(CitAirTightnessCheck activity, Looper looper, int which) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        h_2.a(mActivity, msg.what, msg.obj);
    }
}
