// Stand-in for the NXP UWB SDK's RF test manager (UwbTestManager, obfuscated p0.b_2). It answers
// as a phone with no UWB chip: the test session cannot be opened and every session command
// reports the error status 1.
package p0;

import java.util.List;

public class b_2 {
    /** The id of the RF test session. */
    public static int d = 0;
    private static final int STATUS_ERROR = 1;
    public final m0.f_2 b;

    public b_2(m0.f_2 manager) {
        b = manager;
    }

    /** The test configuration command: session id, parameter count, then the TLVs. */
    public static byte[] b(int length, int count, byte[] configs) {
        byte[] command = new byte[length + 5];
        m0.n_2.c(d, command);
        command[4] = (byte) count;
        System.arraycopy(configs, 0, command, 5, length);
        return command;
    }

    /** Opens the RF test session with these application configurations: 0 done, else an error. */
    public byte initTestModeSession(List appConfigs) {
        return STATUS_ERROR;
    }

    /** Stops the RF test running in the session. */
    public int d() {
        return STATUS_ERROR;
    }

    /** Stops the test mode session. */
    public int c() {
        return STATUS_ERROR;
    }

    /** Releases the test session and forgets it. */
    public int a() {
        synchronized (m0.f_2.s) {
            m0.f_2.s.remove(m0.f_2.b(d));
        }
        return STATUS_ERROR;
    }
}
