/*
 * Runs a looper on its own daemon thread, so modem property requests are handled off the UI
 * thread. Other threads post messages to the handler field. That field is null until run has
 * prepared the looper, so the thread must be started and the field checked before sending. Reads
 * go through the activity's static hook with a HookMessageCallback, which carries the answer back
 * to the activity.
 */
package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;

/**
 * SAR certification screen, command thread: 1 reads the DSI (property persist.vendor.radio.dynamic_sar)
 * through the QcRilHook, 2 sets it to arg1. Without a ready hook nothing is sent.
 */
class CmdProcThread extends Thread {
    private static final int QCRIL_REQ_HOOK_OEM_COMMON = 524970;
    private final CitSarAuthenticaTestActivity mActivity;
    public Handler handler;

    CmdProcThread(CitSarAuthenticaTestActivity activity) {
        mActivity = activity;
        // A daemon thread does not by itself keep the JVM running while it sits in its loop.
        setDaemon(true);
    }

    @Override
    public void run() {
        // Looper.prepare must come before the Handler is built, or Looper.myLooper() returns null.
        // Looper.loop then blocks this thread, handling messages until the looper quits.
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    getDsi();
                } else if (msg.what == 2) {
                    // Message 2 carries the new DSI in arg1; for example, arg1 of 4 writes the
                    // text 4 to the property.
                    mActivity.setProperties(CitSarAuthenticaTestActivity.DYNAMIC_SERVICE, String.valueOf(msg.arg1));
                }
            }
        };
        Looper.loop();
    }

    private void getDsi() {
        // When either check fails the request is dropped silently and no reply ever arrives.
        if (!CitSarAuthenticaTestActivity.mQcRilHookReady || CitSarAuthenticaTestActivity.mQcRilHook == null) {
            return;
        }
        String name = CitSarAuthenticaTestActivity.DYNAMIC_SERVICE;
        // Writes, in native byte order, an int event id, an int holding name.length(), and then
        // the name's bytes from getBytes().
        byte[] request = new byte[16 + 8 + name.length()];
        ByteBuffer buf = CitSarAuthenticaTestActivity.createBufferWithNativeByteOrder(request);
        buf.putInt(CitSarAuthenticaTestActivity.EVENT_PROP_GET);
        buf.putInt(name.length());
        buf.put(name.getBytes());
        // The reply message's what is EVENT_PROP_GET. Case 0 of HookMessageCallback turns the
        // answer into the activity's current DSI.
        Message reply = Message.obtain(null, CitSarAuthenticaTestActivity.EVENT_PROP_GET, 0, 0);
        try {
            CitSarAuthenticaTestActivity.mQcRilHook.sendRequest(QCRIL_REQ_HOOK_OEM_COMMON, request,
                    new HookMessageCallback(mActivity, reply, 0));
        } catch (Exception e) {
            // A failed send is only printed. No callback runs, so mCurrentDsiValue keeps its
            // earlier value.
            e.printStackTrace();
        }
    }
}
