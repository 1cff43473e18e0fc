/*
 * Maps auxiliary test keys to their display titles.
 */
package com.miui.cit.audio;

import java.util.HashMap;

/**
 * A fixed lookup table chosen by index. 1: titles of the auxiliary menu items that open another
 * app (camera calibration, camera OTP download, FOD fingerprint calibration).
 */
public class SpecialTestHashMap extends HashMap<String, Object> {
    public SpecialTestHashMap(int which) {
        // Any index other than 1 leaves the map empty.
        if (which == 1) {
            put("camera_cali", "Camera calibration");
            put("cam_otp_down_load_test", "Camera OTP download");
            put("fp_fod_cali", "Fingerprint (FOD) calibration");
        }
    }
}
