// Stand-in for the CIT Bluetooth AIDL service interface (vendor.xiaomi.cit.bluetooth, AIDL V1,
// obfuscated name V0.c_2), which no registry serves. get() answers the running service, the
// stand-in CitBtService, which keeps what its callers set.
package V0;

public interface c_2 {
    /** The running service. */
    static c_2 get() {
        return CitBtService.INSTANCE;
    }

    void startDiscovery();

    void stopDiscovery();

    void startConnect();

    void startPairing();

    void startSend();

    boolean startRx(int channel, boolean start);

    boolean startTx(int channel, boolean start);

    boolean enterTestMode();

    boolean setAntenna(int antenna);

    boolean setTxPower(int power, int level);

    boolean setAddress(String address);

    boolean startRse();
}
