// Stand-in for the vendor library class com.qualcomm.qcrilhook.QcRilHook, which no registry
// serves. It answers as a device without the QcRilHook service: the hook never reports ready
// and no request gets a reply. (The same stand-in under the obfuscated name is stubs/r0/.)
package com.qualcomm.qcrilhook;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QcRilHook {
    public QcRilHook(Context context) {
    }

    public QcRilHook(Context context, QcRilHookCallback callback) {
    }

    public static ByteBuffer createBufferWithNativeByteOrder(byte[] bytes) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.nativeOrder());
        return buf;
    }

    /** Without the service the request goes nowhere and the callback is never called. */
    public void sendQcRilHookMsgAsync(int requestId, byte[] request, OemHookCallback callback, int phoneId) {
    }
}
