// Stand-in for the CIT daemon's AIDL interface (the com.xiaomi.sensor.aidl library), which no
// registry serves: the hall sensor binder. It is looked up as DESCRIPTOR + "/default"; a phone
// without the daemon has none registered. Only a binder that holds the interface itself (one
// registered in this process) is used: the stand-in has no remote proxy.
package com.xiaomi.sensor.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICitDaemon extends IInterface {
    String DESCRIPTOR = "com.xiaomi.sensor.aidl.ICitDaemon";

    /** Opens (1) or closes (0) the hall channel: 0 ok, -1 failed. */
    int openHall(int open) throws RemoteException;

    /** Waits for the next hall status: 0 far, 1 near, 3 timeout, negative to stop. */
    int getHallStatus() throws RemoteException;

    /** The daemon behind this binder, or null. */
    static ICitDaemon asInterface(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof ICitDaemon ? (ICitDaemon) local : null;
    }
}
