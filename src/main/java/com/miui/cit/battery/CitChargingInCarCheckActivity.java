/*
 * Runs the charging-in-car check on a worker HandlerThread that samples the charger type node and
 * the battery current node every second and shows both values. The check passes once the current
 * exceeds 2.5 A and the type reads exactly "POGO". On a pass, checkPass enables the pass button
 * and stops the sampling loop by clearing mHandler and quitting the thread. The activity result is
 * 1 from the pass button, -1 from the fail button, or 3 on auto-test timeout, and setResult()
 * delivers it.
 */
package com.miui.cit.battery;

import com.miui.cit.R;
import R.b_2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import com.miui.cit.utils.CitUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitChargingInCarCheckActivity extends CitBaseActivity {
    public static final  String TAG = CitChargingInCarCheckActivity.class.getSimpleName();
    /**
     * The sampler divides this node's value by 1,000,000 and labels it A, so the raw value is
     * treated as microamps.
     */
    private static final String BATTERY_CURRENT = "/sys/class/power_supply/battery/current_now";
    private static final String BATTERY_CHARGE_TYPE = "/sys/class/xm_power/charger/charger_common/real_type";
    private TextView mTipView;
    private final boolean hasBeenNear = false;
    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;
    /**
     * The default of 3 matches the timeout code, and it is passed unchanged as the activity result
     * code.
     */
    private int mAutoTestRes = 3;
    public Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Both are written on the worker thread by the sampler and read by checkPass on that same
     * thread.
     */
    public String chargeType,batCurVal;

    public final void checkPass() {
       // For example, a node value of -2600000 becomes 2.6 A, which passes if the type is "POGO".
       // Exactly 2.5 A does not pass, because the comparison is strict, and the string match is
       // case-sensitive.
       if (Float.parseFloat(batCurVal) > 2.5 && chargeType.equals("POGO")) {
            // checkPass runs on the worker thread, so the view updates and the pass flag are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTestPanelTextView.setText("pass");
                    setPassButtonEnable(true);
                    mAutoTestResult = true;
                }
            });
    		// Setting mHandler to null is what stops the loop, because the sampler only
    		// reschedules when mHandler is still the handler it captured. quitSafely lets the
    		// current message finish first.
    		mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mHandlerThread.quitSafely();
            mHandlerThread = null;            
			}
	}
    
    private void setResult() {
        Intent intent = b_2.a("itemName", "TEST_CHARGING_IN_CAR");
        setResult(mAutoTestRes, intent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        l0.c_2.logInfo(TAG, "autoTestTimeOut");
        mAutoTestRes = 3;
        setResult();
    }

    @Override
    public String getClassName() {
        return CitChargingInCarCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_cit_charging_in_car);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_cit_charging_in_car);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.item_cit_charging_in_car_summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mAutoTestMode = getTestMode();
        mTestPanelTextView.setText("test");
        mHandlerThread = new HandlerThread("worker thread");
        mHandlerThread.start();
        // 1000: sample the charge type and the current (in A), show them, check for a pass and
        // sample again a second later.
        mHandler = new Handler(mHandlerThread.getLooper(), msg -> {
            if (msg.what != 1000) {
                return false;
            }
            chargeType = CitUtils.readFileNode(BATTERY_CHARGE_TYPE);
            String current = CitUtils.readFileNode(BATTERY_CURRENT);
            try {
                // The absolute value makes discharge and charge read the same. If the node cannot
                // be parsed, the value "0" is stored, which can never pass.
                batCurVal = String.valueOf(Math.abs(Float.parseFloat(current)) / 1000000f);
            } catch (NumberFormatException e) {
                batCurVal = "0";
            }
            final String text = chargeType + "\n" + batCurVal + " A";
            runOnUiThread(() -> mTestPanelTextView.setText(text));
            // The handler is captured before checkPass runs, so a pass, which nulls mHandler, or a
            // handler that has been replaced, stops the next one-second sample.
            Handler handler = mHandler;
            checkPass();
            if (mHandler != null && mHandler == handler) {
                mHandler.sendEmptyMessageDelayed(1000, 1000);
            }
            return true;
        });
        // Starts sampling 500 ms after creation on the worker looper. The message code 1000 is
        // handled by the callback above.
        mHandler.sendEmptyMessageDelayed(1000,500);
    }
    
	
    @Override
	public void onDestroy() {
		super.onDestroy();
        // The worker thread is quit before its pending samples are dropped, and both fields are
        // nulled so that a late pass check skips the rescheduling.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
	}	

    @Override
    public void onFailClickListener() {
        l0.c_2.logInfo(TAG, "click fail button:");
        mAutoTestRes = -1;
        setResult();
    }

    @Override
    public void onPassClickListener() {
        l0.c_2.logInfo(TAG, "click pass button:");
        mAutoTestRes = 1;
        setResult();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setPassFailBtnVisiblity(true);
        if (mAutoTestMode) {
            // the base class handler drives the auto-test timeout
            super.mHandler.removeMessages(1004);
            super.mHandler.sendEmptyMessageDelayed(1004, 60 * 1000);
        }
    }
}
