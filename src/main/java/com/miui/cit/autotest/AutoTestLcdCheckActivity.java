/*
 * Hosts an automatic screen test inside a full-screen ScreenTestView and reports it under itemName
 * TEST_LCD. Key-down events for key codes 24 and 25 call changeBackAndFinish with false and true,
 * which asks the view whether to finish. A handler message after 30 seconds ends the test with
 * code 3. Every finish goes through autoTestFinish, which sends the view's point list as itemData
 * and turns the code into -1 whenever the view is not empty.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import l0.Logger;

import com.miui.cit.view.CitBaseActivity;

public class AutoTestLcdCheckActivity extends CitBaseActivity {
    static final String TAG = AutoTestLcdCheckActivity.class.getSimpleName();
    private  ScreenTestView mScreenTestView;
    private  Handler mHandler;

    /**
     * Example: a timeout asks for 3, but if the view is not empty the result becomes -1; only an
     * empty view lets the requested code through.
     */
    public final void autoTestFinish(int result) {
        Logger.verbose(TAG, "** in autoTestFinish, test res:" + result);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_LCD");
        intent.putExtra("itemData", this.mScreenTestView.getPointListToString());
        if (!this.mScreenTestView.isEmpty()) {
            setResult(-1, intent);
        } else {
            setResult(result, intent);
        }
        finish();
    }

    public void changeBackAndFinish(boolean canBack) {
        if (this.mScreenTestView.changeBackAndFinish(canBack)) {
            if (this.mScreenTestView.isEmpty()) {
                autoTestFinish(1);
            } else {
                autoTestFinish(-1);
            }
        }
    }

    /**
     * Returns true for every key, so no key reaches default handling; only key-down events of the
     * two codes act, including auto-repeat downs.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        if (keyCode != 24) {
            if (keyCode == 25 && (keyEvent.getAction() == 0)) {
                changeBackAndFinish(true);
            }
        } else if (keyEvent.getAction() == 0) {
             changeBackAndFinish(false);
        }
        return true;
    }

    public String getClassName() {
        return AutoTestLcdCheckActivity.class.getName();
    }

    public String getDescription() {
        return TAG;
    }

    public void onCreate(Bundle bundle) {
        // The window feature is requested before super.onCreate and setContentView, because the
        // platform requires features to be set before content is added.
        requestWindowFeature(9);
        super.onCreate(bundle);
        getWindow().setFlags(1024, 1024);
        this.mScreenTestView = new ScreenTestView(this);
        this.mScreenTestView.setScreenTestViewInterfacee(new ScreenTestViewListener(this));
        setContentView(this.mScreenTestView);
        this.mScreenTestView.setOnLongClickListener(new ScreenLongClickListener());
        // The handler runs on the main looper, so the timeout calls autoTestFinish on the UI
        // thread; messages other than 1001 are swallowed.
        Handler handler = new Handler(android.os.Looper.getMainLooper(), msg -> {
            if (msg.what == 1001) {
                autoTestFinish(3);
            }
            return true;
        });
        this.mHandler = handler;
        this.mHandler.sendEmptyMessageDelayed(1001, 30000L);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            // The flags are set again each time the window regains focus, not only once at
            // creation.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
