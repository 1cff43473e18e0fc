// Stand-in for Apache HttpCore's BasicHttpResponse, bundled in the app under the shrunk name
// R0.g_2 (outside code; used only by XiaoMiServerPermissionCheck): c = status line (c.b = status
// code), d = entity.
package R0;

public class g_2 implements x0.j_2 {
    public static class StatusLine {
        public int b;
    }

    /**
     * Code starts at 0, unlike BasicHttpResponse.
     */
    public StatusLine c = new StatusLine();
    public x0.c_2 d;
}
