/*
 * Runs an interactive LED check in which lights are switched on one at a time and the operator
 * must press the button matching the lit source. Most lights are lit by writing brightness strings
 * to sysfs nodes; the screen backlight is lit by a timer that toggles window brightness. initData
 * builds the ordered id list and drops lights the device filter marks absent, initView hides the
 * matching buttons, and ligthLed always lights the head of mRandomLightIds. A correct click
 * removes that head, calls closeligthLed and then ligthLed again, while a wrong click locks every
 * button with pass disabled. When the list empties, pass is enabled, and pass() is also called
 * during run-in testing.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.CitBaseActivity;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CitPhoneLightTestActivity extends CitBaseActivity {

    private static final String TAG = "CitPhoneLightTestActivity";

    /**
     * Sysfs brightness nodes that setPathValue opens and writes as text, one value string per
     * call.
     */
    private static final String LED_WHITE_PATH = "/sys/class/leds/white/brightness";
    private static final String RGB_RED_PATH = "sys/class/leds/red/brightness";
    private static final String RGB_GREEN_PATH = "sys/class/leds/green/brightness";
    private static final String RGB_BLUE_PATH = "sys/class/leds/blue/brightness";

    /**
     * Torch nodes take a level string and switch nodes take switch_ON or switch_OFF; closeligthLed
     * resets only the two switch nodes, not the torch levels.
     */
    private static final String DEVICE_0 = "/sys/class/leds/led:torch_0/brightness";
    private static final String DEVICE_1 = "/sys/class/leds/led:torch_1/brightness";
    private static final String DEVICE_3 = "/sys/class/leds/led:torch_2/brightness";
    private static final String DEVICE_SWITCH_0 = "/sys/class/leds/led:switch_0/brightness";
    private static final String DEVICE_SWITCH_1 = "/sys/class/leds/led:switch_1/brightness";

    /**
     * Light ids 0x3 to 0x8, with BACK_LIGHT 0x1 and POWER_LIGHT 0x2 below, serve as the map keys,
     * the values in mRandomLightIds and the cases in ligthLed; the removal loops in initData
     * compare against the same numbers written as literals.
     */
    private static final int FLASH_LIGHT_1 = 0X3;
    private static final int FLASH_LIGHT_2 = 0X4;

    private static final int FRONT_SOFT_LIGHT = 0x5;
    private static final int RGB_RED_LIGHT = 0X6;
    private static final int RGB_GREEN_LIGHT = 0X7;
    private static final int RGB_BLUE_LIGHT = 0X8;


    /**
     * Only message ScreenBrightnessHandler handles; the back light timer posts it on every tick.
     */
    private static final int MSG_WHAT_UPDATE_SCREEN_BRIGHTNESS = 0X1;

    /**
     * Static backlight step in hundredths that the handler applies as value * 0.01f and then
     * advances; backLigthFlicker resets it to 1 before each run because a static value outlives
     * the activity.
     */
    private static int mCurrentScreenBrightness = 0;
    /**
     * Read from the window in initView; layout params hold a negative value when the window does
     * not override system brightness.
     */
    private float mInitScreenBrightness = 0;

    private GridLayout mLedGridLayout;
    private Button mBtnBackLight;
    private Button mBtnFlashLight1;
    private Button mBtnFlashLight2;
    private Button mBtnFrontSoftLight;
    private Button mBtnRgbRedLight;
    private Button mBtnRgbGreenLight;
    private Button mBtnRgbBlueLight;

    /**
     * True when the product name contains the literal tested in initData; on such devices the
     * power light is dropped from both the id list and the grid.
     */
    private boolean mIsGrus;

    /**
     * Id currently lit; every click listener compares against it to choose between advancing and
     * stopping the test.
     */
    private int mCurrentTestLightId;

    private ScreenBrightnessHandler mHandler;
    /**
     * Static flags read by the static handler: mIsBackBegin turns true on the first brightness
     * tick, after which closeligthLed sets mIsBackTest and the handler stops changing brightness;
     * initData resets both for each new activity.
     */
    private static boolean mIsBackTest = false;
    private static boolean mIsBackBegin = false;

    /**
     * Each pair keeps the raw filter string and its flag; a flag is true only for the exact string
     * "true", so null or any other text yields false.
     */
    private String mValueHaveSoftFlashLedFromXml = null;
    private boolean mValueHaveSoftFlashLed = false;

    private String mValueHaveSecondFlashLedFromXml = null;
    private boolean mValueHaveSecondFlashLed = false;

    private String mValueHavePowerLedFromXml = null;
    private boolean mValueHavePowerLed = false;

    private String mValueHaveRgbRedLedFromXml = null;
    private boolean mValueHaveRgbRedLed = false;

    private String mValueHaveRgbGreenLedFromXml = null;
    private boolean mValueHaveRgbGreenLed = false;

    private String mValueHaveRgbBlueLedFromXml = null;
    private boolean mValueHaveRgbBlueLed = false;

    /**
     * Remaining light ids in test order; ligthLed lights element 0 and a correct click removes it,
     * so an empty list is what ends the test.
     */
    private ArrayList<Integer> mRandomLightIds = new ArrayList<Integer>();
    /**
     * Light id to button resource id; its size before any removal feeds the generated id list, and
     * entries are removed as lights are excluded or confirmed.
     */
    private final HashMap<Integer, Integer> mLightIdAndButtonIdMap = new HashMap<Integer, Integer>();

    /**
     * Created by backLigthFlicker and cancelled in onPause; the task runs on the timer thread, so
     * it only posts a message and leaves window changes to the handler.
     */
    private Timer mBackLightTimer;
    private TimerTask mBackLightTimerTask;

    /**
     * Index the listeners remove at; nothing in this class changes it from 0, the same element
     * ligthLed reads.
     */
    int mCurrentLightIndex = 0;
    /**
     * Holds the writer for a single setPathValue call and is reset to null after each close.
     */
    private FileWriter mWriter = null;
    /**
     * Text values for the nodes: 255/0 for the white and RGB nodes, 10/0 for torch levels, 1/0 for
     * switches, and 60 with switch value 1 for the soft front light.
     */
    private String MAX_VALUE = "255";
    private String MIN_VALUE = "0";
    private String RGB_LIGHT_ON="255";
    private String RGB_LIGHT_OFF="0";
    private String torch_OFF ="0";
    private String torch_ON = "10";
    private String switch_OFF = "0";
    private String switch_ON = "1";
    private String TORCH_SOFT_VALUE = "60";
    private String SWITCH_SOFT_VALE = "1";

    private static final int BACK_LIGHT = 0X1;
    private static final int POWER_LIGHT = 0X2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initView reads the presence flags and mIsGrus set here to decide which
        // buttons to remove, and ligthLed needs the filtered id list.
        initData();
        initView();

        ligthLed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop the back light ticks first so no further brightness message is queued from the
        // timer thread after the activity pauses.
        if (mBackLightTimer != null) {
            mBackLightTimer.cancel();
            mBackLightTimer = null;
        }
        if (mBackLightTimerTask != null) {
            mBackLightTimerTask.cancel();
            mBackLightTimerTask = null;
        }

        // Switches the LED and switch nodes off while the activity is not in the foreground.
        closeligthLed();

    }

    private void initView() {
        mLedGridLayout = (GridLayout) findViewById(R.id.ledGridLayout);
        mBtnBackLight = (Button) findViewById(R.id.btn_back_light);
        mBtnPowerLight = (Button) findViewById(R.id.btn_pwoer_light);
        mBtnFlashLight1 = (Button) findViewById(R.id.btn_back_flash_light_1);
        mBtnFlashLight2 = (Button) findViewById(R.id.btn_back_flash_light_2);
        mBtnFrontSoftLight = (Button) findViewById(R.id.btn_front_soft_light);
        mBtnRgbRedLight = (Button) findViewById(R.id.btn_rgb_red_light);
        mBtnRgbGreenLight = (Button) findViewById(R.id.btn_rgb_green_light);
        mBtnRgbBlueLight = (Button) findViewById(R.id.btn_rgb_blue_light);

        // Each button has its own listener; the two flash listeners accept either flash id, the
        // others only their own.
        mBtnBackLight.setOnClickListener(mBtnBackLightListener);
        mBtnPowerLight.setOnClickListener(mBtnPowerLightListener);
        mBtnFlashLight1.setOnClickListener(mBtnFlashLight1Listener);
        mBtnFlashLight2.setOnClickListener(mBtnFlashLight2Listener);
        mBtnFrontSoftLight.setOnClickListener(mBtnFrontSoftLightListener);
        mBtnRgbRedLight.setOnClickListener(mBtnRgbRedLightListener);
        mBtnRgbGreenLight.setOnClickListener(mBtnRgbGreenLightListener);
        mBtnRgbBlueLight.setOnClickListener(mBtnRgbBlueLightListener);

        // Built here on the UI thread, so timer messages are handled on the thread allowed to
        // change window attributes.
        mHandler = new ScreenBrightnessHandler(this);
        
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Scales the 0 to 1 window brightness to 0 to 255, for example 0.5f gives 127, while the
        // default negative value gives a negative result; backLigthFlicker overwrites it with 1
        // before the handler reads it.
        mInitScreenBrightness = layoutParams.screenBrightness;
        mCurrentScreenBrightness = (int) (mInitScreenBrightness * 255f);

        // Buttons are removed under the same conditions initData uses to drop ids: soft and RGB
        // buttons when their flag is false, second flash and power buttons when their flag is
        // true, and power also when mIsGrus holds.
        if (!mValueHaveSoftFlashLed) {
            mLedGridLayout.removeView(mBtnFrontSoftLight);
        }
        if (mValueHaveSecondFlashLed) {
            mLedGridLayout.removeView(mBtnFlashLight2);
        }
        if (mValueHavePowerLed) {
            mLedGridLayout.removeView(mBtnPowerLight);
        }
        if (!mValueHaveRgbRedLed) {
            mLedGridLayout.removeView(mBtnRgbRedLight);
        }
        if (!mValueHaveRgbGreenLed) {
            mLedGridLayout.removeView(mBtnRgbGreenLight);
        }
        if (!mValueHaveRgbBlueLed) {
            mLedGridLayout.removeView(mBtnRgbBlueLight);
        }
        if (mIsGrus) {
            mLedGridLayout.removeView(mBtnPowerLight);
        }

        // Pass stays off until ligthLed finds the list empty; nothing in this class disables fail.
        setPassButtonEnable(false);
        setFailButtonEnable(true);
    }

    private void initData() {
        // The product name from the compatibility layer decides mIsGrus; lowercasing makes the
        // substring test case-insensitive.
        Compate mCompateMgr = CompateMgr.getCompate("compate_type");
        String deviceName = mCompateMgr.getProductName();

        mIsGrus = deviceName.toLowerCase().contains("grus");

        mLightIdAndButtonIdMap.put(BACK_LIGHT, R.id.btn_back_light);
        mLightIdAndButtonIdMap.put(POWER_LIGHT, R.id.btn_pwoer_light);
        mLightIdAndButtonIdMap.put(FLASH_LIGHT_1, R.id.btn_back_flash_light_1);
        mLightIdAndButtonIdMap.put(FLASH_LIGHT_2, R.id.btn_back_flash_light_2);
        mLightIdAndButtonIdMap.put(FRONT_SOFT_LIGHT, R.id.btn_front_soft_light);
        mLightIdAndButtonIdMap.put(RGB_RED_LIGHT, R.id.btn_back_flash_light_1);
        mLightIdAndButtonIdMap.put(RGB_GREEN_LIGHT, R.id.btn_back_flash_light_2);
        mLightIdAndButtonIdMap.put(RGB_BLUE_LIGHT, R.id.btn_front_soft_light);
        // The id list comes from CitUtils.generateNums with start 1 and the map's full eight-entry
        // size, before any light is excluded; the loops below then take out the ids of absent
        // lights.
        mRandomLightIds = CitUtils.generateNums(1, mLightIdAndButtonIdMap.size(), mLightIdAndButtonIdMap.size(),false);

        // Presence flags come from the device filter keys named here.
        mValueHaveSoftFlashLedFromXml = getFilterValue("softFlashTest");
        mValueHaveSoftFlashLed = (mValueHaveSoftFlashLedFromXml != null && mValueHaveSoftFlashLedFromXml.equals("true"));
        mValueHaveSecondFlashLedFromXml = getFilterValue("secondFlashTest");
        mValueHaveSecondFlashLed = (mValueHaveSecondFlashLedFromXml != null && mValueHaveSecondFlashLedFromXml.equals("true"));
        mValueHavePowerLedFromXml = getFilterValue("power_light_test");
        Log.d(TAG, "mValueHavePowerLedFromXml: " + mValueHavePowerLedFromXml);
        mValueHavePowerLed = (mValueHavePowerLedFromXml != null && mValueHavePowerLedFromXml.equals("true"));
        mValueHaveRgbRedLedFromXml = getFilterValue("rgb_red_light_test");
        mValueHaveRgbRedLed = (mValueHaveRgbRedLedFromXml != null && mValueHaveRgbRedLedFromXml.equals("true"));
        mValueHaveRgbGreenLedFromXml = getFilterValue("rgb_green_light_test");
        mValueHaveRgbGreenLed = (mValueHaveRgbGreenLedFromXml != null && mValueHaveRgbGreenLedFromXml.equals("true"));
        mValueHaveRgbBlueLedFromXml = getFilterValue("rgb_blue_light_test");
        mValueHaveRgbBlueLed = (mValueHaveRgbBlueLedFromXml != null && mValueHaveRgbBlueLedFromXml.equals("true"));

        // Drop the lights this device does not have from the test sequence
        if (!mValueHaveSoftFlashLed) {
            mLightIdAndButtonIdMap.remove(FRONT_SOFT_LIGHT);
            // Scans by index and removes matching entries in place; 0X5 equals FRONT_SOFT_LIGHT.
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X5) {
                    mRandomLightIds.remove(i);
                }
            }
        }

        // Unlike the soft and RGB cases, the second flash is dropped when its flag is true.
        if (mValueHaveSecondFlashLed) {
            mLightIdAndButtonIdMap.remove(FLASH_LIGHT_2);
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X4) {
                    mRandomLightIds.remove(i);
                }
            }
        }

        // The power light is dropped when its flag is true and again below when mIsGrus holds;
        // when both hold, the second pass finds no key or id left to remove.
        if (mValueHavePowerLed) {
            mLightIdAndButtonIdMap.remove(POWER_LIGHT);
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X2) {
                    mRandomLightIds.remove(i);
                }
            }
        }
        if (mIsGrus) {
            mLightIdAndButtonIdMap.remove(POWER_LIGHT);
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X2) {
                    mRandomLightIds.remove(i);
                }
            }
        }
        if (!mValueHaveRgbRedLed) {
            mLightIdAndButtonIdMap.remove(RGB_RED_LIGHT);
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X6) {
                    mRandomLightIds.remove(i);
                }
            }
        }
        if (!mValueHaveRgbGreenLed) {
            mLightIdAndButtonIdMap.remove(RGB_GREEN_LIGHT);
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X7) {
                    mRandomLightIds.remove(i);
                }
            }
        }
        if (!mValueHaveRgbBlueLed) {
            mLightIdAndButtonIdMap.remove(RGB_BLUE_LIGHT);
            for (int i = 0; i < mRandomLightIds.size(); i++) {
                if (mRandomLightIds.get(i) == 0X8) {
                    mRandomLightIds.remove(i);
                }
            }
        }
        // Clears static flags left by an earlier run, which would otherwise make the handler
        // ignore this run's brightness ticks.
        mIsBackTest = false;
        mIsBackBegin = false;
    }

    @Override
    public String getClassName() {
        return CitPhoneLightTestActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_leds_check_title);
    }

    /**
     * Static variant of description() for callers with a Context but no instance.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_leds_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.led_tip_txt);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.factory_led_light_test_layout;
    }

    @Override
    protected void initResources() {
        super.initResources();
        // Keeps pass disabled after the base class sets up its resources.
        setPassButtonEnable(false);
    }

    /**
     * Assigned in initView like the other buttons and also disabled by disableAllButton.
     */
    private Button mBtnPowerLight;
    
    public void ligthLed() {

        // An empty list means every remaining light was confirmed: pass is enabled, the buttons
        // are locked, and pass() is reported only when the launcher's run-in flag is set.
        if (mRandomLightIds.size() == 0) {
            Log.d(TAG, "led light test end");
            if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                pass();
            }
            setPassButtonEnable(true);
            disableAllButton();
            return;
        }

        // The head of the list is the light under test; a correct click removes that same element,
        // so the next call lights the following id.
        mCurrentTestLightId = mRandomLightIds.get(0).intValue();
        Log.d(TAG, "mCurrentTestLightId:" + mCurrentTestLightId);

        switch (mCurrentTestLightId) {
        case FLASH_LIGHT_2:
            flashLigt2Flicker();
            break;
        case FLASH_LIGHT_1:
            flashLigt1Flicker();
            break;
        case FRONT_SOFT_LIGHT:
            frontFlashLightFlicker();
            break;
        case BACK_LIGHT:
            backLigthFlicker();
            break;
        case POWER_LIGHT:
            powerLightFlicker();
            break;
        case RGB_RED_LIGHT:
            // The three RGB colours share one routine and differ only by node path.
            rgbLightFlicker(RGB_RED_PATH);
            break;
        case RGB_GREEN_LIGHT:
            rgbLightFlicker(RGB_GREEN_PATH);
            break;
        case RGB_BLUE_LIGHT:
            rgbLightFlicker(RGB_BLUE_PATH);
            break;
        }
    }

    private void backLigthFlicker() {
        // Starting at 1 makes the first tick set brightness 0.01; the handler then steps to 99
        // (0.99) and wraps back to 1, giving dim and bright phases 1.5 s apart.
        mCurrentScreenBrightness = 1;
        mBackLightTimer = new Timer();
        mBackLightTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_WHAT_UPDATE_SCREEN_BRIGHTNESS);
            }
        };
        // First tick runs at once, then every 1500 ms until onPause cancels it; closeligthLed does
        // not cancel the timer, it only makes the handler ignore ticks.
        mBackLightTimer.schedule(mBackLightTimerTask, 0, 1500);
    }

    private void powerLightFlicker() {
        // Full value on the white node; closeligthLed writes 0 back to it.
        setPathValue(LED_WHITE_PATH,MAX_VALUE);
    }

    private void rgbLightFlicker(String rgbLightPath) {
        setPathValue(rgbLightPath,RGB_LIGHT_ON);
    }

    private void flashLigt1Flicker() {
		// First flash: level on torch 0, then switch 0 set to 1 and switch 1 set to 0.
		setPathValue(DEVICE_0,torch_ON);
		setPathValue(DEVICE_SWITCH_0,switch_ON);
		setPathValue(DEVICE_SWITCH_1,switch_OFF);
    }

    private void flashLigt2Flicker() {
		setPathValue(DEVICE_1,torch_ON);
		// The product name picks which switch carries the second flash: for the names listed
		// switch 1 is set on, otherwise switch 0, with the other switch set off.
		String productName = SystemProperty.getProperty("ro.product.name");
		if (productName.contains("cepheus")
                || productName.contains("davinci")
				|| productName.contains("raphael")
				|| productName.contains("hercules")) {
			setPathValue(DEVICE_SWITCH_0,switch_OFF);
			setPathValue(DEVICE_SWITCH_1,switch_ON);
		} else {
			setPathValue(DEVICE_SWITCH_0,switch_ON);
			setPathValue(DEVICE_SWITCH_1,switch_OFF);
		}
    }

        private void frontFlashLightFlicker() {
		// Soft front light: torch 2 at level 60 and switch 1 set to 1.
		setPathValue(DEVICE_3,TORCH_SOFT_VALUE);
		setPathValue(DEVICE_SWITCH_1,SWITCH_SOFT_VALE);
    }

    /**
     * Opens the node fresh for each call, writes the whole string and flushes; an IOException,
     * such as a missing node or a denied open, is only printed, so the light stays as it was and
     * the test goes on. The finally block closes the writer and clears mWriter even if close
     * itself fails.
     */
    private void setPathValue(String ledPath,String ledValue){
        try {
            mWriter = new FileWriter(ledPath);
            mWriter.write(ledValue);
            mWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mWriter != null) {
                try {
                    mWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    mWriter = null;
                }
            }
        }
    }
    

    /**
     * Writes off values to the white node, the RGB nodes and both switch nodes; torch level nodes
     * keep their last value.
     */
    public void closeligthLed() {
        setPathValue(LED_WHITE_PATH,MIN_VALUE);
        setPathValue(RGB_RED_PATH,RGB_LIGHT_OFF);
        setPathValue(RGB_GREEN_PATH,RGB_LIGHT_OFF);
        setPathValue(RGB_BLUE_PATH,RGB_LIGHT_OFF);
        setPathValue(DEVICE_SWITCH_0,switch_OFF);
        setPathValue(DEVICE_SWITCH_1,switch_OFF);
        // Once backlight ticks have started, any close also sets mIsBackTest, so brightness stops
        // changing for the rest of the run.
        if (mIsBackBegin) {
            mIsBackTest = true;
        }
    }

    private View.OnClickListener mBtnBackLightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On a correct click the head id is removed, the button disabled and mIsBackTest set
            // so the handler stops before the next light is lit.
            if (mCurrentTestLightId == BACK_LIGHT) {
                // Removes the element only when it matches the current id, so an out-of-step list
                // is left untouched.
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnBackLight.setEnabled(false);
                mIsBackTest = true;
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is BACK_LIGHT, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                // Only this listener reports fail() on a wrong click, and only under the run-in
                // flag; the others just lock the buttons.
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    fail();
                }
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnPowerLightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same success sequence as the back light listener, without touching the back light
            // flags.
            if (mCurrentTestLightId == POWER_LIGHT) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnPowerLight.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                // A wrong click ends the sequence: lights off, every button disabled and pass kept
                // off, with fail still available.
                Log.d(TAG, "Click an incorrect button, the clicked button is POWER_LIGHT, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnRgbRedLightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts only the red id; success disables this button so it cannot be pressed again.
            if (mCurrentTestLightId == RGB_RED_LIGHT) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnRgbRedLight.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is POWER_LIGHT, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnRgbGreenLightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts only the green id, with the same success and failure handling as the red
            // listener.
            if (mCurrentTestLightId == RGB_GREEN_LIGHT) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnRgbGreenLight.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is POWER_LIGHT, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnRgbBlueLightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts only the blue id, with the same success and failure handling as the red
            // listener.
            if (mCurrentTestLightId == RGB_BLUE_LIGHT) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnRgbBlueLight.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is POWER_LIGHT, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnFlashLight1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either flash id is accepted, so this button confirms whichever flash is lit and is
            // then disabled, leaving the other flash button for the remaining flash id.
            if (mCurrentTestLightId == FLASH_LIGHT_1 || mCurrentTestLightId == FLASH_LIGHT_2) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnFlashLight1.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is FLASH_LIGTH_1, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnFlashLight2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the first flash listener: accepts either flash id and disables only this
            // button.
            if (mCurrentTestLightId == FLASH_LIGHT_2 || mCurrentTestLightId == FLASH_LIGHT_1) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnFlashLight2.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is FLASH_LIGTH_2, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    private View.OnClickListener mBtnFrontSoftLightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts only FRONT_SOFT_LIGHT.
            if (mCurrentTestLightId == FRONT_SOFT_LIGHT) {
                if (mRandomLightIds.get(mCurrentLightIndex).intValue() == mCurrentTestLightId) {
                    mRandomLightIds.remove(mCurrentLightIndex);
                }
                mLightIdAndButtonIdMap.remove(mCurrentTestLightId);
                mBtnFrontSoftLight.setEnabled(false);
                closeligthLed();
                ligthLed();
            } else {
                Log.d(TAG, "Click an incorrect button, the clicked button is FRONT_SOFT_FLASH_LIGHT, but the mCurrentTestLightId = " + mCurrentTestLightId);
                closeligthLed();
                disableAllButton();
                setPassButtonEnable(false);
            }
        }
    };

    /**
     * Disables all eight buttons, including any initView took off the grid, so no later click
     * reaches a listener.
     */
    protected void disableAllButton() {
        mBtnBackLight.setEnabled(false);
        mBtnPowerLight.setEnabled(false);
        mBtnFlashLight1.setEnabled(false);
        mBtnFlashLight2.setEnabled(false);
        mBtnFrontSoftLight.setEnabled(false);
        mBtnRgbRedLight.setEnabled(false);
        mBtnRgbGreenLight.setEnabled(false);
        mBtnRgbBlueLight.setEnabled(false);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive;
     * it reads the static brightness fields directly.
     */
    private static class ScreenBrightnessHandler extends Handler {
        private WeakReference<CitPhoneLightTestActivity> mWeakActivity;

        public ScreenBrightnessHandler(CitPhoneLightTestActivity activity) {
            mWeakActivity = new WeakReference<CitPhoneLightTestActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_UPDATE_SCREEN_BRIGHTNESS:
                    // Once mIsBackTest is set, ticks keep arriving until onPause cancels the timer
                    // but change nothing here.
                    if (!mIsBackTest) {
                        Window window = mWeakActivity.get().getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // Window brightness takes 0 to 1, so the step is scaled by 0.01: 1 gives
                        // 0.01 and 99 gives 0.99.
                        layoutParams.screenBrightness = mCurrentScreenBrightness * 0.01f;
                        window.setAttributes(layoutParams);

                        // Toggle the backlight between dim and bright on each tick
                        mCurrentScreenBrightness += 98;
                        // 1 + 98 = 99 stays; 99 + 98 = 197 exceeds 100 and wraps to 1, so after
                        // starting at 1 only these two values alternate.
                        if (mCurrentScreenBrightness > 100) {
                            mCurrentScreenBrightness = 1;
                        }
                        // Marks that ticking has begun, which lets closeligthLed set mIsBackTest.
                        mIsBackBegin = true;
                    }
                    break;
            }
        }
    }
}
