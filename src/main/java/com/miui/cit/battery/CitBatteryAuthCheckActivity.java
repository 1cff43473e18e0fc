/*
 * Runs a one-shot battery authentication check in onCreate and finishes at once, with the outcome
 * as the activity result. It reads the chip_ok node and, only when that reads "1", the authentic
 * node as well. It maps what it read to 1, 2 or -1 and passes that code to setResult.
 */
package com.miui.cit.battery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CitBatteryAuthCheckActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = CitBatteryAuthCheckActivity.class.getSimpleName();
    private static final String BATTERY_AUTHENTIC_PATH = "/sys/class/power_supply/bms/authentic";
    private static final String BATTERY_CHIP_OK_PATH = "/sys/class/power_supply/bms/chip_ok";
    private int mResult = -1;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chip_ok mapping: an empty read or "2" gives 2, and "0" gives -1. "1" defers to the
        // authentic node, and any other text keeps the initial -1.
        String chipOkVal = ReadFileNode(BATTERY_CHIP_OK_PATH);
        if (chipOkVal.isEmpty() || "2".equals(chipOkVal)) {
            mResult = 2;
        } else if ("0".equals(chipOkVal)) {
            mResult = -1;
        } else if ("1".equals(chipOkVal)) {
            // authentic "1" gives 1. "0", an empty read or any other text leaves -1.
            String authentic = ReadFileNode(BATTERY_AUTHENTIC_PATH);
            if (authentic.isEmpty() || "0".equals(authentic)) {
                mResult = -1;
            } else if ("1".equals(authentic)) {
                mResult = 1;
            }
        }
        // Called straight from onCreate, so the activity finishes during its first lifecycle step
        // with whatever mResult holds.
        autoTestFinish();
    }

    /**
     * Returns the first line trimmed. It returns an empty string when the file is absent, cannot
     * be read or has no lines, and callers treat that empty string as a distinct case.
     */
    private String ReadFileNode(String path) {
        String value = "";
        try (BufferedReader br = new BufferedReader(
                new FileReader(path))) {
            String line = br.readLine();
            if (line != null) {
                value = line.trim();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, path + "does not exist");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void initResources() {
        super.initResources();
        setContentView(R.layout.autotest);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.testing));
    }

    @Override
    protected void postDelayedAutoTask() {
        mAutoHandler.postDelayed(mPassTask, 1000);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        setResult(mResult, mIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return CitBatteryAuthCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitBatteryAuthCheckActivity.class.getSimpleName();
    }
}
