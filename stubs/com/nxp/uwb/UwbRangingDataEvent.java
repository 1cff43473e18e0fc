// Stand-in for com.nxp.uwb.UwbRangingDataEvent (NXP UWB SDK, not served): the RANGING_DATA extra
// of the uwb.intent.action.UWB_RANGING_DATA broadcast, holding the values it was built with.
package com.nxp.uwb;

import android.os.Parcel;
import android.os.Parcelable;

public class UwbRangingDataEvent implements Parcelable {
    private final long mSessionId;
    private final int mRangingMeasuresType;
    private final UwbTwoWayMeasurementData[] mMeasures;

    public UwbRangingDataEvent(long sessionId, int rangingMeasuresType, UwbTwoWayMeasurementData[] measures) {
        mSessionId = sessionId;
        mRangingMeasuresType = rangingMeasuresType;
        mMeasures = measures;
    }

    public long getSessionId() { return mSessionId; }
    public int getRangingMeasuresType() { return mRangingMeasuresType; }
    public int getNoOfRangingMeasures() { return mMeasures == null ? 0 : mMeasures.length; }
    public UwbTwoWayMeasurementData[] getRangingMeasures() { return mMeasures; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSessionId);
        dest.writeInt(mRangingMeasuresType);
        dest.writeTypedArray(mMeasures, flags);
    }

    public static final Creator<UwbRangingDataEvent> CREATOR = new Creator<UwbRangingDataEvent>() {
        @Override
        public UwbRangingDataEvent createFromParcel(Parcel in) {
            return new UwbRangingDataEvent(in.readLong(), in.readInt(), in.createTypedArray(UwbTwoWayMeasurementData.CREATOR));
        }

        @Override
        public UwbRangingDataEvent[] newArray(int size) { return new UwbRangingDataEvent[size]; }
    };
}
