// Stand-in for com.nxp.uwb.UwbParameterTLV (NXP UWB SDK, not served): one tag-length-value
// configuration parameter as the builders produce it.
package com.nxp.uwb;

public class UwbParameterTLV {
    private final int mTag;
    private final byte[] mValue;

    public UwbParameterTLV(int tag, byte[] value) {
        mTag = tag;
        mValue = value;
    }

    public int getTag() {
        return mTag;
    }

    public byte[] getValue() {
        return mValue;
    }
}
