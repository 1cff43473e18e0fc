/*
 * Background poller that shares two flags with its screen: it writes mIsConfigFileLoaded once,
 * then checks mIsActivityActivated before each query, so clearing that flag ends the loop within
 * about a second.
 */
package E;

import com.miui.cit.auxiliary.CitSarMtkAuthenticaTestActivity;

/**
 * MTK SAR certification screen, background: loads the DSI table file, then asks the modem for
 * the current DSI values every second while the screen is active.
 */
public class SarDsiQueryThread extends Thread {
    private final CitSarMtkAuthenticaTestActivity mActivity;

    public SarDsiQueryThread(CitSarMtkAuthenticaTestActivity activity) {
        mActivity = activity;
        // As a daemon, this thread never keeps the VM running on its own.
        setDaemon(true);
    }

    @Override
    public void run() {
        // The load runs once before polling, and its result is stored even when false; the loop
        // still runs either way.
        mActivity.mIsConfigFileLoaded = mActivity.loadConfigFile();
        while (mActivity.mIsActivityActivated) {
            mActivity.queryDsiValues(mActivity.mSarQueryCmd, mActivity.mSarQueryCmdTail);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends polling at once, without another flag check.
                return;
            }
        }
    }
}
