/*
 * Forwards the payload of every vendor UCI response and notification alike to
 * handleUciNotification. gid and oid are not passed, so the screen tells messages apart by payload
 * alone.
 */
package com.miui.cit.auxiliary.uwb;

import android.uwb.UwbManager;

/** Vendor UCI replies and notifications of the UWB SE binding screen go to its checker. */
class SEBindingUciCallback implements UwbManager.UwbVendorUciCallback {
    private final CitUWB_SEBinding mActivity;

    SEBindingUciCallback(CitUWB_SEBinding activity) {
        mActivity = activity;
    }

    @Override
    public void onVendorUciResponse(int gid, int oid, byte[] payload) {
        mActivity.handleUciNotification(payload);
    }

    @Override
    public void onVendorUciNotification(int gid, int oid, byte[] payload) {
        mActivity.handleUciNotification(payload);
    }
}
