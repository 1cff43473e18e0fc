/*
 * Mirrors the hook connection into the static mQcRilHookReady flag on
 * CitSarAuthenticaTestActivity, so one value is shared by every instance of that screen.
 */
package androidx.appcompat.app;

import com.miui.cit.auxiliary.CitSarAuthenticaTestActivity;

import r0.QcRilHookCallback;

/** QcRilHook connection state of the SAR certification screen (3): ready or gone. */
public class QcrilHookCallbackImpl implements QcRilHookCallback {
    public QcrilHookCallbackImpl(int which, Object owner) {
    }

    @Override
    public void onQcRilHookReady() {
        CitSarAuthenticaTestActivity.mQcRilHookReady = true;
    }

    @Override
    public void onQcRilHookDisconnected() {
        // Cleared on disconnect, so the screen reads false until the next ready callback.
        CitSarAuthenticaTestActivity.mQcRilHookReady = false;
    }
}
