/*
 * Runs an LED check in which a LedHelper steps through a sequence of LED items and the user
 * presses the button for each LED that lights. Each button maps to an id compared against
 * AbLedItem.id. A press that matches the helper's current item advances the helper, and the pass
 * button is enabled once the helper reports the run finished. A wrong press disables every button.
 * The two flash ids count as one step. Filter flags and the presence of a navigation bar decide
 * which buttons are shown. The helper is released both in finish and in onDestroy.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.model.AbLedItem;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

public class CitLedActivity extends CitBaseActivity {
    /**
     * Log tag passed to Logger.t.
     */
    private final String TAG = CitLedActivity.class.getSimpleName();

    private Button Backlight;
    private Button PowerLed;
    private Button LedOneTorch;

    private Button LedTwoTorch;

    private Button LedThreeTorch;

    private Button KeyboardLed;

    private LedHelper mLedHelper;
    /**
     * Container for the soft flash button; it is shown only when the softFlashTest filter value is
     * "true".
     */
    private LinearLayout mButtonSoftFlashLed;
    /**
     * These ids are compared with AbLedItem.id; 4 is the key light, tested only on a phone without
     * a navigation bar.
     */
    private int BacklightLedId = 0;
    private int PowerLedId = 1;
    private int LedOneTorchId = 2;
    private int LedTwoTorchId = 3;
    private int LedThreeTorchId = 5;
    private int KeyboardLedId = 4;

    @Override
    public String getClassName() {
        return CitLedActivity.class.getName();
    }

    @Override
    public String description() {

        return CitApplication.getApp().getString(R.string.cit_leds_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_leds_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.led_tip_txt);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.led_activity;
    }

    @Override
    protected void initResources() {
        super.initResources();
        // The pass button starts disabled and is enabled only from getCurrentItem, once the helper
        // reports the run finished.
        setPassButtonEnable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    }

    private void initData() {
        // The helper is created and its test started before any button is wired, so a click always
        // has a helper to query.
        mLedHelper = new LedHelper(this);
        mLedHelper.executeTest();
        Backlight = findViewById(R.id.Backlight);
        Backlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentItem(BacklightLedId);
                Backlight.setEnabled(false);
            }
        });
        PowerLed = findViewById(R.id.ChargeLed);
        PowerLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentItem(PowerLedId);
                PowerLed.setEnabled(false);
            }
        });

        LedOneTorch = findViewById(R.id.FirstFlashLed);
        LedOneTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentItem(LedOneTorchId);
                LedOneTorch.setEnabled(false);
            }
        });

        LedTwoTorch = findViewById(R.id.SecondFlashLed);
        // Hidden with INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if ("true".equals(getFilterValue("secondFlashTest"))) {
            LedTwoTorch.setVisibility(View.INVISIBLE);
        }
        LedTwoTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sends the first flash id; getCurrentItem treats both flash ids alike, so
                // either flash button matches a flash step.
                getCurrentItem(LedOneTorchId);
                LedTwoTorch.setEnabled(false);
            }
        });

        mButtonSoftFlashLed = findViewById(R.id.btn_soft_led_flash);
        if ("true".equals(getFilterValue("softFlashTest"))) {
            mButtonSoftFlashLed.setVisibility(View.VISIBLE);
        }
        LedThreeTorch = findViewById(R.id.ThirdFlashLed);
        // The third torch button's label is replaced at runtime with the soft torch string.
        LedThreeTorch.setText(R.string.cit_soft_torch);
        LedThreeTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentItem(LedThreeTorchId);
                LedThreeTorch.setEnabled(false);
            }
        });

        KeyboardLed = findViewById(R.id.KeyboardLed);
        // The key light is tested only on phones without a navigation bar, so the button is
        // removed from the layout otherwise.
        if (CompateMgr.getCompate("compate_type").isNavigationBar(this)) {
            KeyboardLed.setVisibility(View.GONE);
        }
        KeyboardLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentItem(KeyboardLedId);
                KeyboardLed.setEnabled(false);
            }
        });

    }

    /**
     * Returns true when the press matched the current step. Each press also disables its own
     * button in the click handler, so every button can be used once.
     */
    private boolean getCurrentItem(int ButtonId) {
        // cancelCurrentLedItem runs on every click, whether or not the click matches.
        mLedHelper.cancelCurrentLedItem();
        AbLedItem item = mLedHelper.getCurrentLedItem();
        // A wrong press disables every button, except when a flash item meets a flash button. For
        // example, item 2 with button 3 leaves the buttons enabled, while item 0 with button 1
        // disables them all and returns false.
        if (item != null && item.id != ButtonId) {
            if (item.id == LedOneTorchId || item.id == LedTwoTorchId) {
                if (ButtonId != LedOneTorchId && ButtonId != LedTwoTorchId) {
                    disableAllButton();
                }
            }
            else{
                disableAllButton();
            }
        }
        // both flash buttons count as the same step
        if ((ButtonId == LedOneTorchId || ButtonId == LedTwoTorchId)
                && item != null && (item.id == LedOneTorchId || item.id == LedTwoTorchId)) {
            mLedHelper.onLedClickListener();
            if (mLedHelper.isExecuteFinish()) {
                Logger.t(TAG).d("Flash led test sucess");
                setPassButtonEnable(true);
            }
            return true;
        }
        else if (item != null && item.id == ButtonId) {
            mLedHelper.onLedClickListener();
            if (mLedHelper.isExecuteFinish()) {
                Logger.t(TAG).d("Led test sucess");
                setPassButtonEnable(true);
            }
            return true;
        }
        return false;
    }

    protected void disableAllButton() {
        Backlight.setEnabled(false);
        PowerLed.setEnabled(false);
        LedOneTorch.setEnabled(false);
        LedTwoTorch.setEnabled(false);
        LedThreeTorch.setEnabled(false);
        KeyboardLed.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initData has created the helper.
        if (mLedHelper != null) {
            mLedHelper.release();
        }
    }

    /**
     * The LEDs are released as soon as the screen finishes; onDestroy releases them again, which
     * the helper allows.
     */
    @Override
    public void finish() {
        super.finish();
        if (mLedHelper != null) {
            mLedHelper.release();
        }
    }
}
