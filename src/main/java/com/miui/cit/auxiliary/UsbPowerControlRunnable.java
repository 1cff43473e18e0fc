/*
 * Worker-thread job that sets the given path through FirstUSBTypeCTestActivity: case 1 calls
 * setNodeAuto, and any other case calls setNodeOn.
 */
package com.miui.cit.auxiliary;

/** USB Type-C power test, worker thread: writes "auto" (1) or "on" (0) to a power-control node. */
class UsbPowerControlRunnable implements Runnable {
    private final int mCase;
    private final String mPath;

    UsbPowerControlRunnable(int which, String path) {
        mCase = which;
        mPath = path;
    }

    @Override
    public void run() {
        if (mCase == 1) {
            FirstUSBTypeCTestActivity.setNodeAuto(mPath);
        } else {
            FirstUSBTypeCTestActivity.setNodeOn(mPath);
        }
    }
}
