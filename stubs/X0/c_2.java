// Stand-in for the CIT Wi-Fi AIDL service interface (vendor.xiaomi.hardware.citwifi ICitWifi,
// obfuscated name X0.c_2), which no registry serves. b is its descriptor, also the service name.
package X0;

import android.os.IInterface;

public interface c_2 extends IInterface {
    String b = "vendor.xiaomi.hardware.citwifi.ICitWifi";
}
