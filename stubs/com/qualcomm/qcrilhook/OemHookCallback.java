// Stand-in for the vendor class com.qualcomm.qcrilhook.OemHookCallback (not served): the reply
// callback of an asynchronous QcRilHook request.
package com.qualcomm.qcrilhook;

import android.os.Message;

public abstract class OemHookCallback {
    public OemHookCallback(Message msg) {
    }

    public abstract void onOemHookResponse(byte[] response, int phoneId);
}
