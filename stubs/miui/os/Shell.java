// Stand-in for the maker's framework class miui.os.Shell (not in android-all), which runs a
// command through the maker's privileged shell service. Without that service nothing runs and
// the call reports failure, as on a device that lacks it.
package miui.os;

public class Shell {
    public static boolean runShell(String command, Object... args) {
        return false;
    }
}
