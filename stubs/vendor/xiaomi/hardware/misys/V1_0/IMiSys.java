// Stand-in for the vendor HAL interface vendor.xiaomi.hardware.misys.V1_0.IMiSys (HIDL, not
// served): the HAL gives the app access to the persist partition. Here it works on the local
// file system, so it lists and reads what is really there (nothing, where the folders are
// absent) and an erase really deletes.
package vendor.xiaomi.hardware.misys.V1_0;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class IMiSys {
    /**
     * Always returns a new instance here, even where no service is registered; the HIDL-generated
     * getService throws NoSuchElementException when the service is absent.
     */
    public static IMiSys getService(boolean retry) {
        return new IMiSys();
    }

    public IFileListResult DirListFiles(String dir) {
        IFileListResult result = new IFileListResult();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            result.result = -1;
            return result;
        }
        for (File f : files) {
            if (!f.isFile()) continue;
            IFileInfo info = new IFileInfo();
            info.name = f.getName();
            info.mtime = f.lastModified();
            info.fileSize = f.length();
            result.fileList.add(info);
        }
        return result;
    }

    public IReadResult MiSysReadFile(String dir, String name) {
        IReadResult result = new IReadResult();
        try {
            result.data = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            result.result = -1;
            result.data = "";
        }
        return result;
    }

    public int EraseFileOrDirectory(String dir, String name) {
        return new File(dir, name).delete() ? 0 : -1;
    }
}
