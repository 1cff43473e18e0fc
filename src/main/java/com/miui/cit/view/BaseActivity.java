/*
 * Base activity for the test screens. It drops the title bar, keeps the display on while the
 * screen is shown, and logs each lifecycle step with the class name and instance hash. It also
 * offers a way to show over the lock screen and lets subclasses name themselves.
 */
package com.miui.cit.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import l0.Logger;

public abstract class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private KeyguardManager mKeyguardManager = null;
    @Override
    protected void onCreate(Bundle bundle) {
        // A window feature has to be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        keepScreenOn();
        // The hash code tells apart two live instances of the same screen class in the log.
        Logger.verbose(TAG, "start cit activity:" + getClassName() + this.hashCode());
    }

    public boolean isNoTitle() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.verbose(TAG, "pause cit activity:" + getClassName() + this.hashCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.verbose(TAG, "resume cit activity:" + getClassName() + this.hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "destroy cit activity:" + getClassName() + this.hashCode());
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Besides keeping the screen on, lets the window appear above the keyguard and wake the
     * display when it is shown.
     */
    public void setScreenOnWhenLocked() {
        keepScreenOn();
        setShowWhenLocked(true);
        setTurnScreenOn(true);
    }

    private void unlockScreen() {
        // The KeyguardManager is fetched on first use and reused afterwards.
        if (mKeyguardManager == null) {
            mKeyguardManager = getSystemService(KeyguardManager.class);
        }
        mKeyguardManager.requestDismissKeyguard(this, null);
    }

    /**
     * Screens name themselves through either description() or getDescription(); getDescription()
     * defaults to description(), which defaults to the class name.
     */
    public String getDescription() {
        return description();
    }

    public String description() {
        return getClass().getSimpleName();
    }

    public String getClassName() {
        return getClass().getName();
    }
}
