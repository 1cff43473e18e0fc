// Stand-in for the CIT Wi-Fi AIDL proxy (X0.a_2), the client side of a remote ICitWifi. No such
// service runs here, so every call fails as a call to a missing service does (RemoteException).
package X0;

import android.os.IBinder;
import android.os.RemoteException;

public class a_2 implements c_2 {
    public IBinder e;

    @Override
    public IBinder asBinder() {
        return e;
    }

    private static RemoteException noService() {
        return new RemoteException("no CIT Wi-Fi service");
    }

    /** Sniffer on channel/bandwidth. */
    public boolean m(int channel, int bandwidth) throws RemoteException { throw noService(); }

    /** isMimoSupport. */
    public boolean n() throws RemoteException { throw noService(); }

    /** Is the chip in test (FTM) mode. */
    public boolean o() throws RemoteException { throw noService(); }

    /** Back to mission mode. */
    public void r() throws RemoteException { throw noService(); }

    /** Starts a Tx/Rx test of the given kind on the given chain. */
    public boolean runTest(int type, String chainId) throws RemoteException { throw noService(); }
}
