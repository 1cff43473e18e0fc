/*
 * Configures the receiver playback test on BaseMediaPlayerActivity, supplying its layout, title
 * strings, play mode 3 with speakerphone off and the music stream. Playback, headset handling and
 * the pass/fail flow come from the base class, and the lifecycle and headset overrides here only
 * call through to it.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.PassFailButtonView;
import com.orhanobut.logger.Logger;

public class ReceiverActivity extends BaseMediaPlayerActivity implements PassFailButtonView.OnPassFailClickListener{

	private static final String TAG = "CitReceiverActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.t(TAG).d("Receiver onNewIntent");
    }
    
    @Override
    protected int getSubContentView() {
        return R.layout.cit_specker_receiver_nums;
    }


	@Override
	public String getClassName() {
		return ReceiverActivity.class.getName();
	}	
	public static String getTitle(Context context) {
		return context.getString(R.string.test_receiver);
	}
	@Override
	protected String getSummary(Context context) {
			return getString(R.string.test_receiver_summary);
	}
    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected int playMode() {
		// Mode 3 with speakerPhoneOn false is what separates this test from SpeakerActivity, which
		// uses the same layout and stream but mode 0 with the speaker on.
		return 3;
	}
	@Override
	protected boolean speakerPhoneOn() {
		return false;
	}
    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public String description() {	
		return CitApplication.getApp().getString(R.string.test_receiver);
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
