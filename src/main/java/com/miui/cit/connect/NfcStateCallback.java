/*
 * Ends the NFC test when any tag is seen, without reading it. The result is stored first, and the
 * work then moves to the UI thread, where getTestMode decides between returning the result at once
 * and enabling the pass button for the tester.
 */
package com.miui.cit.connect;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.miui.cit.R;

/**
 * Reader-mode callback of the NFC test: a discovered tag is a pass. In auto mode the result (1) is
 * returned at once; by hand the pass button is enabled.
 */
public class NfcStateCallback implements NfcAdapter.ReaderCallback {
    private final CitNfcTestActivity mActivity;

    public NfcStateCallback(CitNfcTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // Set before the UI work is posted, so setResult reads 1. Every later tag sets it again.
        mActivity.mAutoTestRes = 1;
        mActivity.runOnUiThread(() -> {
            if (mActivity.getTestMode()) {
                mActivity.setResult();
            } else {
                mActivity.mTestPanelTextView.setText(R.string.cit_nfc_test_found);
                mActivity.setPassButtonEnable(true);
            }
        });
    }
}
