// Stand-in for com.nxp.uwb.UwbAdapter (NXP UWB SDK, not served). It answers as a device without a
// UWB chip: enable fails and every session call returns the UCI status FAILED (0x02).
package com.nxp.uwb;

import android.content.Context;
import android.os.IBinder;

import java.util.List;

public class UwbAdapter {
    public static final byte STATUS_FAILED = 0x02;

    /** Status of a configuration call. */
    public static class ConfigStatus {
        private final int mStatus;

        public ConfigStatus(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    protected UwbAdapter() {
    }

    public static UwbAdapter getUwbAdapter(Context context) {
        return new UwbAdapter();
    }

    public boolean enable(IBinder binder) { return false; }
    public byte sessionInit(int sessionId, byte sessionType, String packageName) { return STATUS_FAILED; }
    public byte sessionDeInit(int sessionId) { return STATUS_FAILED; }
    public byte rangingStart(int sessionId) { return STATUS_FAILED; }
    public byte rangingStop(int sessionId) { return STATUS_FAILED; }
    public byte setRangingDataSamplingRate(int sessionId, byte samplingRate) { return STATUS_FAILED; }
    public ConfigStatus setAppConfigurations(int sessionId, List<UwbParameterTLV> params) { return new ConfigStatus(STATUS_FAILED); }
}
