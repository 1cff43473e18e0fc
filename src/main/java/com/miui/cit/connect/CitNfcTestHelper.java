/*
 * Drives an NFC reader-mode test for one activity. The constructor takes the default adapter and
 * records whether NFC was on at that moment. enable switches NFC on, waits up to 3 s for it, and
 * starts reader mode with the given callback. disable stops reader mode and turns NFC off if its
 * state differs from the recorded one. mIsEnable makes repeated enable or disable calls return
 * true without doing anything.
 */
package com.miui.cit.connect;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.SystemClock;

import com.miui.cit.exception.CitCustomException;
import com.miui.cit.utils.CitLog;

import java.lang.ref.WeakReference;

public class CitNfcTestHelper {
    private static final String TAG = "CitNfcTestHelper";
    /**
     * Reader mode polls for all four tag types A, B, F and V.
     */
    private final static int READER_FLAGS =
            NfcAdapter.FLAG_READER_NFC_A |
            NfcAdapter.FLAG_READER_NFC_B |
            NfcAdapter.FLAG_READER_NFC_F |
            NfcAdapter.FLAG_READER_NFC_V;
    private NfcAdapter mNfcAdapter;
    /**
     * Held weakly so the helper does not keep the activity alive; once it has been collected,
     * enable and disable return false.
     */
    private WeakReference<Activity> mActivity;
    private NfcAdapter.ReaderCallback mReaderCallback;
    private boolean mIsEnable;
    /**
     * Captured only in the constructor; it stays false when there is no adapter.
     */
    private boolean mNfcInitialStatus;

    public CitNfcTestHelper(Activity context, NfcAdapter.ReaderCallback readerCallback) {
        mReaderCallback = readerCallback;
        mActivity = new WeakReference<Activity>(context);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            CitLog.e(TAG, "Nfc not available !");
        } else {
            mNfcInitialStatus = mNfcAdapter.isEnabled();
            mIsEnable = false;
        }
    }

    public boolean enable() throws CitCustomException {
        if (mIsEnable) {
            return true;
        }

        Activity context = mActivity.get();
        if (context == null) {
            CitLog.e(TAG, "activity has been gc");
            return false;
        }
        if (mNfcAdapter == null) {
            // A missing adapter throws here, whereas disable only logs and returns false.
            throw new CitCustomException("NFC not available !");
        } else if (mNfcAdapter != null) {
            // When enable() accepts the request, this busy-waits on the calling thread, polling
            // isEnabled with Thread.yield for up to 3000 ms. When enable() returns false, the wait
            // is skipped and reader mode is still requested.
            if (mNfcAdapter.enable()) {
                long deadlineTime = SystemClock.elapsedRealtime() + 3000;
                while (!mNfcAdapter.isEnabled() && deadlineTime > SystemClock.elapsedRealtime()) {
                    Thread.yield();
                }
                if (!mNfcAdapter.isEnabled()) {
                    CitLog.e(TAG, "enable NfcAdapter failed !");
                    return false;
                }
            }
            mNfcAdapter.enableReaderMode(context, mReaderCallback, READER_FLAGS, null);
        }

        mIsEnable = true;
        CitLog.d(TAG, "enable the NFC Test Helper Success");
        return true;
    }

    public boolean disable() {
        if (!mIsEnable) {
            return true;
        }

        Activity context = mActivity.get();
        if (context == null) {
            CitLog.e(TAG, "activity has been gc");
            return false;
        }
        if (mNfcAdapter == null) {
            CitLog.e(TAG, "NFC not available !");
            return false;
        } else if (mNfcAdapter != null) {
            mNfcAdapter.disableReaderMode(context);
            // Example: NFC was off at construction and enable turned it on, so the states differ
            // and NFC is switched off again; if NFC was already on at construction and is still
            // on, it is left alone.
            if (mNfcInitialStatus != mNfcAdapter.isEnabled()) {
                mNfcAdapter.disable();
            }
        }

        mIsEnable = false;
        CitLog.d(TAG, "disable the NFC Test Helper Success");
        return true;
    }

}
