/*
 * Base for headset tests: while resumed it listens for headset plug broadcasts and a custom media
 * button broadcast and turns them into onHeadSetPlugIn, onHeadSetPullOut and onMediaButtonPressed
 * calls that subclasses override. It also forces the dual microphone parameter off while resumed
 * and restores the saved value on pause.
 */
package com.miui.cit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioSystem;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * base activity class of headset related test
 *
 */
public abstract class CitHeadSetCheckActivity extends CitBaseActivity {

    /**
     * Custom action routed to handleMediaButtonAction; the intent must carry
     * Intent.EXTRA_KEY_EVENT to have any effect.
     */
    public static final String ACTION_MEDIA_BUTTON = "com.miui.cit.intent.action_headset_button";

    protected static final String DUAL_MICROPHONE_PARAMTER_NAME = "dualmic_enabled";

    private IntentFilter mIntentFilter;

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
     * Raw parameter string read in onResume and passed back unchanged to AudioSystem.setParameters
     * in onPause.
     */
    protected String mDualMicrophoneEnabled;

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
        // Reads the current value before forcing it off, so onPause can restore it.
        mDualMicrophoneEnabled = AudioSystem.getParameters(DUAL_MICROPHONE_PARAMTER_NAME);
        AudioSystem.setParameters(DUAL_MICROPHONE_PARAMTER_NAME + "=" + false);
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the register in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mReceiver);
        AudioSystem.setParameters(mDualMicrophoneEnabled);
    }

    @Override
    public String getClassName() {
        return CitHeadSetCheckActivity.class.getSimpleName();
    }

    private void updateHeadset(Intent intent) {
        // A state extra of 1 means plugged in; any other value, or a missing extra read as 0,
        // counts as pulled out.
        if (intent.getIntExtra("state", 0) == 1) {
            onHeadSetPlugIn();
        } else {
            onHeadSetPullOut();
        }
    }

    private void handleMediaButtonAction(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Broadcasts without a key event are ignored.
        if (keyEvent != null) {
            onMediaButtonPressed(keyEvent);
        }
    }

    /**
     * Override this if you want to handle media button pressing.
     * @param keyEvent the keyEvent containing changed action code
     */
    protected void onMediaButtonPressed(KeyEvent keyEvent) {
    }

    /**
     * Override this if you want to handle headset plugging in action.
     */
    protected void onHeadSetPlugIn() {
    }

    /**
     * Override this if you want to handle headset pulling out action.
     */
    protected void onHeadSetPullOut() {
    }
}
