/*
 * Configures the loudspeaker playback test on BaseMediaPlayerActivity: play mode 0 with
 * speakerphone on and the music stream, in the same layout as ReceiverActivity. It starts with the
 * pass button disabled, and its headset callbacks defer to the base class.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.PassFailButtonView;

public class SpeakerActivity extends BaseMediaPlayerActivity implements PassFailButtonView.OnPassFailClickListener {

	private static final String TAG = "CitSpeakerActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
		if (!mIsPlugHead) {
		}
	}
	
	@Override
	public String getClassName() {
		return SpeakerActivity.class.getName();
	}
	/**
	 * Static, so the title can be read without an instance; it returns the same string as
	 * description().
	 */
	public static String getTitle(Context context) {
		return context.getString(R.string.test_speaker);
	}
	@Override
	public String description() {	
		return CitApplication.getApp().getString(R.string.test_speaker);
	}
	 @Override
	 protected String getSummary(Context context) {
			return getString(R.string.test_speaker_summary);
    }
	@Override
	protected int getSubContentView() {
		return R.layout.cit_specker_receiver_nums;	
	}


	@Override
	protected int playMode() {
		return 0;
	}

	@Override
	protected boolean speakerPhoneOn() {
		return true;
	}

	@Override
	protected int getStreamType() {
		return AudioManager.STREAM_MUSIC;
	}

	@Override
	public void onHeadsetPlug() {
		super.onHeadsetPlug();
	}

	@Override
	public void onHeadsetUnplug() {
		super.onHeadsetUnplug();
	}
}
