// Stand-in for the MiSys AIDL proxy (IMiSys.Stub.Proxy) of the vendor MiSys service, which reads and
// writes files under /mnt/vendor/persist. No such service exists here: the files its callers write
// are kept in memory, for every proxy of the process as the service keeps them, and read back;
// nothing else is present.
package b1;

import android.os.IBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;

public class b_2 implements d_2 {
    private static final HashMap<String, byte[]> files = new HashMap<>();
    private static final HashSet<String> dirs = new HashSet<>();

    @Override
    public IBinder asBinder() {
        // A generated AIDL proxy returns the binder it wraps here, but this stub wraps none and
        // always returns null.
        return null;
    }

    /** IsExists(dir, name). */
    public boolean d(String dir, String name) {
        return files.containsKey(dir + name) || dirs.contains(dir + name);
    }

    /** MiSysCreateFolder(dir, name). */
    public void e(String dir, String name) {
        dirs.add(dir + name);
    }

    /** MiSysCopyFile(src, dst): copies a local file into the kept files. */
    public void a(String src, String dst) {
        try {
            files.put(dst, Files.readAllBytes(new File(src).toPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** EraseFileOrDirectory(dir, name): removes the kept file or folder. */
    public void c(String dir, String name) {
        files.remove(dir + name);
        dirs.remove(dir + name);
    }

    /** MiSysReadFile(dir, name): the text written before, or null. */
    public String g(String dir, String name) {
        byte[] data = files.get(dir + name);
        return data == null ? null : new String(data);
    }

    /** MiSysWriteFile(dir, name, data, length). */
    public void h(String dir, String name, byte[] data, long length) {
        byte[] copy = new byte[(int) length];
        System.arraycopy(data, 0, copy, 0, (int) length);
        files.put(dir + name, copy);
    }
}
