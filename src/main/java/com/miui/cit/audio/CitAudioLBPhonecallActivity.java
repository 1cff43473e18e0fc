/*
 * Phone-call loopback test built on CitAudioLoopbackActivity. It supplies its own title and
 * summary strings and creates the recorder with the "handset_call" setting. It also holds the
 * forced-use setting AudioSystem.setForceUse(8, 16) from onResume until onPause, which sets that
 * usage back to 0.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioSystem;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class CitAudioLBPhonecallActivity extends CitAudioLoopbackActivity {
    private static final String TAG = CitAudioLBPhonecallActivity.class.getSimpleName();

    @Override
    public String getClassName() {
        return CitAudioLBPhonecallActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_lb_phonecall_title);
    }

    public static String getTitle(Context context){
        return context.getString(R.string.cit_audio_lb_phonecall_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_lb_summary_phonecall);
    }

    @Override
    protected void onResume() {
        // Applied before super.onResume() so the forced use is already in effect for anything the
        // base class starts on resume.
        AudioSystem.setForceUse(8, 16);
        super.onResume();
    }

    @Override
    protected boolean initSoundRecorder() {
        // Applied again here so the forced use is also in place whenever the recorder is built.
        AudioSystem.setForceUse(8, 16);
        mSoundRecorder = new SoundRecorder(1, "handset_call", 3);
        Logger.t(TAG).i("init sound recorder " + "PHONE_CALL_TEST_EARPIECE: " + "handset_call");
        return true;
    }

    @Override
    protected void onPause() {
        // release the forced routing
        AudioSystem.setForceUse(8, 0);
        super.onPause();
    }
}
