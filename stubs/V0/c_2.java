// Stand-in for the CIT Bluetooth AIDL service interface (vendor.xiaomi.cit.bluetooth, AIDL V1,
// obfuscated name V0.c_2), which no registry serves. There is no such service here: get() answers
// null, as the lookup does on a device without it, so the Bluetooth tool screens stop early.
package V0;

public interface c_2 {
    /** The running service, or null when the device has none (always here). */
    static c_2 get() {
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
