// Stand-in for the vendor HAL interface vendor.xiaomi.hardware.misys.V2_0.IMiSys (HIDL, not
// served): persist-partition access. Like the V1_0 stand-in it works on the local file system,
// so a write where the folder is absent fails (-1) and what is written can be read back.
package vendor.xiaomi.hardware.misys.V2_0;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class IMiSys {
    /**
     * Always a new instance here; the HIDL-generated getService throws NoSuchElementException when
     * no service is registered.
     */
    public static IMiSys getService(boolean retry) {
        return new IMiSys();
    }

    public boolean IsExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    public int MiSysWriteBuffer(String dir, String name, ArrayList<Byte> data, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = data.get(i);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(bytes);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
