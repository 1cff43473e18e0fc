// Stand-in for com.nxp.uwb.extension.NxpUwbAdapter (NXP UWB SDK, not served): the vendor
// extension of a UwbAdapter. Without a UWB chip every call fails (status 0x02, no UCI response).
package com.nxp.uwb.extension;

import com.nxp.uwb.UwbAdapter;
import com.nxp.uwb.UwbParameterTLV;

import java.util.List;

public class NxpUwbAdapter {
    private NxpUwbAdapter() {
    }

    public static NxpUwbAdapter getNxpUwbAdapter(UwbAdapter adapter) {
        return new NxpUwbAdapter();
    }

    public UwbAdapter.ConfigStatus setDebugConfigurations(int sessionId, List<UwbParameterTLV> params) {
        return new UwbAdapter.ConfigStatus(UwbAdapter.STATUS_FAILED);
    }

    public UwbAdapter.ConfigStatus setExtAppConfigurations(int sessionId, List<UwbParameterTLV> params) {
        return new UwbAdapter.ConfigStatus(UwbAdapter.STATUS_FAILED);
    }

    /** Raw UCI command: no chip, no response. */
    public byte[] sendRawUci(byte[] command) {
        return null;
    }
}
