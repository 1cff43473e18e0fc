/*
 * Executes its shell command, then runs SpeakerCaliLoadRunnable with index + 1 on the same thread,
 * so loading begins only after the command call returns.
 */
package androidx.core.app;

import com.miui.cit.auxiliary.CitAudioCaliSelfTest;
import com.miui.cit.utils.CitUtils;

/**
 * Speaker calibration screen, work thread: runs one calibration command; after the last one the
 * calibration files are read and shown.
 */
public class SpeakerCaliCommandTask implements Runnable {
    private final CitAudioCaliSelfTest mActivity;
    private final String mCmd;
    private final int mIndex;

    public SpeakerCaliCommandTask(CitAudioCaliSelfTest activity, String cmd, int index) {
        mActivity = activity;
        mCmd = cmd;
        mIndex = index;
    }

    @Override
    public void run() {
        // The empty callback discards the output and any errors.
        CitUtils.execShellProgram(CitAudioCaliSelfTest.TAG, mCmd, (out, err) -> { });
        // run() is called directly rather than on a new thread; index 0 passes 1 to the loader.
        new com.miui.cit.auxiliary.SpeakerCaliLoadRunnable(mActivity, mIndex + 1).run();
    }
}
