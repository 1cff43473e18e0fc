// Stand-in for Google Play services' exception for a phone without Play services
// (play-services-basement, served only as an AAR), thrown by the AdvertisingIdClient stand-in.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
