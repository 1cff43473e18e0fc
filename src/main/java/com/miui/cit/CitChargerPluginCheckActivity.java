/*
 * Runs a charger plug-in check: it polls the USB online flag and the battery temperature once a
 * second and enables Pass while a charger is present. For this class only, the temperature must
 * also be in range. The polling runs on the main thread through mHandler. onCreate posts
 * mChargerStateUpdater, each updateChargerState reposts it, and onDestroy sets mStopUpdate so the
 * chain ends. Subclasses override updateChargerState and reuse the reading helpers, the flag and
 * the handler.
 */
package com.miui.cit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CitChargerPluginCheckActivity extends CitBaseActivity {

    private static final String USB_ONLINE
        = "/sys/class/power_supply/pm8058-usb/online";
    private static final String BATTERY_TEMPERATURE = "/sys/devices/platform/msm-charger/power_supply/battery/temp";
    /**
     * Returned when the temperature can't be read or parsed. The check below treats it as "no
     * reading", not as a temperature.
     */
    private static  final int BATTERY_TEMP_UNAVAILABLE = 4095;
    /**
     * Checked before each repost. Once it is true, an update that was already posted still runs
     * but does not post another.
     */
    protected boolean mStopUpdate;
    protected final Handler mHandler = new Handler();
    protected Button mButtonPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStopUpdate = false;
        // The first update is posted 10 ms later rather than run inline. Since the handler belongs
        // to the main thread, it runs after onCreate returns, when mButtonPass has been assigned
        // below.
        mHandler.postDelayed(mChargerStateUpdater, 10);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mButtonPass.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        mStopUpdate = true;
        super.onDestroy();
    }

    @Override
    public String getClassName() {
        return CitChargerPluginCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {

        return context.getString(R.string.cit_charger_plugin_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_charger_plugin_check_summary);
    }

    /**
     * Only the exact first line "1" counts as online. An empty, missing or unreadable file gives
     * false.
     */
    private boolean readChargerState(String path) {
        try {
            BufferedReader buf = new BufferedReader(new FileReader(path));
            String current = buf.readLine();
            buf.close();
            Log.i(getClassName(), "read current string: " + current);
            if (current != null && current.length() > 0) {
                return current.equals("1");
            }
        } catch (FileNotFoundException e) {
            Log.e(getClassName(), e.toString());
        } catch (IOException e) {
            Log.e(getClassName(), e.toString());
        }
        return false;
    }

    /**
     * Parses the first line as an integer. The range check below treats the value as tenths of a
     * degree Celsius, so 253 means 25.3 C.
     */
    private int readBatteryTemp() {
        try {
            BufferedReader buf = new BufferedReader(new FileReader(BATTERY_TEMPERATURE));
            String temp = buf.readLine();
            buf.close();
            Log.i(getClassName(), "read current string: " + temp);
            if (temp != null && temp.length() > 0) {
                return Integer.parseInt(temp);
            }
        } catch (FileNotFoundException e) {
            Log.e(getClassName(), e.toString());
        } catch (IOException e) {
            Log.e(getClassName(), e.toString());
        } catch (NumberFormatException e) {
            Log.e(getClassName(), e.toString());
        }
        return BATTERY_TEMP_UNAVAILABLE;
    }

    protected boolean isUsbChargerAvailable() {
        return readChargerState(USB_ONLINE);
    }

    protected    void updateChargerState() {
        StringBuilder builder = new StringBuilder();
            // isUsbChargerAvailable reads the file again below, so the two reads can differ if the
            // cable moves between them.
            if (isUsbChargerAvailable()) {
                builder.append(getString(R.string.cit_usb_charger_in));
                builder.append("\n");
                mButtonPass.setEnabled(true);
            } else {
                builder.append(getString(R.string.cit_charger_waiting_in));
                builder.append("\n");
                mButtonPass.setEnabled(false);
            }

            //get battery temperature
            int temp = readBatteryTemp();
            // Temperature affects Pass only when a reading exists, a charger is present and
            // getClassName matches this class, so subclasses that keep this method skip the check.
            // For example, a reading of 650 shows the failure text with 650 and disables Pass,
            // even though the charger line enabled it.
            if (temp  != BATTERY_TEMP_UNAVAILABLE && isUsbChargerAvailable() &&
                getClassName().equals(CitChargerPluginCheckActivity.class.getSimpleName())) {
                if (temp >= -100 && temp <=600) {// accepted range: between -10 C and 60 C
                    builder.append("\n");
                    builder.append(getString(R.string.cit_battery_temp_pass));
                    builder.append("\n");
                    mButtonPass.setEnabled(true);
                } else {
                    builder.append("\n");
                    builder.append(getString(R.string.cit_battery_temp_fail, temp));
                    builder.append("\n");
                    mButtonPass.setEnabled(false);
                }
            }

            mTestPanelTextView.setText(builder.toString());
            // The post is repeated only while the activity is still running, and the 1000 ms delay
            // sets the polling period.
            if (!mStopUpdate) {
                mHandler.postDelayed(mChargerStateUpdater, 1000);
            }
    }


    /**
     * Calls through the overridable updateChargerState, so a subclass's version is what runs on
     * each tick.
     */
    protected Runnable mChargerStateUpdater = new Runnable() {
        @Override
        public void run() {
            updateChargerState();
       }
   };
}
