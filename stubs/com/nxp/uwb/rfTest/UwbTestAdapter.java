// Stand-in for com.nxp.uwb.rfTest.UwbTestAdapter (NXP UWB SDK, not served): the RF-test side of a
// UwbAdapter; this screen only obtains it.
package com.nxp.uwb.rfTest;

import com.nxp.uwb.UwbAdapter;

public class UwbTestAdapter {
    private UwbTestAdapter() {
    }

    public static UwbTestAdapter getUwbTestAdapter(UwbAdapter adapter) {
        return new UwbTestAdapter();
    }
}
