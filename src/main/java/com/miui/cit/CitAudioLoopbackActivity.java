/*
 * Abstract base for loopback tests. On each resume, the subclass builds mSoundRecorder in
 * initSoundRecorder and recording starts. On each pause, recording is stopped if active, then the
 * recorder is released and the field cleared. initSoundRecorder must assign mSoundRecorder, or
 * onResume throws on null.
 */
package com.miui.cit;

abstract public class CitAudioLoopbackActivity extends CitHeadSetCheckActivity {

    protected SoundRecorder mSoundRecorder;
    
    @Override
    protected int getTestPanelView() {
        return R.layout.cit_audio_loopback_check;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        initSoundRecorder();
        mSoundRecorder.startRecording();
    }
    
    @Override   
    protected void onPause() {
    	super.onPause();
    	if (mSoundRecorder.isRecording()) {
    		mSoundRecorder.stopRecording();
    	}
    	mSoundRecorder.release();
        mSoundRecorder = null;
    }
    
    abstract protected void initSoundRecorder();

}
