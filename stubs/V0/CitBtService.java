// Stand-in for the CIT Bluetooth test service (vendor.xiaomi.cit.bluetooth), the one service
// behind its AIDL face V0.c_2 and its HIDL face W0.b_2. A plain running service: it keeps the
// state its callers set; RF commands are taken only in test mode and with valid values, and it
// measures nothing by itself.
package V0;

import android.bluetooth.BluetoothAdapter;

public class CitBtService implements c_2, W0.b_2 {
    static final CitBtService INSTANCE = new CitBtService();
    /** The highest Bluetooth RF channel (79 channels of 1 MHz). */
    private static final int MAX_CHANNEL = 78;

    private boolean mTestMode;
    private boolean mDiscovering;
    private boolean mConnecting;
    private boolean mPairing;
    private boolean mSending;
    private int mRxChannel = -1;
    private int mTxChannel = -1;
    private int mAntenna;
    private int mTxPower;
    private int mTxLevel;
    private String mAddress;
    private boolean mRse;

    @Override
    public synchronized boolean enterTestMode() {
        mTestMode = true;
        return true;
    }

    @Override
    public synchronized void startDiscovery() {
        mDiscovering = true;
    }

    @Override
    public synchronized void stopDiscovery() {
        mDiscovering = false;
    }

    @Override
    public synchronized void startConnect() {
        mConnecting = true;
    }

    @Override
    public synchronized void startPairing() {
        mPairing = true;
    }

    @Override
    public synchronized void startSend() {
        mSending = true;
    }

    private static boolean validChannel(int channel) {
        return channel >= 0 && channel <= MAX_CHANNEL;
    }

    @Override
    public synchronized boolean startRx(int channel, boolean start) {
        if (!mTestMode || !validChannel(channel)) {
            return false;
        }
        mRxChannel = start ? channel : -1;
        return true;
    }

    @Override
    public synchronized boolean startTx(int channel, boolean start) {
        if (!mTestMode || !validChannel(channel)) {
            return false;
        }
        mTxChannel = start ? channel : -1;
        return true;
    }

    @Override
    public synchronized boolean setAntenna(int antenna) {
        if (!mTestMode || antenna < 0) {
            return false;
        }
        mAntenna = antenna;
        return true;
    }

    @Override
    public synchronized boolean setTxPower(int power, int level) {
        if (!mTestMode || power < 0 || level < 0) {
            return false;
        }
        mTxPower = power;
        mTxLevel = level;
        return true;
    }

    @Override
    public synchronized boolean setAddress(String address) {
        if (!mTestMode || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        mAddress = address;
        return true;
    }

    @Override
    public synchronized boolean startRse() {
        mRse = mTestMode;
        return mRse;
    }
}
