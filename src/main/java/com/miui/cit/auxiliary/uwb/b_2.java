package com.miui.cit.auxiliary.uwb;

import java.util.List;

/** UWB hardware check, worker: opens the RF test session with the application configurations. */
class b_2 extends Thread {
    private final CitUWBHardwareCheck mCheck;
    private final List mConfigs;

    b_2(CitUWBHardwareCheck check, List configs, int which) {
        mCheck = check;
        mConfigs = configs;
    }

    @Override
    public void run() {
        mCheck.openTestModeSessionResult = mCheck.uwbTestManager.initTestModeSession(mConfigs);
        mCheck.hasOpenSession = mCheck.openTestModeSessionResult == 0;
    }
}
