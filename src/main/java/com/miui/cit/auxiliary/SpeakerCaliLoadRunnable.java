/*
 * Runs on a worker thread and shares mUnExecutedCMDCount, mExecuteCMDs and mProcHandler with the
 * speaker calibration screen. The calibration text is posted as the object of a MSG_LOAD_DATA
 * message.
 */
package com.miui.cit.auxiliary;

/**
 * Speaker calibration screen, work thread. 0: reads the calibration files and hands them to the
 * UI. 1 + i: command i has run; in auto mode the pending count goes down (the screen polls it),
 * otherwise the files are read and shown after the last command.
 */
public class SpeakerCaliLoadRunnable implements Runnable {
    private final CitAudioCaliSelfTest mActivity;
    private final int mWhich;

    public SpeakerCaliLoadRunnable(CitAudioCaliSelfTest activity, int which) {
        mActivity = activity;
        mWhich = which;
    }

    @Override
    public void run() {
        if (mWhich > 0) {
            // While commands are still pending, a call only counts one down. Data is loaded only
            // when the count is already zero and which equals the number of commands, e.g. which 3
            // with 3 commands.
            if (mActivity.mUnExecutedCMDCount > 0) {
                mActivity.mUnExecutedCMDCount--;
                return;
            }
            if (mActivity.mExecuteCMDs == null || mWhich != mActivity.mExecuteCMDs.length) {
                return;
            }
        }
        String data = mActivity.getCalibFile();
        if (mActivity.mProcHandler != null) {
            mActivity.mProcHandler.obtainMessage(CitAudioCaliSelfTest.MSG_LOAD_DATA, data).sendToTarget();
        }
    }
}
