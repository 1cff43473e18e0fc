// Stand-in for com.nxp.uwb.extension.NxpUwbRframeDataEvent (NXP UWB SDK, not served): the
// UWB_RFRAME_DATA extra of the uwb.intent.action.RFRAME_SESSION_DATA broadcast (only logged).
package com.nxp.uwb.extension;

import android.os.Parcel;
import android.os.Parcelable;

public class NxpUwbRframeDataEvent implements Parcelable {
    private final byte[] mData;

    public NxpUwbRframeDataEvent(byte[] data) {
        mData = data;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeByteArray(mData); }

    public static final Creator<NxpUwbRframeDataEvent> CREATOR = new Creator<NxpUwbRframeDataEvent>() {
        @Override
        public NxpUwbRframeDataEvent createFromParcel(Parcel in) { return new NxpUwbRframeDataEvent(in.createByteArray()); }

        @Override
        public NxpUwbRframeDataEvent[] newArray(int size) { return new NxpUwbRframeDataEvent[size]; }
    };
}
