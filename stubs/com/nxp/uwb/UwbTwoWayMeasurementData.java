// Stand-in for com.nxp.uwb.UwbTwoWayMeasurementData (NXP UWB SDK, not served): one two-way
// ranging measurement, holding the values it was built with.
package com.nxp.uwb;

import android.os.Parcel;
import android.os.Parcelable;

public class UwbTwoWayMeasurementData implements Parcelable {
    private final int mDistance;
    private final float mAoaAzimuth;
    private final float mAoaElevation;
    private final float[] mPdoa;

    public UwbTwoWayMeasurementData(int distance, float aoaAzimuth, float aoaElevation, float[] pdoa) {
        mDistance = distance;
        mAoaAzimuth = aoaAzimuth;
        mAoaElevation = aoaElevation;
        mPdoa = pdoa;
    }

    public int getDistance() { return mDistance; }
    public float getAoaAzimuth() { return mAoaAzimuth; }
    public float getAoaElevation() { return mAoaElevation; }
    public float[] getPdoa() { return mPdoa; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDistance);
        dest.writeFloat(mAoaAzimuth);
        dest.writeFloat(mAoaElevation);
        dest.writeFloatArray(mPdoa);
    }

    public static final Creator<UwbTwoWayMeasurementData> CREATOR = new Creator<UwbTwoWayMeasurementData>() {
        @Override
        public UwbTwoWayMeasurementData createFromParcel(Parcel in) {
            return new UwbTwoWayMeasurementData(in.readInt(), in.readFloat(), in.readFloat(), in.createFloatArray());
        }

        @Override
        public UwbTwoWayMeasurementData[] newArray(int size) { return new UwbTwoWayMeasurementData[size]; }
    };
}
