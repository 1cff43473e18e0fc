// Stand-in for the CIT Wi-Fi HIDL service (vendor.xiaomi.cit.wifi@1.0 ICitWifi, obfuscated name
// Y0.b_2), which no registry serves. a() is getService(): the running service, Y0.a_2.
package Y0;

import android.os.RemoteException;

public interface b_2 {
    static b_2 a() throws RemoteException {
        return a_2.INSTANCE;
    }
}
