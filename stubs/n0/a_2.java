// Stand-in for the proxy of the NXP UWB SDK's service (obfuscated n0.a_2): e is the remote binder.
package n0;

import android.os.IBinder;

public class a_2 implements c_2 {
    public IBinder e;

    @Override
    public IBinder asBinder() {
        return e;
    }
}
