// Stand-in for com.nxp.uwb.UwbConfigParameterBuilder (NXP UWB SDK, not served): collects the
// FiRa app-configuration parameters its callers set, in call order, as TLVs.
package com.nxp.uwb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class UwbConfigParameterBuilder {
    private final List<UwbParameterTLV> mList = new ArrayList<>();

    protected UwbConfigParameterBuilder add(int tag, byte[] value) {
        mList.add(new UwbParameterTLV(tag, value));
        return this;
    }

    protected static byte[] b(byte v) { return new byte[]{v}; }
    protected static byte[] s(short v) { return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(v).array(); }
    protected static byte[] i(int v) { return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(); }

    public List<UwbParameterTLV> get() {
        return new ArrayList<>(mList);
    }

    public UwbConfigParameterBuilder setDeviceType(byte v) { return add(0x00, b(v)); }
    public UwbConfigParameterBuilder setRangingRoundUsage(byte v) { return add(0x01, b(v)); }
    public UwbConfigParameterBuilder setStsConfig(byte v) { return add(0x02, b(v)); }
    public UwbConfigParameterBuilder setMultiNodeMode(byte v) { return add(0x03, b(v)); }
    public UwbConfigParameterBuilder setChannelNumber(byte v) { return add(0x04, b(v)); }
    public UwbConfigParameterBuilder setNoOfControlee(byte v) { return add(0x05, b(v)); }
    public UwbConfigParameterBuilder setDeviceMacAddress(byte[] v) { return add(0x06, v); }
    public UwbConfigParameterBuilder setDstMacAddress(byte[] v) { return add(0x07, v); }
    public UwbConfigParameterBuilder setSlotDuration(short v) { return add(0x08, s(v)); }
    public UwbConfigParameterBuilder setRangingInterval(int v) { return add(0x09, i(v)); }
    public UwbConfigParameterBuilder setStsIndex(int v) { return add(0x0A, i(v)); }
    public UwbConfigParameterBuilder setMacFcsType(byte v) { return add(0x0B, b(v)); }
    public UwbConfigParameterBuilder setRangingRoundControl(byte v) { return add(0x0C, b(v)); }
    public UwbConfigParameterBuilder setAoaResultReq(byte v) { return add(0x0D, b(v)); }
    public UwbConfigParameterBuilder setRangingDataNtf(byte v) { return add(0x0E, b(v)); }
    public UwbConfigParameterBuilder setRangingDataNtfProximityNear(short v) { return add(0x0F, s(v)); }
    public UwbConfigParameterBuilder setRangingDataNtfProximityFar(short v) { return add(0x10, s(v)); }
    public UwbConfigParameterBuilder setDeviceRole(byte v) { return add(0x11, b(v)); }
    public UwbConfigParameterBuilder setRframeConfig(byte v) { return add(0x12, b(v)); }
    public UwbConfigParameterBuilder setPreambleCodeIndex(byte v) { return add(0x14, b(v)); }
    public UwbConfigParameterBuilder setSfdId(byte v) { return add(0x15, b(v)); }
    public UwbConfigParameterBuilder setPsduDataRate(byte v) { return add(0x16, b(v)); }
    public UwbConfigParameterBuilder setPreambleDuration(byte v) { return add(0x17, b(v)); }
    public UwbConfigParameterBuilder setRangingTimeStruct(byte v) { return add(0x1A, b(v)); }
    public UwbConfigParameterBuilder setSlotsPerRangingRound(byte v) { return add(0x1B, b(v)); }
    public UwbConfigParameterBuilder setTxAdaptivePayloadPower(byte v) { return add(0x1C, b(v)); }
    public UwbConfigParameterBuilder setResponderSlotIndex(byte v) { return add(0x1E, b(v)); }
    public UwbConfigParameterBuilder setPrfMode(byte v) { return add(0x1F, b(v)); }
    public UwbConfigParameterBuilder setScheduledMode(byte v) { return add(0x22, b(v)); }
    public UwbConfigParameterBuilder setKeyRotation(byte v) { return add(0x23, b(v)); }
    public UwbConfigParameterBuilder setKeyRotationRate(byte v) { return add(0x24, b(v)); }
    public UwbConfigParameterBuilder setSessionPriority(byte v) { return add(0x25, b(v)); }
    public UwbConfigParameterBuilder setMacAddressMode(byte v) { return add(0x26, b(v)); }
    public UwbConfigParameterBuilder setNoOfStsSegments(byte v) { return add(0x29, b(v)); }
    public UwbConfigParameterBuilder setMaxRrRetry(short v) { return add(0x2A, s(v)); }
    public UwbConfigParameterBuilder setUwbInitiationTime(int v) { return add(0x2B, i(v)); }
    public UwbConfigParameterBuilder setHoppingMode(byte v) { return add(0x2C, b(v)); }
    public UwbConfigParameterBuilder setBlinkRandomInterval(short v) { return add(0x2D, s(v)); }
    public UwbConfigParameterBuilder setResultReportConfig(byte v) { return add(0x2E, b(v)); }
    public UwbConfigParameterBuilder setInBandTerminationAttemptCount(byte v) { return add(0x2F, b(v)); }
    public UwbConfigParameterBuilder setSubSessionId(int v) { return add(0x30, i(v)); }
    public UwbConfigParameterBuilder setBprfPhrDataRate(byte v) { return add(0x31, b(v)); }
    public UwbConfigParameterBuilder setStsLength(byte v) { return add(0x35, b(v)); }
    public UwbConfigParameterBuilder setTdoaReportFreq(short v) { return add(0x36, s(v)); }
}
