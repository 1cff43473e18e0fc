/*
 * Tests the removable storage card by showing its total and free space. onCreate and every media
 * broadcast call updateStorage. It finds the external storage path, reads sizes through StatFs and
 * rebuilds the on-screen text, while mResult records whether a card with nonzero capacity was
 * read. In manual mode Pass is enabled once the sizes are shown. In auto-test mode message 1003 is
 * posted to the inherited mHandler, and most hardware keys are swallowed. Releasing the Home key
 * ends the test through autoTestFinish, which reports mResult.
 */
package com.miui.cit.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StatFs;
import android.view.KeyEvent;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.text.DecimalFormat;

public class CitTFCard extends CitBaseActivity {
    /**
     * Read once in onCreate from getTestMode; it decides key handling, timed messages and whether
     * Pass is enabled.
     */
    private boolean mAutoTestMode = false;
    private TextView mMainView;
    private BroadcastReceiver mMediaMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            l0.c_2.logDebug(CitTFCard.this.TAG, "BroadcastReceiver accept");
            CitTFCard.this.updateStorage();
        }
    };
    private boolean mResult = false;
    /**
     * Reused buffer, cleared with setLength(0) before each rebuild so repeated broadcasts do not
     * append to old text.
     */
    private StringBuilder sb = new StringBuilder();
    public final String TAG = CitTFCard.class.getSimpleName();

    @Override
    public void onCreate(Bundle icicle) {
        // Registered before super.onCreate. Its callbacks run on the main thread, so none can run
        // before onCreate returns, and by then mMainView is set.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        intentFilter.addAction("android.intent.action.MEDIA_SHARED");
        // Media broadcasts carry a file: URI, and a filter without this scheme would match none of
        // these intents.
        intentFilter.addDataScheme("file");
        registerReceiver(this.mMediaMountReceiver, intentFilter);
        super.onCreate(icicle);
        this.mAutoTestMode = getTestMode();
        l0.c_2.logDebug(this.TAG, "** mAutoTestMode: " + this.mAutoTestMode);
        setPassButtonEnable(false);
        this.mMainView = (TextView) findViewById(2131231383);
        updateStorage();
        if (this.mAutoTestMode) {
            // Posted once, 10000 ms after creation, on top of the 800 ms posts made by
            // updateStorage.
            this.mHandler.sendEmptyMessageDelayed(1003, 10000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no callback reaches updateStorage after
        // destruction.
        unregisterReceiver(this.mMediaMountReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.mAutoTestMode) {
            // Applies only in auto mode. KEYCODE_HOME (3) ends the test on release (action 1,
            // ACTION_UP). The listed keys, such as back, call, D-pad, volume, power, camera and
            // enter, are consumed by returning true. Unlisted keys return false without reaching
            // super.dispatchKeyEvent.
            switch (event.getKeyCode()) {
                case 3:
                    if (event.getAction() == 1) {
                        autoTestFinish();
                        break;
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 66:
                case 79:
                case 80:
                case 82:
                case 84:
                    break;
                default:
                    l0.c_2.logDebug(this.TAG, "event.getKeyCode() in default");
                    return false;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        l0.c_2.logDebug(this.TAG, "******* in autoTestFinish , mResult:" + this.mResult);
        intent.putExtra("itemName", "TEST_TFCARD");
        // Result code 1 when a card with nonzero capacity was read, -1 otherwise, tagged with
        // itemName "TEST_TFCARD".
        if (this.mResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public String getClassName() {
        return CitTFCard.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690015);
    }

    @Override
    public String getSummary(Context ctx) {
        return ctx.getString(2131690014);
    }

    @Override
    public int getSubContentView() {
        return 2131427424;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690015);
    }

    public final void updateStorage() {
        String path = CitUtils.getStoragePath(this, true);
        // No removable storage path found: shows the failure text and disables Pass. In auto mode
        // it also posts 1003 after 800 ms.
        if (path == null) {
            this.mResult = false;
            l0.c_2.logDebug(this.TAG, "mExternalSdcard is null");
            setPassButtonEnable(false);
            this.mMainView.setText(2131690017);
            if (this.mAutoTestMode) {
                this.mHandler.sendEmptyMessageDelayed(1003, 800L);
                return;
            }
            return;
        }
        l0.c_2.logDebug(this.TAG, "external storage sdcard path:" + path);
        this.sb.setLength(0);
        try {
            StatFs statFs = new StatFs(path);
            long totalBytes = statFs.getTotalBytes();
            long freeBytes = statFs.getFreeBytes();
            // A card reporting 0 total bytes still has its sizes shown, but mResult is false.
            if (totalBytes == 0) {
                this.mResult = false;
            } else {
                this.mResult = true;
            }
            this.sb.append(getString(2131690013).toString() + "\n");
            String[] totalSize = filesize(totalBytes);
            String[] freeSize = filesize(freeBytes);
            this.sb.append(getString(2131690016).toString() + ":\t" + totalSize[0] + totalSize[1] + "\n");
            this.sb.append(getString(2131690012).toString() + ":\t" + freeSize[0] + freeSize[1] + "\n");
            this.mMainView.setText(this.sb);
            // Auto mode leaves Pass alone and posts 1003 after 800 ms; manual mode enables Pass
            // once the text is shown.
            if (this.mAutoTestMode) {
                this.mHandler.sendEmptyMessageDelayed(1003, 800L);
            } else {
                setPassButtonEnable(true);
            }
        } catch (Exception e) {
            this.mResult = false;
            this.mMainView.setText(2131690017);
            setPassButtonEnable(false);
            e.printStackTrace();
        }
    }

    /**
     * Picks the unit by integer-dividing size and scales value in double arithmetic. Example:
     * 1,572,864 bytes gives size/1024 = 1536 ≥ 1024, so MB with value 1536.0/1024 = 1.5, giving
     * {"1.5","MB"}. 5,368,709,120 bytes reaches GB with value 5.0, giving {"5","GB"}. A size of 0
     * gives {"0",""}.
     */
    private String[] filesize(long size) {
        String str = "";
        double value = 0.0d;
        if (size >= 1024) {
            str = "KB";
            value = size / 1024.0d;
            if (size / 1024 >= 1024) {
                str = "MB";
                value /= 1024.0d;
                if (size / 1024 / 1024 >= 1024) {
                    str = "GB";
                    value /= 1024.0d;
                }
            }
        }
        // The default DecimalFormat keeps up to three fraction digits and groups thousands, so
        // 1536.0 prints as "1,536" in an English locale.
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingSize(3);
        return new String[]{formatter.format(value), str};
    }
}
