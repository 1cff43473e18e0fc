// Stand-in for the CIT Wi-Fi AIDL proxy (X0.a_2), the client side of the ICitWifi service that a
// declared binder names. The service behind it is the running CIT Wi-Fi test service, the same
// one as the HIDL face Y0.a_2.
package X0;

import android.os.IBinder;
import android.os.RemoteException;

public class a_2 implements c_2 {
    public IBinder e;

    @Override
    public IBinder asBinder() {
        return e;
    }

    private static Y0.a_2 service() throws RemoteException {
        return (Y0.a_2) Y0.b_2.a();
    }

    /** Sniffer on channel/bandwidth. */
    public boolean m(int channel, int bandwidth) throws RemoteException { return service().m(channel, bandwidth); }

    /** isMimoSupport. */
    public boolean n() throws RemoteException { return service().o(); }

    /** Is the chip in test (FTM) mode. */
    public boolean o() throws RemoteException { return service().p(); }

    /** Back to mission mode. */
    public void r() throws RemoteException { service().s(); }

    /** Starts a Tx/Rx test of the given kind on the given chain. */
    public boolean runTest(int type, String chainId) throws RemoteException { return service().runTest(type, chainId); }
}
