// Stand-in for android.net.http.AndroidHttpClient (the framework's org.apache.http.legacy
// library, absent from android-all). Its callers ask the maker's permission server:
// XiaoMiServerPermissionCheck, and utils.CitDiagPermission (by reflection), which nothing in the
// build starts. Those checks stay in force, so this client never reaches any server: every
// request is refused with an IOException. Parameters are kept as set.
package android.net.http;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {
    private final Params mParams = new Params();

    private AndroidHttpClient() {
    }

    /**
     * The userAgent argument is ignored, while the framework's newInstance stores it in the
     * client's parameters, so getParams() starts empty here.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient();
    }

    public HttpParams getParams() {
        return mParams;
    }

    /**
     * Unlike the framework's client, which sends the request and returns the response, this always
     * throws an IOException without connecting.
     */
    public x0.j_2 execute(A0.a_2 request) throws IOException {
        throw new IOException("refused: " + request);
    }

    public void close() {
    }

    private static final class Params implements HttpParams {
        private final HashMap<String, Object> mMap = new HashMap<String, Object>();

        public Object getParameter(String name) { return mMap.get(name); }
        public HttpParams setParameter(String name, Object value) { mMap.put(name, value); return this; }
        public HttpParams copy() { Params p = new Params(); p.mMap.putAll(mMap); return p; }
        public boolean removeParameter(String name) { return mMap.remove(name) != null; }
        public long getLongParameter(String name, long def) { Object v = mMap.get(name); return v instanceof Long ? (Long) v : def; }
        public HttpParams setLongParameter(String name, long value) { return setParameter(name, value); }
        public int getIntParameter(String name, int def) { Object v = mMap.get(name); return v instanceof Integer ? (Integer) v : def; }
        public HttpParams setIntParameter(String name, int value) { return setParameter(name, value); }
        public double getDoubleParameter(String name, double def) { Object v = mMap.get(name); return v instanceof Double ? (Double) v : def; }
        public HttpParams setDoubleParameter(String name, double value) { return setParameter(name, value); }
        public boolean getBooleanParameter(String name, boolean def) { Object v = mMap.get(name); return v instanceof Boolean ? (Boolean) v : def; }
        public HttpParams setBooleanParameter(String name, boolean value) { return setParameter(name, value); }
        public boolean isParameterTrue(String name) { return getBooleanParameter(name, false); }
        public boolean isParameterFalse(String name) { return !getBooleanParameter(name, false); }
    }
}
