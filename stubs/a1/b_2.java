// Stand-in for the vendor HIDL interface vendor.xiaomi.hardware.misys.V2_0.IMiSys (obfuscated a1.b_2):
// f() = getService(), b() = IsExists(dir, name), e() = MiSysWriteBuffer(dir, name, data, size).
// No MiSys 2.0 service exists here, so getService() fails as HIDL does when the service is absent.
package a1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

public class b_2 {
    private final HashMap<String, ArrayList<Byte>> files = new HashMap<>();

    public static b_2 f() throws android.os.RemoteException {
        throw new NoSuchElementException("vendor.xiaomi.hardware.misys@2.0::IMiSys/default not found");
    }

    public boolean b(String dir, String name) throws android.os.RemoteException {
        if (name.isEmpty()) {
            for (String key : files.keySet()) {
                if (key.startsWith(dir)) {
                    return true;
                }
            }
            return false;
        }
        return files.containsKey(dir + name);
    }

    public int e(String dir, String name, ArrayList<Byte> data, int size) throws android.os.RemoteException {
        files.put(dir + name, new ArrayList<>(data.subList(0, size)));
        return 0;
    }
}
