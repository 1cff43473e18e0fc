/*
 * Turns headset plug broadcasts and a custom media-button broadcast into three overridable hooks
 * for subclasses. The filter is built in onCreate. The receiver is registered in onResume and
 * unregistered in onPause, so the hooks fire only while the activity is in the foreground.
 */
package com.miui.cit.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

public abstract class CitHeadSetCheckActivity extends CitBaseActivity {

    private final String TAG = CitHeadSetCheckActivity.class.getSimpleName();
	/**
	 * Custom action carrying a key event in EXTRA_KEY_EVENT; handled alongside headset plug
	 * events.
	 */
	public static final String ACTION_MEDIA_BUTTON = "com.miui.cit.intent.action_headset_button";

	private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    mIntentFilter = new IntentFilter();
	    mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
	    mIntentFilter.addAction(ACTION_MEDIA_BUTTON);
    }

	@Override
    protected void onResume() {
        super.onResume();

	    // Relies on onCreate having already built mIntentFilter.
	    registerReceiver(mReceiver, mIntentFilter);
    }

	@Override
    protected void onPause() {
        super.onPause();

	    unregisterReceiver(mReceiver);
    }

    @Override
    public String getClassName() {
        return CitHeadSetCheckActivity.class.getName();
    }

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				updateHeadset(intent);
			} else if (ACTION_MEDIA_BUTTON.equals(action)) {
				handleMediaButtonAction(intent);
			}
		}
	};

	/**
	 * Empty default hooks; subclasses override the ones they need.
	 */
	protected void onHeadSetPlugIn() {
	}

	protected void onHeadSetPullOut() {
	}

	protected void onMediaButtonPressed(KeyEvent event) {
	}

	private void updateHeadset(Intent intent) {
		// Only state 1 counts as plugged in; any other value, including a missing extra (default
		// 0), counts as pulled out.
		int state = intent.getIntExtra("state", 0);
		if (state == 1) {
			Logger.t(TAG).i("headset plugin...");
			onHeadSetPlugIn();
		} else {
			Logger.t(TAG).i("headset pullout...");
			onHeadSetPullOut();
		}
	}

	private void handleMediaButtonAction(Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Broadcasts without a key event are dropped, so the hook never receives null.
		if (event == null) {
			return;
		}
		Logger.t(TAG).d("handleMediaButtonAction KeyEvent: " + event.getKeyCode());

        onMediaButtonPressed(event);
	}
}
