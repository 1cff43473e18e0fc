// Stand-in for com.nxp.uwb.extension.NxpUwbDebugConfigParameterBuilder (NXP UWB SDK, not served):
// collects the debug-configuration parameters its callers set, as TLVs.
package com.nxp.uwb.extension;

import com.nxp.uwb.UwbParameterTLV;

import java.util.ArrayList;
import java.util.List;

public class NxpUwbDebugConfigParameterBuilder {
    private final List<UwbParameterTLV> mList = new ArrayList<>();

    private NxpUwbDebugConfigParameterBuilder add(int tag, byte[] v) {
        mList.add(new UwbParameterTLV(tag, v));
        return this;
    }

    private static byte[] s(short v) { return new byte[]{(byte) v, (byte) (v >> 8)}; }

    public List<UwbParameterTLV> get() { return new ArrayList<>(mList); }

    public NxpUwbDebugConfigParameterBuilder setSecureThreadLevel(short v) { return add(0xE400, s(v)); }
    public NxpUwbDebugConfigParameterBuilder setSecureIsrThreadLevel(short v) { return add(0xE401, s(v)); }
    public NxpUwbDebugConfigParameterBuilder setNonSecureIsrThreadLevel(short v) { return add(0xE402, s(v)); }
    public NxpUwbDebugConfigParameterBuilder setShellThreadLevel(short v) { return add(0xE403, s(v)); }
    public NxpUwbDebugConfigParameterBuilder setPhyThreadLevel(short v) { return add(0xE404, s(v)); }
    public NxpUwbDebugConfigParameterBuilder setRangingThreadLevel(short v) { return add(0xE405, s(v)); }
    public NxpUwbDebugConfigParameterBuilder setDataLogger(byte v) { return add(0xE406, new byte[]{v}); }
    public NxpUwbDebugConfigParameterBuilder setCirLog(byte v) { return add(0xE407, new byte[]{v}); }
    public NxpUwbDebugConfigParameterBuilder setPsduLog(byte v) { return add(0xE408, new byte[]{v}); }
    public NxpUwbDebugConfigParameterBuilder setRframeLog(byte v) { return add(0xE409, new byte[]{v}); }
}
