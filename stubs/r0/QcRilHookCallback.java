// Stand-in for the vendor interface com.qualcomm.qcrilhook.QcRilHookCallback (obfuscated name
// r0.QcRilHookCallback): told when the QcRilHook service binds or goes away.
package r0;

public interface QcRilHookCallback {
    void onQcRilHookReady();

    void onQcRilHookDisconnected();
}
