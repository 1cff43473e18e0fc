// Stand-in for the sensor HAL's calibration AIDL service interface (the com.xiaomi.sensor.aidl
// library), which no registry serves. It is looked up as DESCRIPTOR + "/default"; a phone without
// that service has none registered. Only a binder that holds the interface itself (one registered
// in this process) is used: the stand-in has no remote proxy.
package com.xiaomi.sensor.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISensorCalibration extends IInterface {
    String DESCRIPTOR = "com.xiaomi.sensor.aidl.ISensorCalibration";

    /** Calibrates the sensor of this type (mode 0; other modes as the HAL defines them). */
    boolean calibrate(int sensorType, int mode) throws RemoteException;

    /** The stored calibration offset of one axis of the sensor. */
    double getOffset(int sensorType, int axis) throws RemoteException;

    /** The service behind this binder, or null. */
    static ISensorCalibration asInterface(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof ISensorCalibration ? (ISensorCalibration) local : null;
    }
}
