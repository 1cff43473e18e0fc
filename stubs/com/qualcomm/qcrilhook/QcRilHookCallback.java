// Stand-in for the vendor interface com.qualcomm.qcrilhook.QcRilHookCallback (not served):
// told when the QcRilHook service binds or goes away.
package com.qualcomm.qcrilhook;

public interface QcRilHookCallback {
    void onQcRilHookReady();

    void onQcRilHookDisconnected();
}
