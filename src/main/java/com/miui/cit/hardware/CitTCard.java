/*
 * Checks that an external storage card is present and readable, shows its total and free space,
 * and turns that into a pass/fail result. onCreate registers a media broadcast receiver and then
 * runs updateStorage once. Each later mount, unmount or removal broadcast reruns updateStorage,
 * which rewrites mResult, the text view and the pass button. In auto-test mode the buttons are
 * hidden and updateStorage schedules timeout_exit one second later. autoTestFinish then turns
 * mResult into the activity result, and most hardware keys are swallowed so the run is not
 * interrupted. onDestroy unregisters the receiver.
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

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.text.DecimalFormat;

public class CitTCard extends CitBaseActivity implements Automatic {

    private final String TAG = CitTCard.class.getSimpleName();
    private TextView mMainView;
    /**
     * True only when StatFs reports a nonzero total size for the card path; autoTestFinish reads
     * it to choose the result code.
     */
    private boolean mResult = false;
    /**
     * Reused across updates and cleared at the start of each successful path lookup, so repeated
     * broadcasts do not pile up text.
     */
    private StringBuilder sb = new StringBuilder();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        // Media broadcasts carry a file URI as their data, and a filter with no data scheme would
        // not match them, so without this line the receiver would never fire.
        intentFilter.addDataScheme("file");
        this.registerReceiver(mMediaMountReceiver, intentFilter);
        super.onCreate(savedInstanceState);

        setPassButtonEnable(false);

        mMainView = (TextView) findViewById(R.id.testinfo);

        // Initial check; later checks come only from the receiver.
        updateStorage();

        // In auto-test mode nobody presses pass or fail; the outcome is delivered by
        // autoTestFinish instead.
        if (mIsAutoTest) {
            setFailButtonEnable(false);
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_tcard;
    }


    @Override
    protected void postDelayedAutoTask() {
        if (mIsAutoTest) {
            // In auto-test mode, the base class's mPassTask is scheduled 10000 ms after this call.
            mAutoHandler.postDelayed(mPassTask, 10000);
        }
    }

    @Override
    public String getClassName() {
        return CitTCard.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_tfcard_support_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_tfcard_support_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_tfcard_support_summary);
    }

    private BroadcastReceiver mMediaMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CitLog.e(TAG, "media mounted receiver");
            updateStorage();
        }
    };

    private Runnable timeout_exit = new Runnable() {
        public void run() {
            autoTestFinish();
        }
    };

    private void updateStorage() {

        // A null path is handled below as "card not mounted".
        String externalSdcard = CitUtils.getStoragePath(this, true);
        if (externalSdcard == null) {
            mResult = false;
            CitLog.e(TAG, "mExternalSdcard is null");
            setPassButtonEnable(false);
            mMainView.setText(R.string.SD_SDCard_unmounted);
            return;
        }
        CitLog.e(TAG, "external storage sdcard path:" + externalSdcard);
        // Clearing happens only after a path is found; the null branch writes a fixed string
        // instead.
        sb.setLength(0);

        try {
            StatFs sf = new StatFs(externalSdcard);
            long mTotalStorage = sf.getTotalBytes();
            long mFreeStorage = sf.getFreeBytes();

            // A path that exists but reports zero total bytes still counts as a failure, yet its
            // sizes are still displayed.
            if (mTotalStorage == 0) {
                mResult = false;
            } else {
                mResult = true;
            }

            sb.append(getString(R.string.SD_SDCard_mounted).toString() + "\n");
            // Each call returns the number text and the unit separately, and they are joined with
            // no space, e.g. "59.605GB".
            String[] total = filesize(mTotalStorage);
            String[] available = filesize(mFreeStorage);
            sb.append(getString(R.string.SD_SDCard_total_size).toString() + ":\t" + total[0] + total[1] + "\n");
            sb.append(getString(R.string.SD_SDCard_available_szie).toString() + ":\t" + available[0] + available[1] + "\n");
            mMainView.setText(sb);

            // Auto-test finishes on its own one second after a successful read; a manual run only
            // enables pass when mResult is true.
            if (mIsAutoTest) {
                mAutoHandler.postDelayed(timeout_exit, 1000);
            } else {
                setPassButtonEnable(mResult);
            }
        } catch (Exception e) {
            // Any exception from StatFs or the size lookups is treated the same as an unmounted
            // card.
            mResult = false;
            mMainView.setText(R.string.SD_SDCard_unmounted);
            setPassButtonEnable(false);
            e.printStackTrace();
        }
    }

    /**
     * Chooses RESULT_FIRST_USER when mResult is true and RESULT_OK otherwise, then closes the
     * activity.
     */
    protected void autoTestFinish() {
        Intent intent = new Intent();
        if (mResult) {
            setResult(RESULT_FIRST_USER, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Scales bytes by 1024 at most three times, returning {number, unit}. The long size decides
     * whether to step up again, while the double result keeps the fraction. For example,
     * 64000000000 bytes becomes 62500000 KB, then 61035.15625 MB, then 59.6046 GB, which formats
     * as "59.605" with unit "GB" in an English locale. Anything larger stays in GB, so 2 TiB gives
     * "2,048" GB.
     */
    String[] filesize(long size) {
        String info = "";
        String unit = "";
        double result = 0.0;
        final long MEGA = 1024;
        if (size >= MEGA) {
            unit = "KB";
            result = size / 1024.0;
            size /= MEGA;
        }
        if (size >= MEGA) {
            unit = "MB";
            result /= 1024;
            size /= MEGA;
        }
        if (size >= MEGA) {
            unit = "GB";
            result /= 1024;
            size /= MEGA;
        }

        // The default DecimalFormat follows the device locale, so separators and the number of
        // fraction digits (three in English locales) come from there.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingSize(3);
        info = decimalFormat.format(result);
        return new String[]{info, unit};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering twice, or without registering,
        // would throw.
        this.unregisterReceiver(mMediaMountReceiver);
    }

    /**
     * Only in auto-test mode: Home finishes the test, the listed keys are consumed and do nothing,
     * and every other key goes to normal handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsAutoTest) {
            int keyCode = event.getKeyCode();

            // Both the down and up events of Home are consumed, but only the up event finishes, so
            // one press finishes once.
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    autoTestFinish();
                }
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL:
                case KeyEvent.KEYCODE_ENDCALL:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_FOCUS:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_POWER:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
