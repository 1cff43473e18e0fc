// Stand-in for the vendor mtdservice HIDL interface (obfuscated name c1.b_2,
// vendor.xiaomi.hardware.mtdservice IMTService), which no registry serves. It answers as a device
// without that HAL: the service lookup finds no such service.
package c1;

import android.os.RemoteException;

import java.util.NoSuchElementException;

public class b_2 {
    /** getService(): the HAL is not declared on this device. */
    public static b_2 a() throws RemoteException {
        throw new NoSuchElementException("mtdservice HIDL HAL is not present");
    }
}
