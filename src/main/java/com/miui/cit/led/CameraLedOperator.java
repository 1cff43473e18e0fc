/*
 * Camera LED controlled through a torch node and a led:switch_N node, with a minimum brightness of
 * 16 unless one is given. For a switch path containing led:switch_, the constructor works out a
 * trigger node path and trigger name from the path's suffix. close() writes that trigger name
 * after turning torch and switch off. open() and updateVal() follow the base class but also drive
 * the switch node.
 */
package com.miui.cit.led;

import android.text.TextUtils;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class CameraLedOperator extends BaseLedOperator {
    private static final String OPEN_SWITCH_VAL = "1";
    private static final String CLOSE_SWITCH_VAL = "0";
    /**
     * Hides the base class's 0, so close() here writes 16 to the torch node.
     */
    private static final String CLOSE_TORCH_VAL = "16";
    private static final String TRIGGER_PATH = "/trigger";
    private static final String DEFAULT_SWITCH_TRIGGER_VAL = "switch0_trigger";
    private static final String TAG = "CameraLedOperator";
    private String mSwitchNodePath; // 闪光灯开关节点文件地址
    private String mSwitchTriggerValue;
    private String mSwitchTriggerNodePath;

    /**
     * Hides the base default of 0 for this class's constructors, including when null is passed as
     * the minimum.
     */
    protected static final int DEFAULT_MIN_BRIGHTNESS = 16;

    /**
     * 开启手电筒需要打开的开光灯trigger因机型而异，需要适配，默认为switch0
     *
     * 构造函数
     * 
     * @param name : 闪光灯名称
     * @param type : 闪光灯类型
     */
    public CameraLedOperator(String name, String type, String torchNodePath, String switchNodePath) {
        this(name, type, torchNodePath, switchNodePath, DEFAULT_MIN_BRIGHTNESS, null);
    }

    /**
     * 构造函数
     * 
     * @param name : 闪光灯名称
     * @param type : 闪光灯类型
     */
    public CameraLedOperator(String name, String type, String torchNodePath, String switchNodePath,
            Integer minBrightness, Integer maxBrightness) {
        super(name, type, torchNodePath, minBrightness == null ? DEFAULT_MIN_BRIGHTNESS : minBrightness,
            maxBrightness);
        mSwitchNodePath = switchNodePath;

        // Only paths of the led:switch_ form get a trigger; for others both trigger fields stay
        // null when close() writes them.
        if (mSwitchTriggerNodePath == null && switchNodePath != null && switchNodePath.contains("led:switch_")) {

            // /sys/class/leds/led:switch_1/trigger
            mSwitchTriggerNodePath = mSwitchNodePath + TRIGGER_PATH;
            try {
                // switch0_trigger、switch1_trigger、switch2_trigger
                int index = mSwitchNodePath.lastIndexOf("_");
                String strTemp = mSwitchNodePath.substring(index + 1);
                if (!TextUtils.isEmpty(strTemp)) {
                    // replace() swaps every 0 in the default, and the default has only one, so
                    // suffix 1 gives switch1_trigger.
                    mSwitchTriggerValue = DEFAULT_SWITCH_TRIGGER_VAL.replace("0", strTemp);
                }
            } catch (Exception e) {
                CitLog.d(TAG, "CameraLedOperator: init the switch trigger value failed!");

                mSwitchTriggerValue = DEFAULT_SWITCH_TRIGGER_VAL;
            }
        }
    }

    @Override
    public void open() {
        super.open();
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, OPEN_SWITCH_VAL);
    }

    @Override
    public void close() {
        // Does not call super.close(); it writes 16 instead of 0 and sets mStatus itself.
        CitUtils.handleNode(mTorchNodePath + BRIGHTNESS_PATH, CLOSE_TORCH_VAL);
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, CLOSE_SWITCH_VAL);
        mStatus = CLOSED;
        CitUtils.handleNode(mSwitchTriggerNodePath, mSwitchTriggerValue);
    }

    @Override
    public void updateVal(int val) {
        // The brightness write sits between switch off and switch on, and the switch is left on
        // even if the LED was closed.
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, CLOSE_SWITCH_VAL);
        super.updateVal(val);
        CitUtils.handleNode(mSwitchNodePath + BRIGHTNESS_PATH, OPEN_SWITCH_VAL);
    }

}
