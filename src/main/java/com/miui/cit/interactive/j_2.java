package com.miui.cit.interactive;

import com.miui.cit.utils.CitUtils;

/**
 * One light of the soft light test (0 soft, 1 cold, 2 warm): lit when made, a() toggles it,
 * b() closes it. c is true while the light is closed, d once the light has been closed at least
 * once by the tester.
 */
class j_2 {
    private static final String CLOSE = "0";
    private final CitSoftLightCheckActivity mActivity;
    private final int mType;
    private final String mOpenValue;
    boolean c;
    boolean d;

    j_2(CitSoftLightCheckActivity activity, int type, String openValue) {
        mActivity = activity;
        mType = type;
        mOpenValue = openValue;
        CitUtils.handleNode(nodePath(), mOpenValue);
        c = false;
    }

    private String nodePath() {
        if (mType == 1) {
            return mActivity.ColdNodePath;
        } else if (mType == 2) {
            return mActivity.WarmNodePath;
        }
        return mActivity.SoftNodePath;
    }

    /** Toggles the light; true when it is on afterwards. */
    boolean a() {
        if (c) {
            CitUtils.handleNode(nodePath(), mOpenValue);
            c = false;
            return true;
        }
        b();
        d = true;
        return false;
    }

    void b() {
        CitUtils.handleNode(nodePath(), CLOSE);
        c = true;
    }
}
