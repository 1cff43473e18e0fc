// Stand-in for the CIT Bluetooth HIDL service (vendor.xiaomi.cit.bluetooth@1.0 ICitBluetooth,
// obfuscated name W0.b_2), which no registry serves. There is no such service here: a() (getService)
// answers null, so the Bluetooth tool screens stop early.
package W0;

public interface b_2 {
    /** getService(): the running service, or null when the device has none (always here). */
    static b_2 a() {
        return null;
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
