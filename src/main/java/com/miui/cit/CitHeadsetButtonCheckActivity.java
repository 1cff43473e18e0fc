/*
 * Headset button test: it registers a media button receiver component while resumed and, through
 * the base class broadcast handling, marks each button as it is pressed. Next, previous and
 * play/pause each turn their label green, show the last pressed button in the hint and set a flag;
 * the pass button enables once all three flags are set. Plug and pull-out events only change the
 * hint text.
 */
package com.miui.cit;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

public class CitHeadsetButtonCheckActivity extends CitHeadSetCheckActivity {

    private TextView mPlayPause;
    private TextView mNext;
    private TextView mPrevious;
    private TextView mHintPluginHeadset;
    private Button mButtonPass;
    private AudioManager mAudioManager;
    /**
     * Names the MediaButtonBroadcastReceiver class in this package; registered with AudioManager
     * in onResume and unregistered in onPause.
     */
    private ComponentName mComponentName;
    /**
     * Press flags, set only in onMediaButtonPressed and reset to false only in initResources, so
     * presses add up across pauses.
     */
    private boolean mPlayClick;
    private boolean mNextClick;
    private boolean mPreviousClick;

    @Override
    protected void initResources() {
        super.initResources();
        mPlayPause = (TextView) findViewById(R.id.play_pause);
        mNext = (TextView) findViewById(R.id.next);
        mPrevious = (TextView) findViewById(R.id.previous);
        mHintPluginHeadset = (TextView) findViewById(R.id.hint_plug_headset);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        // Stays disabled until onMediaButtonPressed has seen all three buttons.
        mButtonPass.setEnabled(false);
        mPlayClick = false;
        mNextClick = false;
        mPreviousClick = false;

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mComponentName = new ComponentName(this.getPackageName(),
                MediaButtonBroadcastReceiver.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the component is registered only while this
        // activity is resumed.
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
    }

    @Override
    public String getClassName() {
        return CitHeadsetButtonCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_button_check_title);
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_headset_button_check;
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_button_check_summary);
    }

    @Override
    protected void onMediaButtonPressed(KeyEvent keyEvent) {
        // Any other key code leaves the flags alone but still reaches the pass check below.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                mNext.setTextColor(Color.GREEN);
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_next)));
                mNextClick = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                mPrevious.setTextColor(Color.GREEN);
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_previous)));
                mPreviousClick = true;
                break;
            // The headset hook key counts as play/pause, so a single-button headset can set
            // mPlayClick.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mPlayPause.setTextColor(Color.GREEN);
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_play_pause)));
                mPlayClick = true;
                break;
            default:
                break;
        }
        // E.g. next then play/pause leaves the button disabled; a later previous press completes
        // the set and enables it, in any order.
        if (mPlayClick && mPreviousClick && mNextClick) {
            mButtonPass.setEnabled(true);
        }
    }

    @Override
    protected void onHeadSetPullOut() {
        mHintPluginHeadset.setText(getString(R.string.cit_headset_plug_hint));
    }

    @Override
    protected void onHeadSetPlugIn() {
        // An empty button name clears the last pressed button from the hint.
        mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, ""));
    }
}
