/*
 * Top-mic-to-speaker loopback test built on CitAudioLoopbackActivity that records with the
 * "top_ns" setting. On each resume it raises the music stream to its maximum volume, and on pause
 * it restores the volume it found there. The AudioManager is fetched in initResources and used by
 * both lifecycle methods, so initResources must run before onResume.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class CitAudioLBTopMicToSpeakerActivity extends CitAudioLoopbackActivity {
    private static final String TAG = CitAudioLBTopMicToSpeakerActivity.class.getSimpleName();

    @Override
    public String getClassName() {
        return CitAudioLBTopMicToSpeakerActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_lb_topmic_to_speaker_title);
    }

    public static String getTitle(Context context){
        return context.getString(R.string.cit_audio_lb_topmic_to_speaker_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_lb_summary_topmic_to_speaker);
    }

    private AudioManager mAudioManager;
    /**
     * Music-stream volume read in onResume before the raise, which onPause writes back; for
     * example, a current 6 of a maximum 15 plays at 15 and then returns to 6.
     */
    private int mOriginVolume;

    @Override
    protected void initResources() {
        super.initResources();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // remember the current volume, then play at maximum
        mOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int nMaxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nCurVolume = nMaxVol;
        // Flags 0 change the volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nCurVolume, 0);
    }

    @Override
    protected boolean initSoundRecorder() {
        mSoundRecorder = new SoundRecorder(1, "top_ns", 3);
        Logger.t(TAG).i("init sound recorder "  + "TOP_MIC_LB_TEST_SPEAKER: " + "top_ns");
        return true;
    }

    @Override
    protected void onPause() {
        // restore volume
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginVolume, 0);
        // The volume is put back before the base class pauses.
        super.onPause();
    }
}
