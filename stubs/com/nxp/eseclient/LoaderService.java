// Stand-in for NXP's eSE loader service client (com.nxp.eseclient.LoaderService, part of the
// vendor NFC stack). On a device without that service no interface can be created, so
// createLSInterface() answers null and the caller takes its "prepare script failed" path.
package com.nxp.eseclient;

public class LoaderService {
    public static LoaderService createLSInterface() {
        return null;
    }

    /** Runs a loader script; without an eSE there is no response. */
    public byte[] lsExecuteScript(String scriptPath, String responsePath) {
        return null;
    }
}
