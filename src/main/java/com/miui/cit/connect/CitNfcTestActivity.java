/*
 * Runs the NFC function test and hands its outcome back through setResult() with mAutoTestRes as
 * the result code. In manual use the start button calls the helper's enable() and hides itself
 * once that returns true. In auto-test mode onResume ends the test at once when there is no NFC
 * adapter; otherwise it hides the button, queues message 1004 for 40 s later and starts the helper
 * after 2 s. onPause cancels that pending start, calls the helper's disable() and shows the button
 * again. A CitCustomException from enable() becomes a toast in manual use and a -1 result in auto
 * mode.
 */
package com.miui.cit.connect;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;


import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.IntentUtils;
import com.miui.cit.view.CitBaseActivity;


public class CitNfcTestActivity extends CitBaseActivity {
    public CitNfcTestHelper mCitNfcTestHelper;
    private Button mInitBtn;
    private Runnable mAutoEnableRunnable;
    private static final String TAG = CitNfcTestActivity.class.getSimpleName();
    /**
     * Result code used by setResult(). It starts at 2, is set to 2 again when no adapter exists,
     * and is set to -1 on a failed auto start or a timeout. It is public, so code outside this
     * class can change it.
     */
    public int mAutoTestRes = 2;

    /**
     * Overloads Activity.setResult(int, Intent) with a no-argument version. It sends mAutoTestRes
     * with an intent naming the item, then closes the screen, so every result path in this class
     * also ends the activity.
     */
    public final void setResult() {
        Intent intent = IntentUtils.createIntent("itemName", "TEST_NFCFUNCTION");
        setResult(this.mAutoTestRes, intent);
        finish();
    }

    @Override
    public String getDescription() {
        return getString(2131689945);
    }

    @Override
    public int getSubContentView() {
        return 2131427412;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689945);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPassButtonEnable(false);
        // The helper must exist before the button listener or onResume call enable(), and before
        // onPause calls disable().
        this.mCitNfcTestHelper = new CitNfcTestHelper(this, new NfcStateCallback(this));
        TextView textView = (TextView) findViewById(2131230964);
        this.mTestPanelTextView = textView;
        textView.setText(getDescription());
        Button button = (Button) findViewById(2131230939);
        this.mInitBtn = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The start button is hidden only when enable() reports success; on a failed
                    // start it stays visible for another try.
                    if (CitNfcTestActivity.this.mCitNfcTestHelper.enable()) {
                        CitNfcTestActivity.this.mInitBtn.setVisibility(8);
                    }
                } catch (com.miui.cit.exception.CitCustomException e) {
                    CitLog.e(CitNfcTestActivity.TAG, Log.getStackTraceString(e));
                    Toast.makeText(CitNfcTestActivity.this, 2131690428, 0).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the queued auto-start first keeps enable() from running after disable() while
        // the screen is paused.
        this.mHandler.removeCallbacks(this.mAutoEnableRunnable);
        this.mCitNfcTestHelper.disable();
        // The button becomes visible again, so a manual start is possible when the screen comes
        // back.
        this.mInitBtn.setVisibility(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTestMode()) {
            CitLog.v(TAG, "getTestMode true ");
            setSummary(getString(2131689944));
            // Without an NFC adapter there is nothing to test, so the result goes back straight
            // away instead of waiting out the 40 s message.
            if (NfcAdapter.getDefaultAdapter(this) == null) {
                this.mAutoTestRes = 2;
                setResult();
            } else {
                this.mInitBtn.setVisibility(8);
                // Any earlier 1004 is cleared before a new one is queued, so repeated resumes
                // leave one 40 s message, not several.
                this.mHandler.removeMessages(1004);
                this.mHandler.sendEmptyMessageDelayed(1004, 40000L);
                // Two seconds in, the test starts by itself; a start failure is reported as -1.
                this.mHandler.postDelayed(this.mAutoEnableRunnable = () -> {
                    try {
                        mCitNfcTestHelper.enable();
                    } catch (com.miui.cit.exception.CitCustomException e) {
                        CitLog.e(TAG, Log.getStackTraceString(e));
                        mAutoTestRes = -1;
                        setResult();
                    }
                }, 2000L);
            }
        }
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689943);
    }

    @Override
    public void autoTestTimeOut() {
        CitLog.w(TAG, "autoTestTimeOut,will return fail");
        this.mAutoTestRes = -1;
        setResult();
    }
}
