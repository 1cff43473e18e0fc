// Stand-in for the CIT Bluetooth HIDL service (vendor.xiaomi.cit.bluetooth@1.0 ICitBluetooth,
// obfuscated name W0.b_2), which no registry serves. a() (getService) answers the running service,
// the same one as the AIDL face: V0.CitBtService.
package W0;

public interface b_2 {
    /** getService(): the running service. */
    static b_2 a() {
        return (b_2) V0.c_2.get();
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
