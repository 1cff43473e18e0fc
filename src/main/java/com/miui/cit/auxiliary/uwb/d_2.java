package com.miui.cit.auxiliary.uwb;

import java.util.concurrent.CountDownLatch;

/** UWB hardware check: the callback registered for the RF test session (ID 0), with its latch. */
class d_2 {
    final CitUWBHardwareCheck mCheck;
    final CountDownLatch mLatch;

    d_2(CitUWBHardwareCheck check, CountDownLatch latch) {
        mCheck = check;
        mLatch = latch;
    }
}
