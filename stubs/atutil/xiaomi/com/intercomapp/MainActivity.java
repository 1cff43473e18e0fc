// Stand-in for atutil.xiaomi.com.intercomapp.MainActivity, the vendor AT-command library of the
// walkie-talkie module (JNI over a tty such as /dev/ttyMSM1). Plain behaviour: open succeeds (0)
// only when the tty node can be opened for writing, exec writes the command to it (0) and fails
// (-1) when nothing is open; a device without the module has no tty node, so open returns -1.
package atutil.xiaomi.com.intercomapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MainActivity {
    private FileOutputStream mTty;

    public int implATOpen(String ttyName) {
        if (!new File(ttyName).exists()) {
            return -1;
        }
        try {
            mTty = new FileOutputStream(ttyName);
            return 0;
        } catch (IOException e) {
            mTty = null;
            return -1;
        }
    }

    public int implATExec(String name, String cmd) {
        if (mTty == null) {
            return -1;
        }
        try {
            mTty.write(cmd.getBytes(StandardCharsets.US_ASCII));
            mTty.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void implATClose() {
        try {
            if (mTty != null) {
                mTty.close();
            }
        } catch (IOException ignored) {
        }
        mTty = null;
    }
}
