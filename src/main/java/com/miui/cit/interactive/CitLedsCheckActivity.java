/*
 * Checks the notification LEDs without user input. It writes full brightness to each LED's sysfs
 * brightness node, reads it back and compares the value with max_brightness. initResources picks
 * the LED set from the product name. The green/blue and three-colour products go through
 * checkColorLeds, and every other product through the white-only path with ReadStatus and
 * startRead. Both paths run the blocking pulse-and-read on mAutoHandler after 500 ms. Both finish
 * with a result intent whose "ledflag" extra is "ledpass" under RESULT_FIRST_USER, or a failure
 * value under RESULT_OK. The has*Led flags and *Max fields carry the state from setup to those
 * delayed checks.
 */
package com.miui.cit.interactive;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Automatic LED check: drives sysfs brightness to full, reads it back and compares it with
 * max_brightness.
 */
public class CitLedsCheckActivity extends CitBaseActivity implements Automatic {

    private static final String TAG = CitLedsCheckActivity.class.getSimpleName();
    /**
     * Obtained in initResources; onResume uses it to cancel NOTIFICATION_ID.
     */
    private NotificationManager mNotificationManager;

    private static final String LED_WHITE_HANDLE = "/sys/class/leds/white/brightness";
    private static final String LED_GREEN_HANDLE = "/sys/class/leds/green/brightness";
    private static final String LED_BLUE_HANDLE = "/sys/class/leds/blue/brightness";
    private static final String LED_RED_HANDLE = "/sys/class/leds/red/brightness";

    private static final String LED_MAX_WHITE_HANDLE = "/sys/class/leds/white/max_brightness";
    private static final String LED_MAX_GREEN_HANDLE = "/sys/class/leds/green/max_brightness";
    private static final String LED_MAX_BLUE_HANDLE = "/sys/class/leds/blue/max_brightness";
    private static final String LED_MAX_RED_HANDLE = "/sys/class/leds/red/max_brightness";

    /**
     * Id that onResume cancels.
     */
    private static final int NOTIFICATION_ID = 123456;

    /**
     * LED ids that select the brightness and max_brightness paths in the read and pulse methods.
     */
    private static final int LED_WHITE = 0;
    private static final int LED_GREEN = 1;
    private static final int LED_BLUE = 2;
    private static final int LED_RED = 3;

    private PowerManager mPowerManagerService;

    /**
     * Set to true only when the white read-back equals whiteMax; initResources resets it to false.
     */
    private boolean mWhiteBatteryLightChecked;
    /**
     * Values read from max_brightness, where 0 means no readable LED; a read-back must equal its
     * max exactly to pass.
     */
    private int whiteMax = 0;
    private int greenMax = 0;
    private int blueMax = 0;
    private int redMax = 0;
    private TextView mTextView;
    /**
     * White-path result sent as "ledflag": "White;" on failure, "ledpass" on success, and null
     * while no check has set it.
     */
    private String ledStatus = null;
    /**
     * Which colour LEDs the product has, set once in initResources before any check reads them;
     * all three are false on the white-only path.
     */
    private boolean hasRedLed = false;
    private boolean hasBlueLed = false;
    private boolean hasGreenLed = false;

    private static final int MAXIMUM_BACKLIGHT = 20;

    /**
     * Evaluated once at class load; not read in this class.
     */
    private static final boolean USE_MIUI_WRITE_INTERFACE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && SystemProperty.isMiuiBuild();
    /**
     * Lower-case product names for the three-colour path, matched by CitUtils.checkProductInList
     * against the lower-cased product name.
     */
    private List threeColorLedsProductList = Arrays.asList("pyxis","vela","lmi");

    /**
     * Extra key under which sendMsg puts the list of failed colours.
     */
    private final String COLORNAME = "colorName";

    @Override
    protected void initResources() {
        super.initResources();
        mPowerManagerService = (PowerManager) getSystemService(
                POWER_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);

        // The autotest layout is set here, before findViewById looks up testinfo in it.
        setContentView(R.layout.autotest);

        mWhiteBatteryLightChecked = false;

        mTextView = findViewById(R.id.testinfo);
        // The product name decides the LED set; any product not matched below falls to the
        // white-only path.
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName();
        // These two products have green and blue LEDs only; the three-colour list adds red.
        if (product.toLowerCase().contains("raphael") || product.toLowerCase().contains("davinci")) {
            CitLog.d(TAG, " check it's F10/F11 project ");
            hasRedLed = false;
            hasBlueLed = true;
            hasGreenLed = true;
            // Reads the max values and, if every flagged LED has a positive max, schedules the
            // pulse-and-read task; otherwise it finishes with a failure at once.
            checkColorLeds();
        } else if (CitUtils.checkProductInList(product.toLowerCase(), threeColorLedsProductList)) {
            CitLog.d(TAG, " check it's 3 color leds project ");
            hasRedLed = true;
            hasBlueLed = true;
            hasGreenLed = true;
            checkColorLeds();
        } else {
            hasRedLed = false;
            hasBlueLed = false;
            hasGreenLed = false;
            // White-only path: only the white max is read.
            whiteMax = readMaxLedValue(LED_WHITE);
            // A max of 0 also covers an unreadable file, because readMaxLedValue returns 0 on any
            // failure.
            if (whiteMax <= 0) {
                ledStatus = "White;";
                // Sends "White;" with RESULT_OK and finishes without pulsing the LED.
                autoTestFinish();
            } else {
                // The 500 ms delay lets the activity finish starting before the blocking sysfs
                // writes and sleeps run on the handler thread.
                mAutoHandler.postDelayed(ReadStatus, 500);
            }
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        // The pass task fires after 5000 ms, which can finish the activity before a slow colour
        // check completes.
        mAutoHandler.postDelayed(mPassTask, 5000);
    }

    @Override
    protected void autoTestFinish() {
        // A null ledStatus is not equal to "ledpass", so a call made before any check has set it
        // also yields RESULT_OK with a null "ledflag".
        Intent mIntent = new Intent();
        mIntent.putExtra("ledflag", ledStatus);

        // "ledpass" maps to RESULT_FIRST_USER and any failure maps to RESULT_OK, the same
        // convention as sendMsg.
        if ("ledpass".equals(ledStatus)) {
            setResult(RESULT_FIRST_USER, mIntent);
        } else {
            setResult(RESULT_OK, mIntent);
        }

        finish();
    }

    /**
     * Returns 0 when the file is missing, empty or not an integer, so callers treat 0 as no LED.
     * An unknown id leaves path null, and FileReader then throws a NullPointerException that is
     * not caught.
     */
    private int readMaxLedValue(int led) {
        String path = null;
        switch (led) {
            case LED_WHITE:
                path = LED_MAX_WHITE_HANDLE;
                break;
            case LED_GREEN:
                path = LED_MAX_GREEN_HANDLE;
                break;
            case LED_BLUE:
                path = LED_MAX_BLUE_HANDLE;
                break;
            case LED_RED:
                path = LED_MAX_RED_HANDLE;
                break;
        }

        // Stays 0 unless a line is both read and parsed, which is how every failure comes out as
        // 0.
        int val = 0;
        try {
            // reader.close() sits inside the outer try, so a failing close is caught as an
            // IOException.
            BufferedReader reader = new BufferedReader(new FileReader(path), 256);
            try {
                // Only the first line is read, so "255" gives 255; text such as "255 " makes
                // parseInt throw, the exception is caught below, and the value stays 0.
                String line = reader.readLine();
                if (line != null) {
                    val = Integer.parseInt(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Reads the current brightness node by the same rules as readMaxLedValue: the first line as an
     * int, or 0 on any read or parse failure.
     */
    private int readLedValue(int led) {
        String path = null;
        switch (led) {
            case LED_WHITE:
                path = LED_WHITE_HANDLE;
                break;
            case LED_GREEN:
                path = LED_GREEN_HANDLE;
                break;
            case LED_BLUE:
                path = LED_BLUE_HANDLE;
                break;
            case LED_RED:
                path = LED_RED_HANDLE;
                break;
        }

        int val = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path), 256);
            try {
                String line = reader.readLine();
                if (line != null) {
                    val = Integer.parseInt(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Posted with a 500 ms delay from initResources on the white-only path; the whole check,
     * including its 500 ms sleep, runs on mAutoHandler's thread.
     */
    private Runnable ReadStatus = new Runnable() {

        @Override
        public void run() {
            startRead();
        }
    };

    /**
     * Passes only when the read-back brightness equals the max, for example 255 read against a max
     * of 255. Any clamping by the driver, such as a max of 100, fails the check.
     */
    private void startRead() {
        // Writes 255 and sleeps 500 ms before the read that follows.
        pulseLed(LED_WHITE, true);
        final int val = readLedValue(LED_WHITE);

        // The value the node reports after the write must equal whiteMax exactly; for example, 255
        // read against a max of 255 passes.
        if (val == whiteMax) {
            mWhiteBatteryLightChecked = true;
        } else {
            ledStatus = "White;";
        }
        // The LED is switched off whatever the result, before the activity finishes.
        pulseLed(LED_WHITE, false);
        // ledStatus is still null only when no failure was recorded, so null becomes "ledpass".
        if (ledStatus == null) {
            ledStatus = "ledpass";
        }
        autoTestFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any notification posted with this id, so it cannot hold the LED while the test
        // runs.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return CitLedsCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitLedsCheckActivity.class.getSimpleName();
    }


    /**
     * Turns the third (soft light) torch on or off through the flash device nodes. Used by
     * model.LedThreeTorchItem on an instance it makes with new, so it touches no activity state.
     */
    public void pulseTorch(boolean on) {
        FlashDevice.get().setFlashMode(on ? FlashDevice.TORCH_SOFT_VALUE : FlashDevice.OFF);
    }

    /**
     * Handles only white; any other id logs an error and writes nothing. Write failures and an
     * interrupted sleep are caught and printed, so the read that follows sees whatever the node
     * holds.
     */
    private void pulseLed(final int led, final boolean bOn) {
        String path = null;
        switch (led) {
            case LED_WHITE:
                path = LED_WHITE_HANDLE;
                break;
            default:
                CitLog.e("CIT", "Unsupported LED color");
                return;
        }

        try {
            if (bOn) {
                CitUtils.writeSysValue(path, "255");
                // The 500 ms sleep blocks the calling thread so the value is written before it is
                // read back.
                Thread.sleep(500);
            } else {
                // Writing 0 turns the LED off; no sleep follows.
                CitUtils.writeSysValue(path, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colour-path entry point: it first checks that every flagged LED has a positive max, then
     * schedules the pulse-and-read task.
     */
    private void checkColorLeds() {
        String res = checkLedsMax();
        // Any LED without a positive max fails at once, before a light is pulsed.
        if (!res.isEmpty()) {
            // For example, with green and blue flagged and greenMax 0, res is "green;" and the
            // activity finishes with "lednopass".
            sendMsg(false, res);
        } else {
            // Runs on mAutoHandler 500 ms after it is posted. Each on-pulse sleeps 500 ms, so
            // three colours block for about 1.5 s, or about 2 s counting the post delay.
            Runnable mCheckColorsTask = new Runnable() {
                @Override
                public void run() {

                    // A flag stays false for an LED the product lacks; checkResult ignores those
                    // because it tests the has flags as well.
                    boolean isGreenLedPass = false;
                    boolean isBlueLedPass = false;
                    boolean isRedLedPass = false;
                    int val;
                    // Each colour is pulsed one at a time and switched off before the next, so a
                    // read-back never sees a neighbour's write.
                    if (hasGreenLed) {
                        pulseColorLed(LED_GREEN, true);
                        // Compared with the max that checkLedsMax stored; greenMax 255 with a
                        // read-back of 255 passes.
                        val = readLedValue(LED_GREEN);
                        CitLog.d(TAG, "greenMax:" + greenMax + ",readVal LED_GREEN:" + val);
                        if (val == greenMax) {
                            isGreenLedPass = true;
                        }
                        pulseColorLed(LED_GREEN, false);
                    }
                    if (hasBlueLed) {
                        pulseColorLed(LED_BLUE, true);
                        val = readLedValue(LED_BLUE);
                        CitLog.d(TAG, "blueMax:" + blueMax + ",readVal LED_BLUE:" + val);
                        if (val == blueMax) {
                            isBlueLedPass = true;
                        }
                        pulseColorLed(LED_BLUE, false);
                    }
                    if (hasRedLed) {
                        pulseColorLed(LED_RED, true);
                        val = readLedValue(LED_RED);
                        CitLog.d(TAG, "redMax:" + redMax + ",readVal LED_RED:" + val);
                        if (val == redMax) {
                            isRedLedPass = true;
                        }
                        pulseColorLed(LED_RED, false);
                    }
                    CitLog.d(TAG," isGreenLedPass:" + isGreenLedPass + ",isBlueLedPass:" + isBlueLedPass + ",isRedLedPass"+ isRedLedPass);
                    // An empty string means every flagged colour passed.
                    String res = checkResult(isGreenLedPass, isBlueLedPass, isRedLedPass);
                    if (!res.isEmpty()) {
                        sendMsg(false, res);
                    } else {
                        sendMsg(true, "");
                    }
                    // sendMsg has already called finish(), so this call repeats it.
                    finish();
                }
            };
            mAutoHandler.postDelayed(mCheckColorsTask, 500);
        }
    }

    /**
     * Same as pulseLed but accepts all four ids: on writes 255 and sleeps 500 ms, off writes 0,
     * and errors are printed rather than thrown.
     */
    private void pulseColorLed(int led, boolean bOn) {
        String path = null;
        switch (led) {
            case LED_WHITE:
                path = LED_WHITE_HANDLE;
                break;
            case LED_GREEN:
                path = LED_GREEN_HANDLE;
                break;
            case LED_BLUE:
                path = LED_BLUE_HANDLE;
                break;
            case LED_RED:
                path = LED_RED_HANDLE;
                break;
            default:
                CitLog.e(TAG, "Unsupported LED color");
                return;
        }

        try {
            if (bOn) {
                CitUtils.writeSysValue(path, "255");
                Thread.sleep(500);
            } else {
                CitUtils.writeSysValue(path, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the three max values in the fields the pulse task compares against. Returns the
     * flagged colours whose max is 0 or less, or an empty string when all are present.
     */
    private String checkLedsMax() {
        // All three max values are read, even for LEDs the product lacks; only the flagged ones
        // are checked.
        blueMax = readMaxLedValue(LED_BLUE);
        greenMax = readMaxLedValue(LED_GREEN);
        redMax = readMaxLedValue(LED_RED);
        StringBuilder res = new StringBuilder("");
        if (hasGreenLed) {
            if (greenMax <= 0) res.append("green;");
        }
        if (hasBlueLed) {
            if (blueMax <= 0) res.append("blue;");
        }
        if (hasRedLed) {
            if (redMax <= 0) res.append("red;");
        }
        String returnRes = res.toString();
        return returnRes;
    }

    /**
     * Failed colours are listed red, blue, green. checkLedsMax lists them green, blue, red, so
     * COLORNAME order depends on which check failed.
     */
    private String checkResult(boolean isGreenPass, boolean isBluePass, boolean isRedPass){
        StringBuilder res = new StringBuilder("");
        // A colour counts as failed only if the product has it and its pass flag is false; with
        // green and blue flagged and only blue failing, the result is "blue;".
        if (hasRedLed) {
            if (!isRedPass) res.append("red;");
        }
        if (hasBlueLed) {
            if (!isBluePass) res.append("blue;");
        }
        if (hasGreenLed) {
            if (!isGreenPass) res.append("green;");
        }
        String returnRes = res.toString();
        return returnRes;
    }

    /**
     * A failure carries the failed colours, for example "red;blue;", under COLORNAME; success
     * carries an empty string.
     */
    private void sendMsg(boolean success, String mColor) {
        Intent mIntent = new Intent();
        // A failure sets "lednopass" and the colour list with RESULT_OK, while success sets
        // "ledpass" with RESULT_FIRST_USER, the same codes autoTestFinish uses.
        if (!success) {
            mIntent.putExtra("ledflag", "lednopass");
            mIntent.putExtra(COLORNAME, mColor);
            setResult(RESULT_OK, mIntent);
        } else {
            CitLog.d(TAG, " will setResult 1 ");
            mIntent.putExtra("ledflag", "ledpass");
            mIntent.putExtra(COLORNAME, "");
            setResult(RESULT_FIRST_USER, mIntent);
        }
        // Finishes right after setting the result.
        finish();
    }
}
