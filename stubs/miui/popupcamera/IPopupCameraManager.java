// Stand-in for the maker's framework interface miui.popupcamera.IPopupCameraManager, the pop-up
// camera's motor service ("popupcamera" in the service manager), which no registry serves. A phone
// without a pop-up camera has none registered. Only a binder that holds the interface itself (one
// registered in this process) is used: the stand-in has no remote proxy.
package miui.popupcamera;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPopupCameraManager extends IInterface {
    String DESCRIPTOR = "miui.popupcamera.IPopupCameraManager";

    /** Raises the camera. */
    void popupMotor() throws RemoteException;

    /** Lowers the camera. */
    void takebackMotor() throws RemoteException;

    /** Calibrates the motor; the outcome is read back with getMotorStatus. */
    void calibrationMotor() throws RemoteException;

    /** The motor's status: 11 raised, 13 lowered, 17 calibrated, 18 calibration failed. */
    int getMotorStatus() throws RemoteException;

    class Stub {
        /** The service behind this binder, or null. */
        public static IPopupCameraManager asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPopupCameraManager ? (IPopupCameraManager) local : null;
        }
    }
}
