/*
 * Tests the FM radio by handing off to the system FM app once a wired headset is present. On each
 * resume that is not a return from the FM app, it registers a headset-plug receiver and, if a
 * headset is already in, launches the FM app; a later plug-in event does the same through the
 * receiver. Launching enables both pass and fail. hasJumped marks that the next resume is the
 * return from the FM app: on that resume the flag is cleared and music audio focus is requested
 * instead of registering again. Media keys are swallowed while this screen has focus.
 */
package com.miui.cit.connect;

import com.miui.cit.R;
import R.b_2;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.util.List;

public class CitFMCheckActivity extends CitBaseActivity {
    final String TAG = CitFMCheckActivity.class.getSimpleName();
    /**
     * Written by the receiver: true for a nonzero state extra.
     */
    boolean mIsHeadsetPluged = false; // headset plug information
    /**
     * True between starting the FM app and the next onResume.
     */
    private boolean hasJumped = false;
    private HeadsetPlugUnplugBroadcastReceiver mHeadsetReceiver;

    private AlertDialog mNoHeadsetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Pass stays off until the FM app is launched.
        setPassButtonEnable(false);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (mHeadsetReceiver == null) {
            mHeadsetReceiver = new HeadsetPlugUnplugBroadcastReceiver(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        b_2.p(new StringBuilder("**** onResume,hasJumped : "), hasJumped, TAG);
        if (!hasJumped) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            registerReceiver(mHeadsetReceiver, intentFilter);
            // A headset already plugged in launches the FM app straight away; otherwise the test
            // waits for the receiver's plug event.
            if (isHeadSetOn()) {
                jumpToSysFM();
            } else {
                wiredHeadsetIsOn(false);
            }
        } else {
            hasJumped = false;
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The focus listener ignores every change, so this request only claims music focus on
            // return from the FM app.
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "Calling onDestroy()");
        unregisterReceiver(mHeadsetReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        b_2.k("KEY event received", keyCode, TAG);
        // Play, stop and the media keys listed below are all consumed by returning true, so they
        // never reach the base activity; other keys fall through to it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // media keys are consumed here
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        l0.c_2.logDebug(TAG, "onPause");
        super.onPause();
    }

    private boolean isHeadSetOn() {
        AudioManager audiomanager = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (!audiomanager.isWiredHeadsetOn()) {
            l0.c_2.logInfo(TAG, " *** isHeadSetOn is false *** ");
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless com.miui.fm is installed. It tries FmRadioActivity first, and if
     * starting that throws, it tries FmActivity. hasJumped is set only by a launch that did not
     * throw.
     */
    final void jumpToSysFM() {
        if (isAppInstalled(this, "com.miui.fm")) {
            // Both buttons are enabled before the launch, so pass and fail are available even if
            // both launches fail.
            setFailButtonEnable(true);
            setPassButtonEnable(true);
            l0.c_2.logDebug(TAG, " &&&*** will jump to miui FmRaido ***&&& ");
            try {
                Intent in = new Intent();
                in.setComponent(new ComponentName("com.miui.fm", "com.miui.fmradio.FmRadioActivity"));
                startActivity(in);
                hasJumped = true;
            } catch (Exception e) {
                l0.c_2.logError(TAG, " &&&***jump to miui FmRaido err: " + e.toString());
            }
            if (!hasJumped) {
                l0.c_2.logDebug(TAG, " !!!*** FM has updated, will jump to FmActivity ***!!! ");
                try {

                    Intent in = new Intent();
                    in.setComponent(new ComponentName("com.miui.fm", "com.miui.fmradio.FmActivity"));
                    startActivity(in);
                    hasJumped = true;
                } catch (Exception e) {
                    l0.c_2.logError(TAG, " &&&***jump to new miui FmRaido err: " + e.toString());
                }
            }
        }
    }

    /**
     * Only a plug-in (true) acts: it dismisses and clears mNoHeadsetDialog if one is showing,
     * while false changes nothing.
     */
    final void wiredHeadsetIsOn(boolean isOn) {
        if (isOn) {
            if (mNoHeadsetDialog != null) {
                mNoHeadsetDialog.dismiss();
                mNoHeadsetDialog = null;
            }
        }
    }

    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        // A linear search of the installed packages; a missing package also shows a long toast
        // naming it.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String pkg_Name = packages.get(i).packageName;
                if (pkg_Name != null && pkg_Name.equals(packageName)) {
                    installed = true;
                    l0.c_2.logInfo(TAG, "Package[" + packageName + "]:is installed.");
                    break;
                }
            }
        }
        if (!installed) {
            Toast.makeText(this, "target package " + packageName + ",no exist!!", Toast.LENGTH_LONG)
                    .show();
            l0.c_2.logInfo(TAG, "Package[" + packageName + "]:is not installed.");
        }
        return installed;
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every focus change is accepted without action.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    };

    @Override
    public String getClassName() {
        return CitFMCheckActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.item_fm);
    }

    @Override
    public String getSummary(Context context) {
        String Summary = context.getString(com.miui.cit.R.string.item_fm_summary);
        return Summary;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.item_fm);
    }

    /**
     * A static nested class holding an explicit reference to the activity, whose package-private
     * fields and methods it drives.
     */
    public static class HeadsetPlugUnplugBroadcastReceiver extends BroadcastReceiver {

        final CitFMCheckActivity mActivity;

        public HeadsetPlugUnplugBroadcastReceiver(CitFMCheckActivity mTestSpc) {
            mActivity = mTestSpc;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
                // A missing state extra reads as 0, meaning unplugged; any nonzero value counts as
                // plugged and launches the FM app.
                int state = intent.getIntExtra("state", 0);
                b_2.k("HeadsetPlugUnplug state = ", state, mActivity.TAG);
                mActivity.mIsHeadsetPluged = (state != 0);
                mActivity.wiredHeadsetIsOn(mActivity.mIsHeadsetPluged);
                if (mActivity.mIsHeadsetPluged) {
                    mActivity.jumpToSysFM();
                }
            }
        }
    }
}
