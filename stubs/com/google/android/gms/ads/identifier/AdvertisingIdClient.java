// Stand-in for Google Play services' advertising-id client (play-services-ads-identifier), which is
// served only as an AAR that the build does not take in. It answers as a phone without Play
// services: there is no advertising id, unless a caller has set one with setId.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public class AdvertisingIdClient {
    private static volatile String sId;

    /** The id that Play services would hand out on this phone; null: no Play services. */
    public static void setId(String id) {
        sId = id;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = sId;
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String mId;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            mId = advertisingId;
        }

        public String getId() {
            return mId;
        }
    }
}
