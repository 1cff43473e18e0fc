// Stand-in for com.nxp.uwb.extension.NxpUwbConfigParameterBuilder (NXP UWB SDK, not served):
// collects the vendor app-configuration parameters its callers set, as TLVs.
package com.nxp.uwb.extension;

import com.nxp.uwb.UwbParameterTLV;

import java.util.ArrayList;
import java.util.List;

public class NxpUwbConfigParameterBuilder {
    private final List<UwbParameterTLV> mList = new ArrayList<>();

    private NxpUwbConfigParameterBuilder add(int tag, byte v) {
        mList.add(new UwbParameterTLV(tag, new byte[]{v}));
        return this;
    }

    public List<UwbParameterTLV> get() { return new ArrayList<>(mList); }

    public NxpUwbConfigParameterBuilder setToaMode(byte v) { return add(0xE300, v); }
    public NxpUwbConfigParameterBuilder setCirCaptureMode(byte v) { return add(0xE301, v); }
    public NxpUwbConfigParameterBuilder setMacPayloadEncryption(byte v) { return add(0xE302, v); }
    public NxpUwbConfigParameterBuilder setRxAntennaPolarizationOption(byte v) { return add(0xE303, v); }
    public NxpUwbConfigParameterBuilder setSessionSyncAttempts(byte v) { return add(0xE304, v); }
    public NxpUwbConfigParameterBuilder setSessionSchedAttempts(byte v) { return add(0xE305, v); }
    public NxpUwbConfigParameterBuilder setScheduledStatusNtf(byte v) { return add(0xE306, v); }
    public NxpUwbConfigParameterBuilder setTxAntennaPairSelection(byte v) { return add(0xE307, v); }
    public NxpUwbConfigParameterBuilder setRxMode(byte v) { return add(0xE308, v); }
    public NxpUwbConfigParameterBuilder setRxAntennaPairSelection(byte v) { return add(0xE309, v); }
    public NxpUwbConfigParameterBuilder setDualAoaPreambleSts(byte v) { return add(0xE30A, v); }
    public NxpUwbConfigParameterBuilder setAdaptiveHoppingThreshold(byte v) { return add(0xE30B, v); }
    public NxpUwbConfigParameterBuilder setMaxContentionPhaseLength(byte v) { return add(0xE30C, v); }
    public NxpUwbConfigParameterBuilder setContentionPhaseUpdateLength(byte v) { return add(0xE30D, v); }
    public NxpUwbConfigParameterBuilder setAuthenticityTag(byte v) { return add(0xE30E, v); }
}
