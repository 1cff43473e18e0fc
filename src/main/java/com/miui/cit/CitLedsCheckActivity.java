/*
 * Drives a hand-run check of the screen backlight, three colored LEDs, the camera flash and the
 * key backlight, and enables the pass button only once every test button has been pressed.
 * initResources finds the buttons, records the flash mode held by the shared FlashDevice singleton
 * and switches the flash off. onResume resets the backlight to maximum, turns the torch off and
 * cancels one notification, and onPause restores the recorded flash mode. Each press goes through
 * onClick, which runs one action, sets that test's flag and re-checks all seven flags. LED and
 * key-light writes go through shell commands run by CitUtils, while the flash is driven through
 * either the Camera API or a sysfs brightness file, chosen by device name.
 */
package com.miui.cit;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;

import java.io.FileWriter;
import java.io.IOException;

public class CitLedsCheckActivity extends CitBaseActivity implements View.OnClickListener {

    private Button mTorch;
    private Button mButtonLight;

    private FlashDevice mFlashDevice;
    /**
     * Flash mode found at startup, written back in onPause so leaving the test does not leave the
     * torch in the state the test set.
     */
    private int mOriginFlashMode;
    /**
     * Next value written to the key backlight; it alternates between 255 and 0 on each toggle and
     * starts at 255, so the first press turns the light on.
     */
    private int mButtonLightValue;

    private PowerManager mPowerManagerService;
    /**
     * Backlight levels on the 0 to 255 scale taken by setBacklightBrightness; MAXIMUM_BACKLIGHT is
     * also the "on" value written to the LEDs and the key light.
     */
    private static final int MAXIMUM_BACKLIGHT = 255;
    private static final int MINIMUM_BACKLIGHT = 20;
    private Button mLcdLightButtonMax;
    private Button mLcdLightButtonMin;
    private Button mRedBatteryLightButton;
    private Button mGreenBatteryLightButton;
    private Button mBlueBatteryLightButton;
    private Button mButtonPass;
    /**
     * One flag per test button; onClick enables the pass button only when all seven are true, and
     * only initResources resets them to false.
     */
    private boolean mLcdLightButtonMaxClicked;
    private boolean mLcdLightButtonMinClicked;
    private boolean mRedBatteryLightButtonClicked;
    private boolean mGreenBatteryLightButtonClicked;
    private boolean mBlueBatteryLightButtonClicked;
    private boolean mTorchClicked;
    private boolean mButtonLightClicked;

    private static final String LED_RED_HANDLE = "/sys/class/leds/red/brightness";
    private static final String LED_GREEN_HANDLE = "/sys/class/leds/green/brightness";
    private static final String LED_BLUE_HANDLE = "/sys/class/leds/blue/brightness";
    private static final String BUTTON_LIGHT = "/sys/class/leds/button-backlight/brightness";
    private NotificationManager mNotificationManager;
    /**
     * Selector codes passed to pulseLed, which maps each one to its sysfs brightness node.
     */
    private static final int LED_GREEN = 0;
    private static final int LED_RED = 1;
    private static final int LED_BLUE = 2;
    /**
     * Id of the notification that onResume cancels each time the activity comes to the front.
     */
    private static final int NOTIFICATION_ID = 123456;

    @Override
    protected void initResources() {
        super.initResources();

        mPowerManagerService = (PowerManager) getSystemService(POWER_SERVICE);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mLcdLightButtonMax = (Button) findViewById(R.id.btn_lcd_light_max);
        mLcdLightButtonMax.setOnClickListener(this);
        mLcdLightButtonMin = (Button) findViewById(R.id.btn_lcd_light_min);
        mLcdLightButtonMin.setOnClickListener(this);

        mRedBatteryLightButton = (Button) findViewById(R.id.btn_red_battery);
        mRedBatteryLightButton.setOnClickListener(this);

        mGreenBatteryLightButton = (Button) findViewById(R.id.btn_green_battery);
        mGreenBatteryLightButton.setOnClickListener(this);

        mBlueBatteryLightButton = (Button) findViewById(R.id.btn_blue_battery);
        mBlueBatteryLightButton.setOnClickListener(this);

        mFlashDevice = FlashDevice.instance();
        // Saved before the flash is forced off on the next lines, so that onPause can put it back.
        mOriginFlashMode = mFlashDevice.getFlashMode();
        // Turn off LED flash if it is on
        mFlashDevice.setFlashMode(0);

        mTorch = (Button) findViewById(R.id.btn_torch);
        mTorch.setOnClickListener(this);

        mButtonLight = (Button) findViewById(R.id.btn_button_light);
        mButtonLight.setOnClickListener(this);
        mButtonLightValue = MAXIMUM_BACKLIGHT;

        mLcdLightButtonMaxClicked = false;
        mLcdLightButtonMinClicked = false;
        mRedBatteryLightButtonClicked = false;
        mGreenBatteryLightButtonClicked = false;
        mBlueBatteryLightButtonClicked = false;
        mTorchClicked = false;
        mButtonLightClicked = false;

        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        // Stays disabled until onClick sees all seven test flags set.
        mButtonPass.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the front starts from full screen brightness and the torch off, with the
        // torch label reset to match.
        mPowerManagerService.setBacklightBrightness(MAXIMUM_BACKLIGHT);

        mFlashDevice.setFlashMode(0);
        mTorch.setText(R.string.cit_torch_on);

        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Restore origin flash mode
        mFlashDevice.setFlashMode(mOriginFlashMode);
    }

    @Override
    public String getClassName() {
        return CitLedsCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_leds_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_leds_check_summary);
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_leds_check;
    }

    @Override
    public void onClick(View v) {
        // Runs the action tied to the pressed view and marks that test done; an unknown id falls
        // to default and only repeats the pass check.
        switch (v.getId()) {
        case R.id.btn_lcd_light_min:
            mPowerManagerService.setBacklightBrightness(MINIMUM_BACKLIGHT);
            mLcdLightButtonMinClicked = true;
            break;
        case R.id.btn_lcd_light_max:
            mPowerManagerService.setBacklightBrightness(MAXIMUM_BACKLIGHT);
            mLcdLightButtonMaxClicked = true;
            break;
        case R.id.btn_red_battery:
            pulseLed(LED_RED);
            mRedBatteryLightButtonClicked = true;
            break;
        case R.id.btn_green_battery:
            pulseLed(LED_GREEN);
            mGreenBatteryLightButtonClicked = true;
            break;
        case R.id.btn_blue_battery:
            pulseLed(LED_BLUE);
            mBlueBatteryLightButtonClicked = true;
            break;
        case R.id.btn_torch:
            toggleTorch();
            mTorchClicked = true;
            break;
        case R.id.btn_button_light:
            toggleButtonLight();
            mButtonLightClicked = true;
            break;
        default:
            break;
        }

        // All seven flags must be true; this method never disables the pass button again once it
        // is enabled.
        if (mLcdLightButtonMaxClicked && mLcdLightButtonMinClicked && mTorchClicked
                && mButtonLightClicked && mRedBatteryLightButtonClicked && mGreenBatteryLightButtonClicked
                && mBlueBatteryLightButtonClicked) {
            mButtonPass.setEnabled(true);
        }
    }

    /**
     * Chooses the new mode from the mode FlashDevice last recorded, not from a hardware read, and
     * sets the label to offer the opposite action.
     */
    private void toggleTorch() {
        if (mFlashDevice.getFlashMode() == 0) {
            mFlashDevice.setFlashMode(1);
            mTorch.setText(R.string.cit_torch_off);
        } else {
            mFlashDevice.setFlashMode(0);
            mTorch.setText(R.string.cit_torch_on);
        }
    }

    /**
     * Flashes one LED for about half a second: a shell echo writes 255 to its brightness node, the
     * calling thread sleeps 500 ms, then 0 is written. If the sleep is interrupted, the write of 0
     * is skipped.
     */
    private void pulseLed(int led) {
        String path = null;
        String[] pulseLowCommand;
        String[] pulseHighCommand;
        switch (led) {
        case LED_GREEN:
            path = LED_GREEN_HANDLE;
            break;
        case LED_RED:
            path = LED_RED_HANDLE;
            break;
        case LED_BLUE:
            path = LED_BLUE_HANDLE;
            break;
        default:
            break;
        }

        // For the red LED this gives the tokens echo, 255, >, /sys/class/leds/red/brightness.
        pulseHighCommand = new String[] {
            "echo", String.valueOf(MAXIMUM_BACKLIGHT), ">", path
        };
        pulseLowCommand = new String[] {
            "echo", "0", ">", path
        };

        try {
            CitUtils.execShellProgram(CitLedsCheckActivity.class.getSimpleName(), pulseHighCommand, true);
            Thread.sleep(500);
            CitUtils.execShellProgram(CitLedsCheckActivity.class.getSimpleName(), pulseLowCommand, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the current mButtonLightValue to the key backlight node through
     * CitUtils.rootExecProgram, then flips the value for the next press.
     */
    private void toggleButtonLight() {
        String[] setButtonLightCommand = new String[] {
            "echo", String.valueOf(mButtonLightValue), ">", BUTTON_LIGHT
        };
        try {
            CitUtils.rootExecProgram(CitLedsCheckActivity.class.getSimpleName(), setButtonLightCommand,
                    true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Flips 255 to 0 and 0 to 255 by subtracting from MAXIMUM_BACKLIGHT, even if the write
        // threw; after the first press the value is 0 and the label becomes the "off" text.
        mButtonLightValue = MAXIMUM_BACKLIGHT - mButtonLightValue;
        mButtonLight.setText(mButtonLightValue == MAXIMUM_BACKLIGHT ? R.string.cit_button_light_on
                : R.string.cit_button_light_off);
    }

    /**
     * Process-wide singleton that turns the flash on with mode 1 or off with mode 0 and remembers
     * the last mode applied; every method is synchronized on the single instance.
     */
    private static class FlashDevice {

        /**
         * Last mode applied; left unchanged when setFlashMode catches an IOException.
         */
        private int mFlashMode = 0;
        private static FlashDevice instance;
        private Camera mCamera = null;
        private Camera.Parameters mParams;
        private FileWriter mWriter = null;

        /**
         * Creates the instance lazily; synchronizing on the class makes concurrent first calls get
         * the same object.
         */
        public static synchronized FlashDevice instance() {
            if (instance == null) {
                instance = new FlashDevice();
            }

            return instance;
        }

        /**
         * Mode 1 becomes the value 1, or 100 for one device name. The Camera branch only tests for
         * zero, while the sysfs branch writes value*100, so 1 writes 100 and the special case
         * writes 10000.
         */
        public synchronized void setFlashMode(int mode) {
            int value = mode;
            try {
                if (mode == 1 && Build.DEVICE.contains("zepp")) {
                    value = 100;
                }
                if (Build.DEVICE.contains("crespo")) {
                    // The camera is opened once and kept while the flash is on; turning off
                    // releases it and clears the field, so the next turn-on opens it again.
                    if (mCamera == null)
                        mCamera = Camera.open();
                    if (value == 0) {
                        mParams = mCamera.getParameters();
                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(mParams);
                        mCamera.release();
                        mCamera = null;
                    } else {
                        mParams = mCamera.getParameters();
                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(mParams);
                    }
                } else {
                    // The brightness file is picked by device name and opened only when no writer
                    // is already held.
                    if (mWriter == null) {
                        if (Build.DEVICE.contains("sholes")) {
                            mWriter = new FileWriter("/sys/class/leds/spotlight/brightness");
                        } else {
                            mWriter = new FileWriter("/sys/class/leds/flashlight/brightness");
                        }
                    }
                    mWriter.write(String.valueOf(value*100));
                    mWriter.flush();
                    // The writer stays open while the flash is on and is closed only when
                    // switching off, as is the Camera opened above.
                    if (mode == 0) {
                        mWriter.close();
                        mWriter = null;
                    }
                }

                // Reached only if no IOException was thrown above.
                mFlashMode = mode;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        public synchronized int getFlashMode() {
            return mFlashMode;
        }

    }
}
