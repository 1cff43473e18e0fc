/*
 * Runs a headset button test in which pass stays disabled until play/pause, next and previous have
 * each been seen at least once. Key input arrives through onKeyDown and through the
 * onMediaButtonPressed override. Volume keys with two specific scan codes count as previous/next,
 * and every other key is forwarded to onMediaButtonPressed. Each recognized button turns its label
 * green, names itself in the hint, and sets a flag that this class never clears. The media button
 * receiver component is built in initResources, registered in onResume and unregistered in
 * onPause. Plug events only change the hint text.
 */
package com.miui.cit.audio;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.receiver.MediaButtonBroadcastReceiver;
import com.orhanobut.logger.Logger;

public class CitHeadsetButtonCheckActivity extends CitHeadSetCheckActivity{
    private final String TAG = CitHeadsetButtonCheckActivity.class.getSimpleName();
    private TextView mPlayPause;
    private TextView mNext;
    private TextView mPrevious;
    /**
     * Set to true the first time the matching button is seen. Nothing here resets them after
     * initResources, so the pass check in each key handler only needs all three to be true.
     */
    private boolean mPlayClick;
    private boolean mNextClick;
    private boolean mPreviousClick;
    private TextView mHintPluginHeadset;
    /**
     * Compared with KeyEvent.getScanCode in onKeyDown. A volume key with any other scan code is
     * still consumed there but marks nothing.
     */
    private static final int SCANCODE_MEDIA_PREVIOUS = 257;
    private static final int SCANCODE_MEDIA_NEXT = 258;
    private AudioManager mAudioManager;
    /**
     * Identifies the app's MediaButtonBroadcastReceiver. The same instance is passed to register
     * in onResume and to unregister in onPause, so it must exist before the first onResume.
     */
    private ComponentName mComponentName;
    @Override
    protected void initResources() {
        super.initResources();
        mPlayPause = (TextView) findViewById(R.id.play_pause);
        mNext = (TextView) findViewById(R.id.next);
        mPrevious = (TextView) findViewById(R.id.previous);
        mHintPluginHeadset=(TextView)findViewById(R.id.hint_plug_headset);
        // Pass starts disabled and is enabled only from the key handlers once all three flags are
        // set.
        setPassButtonEnable(false);
        mPlayClick = false;
        mNextClick = false;
        mPreviousClick = false;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mComponentName = new ComponentName(
                getPackageName(),
                MediaButtonBroadcastReceiver.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground; onPause undoes it with the same
        // component.
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_button_check_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_headset_button_check;
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_button_check_summary);
    }

    @Override
    public String getClassName() {
        return CitHeadsetButtonCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_headset_button_check_title);
    }

    @Override
    protected void onMediaButtonPressed(KeyEvent keyevent) {
        Logger.t(TAG).d("onMediaButtonPressed KeyEvent: "+keyevent.getKeyCode());
        // HEADSETHOOK and MEDIA_PLAY_PAUSE both count as play/pause, so a single-button headset
        // can complete that step. Unlisted codes change nothing but still reach the pass check
        // below.
        switch (keyevent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mPlayPause.setTextColor(Color.GREEN);
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_play_pause)));
                mPlayClick = true;
                break;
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
        }
        // Runs after every event, so the press that completes the set enables pass. For example,
        // play, then next, then previous enables it on the third press, in any order.
        if (mPlayClick && mPreviousClick && mNextClick) {
            setPassButtonEnable(true);
        }
    }

    /*
     * Some headset controls report previous/next as volume keys, told apart by their scan codes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.t(TAG).d("onKeyDown KeyEvent: "+event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getScanCode() == SCANCODE_MEDIA_PREVIOUS){
                    mPrevious.setTextColor(Color.GREEN);
                    mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_previous)));
                    mPreviousClick = true;
                }
                if (event.getScanCode() == SCANCODE_MEDIA_NEXT) {
                    mNext.setTextColor(Color.GREEN);
                    mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_next)));
                    mNextClick = true;
                }
                if (mPlayClick && mPreviousClick && mNextClick) {
                    setPassButtonEnable(true);
                }
                // Volume keys are always consumed here and never reach super, whatever their scan
                // code.
                return true;
            default :
                // Other keys go through the same handler as media-button events and then get the
                // default handling.
                onMediaButtonPressed(event);
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onHeadSetPullOut() {
        mHintPluginHeadset.setText(getString(R.string.cit_headset_plug_hint));
    }

    @Override
    protected void onHeadSetPlugIn() {
        // The empty argument leaves the current-button slot of the hint blank until a button is
        // pressed.
        mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, ""));
    }
}
