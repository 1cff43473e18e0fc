// Stand-in for com.nxp.uwb.UwbSessionStatusEvent (NXP UWB SDK, not served): the SESSION_STATUS
// extra of the uwb.intent.action.UWB_SESSION_STATE broadcast.
package com.nxp.uwb;

import android.os.Parcel;
import android.os.Parcelable;

public class UwbSessionStatusEvent implements Parcelable {
    private final int mSessionStatus;

    public UwbSessionStatusEvent(int sessionStatus) {
        mSessionStatus = sessionStatus;
    }

    public int getsessionStatus() { return mSessionStatus; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeInt(mSessionStatus); }

    public static final Creator<UwbSessionStatusEvent> CREATOR = new Creator<UwbSessionStatusEvent>() {
        @Override
        public UwbSessionStatusEvent createFromParcel(Parcel in) { return new UwbSessionStatusEvent(in.readInt()); }

        @Override
        public UwbSessionStatusEvent[] newArray(int size) { return new UwbSessionStatusEvent[size]; }
    };
}
