// Stand-in for the vendor MiSys AIDL interface (vendor.xiaomi.hardware.misys, IMiSys) that
// l0.c_2.getMiSysService() hands out; only the type is needed, the calls go through the proxy b_2.
package b1;

public interface d_2 extends android.os.IInterface {
}
