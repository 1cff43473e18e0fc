/*
 * Alternates the activity between recording and playback by flipping mStartAudioTrack and
 * reposting itself on mAudioHandler every 3 s.
 */
package com.miui.cit.autotest;

/**
 * Loopback cycle of the configured-microphone test: records from the microphone for 3 s, then
 * plays the recording for 3 s, and so on until the tester judges it.
 */
class AudioRunnable implements Runnable {
    private static final long PHASE_TIME = 3000L;
    private final AutoTestAudioLBConfigedMicToSpeakerActivity mActivity;

    AudioRunnable(AutoTestAudioLBConfigedMicToSpeakerActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        AutoTestAudioLBConfigedMicToSpeakerActivity act = mActivity;
        // A null handler ends the cycle, because nothing is reposted.
        if (act.mAudioHandler == null) {
            return;
        }
        if (act.mStartAudioTrack) {
            act.stopTrack();
            act.startRecord();
            // A zero mRecordText means there is no text resource, so the panel keeps its current
            // text.
            if (act.mRecordText != 0) {
                act.mTestPanelTextView.setText(act.mRecordText);
            }
        } else {
            act.stopRecord();
            act.startTrack();
            act.mTestPanelTextView.setText(act.mTrackText);
        }
        // The flip comes after the switch, so the next run does the opposite phase.
        act.mStartAudioTrack = !act.mStartAudioTrack;
        act.mAudioHandler.postDelayed(this, PHASE_TIME);
    }
}
