/*
 * Timer body run after each picture's show time: re-enables taps on the presentation's image view
 * and reports a pass once the tap count reaches the picture set's size.
 */
package com.miui.cit.interactive;

/**
 * Runs when a vice display picture has been up long enough: takes taps again and, once every
 * picture of the set has been shown, reports a pass.
 */
class PictureShownCallback implements Runnable {
    private final int mKind;
    private final CitViceDisplayCheckPresentation mPresentation;

    PictureShownCallback(int kind, CitViceDisplayCheckPresentation presentation) {
        mKind = kind;
        mPresentation = presentation;
    }

    @Override
    public void run() {
        mPresentation.mDisplayIv.setEnabled(true);
        // With a set of 5, the timer after the fifth tap finds 5 >= 5 and reports; later timers
        // report again while the count stays there.
        if (mPresentation.mPicClickCount >= mPresentation.mPictureSet.size() && mPresentation.mCallBack != null) {
            mPresentation.mCallBack.onPass();
        }
    }
}
