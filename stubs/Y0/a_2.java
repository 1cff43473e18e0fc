// Stand-in for the CIT Wi-Fi test service (vendor.xiaomi.cit.wifi@1.0 ICitWifi, HIDL face under the
// obfuscated name Y0.a_2; the AIDL proxy X0.a_2 reaches the same service). A plain running
// service: it keeps the mode and test its callers set, takes only valid values, and measures
// nothing by itself.
package Y0;

import android.os.RemoteException;

public class a_2 implements b_2 {
    static final a_2 INSTANCE = new a_2();
    /** The Tx/Rx tests of the Wi-Fi tool are numbered 0 to 11. */
    private static final int TEST_COUNT = 12;

    private boolean mTestMode;
    private int mChannel;
    private int mBandwidth;
    private int mTest = -1;
    private String mChain;

    /** Sniffer on channel/bandwidth: puts the chip in test (FTM) mode there. */
    public synchronized boolean m(int channel, int bandwidth) throws RemoteException {
        if (channel <= 0 || bandwidth < 0) {
            return false;
        }
        mChannel = channel;
        mBandwidth = bandwidth;
        mTestMode = true;
        return true;
    }

    /** isMimoSupport: this chip has one chain. */
    public boolean o() throws RemoteException {
        return false;
    }

    /** Is the chip in test (FTM) mode. */
    public synchronized boolean p() throws RemoteException {
        return mTestMode;
    }

    /** Back to mission mode. */
    public synchronized void s() throws RemoteException {
        mTestMode = false;
        mTest = -1;
    }

    /** Starts a Tx/Rx test of the given kind on chain "1", "2" or "3", in test mode. */
    public synchronized boolean runTest(int type, String chainId) throws RemoteException {
        if (type < 0 || type >= TEST_COUNT || !("1".equals(chainId) || "2".equals(chainId) || "3".equals(chainId))) {
            return false;
        }
        mTestMode = true;
        mTest = type;
        mChain = chainId;
        return true;
    }
}
