// Stand-in for Apache HttpCore's HttpResponse, bundled in the app under the shrunk name x0.j_2
// (outside code; used only by XiaoMiServerPermissionCheck).
package x0;

/**
 * Declares no methods, unlike HttpCore's HttpResponse, which declares getStatusLine and getEntity
 * among others.
 */
public interface j_2 {
}
