// Stand-in for the vendor class com.qualcomm.qcrilhook.OemHookCallback (obfuscated package r0):
// the reply callback of an asynchronous QcRilHook request.
package r0;

import android.os.Message;

public abstract class OemHookCallback {
    public OemHookCallback(Message msg) {
    }

    public abstract void onOemHookResponse(byte[] response, int phoneId);
}
