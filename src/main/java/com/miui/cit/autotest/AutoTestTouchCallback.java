/*
 * Bridges two callbacks to the touch self-check activity. The presentation callback points the
 * check at the back-screen node, runs it and finishes the auto test. The shell callback only logs.
 */
package com.miui.cit.autotest;

import android.util.Log;

/**
 * Callback of the touch self check: checks the back screen once its presentation is shown, and
 * takes the output of the pad self-test command.
 */
public class AutoTestTouchCallback implements ITouchSelfPresentationCallBack, l0.ShellOutputCallback {
    public final AutoTestTouchSelfCheckActivity mActivity;

    public AutoTestTouchCallback(AutoTestTouchSelfCheckActivity activity) {
        mActivity = activity;
    }

    @Override
    public void checkBackScreen() {
        // checkTouchPanel reads mTouchPanelPathNode, so the path is switched first. It is not
        // restored afterwards.
        mActivity.mTouchPanelPathNode = mActivity.mBackScreenNodePath;
        mActivity.mBackScreenTestRes = mActivity.checkTouchPanel();
        Log.d(AutoTestTouchSelfCheckActivity.TAG, "back screen self check: " + mActivity.mBackScreenTestRes);
        mActivity.autoTestFinish();
    }

    @Override
    public void onOutput(String out, String err) {
        Log.d(AutoTestTouchSelfCheckActivity.TAG, "pad self check cmd output: " + out + ", error: " + err);
    }
}
