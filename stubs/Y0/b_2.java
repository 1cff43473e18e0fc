// Stand-in for the CIT Wi-Fi HIDL service (vendor.xiaomi.cit.wifi@1.0 ICitWifi, obfuscated name
// Y0.b_2), which no registry serves. a() is getService(): there is no such service here, so null.
package Y0;

import android.os.RemoteException;

public interface b_2 {
    static b_2 a() throws RemoteException {
        return null;
    }
}
