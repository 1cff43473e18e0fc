/*
 * Immutable pair of the hardware check and a CountDownLatch; no method here counts the latch down.
 */
package com.miui.cit.auxiliary.uwb;

import java.util.concurrent.CountDownLatch;

/** UWB hardware check: the callback registered for the RF test session (ID 0), with its latch. */
class TestSessionCallback {
    final CitUWBHardwareCheck mCheck;
    final CountDownLatch mLatch;

    TestSessionCallback(CitUWBHardwareCheck check, CountDownLatch latch) {
        mCheck = check;
        mLatch = latch;
    }
}
