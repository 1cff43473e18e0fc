/*
 * Level callbacks arrive on the recorder's thread, so each value is posted to the UI thread and
 * shown with one decimal, 17.14 as 17.1 dB; if the view is null, the value is skipped.
 */
package com.miui.cit.audio;

/** Level callback of CitAudioLoopbackActivity's recorder: shows the level read in mShowTextView. */
class LoopbackLevelListener implements CitAudioRecord.OnVolumeValueListener {
    private final CitAudioLoopbackActivity mActivity;

    LoopbackLevelListener(CitAudioLoopbackActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onVolumeValue(final double value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity.mShowTextView != null) {
                    mActivity.mShowTextView.setText(String.format(java.util.Locale.US, "%.1f dB", value));
                }
            }
        });
    }
}
