/*
 * Implements the charger plug-in test on the inherited charger state, connect and disconnect
 * callbacks and battery temperature reading. The panel shows a waiting text until a USB or AC
 * charger is reported. Pass is then enabled, and the temperature verdict is added to the text. In
 * auto mode a connect sets mTestResult to true and a disconnect sets it to false, and each posts
 * mPassTask after 500 ms. autoTestFinish turns mTestResult into 1 or -1.
 */
package com.miui.cit.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class CitChargerPluginCheckActivity extends CitChargerCheckActivity implements Automatic {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTestPanelTextView.setText(R.string.cit_charger_waiting_in);
        setPassButtonEnable(false);
        if (mIsAutoTest) {
            // In auto mode the result starts as fail and only a charger event sets it to pass
            // before the timeout task that onResume posts finishes the test.
            mTestResult = false;
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    protected void initUI() {
        // The plug type defaults to 0 when the extra is absent. With mStatus set, any type other
        // than AC shows the USB text.
        int chargerType = mChargeIntent.getIntExtra("plugged", 0);
        if (mStatus) {
            setPassButtonEnable(true);
            int stateId = R.string.cit_usb_charger_in;
            if (chargerType == BatteryManager.BATTERY_PLUGGED_USB) {
                stateId = R.string.cit_usb_charger_in;
            } else if(chargerType == BatteryManager.BATTERY_PLUGGED_AC) {
                stateId = R.string.cit_ac_charger_in;
            }
            mTestPanelTextView.setText(stateId);
        } else {
            setPassButtonEnable(false);
            mTestPanelTextView.setText(R.string.cit_charger_waiting_in);
        }
    }

    @Override
    protected void onChargerConnect(Intent intent) {
        // Only USB and AC are handled; any other plug type leaves the panel and buttons as they
        // were.
        int plugType = getBatteryPluggedType();
        if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.cit_usb_charger_in));
            setPassButtonEnable(true);
            if (mIsAutoTest) {
                mTestResult = true;
                mAutoHandler.postDelayed(mPassTask, 500);
            }
            checkTemp(sb);
        } else if(plugType == BatteryManager.BATTERY_PLUGGED_AC) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.cit_ac_charger_in));
            setPassButtonEnable(true);
            if (mIsAutoTest) {
                mTestResult = true;
                mAutoHandler.postDelayed(mPassTask, 500);
            }
            checkTemp(sb);
        }
    }

    @Override
    protected void onChargerDisconnect(Intent intent) {
        String text = getString(R.string.cit_charger_waiting_in);
        setPassButtonEnable(false);
        mTestPanelTextView.setText(text + "");
        // A disconnect in auto mode also posts mPassTask after 500 ms, now carrying a fail result.
        if (mIsAutoTest) {
            mTestResult = false;
            mAutoHandler.postDelayed(mPassTask, 500);
        }
    }

    /**
     * Adds a temperature verdict to the charger text, then shows the text. The verdict is skipped
     * when readBatteryTemp returns 4095 or when getClassName differs from this class's name; then
     * only the charger text is shown.
     */
    private void checkTemp(StringBuilder sb) {
        final int temperature = readBatteryTemp();
        if (temperature != 4095 && getClassName().equals(CitChargerPluginCheckActivity.class.getName())) {
            // The range is inclusive, in the units readBatteryTemp returns. For example, 350
            // passes, while 601 fails: it goes into the fail message and disables pass, even in
            // auto mode.
            if (temperature >= -100 && temperature <= 600) {
                sb.append("\n");
                sb.append(getString(R.string.cit_battery_temp_pass));
                sb.append("\n");
                // Outside auto mode pass is enabled again; in auto mode the button stays as
                // onChargerConnect left it.
                if (!mIsAutoTest) {
                    setPassButtonEnable(true);
                }
            } else {
                sb.append("\n");
                sb.append(getString(R.string.cit_battery_temp_fail, temperature));
                sb.append("\n");
                setPassButtonEnable(false);
            }
        }
        mTestPanelTextView.setText(sb.toString());
    }

    @Override
    protected void postDelayedAutoTask() {
        // This 30000 ms post is the longest wait; connect and disconnect events in auto mode post
        // the same task after only 500 ms.
        mAutoHandler.postDelayed(mPassTask, 30000);
    }

    @Override
    protected void autoTestFinish() {
        setResult(mTestResult ? 1 : -1, new Intent());
        finish();
    }

    @Override
    public String getClassName() {
        return CitChargerPluginCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_charger_in_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_charger_in_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_charger_plugin_check_summary);
    }
}
