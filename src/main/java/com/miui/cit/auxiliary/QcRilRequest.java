/*
 * Forwards the raw response bytes to the screen's command handler. A new message copies the
 * original what, arg1 and arg2, carries the bytes as the result of an AsyncResult, and is sent to
 * that handler.
 */
package com.miui.cit.auxiliary;

import android.os.AsyncResult;
import android.os.Message;

import r0.OemHookCallback;

/**
 * Reply of a QcRilHook request of the modem SAR enhanced screen: the response bytes go back to
 * the screen's command handler as the request message, with an AsyncResult holding them.
 */
class QcRilRequest extends OemHookCallback {
    private final CitModemSarEnhancedActivity mActivity;
    private final Message mMsg;

    QcRilRequest(CitModemSarEnhancedActivity activity, Message msg, int phoneId) {
        super(msg);
        mActivity = activity;
        mMsg = msg;
    }

    @Override
    public void onOemHookResponse(byte[] response, int phoneId) {
        // When the command handler is null the reply is dropped.
        if (mActivity.mCmdHandler == null) {
            return;
        }
        Message reply = mActivity.mCmdHandler.obtainMessage(mMsg.what, mMsg.arg1, mMsg.arg2);
        // The AsyncResult's exception is always null, even when the response itself is null.
        reply.obj = new AsyncResult(null, response, null);
        reply.sendToTarget();
    }
}
