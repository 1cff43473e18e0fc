// Stand-in for the NXP UWB SDK's manager (NxpUwbManager, obfuscated m0.f_2), whose internals the
// UWB hardware check inlines; no registry serves the SDK. It answers as a phone with no UWB chip:
// no UWB service is bound, and no UCI command gets a response.
package m0;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

public class f_2 implements IInterface {
    /** The instance (getInstance). */
    public static f_2 p;
    /** The sessions known to this process. */
    public static final List s = new ArrayList();
    /** The RF test manager. */
    public final p0.b_2 e;
    /** The raw UCI transceiver. */
    public final androidx.core.app.c_2 h;
    /** The bound UWB service; none without a UWB chip. */
    public n0.c_2 n;

    public f_2(Context context) {
        e = new p0.b_2(this);
        h = new androidx.core.app.c_2(this);
    }

    /** The session with this id, or null. */
    public static l_2 b(int sessionId) {
        synchronized (s) {
            for (Object session : s) {
                if (((l_2) session).b == sessionId) {
                    return (l_2) session;
                }
            }
        }
        return null;
    }

    /** The state of the RF test session (id 0), -1 when there is none. */
    public static int c() {
        l_2 session = b(p0.b_2.d);
        return session == null ? -1 : session.a;
    }

    /** Whether the UWB service is bound. */
    public boolean d() {
        return n != null;
    }

    /** Binds the UWB service again: there is none to bind. */
    public void e() {
    }

    /** Sends a UCI command of this group and opcode: without a chip no response comes (null). */
    public byte[] f(int gid, int oid, byte[] payload) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
