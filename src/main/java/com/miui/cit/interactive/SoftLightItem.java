/*
 * Drives one light by writing values to the node path chosen by its type: the light is opened on
 * construction, toggle() flips it and close() forces it off, while the flags record the current
 * state and whether the tester has closed it.
 */
package com.miui.cit.interactive;

import com.miui.cit.utils.CitUtils;

/**
 * One light of the soft light test (0 soft, 1 cold, 2 warm): lit when made, toggle() toggles it,
 * close() closes it. mClosed is true while the light is closed, mClosedOnce once the light has
 * been closed at least once by the tester.
 */
class SoftLightItem {
    private static final String CLOSE = "0";
    private final CitSoftLightCheckActivity mActivity;
    private final int mType;
    private final String mOpenValue;
    boolean mClosed;
    boolean mClosedOnce;

    SoftLightItem(CitSoftLightCheckActivity activity, int type, String openValue) {
        mActivity = activity;
        mType = type;
        mOpenValue = openValue;
        // Writing the open value here means creating an item switches the light on immediately.
        CitUtils.handleNode(nodePath(), mOpenValue);
        mClosed = false;
    }

    private String nodePath() {
        // Type 1 picks the cold node, type 2 the warm node, and any other type falls back to the
        // soft node.
        if (mType == 1) {
            return mActivity.ColdNodePath;
        } else if (mType == 2) {
            return mActivity.WarmNodePath;
        }
        return mActivity.SoftNodePath;
    }

    /** Toggles the light; true when it is on afterwards. */
    boolean toggle() {
        if (mClosed) {
            CitUtils.handleNode(nodePath(), mOpenValue);
            mClosed = false;
            return true;
        }
        close();
        // Only a close through toggle() counts as the tester's close; a direct close() leaves
        // mClosedOnce unchanged.
        mClosedOnce = true;
        return false;
    }

    void close() {
        CitUtils.handleNode(nodePath(), CLOSE);
        mClosed = true;
    }
}
