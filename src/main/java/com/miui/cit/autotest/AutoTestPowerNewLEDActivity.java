/*
 * Runs a visual LED test: a background HandlerThread turns each configured LED on and off in turn,
 * repeating until stopped, while the panel lists the LED names and the operator confirms with Pass
 * or Fail. onCreate builds the operators from the auto_test_power_ledlight config and fills the
 * panel with one line per LED type that has a string resource. It then posts message 1001 after
 * 1500 ms to start the cycle. checkLeds posts a LedStateUpdater to the UI thread after each open
 * and close, and re-posts 1001 at the end of a pass. The volatile isClose flag stops the loop and
 * the re-posting. mItemResult ends as 1 on Pass, -1 on Fail, 2 when the config lists no LEDs, and
 * 3 on timeout.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.miui.cit.R;
import com.miui.cit.autotest.led.AutotestPowerLedOperatorFatctory;
import com.miui.cit.autotest.led.IAutoTestLedOperater;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AutoTestPowerNewLEDActivity extends CitBaseActivity {
    private static final String TAG = AutoTestPowerNewLEDActivity.class.getSimpleName();

    private ArrayList ledOperatorList = new ArrayList<IAutoTestLedOperater>();
    private SpannableStringBuilder colorStr;

    protected Handler mWorkHandler;
    protected HandlerThread mWorkThread;

    protected int mResult = -1;
    /**
     * Result code given to setResult by autoTestFinish; it stays 0 unless Pass, Fail or the
     * empty-config path sets it.
     */
    protected int mItemResult;

    /**
     * Written on the UI thread and read on the work thread, hence volatile; once true, checkLeds
     * stops at the next LED and does not post 1001 again.
     */
    private volatile boolean isClose = false;

    @Override
    public String getClassName() {
        return AutoTestPowerNewLEDActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.title_autotest_led_light);
    }


    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ***");
         // Stops the LED cycle before the activity goes away.
         isClose = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreat: *****");

        mWorkThread = new HandlerThread("work");
        mWorkThread.start();

        // Runs on the work thread: 1001 runs one full pass of checkLeds and 1002 turns every LED
        // off through close; other codes are consumed and ignored.
        mWorkHandler = new Handler(mWorkThread.getLooper(), msg -> {
            if (msg.what == 1001) {
                executeWork();
            } else if (msg.what == 1002) {
                close();
            }
            return true;
        });

        // Operators must exist before initColor reads their types for the panel text.
        generateOperators();
        initColor();

        mWorkHandler.sendEmptyMessageDelayed(1001, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: *****");
        // After the base, which hides them in auto mode: the operator's Pass or Fail ends the test.
        setPassFailBtnVisiblity(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CitLog.verbose(TAG, "on pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWorkHandler != null) {
            // Removing pending messages and nulling the field stop checkLeds from posting 1001
            // again, since it checks mWorkHandler for null.
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
        }
        CitLog.verbose(TAG, "on destroy");
    }

    public void executeWork() {
        checkLeds();
    }

    private void checkLeds() {
        CitLog.verbose(TAG, "currentThread().getName: " + Thread.currentThread().getName());
        for (int i = 0; i < ledOperatorList.size(); i++) {
            // isClose is checked once per LED, so a stop request can still let the current LED
            // finish its on and off steps.
            if (isClose) {
                break;
            }
            ((IAutoTestLedOperater) ledOperatorList.get(i)).open();
            CitLog.verbose(TAG, "open led:" + ((IAutoTestLedOperater) ledOperatorList.get(i)).getType());
            ((IAutoTestLedOperater) ledOperatorList.get(i)).getType();
            // State 0 is posted after opening and state 1 after closing, each for index i, to run
            // on the UI thread.
            runOnUiThread(new LedStateUpdater(this, i, 0));
            try {
                // Each LED stays on 1500 ms and off 200 ms, so one pass over n LEDs takes about n
                // × 1700 ms.
                Thread.currentThread().sleep(1500);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((IAutoTestLedOperater) ledOperatorList.get(i)).close();
            runOnUiThread(new LedStateUpdater(this, i, 1));
            CitLog.verbose(TAG, "close led:" + ((IAutoTestLedOperater) ledOperatorList.get(i)).getType());
            try {
                Thread.currentThread().sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Re-posting 1001 repeats the cycle until isClose is set or onDestroy clears the handler.
        if (mWorkHandler != null && !isClose) {
            CitLog.verbose(TAG, "send 1001");
            mWorkHandler.sendEmptyMessage(1001);
        }

    }

    /**
     * Sets isClose first so the loop stops, then turns every LED off; it does not finish the
     * activity.
     */
    public final void close() {
        CitLog.verbose(TAG, "close led");
        isClose = true;
        Iterator it = ledOperatorList.iterator();
        while (it.hasNext()) {
            ((IAutoTestLedOperater) it.next()).close();
        }
    }

    private void generateOperators() {
        ConfigTable itemConfig = AutoTestConfigManager.getInstance().getItemConfig("auto_test_power_ledlight");
        if (itemConfig == null) {
            CitLog.warn(TAG, "!! generateOperators configTable = null !!");
            // A missing config leaves the operator list empty, so the panel gets no lines.
            autoTestNotAvailable("TEST_LEDLIGHT");
            return;
        }
        List<JSONObject> list = itemConfig.getList("support_checked_leds", new ArrayList<JSONObject>(), JSONObject.class);
        if (list.size() <= 0) {
            CitLog.warn(TAG, "!! auto_test_power_ledlight config ERROR, test not available !!");
            // 2 marks the item as not available, and autoTestFinish ends the activity while still
            // inside onCreate.
            mItemResult = 2;
            autoTestFinish();
            return;
        }
        for (JSONObject ledObj : list) {
            IAutoTestLedOperater mLedOperator = AutotestPowerLedOperatorFatctory.generatePowerLedOperator(ledObj);
            if (mLedOperator == null) {
                CitLog.warn(TAG, "!! AutotestPowerLedOperatorFatctory.generatePowerLedOperator null !!");
                continue;
            }
            ledOperatorList.add(mLedOperator);
        }
        CitLog.verbose(TAG, "ledOperatorList.size(): " + ledOperatorList.size());
    }

    private void initColor() {
        colorStr = new SpannableStringBuilder();
        for (int i = 0; i < ledOperatorList.size(); i++) {
            String ledColor = ((IAutoTestLedOperater) ledOperatorList.get(i)).getType();
            // Each operator type is looked up as a string resource name in this package;
            // getIdentifier returns 0 when there is none.
            int ledColorId = getResources().getIdentifier(ledColor, "string", getPackageName());

            CitLog.verbose(TAG, "ledColor：" + ledColor + "ledColorId:：" + ledColorId);
            // Types without a resource add no line to the panel text.
            if (ledColorId != 0) {
                String color = getString(ledColorId);
                colorStr.append(color + "\n");
                CitLog.verbose(TAG, "colorStr:" + colorStr);
            } else {
                CitLog.verbose(TAG, "资源未找到");
            }
        }
        mTestPanelTextView.setText(colorStr);
    }

    /**
     * Colours line k of colorStr, counted from 0, by finding the newlines around it. With
     * "Red\nGreen\nBlue\n", newlines at 3, 9 and 14: k = 0 stops at the first newline with start 0
     * and end 3, colouring "Red"; k = 1 sets start 3 at the first newline and end 9 at the second,
     * colouring "\nGreen", so for k above 0 the span includes the preceding newline.
     */
    final void setHighLight(int k, int color) {
        int start = 0;
        int end = 0;
        for (int i = 0; i < colorStr.length(); i++) {
            if (colorStr.charAt(i) == '\n') {
                if (k == 1) {
                    start = i;
                    k--;
                } else if (k == 0) {
                    end = i;
                    break;
                } else {
                    k--;
                }
            }
        }
        CitLog.verbose(TAG, "start:" + start + "end:" + end);
        ForegroundColorSpan colorText = new ForegroundColorSpan(color);
        // Spans add up on colorStr, since earlier highlights are not removed here; setting the
        // same builder again redraws the panel.
        colorStr.setSpan(colorText, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTestPanelTextView.setText(colorStr);

    }

    @Override
    public void autoTestFinish() {
        Log.d(TAG, "autoTestFinish: *****");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("itemName", "TEST_LEDLIGHT");
        // mItemResult is the result code the caller receives for TEST_LEDLIGHT.
        setResult(mItemResult, resultIntent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        CitLog.info(TAG, "** autoTestTimeOut **");
        // Stops the LED loop; a timeout always reports code 3.
        isClose = true;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("itemName", "TEST_LEDLIGHT");
        setResult(3, resultIntent);
        finish();
    }

    public void setmItemResult(int result) {
        mItemResult = result;
    }
    @Override
    public void onPassClickListener() {
        Log.d(TAG, "onPassClickListener: ***");
        // isClose is set before finishing so the work thread stops cycling LEDs.
        isClose = true;
        mResult = 1;
        setmItemResult(1);
        autoTestFinish();
    }

    @Override
    public void onFailClickListener() {
        Log.d(TAG, "onFailClickListener: ***");
        isClose = true;
        mResult = -1;
        setmItemResult(-1);
        autoTestFinish();
    }

}
