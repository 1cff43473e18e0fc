// Stand-in for the vendor HAL struct vendor.xiaomi.hardware.misys.V1_0.IReadResult (HIDL, not served).
package vendor.xiaomi.hardware.misys.V1_0;

/**
 * Holds only the fields; HIDL-generated structs also carry equals, hashCode and toString.
 */
public class IReadResult {
    public int result = 0;
    public String data = new String();
}
