// Stand-in for the vendor HAL struct vendor.xiaomi.hardware.misys.V1_0.IFileListResult (HIDL, not served).
package vendor.xiaomi.hardware.misys.V1_0;

import java.util.ArrayList;

/**
 * Holds only the fields; HIDL-generated structs also carry equals, hashCode and toString.
 */
public class IFileListResult {
    public int result = 0;
    public ArrayList<IFileInfo> fileList = new ArrayList<IFileInfo>();
}
