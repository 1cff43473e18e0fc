// Stand-in for Apache HttpCore's HttpEntity, bundled in the app under the shrunk name x0.c_2
// (outside code; used only by XiaoMiServerPermissionCheck): the body of a response.
package x0;

import java.io.IOException;
import java.io.InputStream;

/**
 * Declares only getContent, unlike HttpCore's HttpEntity, which also declares getContentLength,
 * getContentType, isStreaming and writeTo.
 */
public interface c_2 {
    InputStream getContent() throws IOException;
}
