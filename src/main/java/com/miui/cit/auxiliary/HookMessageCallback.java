/*
 * Runs when the hook answers. Case 0 parses the reply text as an integer and stores it as the
 * activity's current DSI, and every other case only logs.
 */
package com.miui.cit.auxiliary;

import android.os.Message;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import r0.OemHookCallback;

/**
 * Reply of a QcRilHook request of the SAR certification screen. 0: the DSI property read, whose
 * text becomes the current DSI; 1: a property set, only logged.
 */
class HookMessageCallback extends OemHookCallback {
    private final CitSarAuthenticaTestActivity mActivity;
    private final int mCase;

    HookMessageCallback(CitSarAuthenticaTestActivity activity, Message msg, int which) {
        super(msg);
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onOemHookResponse(byte[] response, int phoneId) {
        // A null reply is logged the same way as a set reply, so the stored DSI is left untouched.
        if (mCase == 1 || response == null) {
            Log.d("CitAuthenticaTestActivity", "hook response " + mCase + ", phone " + phoneId);
            return;
        }
        try {
            // The bytes are decoded as UTF-8 and trimmed before parsing, so 3 followed by a
            // newline stores 3. Text that is not a whole number is logged, and the old value
            // stays.
            mActivity.mCurrentDsiValue = Integer.parseInt(new String(response, StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            Log.e("CitAuthenticaTestActivity", "bad DSI value", e);
        }
    }
}
