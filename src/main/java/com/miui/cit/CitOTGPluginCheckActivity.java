/*
 * Checks USB OTG host mode by polling two debugfs files once a second on a main-thread Handler.
 * onCreate starts polling, then finishes with a toast if the build is not an engineering build or
 * either file is missing. Each poll reads the first line of the OTG info file; if it contains
 * "a_", the USB device list is scanned for lines containing "Product", and the pass button is
 * enabled only when more than one is found. The Count field carries that tally: updateOTGState
 * resets it and GetUSBDeives raises it. Polling stops once onDestroy sets mStopUpdate.
 */
package com.miui.cit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CitOTGPluginCheckActivity extends CitBaseActivity {

    protected final Handler mHandler = new Handler();
    protected Button mButtonPass;
    protected boolean mStopUpdate;
    private TextView mScanResult;

    private static final String OTG_STATUS = "/sys/kernel/debug/otg/info";
    private static final String USB_DEVICES = "/sys/kernel/debug/usb/devices";

    private int Count = 0;

    protected Runnable mOTGStateUpdater = new Runnable() {
        @Override
        public void run() {
            updateOTGState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStopUpdate = false;
        // Posted before the support checks, so a poll can still be queued when finish() is called;
        // updateOTGState checks the files again before it does anything.
        mHandler.postDelayed(mOTGStateUpdater, 10);

        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mScanResult = (TextView) findViewById(R.id.cit_summary);
        mButtonPass.setEnabled(false);

        if (!CitUtils.isEngBuild()) {
            Toast.makeText(this, R.string.cit_not_available, Toast.LENGTH_SHORT).show();
            finish();
        } else if (!isSupportOTGStatus()) {
            Toast.makeText(this, R.string.cit_otg_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so a poll that runs afterwards does not post another one.
        mStopUpdate = true;
        super.onDestroy();
    }

    @Override
    public String getClassName() {
        return CitOTGPluginCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_OTG_plugin_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_OTG_plugin_check_summary);
    }

    /**
     * Both debugfs files must exist; if either is missing, updateOTGState does nothing and stops
     * polling.
     */
    protected boolean isSupportOTGStatus() {
        File file = new File(OTG_STATUS);
        if (!file.exists())
            return false;
        File usbfile = new File(USB_DEVICES);
        if (!usbfile.exists())
            return false;
        return true;
    }

    /**
     * Reads only the first line and returns true if it contains "a_"; a missing file or a read
     * error gives false, which the caller treats as no OTG device.
     */
    private boolean readOTGState(String path) {
        boolean isA_device = false;
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            String line;
            if ((line = br.readLine()) != null) {
                Log.i(getClassName(), "read: " + line);
                if (line.contains("a_")) {
                    isA_device = true;
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.e(getClassName(), e.toString());
            return false;
        } catch (IOException e) {
            Log.e(getClassName(), e.toString());
            return false;
        }
        return isA_device;
    }

    /**
     * Returns every non-empty line containing "Product", each followed by a newline, and adds one
     * to Count per line. Each non-matching line disables the pass button. A read error returns an
     * empty string, but Count keeps what was tallied so far.
     */
    protected String GetUSBDeives() {

        StringBuilder sb = new StringBuilder();
        try {
            String line;
            String regex = "";
            BufferedReader br = new BufferedReader(new FileReader(USB_DEVICES));
            while ((line = br.readLine()) != null) {
                if (line.length() == 0)
                    continue;
                Log.i(getClassName(), "current string is: " + line);
                regex = "Product";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(line);
                if (m.find()) {
                    Log.i(getClassName(), "Find device: " + line);
                    Count++;
                    sb.append(line);
                    sb.append("\n");
                } else
                {
                    Log.i(getClassName(), "Regex did not match on " + USB_DEVICES
                            + ": " + regex);
                    mButtonPass.setEnabled(false);
                    continue;
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.e(getClassName(), e.toString());
            return "";
        } catch (IOException e) {
            Log.e(getClassName(), e.toString());
            return "";
        }

        return sb.toString();
    }

    protected boolean isUsbOTGAvailable() {
        boolean isA_device = false;

        isA_device = readOTGState(OTG_STATUS);
        return isA_device;

    }

    /**
     * Runs once per poll; the repost sits inside the support check, so polling stops for good once
     * either file is missing.
     */
    protected void updateOTGState() {
        if (isSupportOTGStatus()) {
        StringBuilder sb = new StringBuilder();
        String str;
        Count = 0;
        if (isUsbOTGAvailable()) {
            str = GetUSBDeives();
            // An empty device list leaves sb empty, so the panel text is cleared.
            if (str.length() > 0) {
                // More than one "Product" line is needed: Count 1 shows the waiting text with the
                // list and keeps pass disabled, while Count 2 shows the plugged-in text and
                // enables pass.
                if (Count > 1) {
                    sb.append(getString(R.string.cit_usb_OTG_in));
                    sb.append("\n");
                    sb.append(str);
                    sb.append("\n");
                    mButtonPass.setEnabled(true);
                } else {
                    sb.append(getString(R.string.cit_OTG_waiting_in));
                    sb.append("\n");
                    sb.append(str);
                    sb.append("\n");
                    mButtonPass.setEnabled(false);
                }
            }
        } else {
            sb.append(getString(R.string.cit_OTG_waiting_in));
            sb.append("\n");
            mButtonPass.setEnabled(false);
        }

        mTestPanelTextView.setText(sb.toString());
        // Reposting after one second keeps the poll going until onDestroy sets mStopUpdate.
        if (!mStopUpdate) {
            mHandler.postDelayed(mOTGStateUpdater, 1000);
            }
        }
    }
}
