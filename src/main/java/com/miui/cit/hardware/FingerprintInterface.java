/*
 * Integer message codes 100 to 106 for fingerprint capture feedback; interface fields are
 * implicitly public static final.
 */
package com.miui.cit.hardware;

public interface FingerprintInterface {
    int MSG_GOOD_FINGER_PLACEMENT = 100;
    int MSG_TOUCH_TOO_SIMILAR_TO_PREVIOUS_ONE = 101;
    int MSG_TOUCH_OUTSIDE_ENROLLED_AREA = 102;
    int MSG_REJECTED_POOR_IMAGE_QUALITY = 103;
    int MSG_REJECTED_LOW_COVERAGE = 104;
    int MSG_OTHERS = 105;
    int MSG_CAPTURE_FAILED_TOO_FAST = 106;
}
