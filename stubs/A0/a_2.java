// Stand-in for Apache HttpClient's HttpGet, bundled in the app under the shrunk name A0.a_2
// (outside code; used only by XiaoMiServerPermissionCheck): a GET request for one URL.
package A0;

/**
 * Keeps only the URI string, with no URI parsing.
 */
public class a_2 {
    private final String mUri;

    public a_2(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        // Unlike HttpGet, no protocol version appended.
        return "GET " + mUri;
    }
}
