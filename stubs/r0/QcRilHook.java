// Stand-in for the vendor library class com.qualcomm.qcrilhook.QcRilHook (here under its
// obfuscated name r0.QcRilHook), which no registry serves. It answers as a device without the
// QcRilHook service: the hook never reports ready and no request gets a reply.
package r0;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QcRilHook {
    public QcRilHook(Context context, QcRilHookCallback callback) {
    }

    /** createBufferWithNativeByteOrder: a native-order view over the request bytes. */
    public static ByteBuffer wrap(byte[] bytes) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.nativeOrder());
        return buf;
    }

    /** sendQcRilHookMsgAsync on phone 0: without the service the request goes nowhere. */
    public void sendRequest(int requestId, byte[] request, OemHookCallback callback) {
    }
}
