/*
 * Message handler shared by two sensor screens; the constructor used decides which one it serves,
 * and exactly one of mHall and mLight is set. For the hall screen it runs on the main looper and
 * turns near and far messages into the state text and the pass button. For the light screen it
 * runs on the looper it is given, polls the backlight value, builds a text of the light readings,
 * hands it to the UI thread, and reschedules itself.
 */
package com.miui.cit.sensor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;

import java.io.File;

/**
 * Work handler of two sensor screens.
 * CitHallTestActivity (main looper): what 0 near / 1 far shows the hall state and enables pass
 * once both were seen, -1 is a poll without news, 1000 reads the current screen in fold mode.
 * CitLightSensorCheckActivity (worker looper): 1001 reads the backlight node and shows it with
 * the light readings (every 200 ms), 1002 warns when no light reading has come in.
 */
class HallLightWorkHandler extends Handler {
    private static final String TAG = "SensorWorkHandler";
    private final CitHallTestActivity mHall;
    private final CitLightSensorCheckActivity mLight;
    private final int mKind;

    HallLightWorkHandler(CitHallTestActivity activity, int kind) {
        super(Looper.getMainLooper());
        mHall = activity;
        mLight = null;
        mKind = kind;
    }

    HallLightWorkHandler(CitLightSensorCheckActivity activity, Looper looper, int kind) {
        super(looper);
        mHall = null;
        mLight = activity;
        mKind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mHall != null) {
            handleHall(msg.what);
        } else {
            handleLight(msg.what);
        }
    }

    private void handleHall(int what) {
        CitHallTestActivity a = mHall;
        // Messages can arrive after the screen starts finishing or before its text view exists;
        // both cases are dropped.
        if (a.isFinishing() || a.mHallValueTextView == null) {
            return;
        }
        // Messages other than 0, 1 and 1000 fall through with no effect.
        if (what == 0 || what == 1) {
            String state = a.getString(what == 0 ? R.string.sensor_hall_paste : R.string.sensor_hall_far);
            a.mHallValueTextView.setText(String.format(a.getString(R.string.sensor_pattern), state));
            a.mHallValueTextView.setVisibility(View.VISIBLE);
            // Pass needs at least one near and one far reading in either order, for example counts
            // of 2 and 1.
            if (a.mHallNearCount > 0 && a.mHallFarCount > 0) {
                a.setPassButtonEnable(true);
            }
        } else if (what == 1000) {
            if (a.mCitMultiScreenChangedListener != null) {
                Log.d(TAG, "current screen: " + a.mCitMultiScreenChangedListener.getCurScreenId());
            }
        }
    }

    private void handleLight(int what) {
        final CitLightSensorCheckActivity a = mLight;
        if (what == 1001) {
            String path = a.mBackLightValPath;
            // Screen id 1.0 from the multi-screen listener switches to the fold-state backlight
            // node.
            if (a.mCitMultiScreenChangedListener != null && a.mCitMultiScreenChangedListener.getCurScreenId() == 1.0f) {
                path = a.mFoldStateBackLightPath;
            }
            // A missing path or node gives null, which shows as "-" below; otherwise the value is
            // read on this handler's looper.
            String brightness = path != null && new File(path).exists() ? CitUtils.readSysValue(path) : null;
            final StringBuilder text = new StringBuilder();
            text.append("DAC: ").append(a.mDACRange.mValue).append('\n');
            if (a.mSupportChecBackDAC) {
                text.append("Back DAC: ").append(a.mBackDACRange.mValue).append('\n');
            }
            if (a.mSupportCheckSecondScreenDAC) {
                text.append("Second screen DAC: ").append(a.mSecondScreenDACRange.mValue).append('\n');
            }
            if (a.mSupportCheckCCT) {
                text.append("CCT: ").append(a.mCCTRange.mValue).append('\n');
            }
            if (a.mSupportSecondScreenCheckCCT) {
                text.append("Back CCT: ").append(a.mBackCCTRange.mValue).append('\n');
            }
            text.append("Backlight: ").append(brightness == null ? "-" : brightness.trim());
            // The text is built here and only the view update is posted to the UI thread.
            a.runOnUiThread(() -> {
                if (a.mTestPanelTextView != null) {
                    a.mTestPanelTextView.setText(text.toString());
                }
            });
            // Each run queues the next, so the panel refreshes every 200 ms until the message is
            // removed from this handler.
            sendEmptyMessageDelayed(1001, 200);
        } else if (what == 1002) {
            if (a.mDACRange.mValue == null) {
                Log.w(TAG, "no light sensor data after 2 s");
            }
        }
    }
}
