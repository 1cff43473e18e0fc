// Stand-in for the CIT Wi-Fi AIDL Stub (X0.b_2): k(binder) is asInterface, e a transaction code.
// Without the service no binder reaches it; a binder that did would get the proxy a_2.
package X0;

import android.os.IBinder;
import android.os.IInterface;

public abstract class b_2 {
    public static int e = 1;

    public static c_2 k(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(c_2.b);
        if (local instanceof c_2) {
            return (c_2) local;
        }
        a_2 proxy = new a_2();
        proxy.e = binder;
        return proxy;
    }
}
