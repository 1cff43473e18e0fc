/*
 * Sends empty message 0 to DsigetHandler about once a second until mIsActivityOn turns false or
 * the thread is interrupted.
 */
package com.miui.cit.auxiliary;

/** SAR certification screen: ticks the DSI display once a second while the screen is open. */
class TextviewThread extends Thread {
    private final CitSarAuthenticaTestActivity mActivity;

    TextviewThread(CitSarAuthenticaTestActivity activity) {
        mActivity = activity;
        // Daemon, so this loop never keeps the process alive on its own.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (mActivity.mIsActivityOn) {
            mActivity.DsigetHandler.sendEmptyMessage(0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
