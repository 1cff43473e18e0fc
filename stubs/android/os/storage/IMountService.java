// Stand-in for the old hidden framework interface android.os.storage.IMountService (replaced by
// IStorageManager; absent from android-all). Used only by the root CitSdCardPlugin/Plugout
// screens. Without a binder there is no service (null); with one, the old calls are not
// understood by today's storage service, so each call fails with a RemoteException.
package android.os.storage;

import android.os.IBinder;
import android.os.RemoteException;

public interface IMountService {
    int mountVolume(String mountPoint) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException;

    abstract class Stub implements IMountService {
        public static IMountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Unlike the framework's Stub, this never checks queryLocalInterface or transacts on
            // the binder, and both calls throw at once.
            return new IMountService() {
                public int mountVolume(String mountPoint) throws RemoteException {
                    throw new RemoteException("IMountService.mountVolume is not available");
                }

                public void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException {
                    throw new RemoteException("IMountService.unmountVolume is not available");
                }
            };
        }
    }
}
