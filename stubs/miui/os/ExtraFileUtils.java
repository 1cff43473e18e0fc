// Stand-in for the maker's framework class miui.os.ExtraFileUtils (not in android-all):
// creates the folders and opens them to all users when the mode asks for it; uid/gid are ignored.
package miui.os;

import java.io.File;

public class ExtraFileUtils {
    public static boolean mkdirs(File dir, int mode, int uid, int gid) {
        boolean made = dir.mkdirs();
        if ((mode & 0007) != 0) {
            dir.setReadable(true, false);
            dir.setWritable(true, false);
            dir.setExecutable(true, false);
        }
        return made;
    }
}
