package i;

/** String helper the compiler split out of callers: joins two strings. */
public final class g_2 {
    private g_2() {
    }

    public static String a(String first, String second) {
        return first + second;
    }
}
