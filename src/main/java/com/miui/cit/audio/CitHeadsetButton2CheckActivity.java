/*
 * Checks the play/pause, next and previous headset buttons twice, once for each way the headset is
 * plugged in, and enables pass only when all six presses are seen. Presses arrive through the
 * base-class broadcast hook and through onKeyDown. Each press marks the first set when mState is 1
 * and the second set otherwise. Plug-in events move mState among 0 (no plug yet), 1 and 2 as the
 * detected direction changes. The hint text names the last button pressed or tells the user to
 * reverse the plug. The media button receiver is registered with AudioManager only while the
 * activity is resumed.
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
import com.miui.cit.utils.SystemProperty;
import com.orhanobut.logger.Logger;

public class CitHeadsetButton2CheckActivity extends CitHeadSetCheckActivity {
    private final String TAG = CitHeadsetButton2CheckActivity.class.getSimpleName();

	/**
	 * Scan codes that arrive on volume key codes and are read as previous and next in onKeyDown.
	 */
	private static final int SCANCODE_MEDIA_PREVIOUS = 257;
	private static final int SCANCODE_MEDIA_NEXT = 258;

	private TextView mPlayPause;
    private TextView mNext;
    private TextView mPrevious;
    private TextView mPlayPause2;
    private TextView mNext2;
    private TextView mPrevious2;
    /**
     * First-set press flags; the flags ending in 2 hold the second set.
     */
    private boolean mPlayClick;
    private boolean mNextClick;
    private boolean mPreviousClick;
    private boolean mPlayClick2;
    private boolean mNextClick2;
    private boolean mPreviousClick2;
	/**
	 * 0 before the first plug-in, then 1 or 2 for the orientation being tested.
	 */
	private int mState;
	/**
	 * Direction recorded at the last state change; -1 until the first plug-in.
	 */
	private int mDirection;
	private AudioManager mAudioManager;
	private ComponentName mComponentName;
    private TextView mHintPluginHeadset;

    @Override
    protected void initResources() {
        super.initResources();

        mPlayPause = (TextView) findViewById(R.id.play_pause);
        mNext = (TextView) findViewById(R.id.next);
        mPrevious = (TextView) findViewById(R.id.previous);
        mPlayPause2 = (TextView) findViewById(R.id.play_pause2);
        mNext2 = (TextView) findViewById(R.id.next2);
        mPrevious2 = (TextView) findViewById(R.id.previous2);
        mHintPluginHeadset = (TextView) findViewById(R.id.hint_plug_headset);

        setPassButtonEnable(false);

        // All flags start false, and this class clears them nowhere else, so presses build up
        // across plug events.
        mPlayClick = false;
        mNextClick = false;
        mPreviousClick = false;
        mPlayClick2 = false;
        mNextClick2 = false;
        mPreviousClick2 = false;
		mDirection = -1;
		mState = 0;

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mComponentName = new ComponentName(getPackageName(), MediaButtonBroadcastReceiver.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Routes media button events to MediaButtonBroadcastReceiver while resumed; undone in
		// onPause.
		mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

	@Override
    protected void onPause() {
        super.onPause();
		mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
    }

    @Override
    public String getClassName() {
        return CitHeadsetButton2CheckActivity.class.getName();
    }

	public String description() {
		return CitApplication.getApp().getString(R.string.cit_headset_button_check_title);
	}

	public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_button_check_title);
    }

	@Override
	protected int getSubContentView() {
		return R.layout.cit_headset_button2_check;
	}

	@Override
	protected String getSummary(Context context) {
		return context.getString(R.string.cit_headset_button_check_summary);
	}

	@Override
	protected void onMediaButtonPressed(KeyEvent event) {
		Logger.t(TAG).d("onMediaButtonPressed KeyEvent: " + event.getKeyCode());
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_play_pause)));
            // Any state other than 1, including 0 before a plug-in, credits the second set.
            if (mState == 1) {
                mPlayPause.setTextColor(Color.GREEN);
                mPlayClick = true;
                Logger.t(TAG).i("1--->headset_button_play_pause");
            } else {
                mPlayPause2.setTextColor(Color.GREEN);
                mPlayClick2 = true;
                Logger.t(TAG).i("2--->headset_button_play_pause");
            }
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
            mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_next)));
            if (mState == 1) {
                mNext.setTextColor(Color.GREEN);
                mNextClick = true;
                Logger.t(TAG).i("1--->headset_button_next");
            } else {
                mNext2.setTextColor(Color.GREEN);
                mNextClick2 = true;
                Logger.t(TAG).i("2--->headset_button_next");
            }
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_previous)));
            if (mState == 1) {
                mPrevious.setTextColor(Color.GREEN);
                mPreviousClick = true;
                Logger.t(TAG).i("1--->headset_button_previous");
            } else {
                mPrevious2.setTextColor(Color.GREEN);
                mPreviousClick2 = true;
                Logger.t(TAG).i("2--->headset_button_previous");
            }
			break;
		}

        // Pass needs all six flags; since flags are never cleared after this, it stays enabled
        // once reached.
        if (mPlayClick && mPreviousClick && mNextClick && mPlayClick2 && mPreviousClick2 && mNextClick2) {
            setPassButtonEnable(true);
        }
        // When the first set is complete and the state is still 1, the hint asks the user to
        // reverse the plug.
        if (mPlayClick && mPreviousClick && mNextClick && mState == 1) {
            mHintPluginHeadset.setText(getString(R.string.cit_headset_button_reverse, ""));
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.t(TAG).d("onKeyDown KeyEvent: " + event.getKeyCode());
        // Volume key codes are always consumed here whatever their scan code, and they never reach
        // onMediaButtonPressed or the superclass.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (event.getScanCode() == SCANCODE_MEDIA_PREVIOUS) {
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_previous)));
                if (mState == 1) {
                    mPrevious.setTextColor(Color.GREEN);
                    mPreviousClick = true;
                    Logger.t(TAG).i("1--->button_previous");
                } else {
                    mPrevious2.setTextColor(Color.GREEN);
                    mPreviousClick2 = true;
                    Logger.t(TAG).i("2--->button_previous");
                }
            }
            if (event.getScanCode() == SCANCODE_MEDIA_NEXT) {
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, getString(R.string.cit_headset_button_next)));
                if (mState == 1) {
                    mNext.setTextColor(Color.GREEN);
                    mNextClick = true;
                    Logger.t(TAG).i("1--->button_next");
                } else {
                    mNext2.setTextColor(Color.GREEN);
                    mNextClick2 = true;
                    Logger.t(TAG).i("2--->button_next");
                }
            }

            if (mPlayClick && mPreviousClick && mNextClick && mPlayClick2 && mPreviousClick2 && mNextClick2) {
                setPassButtonEnable(true);
            }
            if (mPlayClick && mPreviousClick && mNextClick && mState == 1) {
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_reverse, ""));
            }

            return true;
        default:
            break;
        }
        // Other keys are passed to the media-button handler too, so play/pause, next and previous
        // key events count like broadcasts; unrelated keys match no case and change nothing.
        onMediaButtonPressed(event);
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onHeadSetPullOut() {
        mHintPluginHeadset.setText(getString(R.string.cit_headset_plug_hint));
	}

	@Override
	protected void onHeadSetPlugIn() {
		// On platform type 8 the direction comes from this audio parameter: a reply containing
		// "=1" means reversed, anything else means normal.
		String str = mAudioManager.getParameters("usb_headset_direction");
		int dir = 0;
		int hwType = SystemProperty.getPlatformType();
        if(hwType == 8) {
            if (str.contains("=1")) {
                dir = 1;      // reverse
            } else {
                dir = 0;      // normal
            }
        } else {
            // On other platforms the parameter is not read: the first plug-in gives 0 and any
            // later one gives 1, since dir starts at 0.
            if (mState == 0) {
                dir = 0;      // normal
            } else {
                dir = dir ^ 1;
            }
        }
		// Trace without the parameter: the first plug sets state 1 with direction 0; the second
		// sees 1, which differs, so the state becomes 2; later plugs see 1 again and stay in state
		// 2. With the parameter, each flip of the plug toggles between states 1 and 2.
		switch (mState) {
		case 0:
			mDirection = dir;
			mState = 1;
            mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, ""));
			break;
		case 1:
			// The same direction as before keeps state 1 and repeats the matching hint.
			if (mDirection == dir) {
                if (mPlayClick && mPreviousClick && mNextClick) {
                    mHintPluginHeadset.setText(getString(R.string.cit_headset_button_reverse, ""));
                } else {
                    mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, ""));
                }
			} else {
				mDirection = dir;
				mState = 2;
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, ""));
			}
			break;
		case 2:
			// A plug-in in the same direction while in state 2 changes nothing, not even the hint.
			if (mDirection != dir) {
				mDirection = dir;
				mState = 1;
                mHintPluginHeadset.setText(getString(R.string.cit_headset_button_current, ""));
			}
			break;
		}
	}
}
