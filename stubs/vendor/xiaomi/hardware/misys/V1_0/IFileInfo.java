// Stand-in for the vendor HAL struct vendor.xiaomi.hardware.misys.V1_0.IFileInfo (HIDL, not served).
package vendor.xiaomi.hardware.misys.V1_0;

/**
 * Holds only the fields; HIDL-generated structs also carry equals, hashCode and toString.
 */
public class IFileInfo {
    public String name = new String();
    public long mtime = 0L;
    public long fileSize = 0L;
}
