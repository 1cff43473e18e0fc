/*
 * Message-driven sequence on a background Looper. Each message runs checkTouchPanel against the
 * node in mTouchPanelPathNode and stores the result in the activity's per-screen flags, then
 * finishes, fails or reschedules. 1002 is a timeout that 1001 cancels. The fold cases poll every
 * second through 1004 until both screens have passed. mIsRetryFalse decides whether a failed check
 * ends through noTestFinished instead of autoTestFinish.
 */
package com.miui.cit.autotest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.cit.R;
import com.miui.cit.interactive.CitMultiScreenChangedListener;

/**
 * Runs the touch panel self check of AutoTestTouchSelfCheckActivity on its background thread:
 * 1001 main screen, 1002 time out, 1004 fold (main then vice screen, as the screen sensor reports
 * them), 1005 re-check of the fold state, 1006 main then back screen.
 */
public class TouchSelfCheckHandler extends Handler {
    private final AutoTestTouchSelfCheckActivity mActivity;

    public TouchSelfCheckHandler(AutoTestTouchSelfCheckActivity activity, Looper looper) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        AutoTestTouchSelfCheckActivity act = mActivity;
        switch (msg.what) {
            case 1001:
                act.mMainScreenTestRes = act.checkTouchPanel();
                // Removing 1002 keeps the timeout from firing after this check has already ended
                // the test.
                removeMessages(1002);
                if (!act.mMainScreenTestRes && act.mIsRetryFalse) {
                    act.noTestFinished();
                } else {
                    act.autoTestFinish();
                }
                break;
            case 1002:
                act.noTestFinished();
                break;
            case 1004:
            case 1005:
                // Without fold auto-check support the message is dropped and nothing is
                // rescheduled.
                if (!act.isSupportFoldScreenAutoCheck) {
                    break;
                }
                // Drops any queued poll, so only the one possibly sent below stays pending.
                removeMessages(1004);
                boolean onSubScreen = act.mCitMultiScreenChangedListener != null
                        && act.mCitMultiScreenChangedListener.getCurScreenId() == CitMultiScreenChangedListener.SUB_SCREEN;
                if (onSubScreen && !act.mViceScreenTestRes) {
                    act.mTouchPanelPathNode = act.mViceTouchPanelNodePath;
                    act.mViceScreenTestRes = act.checkTouchPanel();
                    // Restored so later checks read the main screen node again.
                    act.mTouchPanelPathNode = AutoTestTouchSelfCheckActivity.DEFAULT_TOUCH_PANEL_NODE_PATH;
                } else if (!onSubScreen && !act.mMainScreenTestRes) {
                    act.mMainScreenTestRes = act.checkTouchPanel();
                } else {
                    // This screen is done: the other one still has to be unfolded/folded to.
                    act.updateTextView(act.getString(R.string.wait_for_check));
                    sendEmptyMessageDelayed(1004, 1000L);
                    break;
                }
                // Example: main passed earlier, the tester folds to the sub screen and vice
                // passes, so both are true and autoTestFinish runs. If vice fails and
                // mIsRetryFalse is false, autoTestFinish also runs, with the failed flag kept.
                boolean screenRes = onSubScreen ? act.mViceScreenTestRes : act.mMainScreenTestRes;
                if (!screenRes && act.mIsRetryFalse) {
                    act.noTestFinished();
                } else if (!screenRes || (act.mMainScreenTestRes && act.mViceScreenTestRes)) {
                    act.autoTestFinish();
                } else {
                    // This screen passed; the other one is checked once the tester switches to it.
                    act.updateTextView(act.getString(R.string.wait_for_check));
                    sendEmptyMessageDelayed(1004, 1000L);
                }
                break;
            case 1006:
                act.mMainScreenTestRes = act.checkTouchPanel();
                // showBackScreenPresentation touches the UI, so it is posted to the UI thread; the
                // back screen gets its own check afterwards.
                act.runOnUiThread(act::showBackScreenPresentation);
                break;
        }
    }
}
