// Stand-in for the maker's framework class miui.os.Environment (not in android-all):
// the maker's storage folders, placed under the standard Android storage folders.
package miui.os;

import java.io.File;

public class Environment {
    public static String getExternalStorageState() {
        return android.os.Environment.getExternalStorageState();
    }

    public static File getMIUIExternalStorageDirectory() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "MIUI");
    }

    public static File getMIUIInternalStorageDirectory() {
        return new File(android.os.Environment.getDataDirectory(), "miui");
    }
}
