/*
 * Headset loopback test that records from the microphone through SoundRecorder for as long as it
 * is resumed, and shows a plug or pull-out hint on headset events.
 */
package com.miui.cit;

import android.content.Context;
import android.media.MediaRecorder;

public class CitHeadsetLoopbackCheckActivity extends CitHeadSetCheckActivity {

    private SoundRecorder mSoundRecorder;

    @Override
    public String getClassName() {
        return CitHeadsetLoopbackCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_loopback_check_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops recording only if it is running, then releases the recorder and clears the field
        // so a released instance is not reused.
        if (mSoundRecorder.isRecording()) {
            mSoundRecorder.stopRecording();
        }
        mSoundRecorder.release();
        mSoundRecorder = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new recorder is built and started on every resume, since onPause releases and drops
        // the previous one.
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, 3);
        mSoundRecorder.startRecording();
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_loopback_check_summary);
    }

    @Override
    protected void onHeadSetPlugIn() {
        mTestPanelTextView.setText(R.string.cit_headset_plug_finish);
    }

    @Override
    protected void onHeadSetPullOut() {
        mTestPanelTextView.setText(R.string.cit_headset_plug_hint);
    }
}
