/*
 * Flash LED built only through its Builder, using full node paths that are written as given with
 * no /brightness appended. The constructor copies the builder's fields and starts at three
 * quarters of the range. open() writes the current value only while closed and always sets the
 * switch to 1, and close() writes 0 to both nodes. updateVal() turns the switch off, stores the
 * value, writes it only while opened and turns the switch back on. mStatus starts at 0, the same
 * as CLOSED.
 */
package com.miui.cit.led;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class GeneralCameraFlashOperator implements ILedOperator{
    private static final String TAG = "GeneralCameraFlashOperator";
    private static final String OPEN_SWITCH_VAL = "1";
    private static final String CLOSE_SWITCH_VAL = "0";
    private static final String CLOSE_TORCH_VAL = "0";
    private String mName; // 名称
    private String mType; // 类型
    private String mTorchNodePath; // 闪光灯实现亮度调节节点的存放文件地址
    private String mSwitchNodePath; // 闪光灯开关节点文件地址
    private int mStatus; // 状态
    private Range mBrightnessRange; // 闪光灯亮度范围, 也是对应节点值的范围
    /**
     * The constructor replaces these with the builder's values, which default to 0 each.
     */
    private int mMaxBrightness = 255;
    private int mMinBrightness = 0;

    private int mCurVal; // 当前的亮度值


    /**
     * 构造函数
     *
     * @param builder : GeneralCameraFlashOperator的静态内部类builder
     */
    private GeneralCameraFlashOperator(Builder builder) {
        this.mName = builder.name;
        this.mType = builder.type;
        this.mTorchNodePath = builder.torchNodePath;
        this.mSwitchNodePath = builder.switchNodePath;
        this.mMaxBrightness = builder.maxBrightness;
        this.mMinBrightness = builder.minBrightness;

        this.mBrightnessRange = new Range(mMinBrightness, mMaxBrightness);
        //set current value for torch.
        mCurVal = mBrightnessRange.getMin() + mBrightnessRange.abs() * 3 / 4;
    }


    @Override
    public void open() {
        CitLog.d(TAG, "will open: " + getCurVal());
        // 当前处于关闭状态，则打开该指定亮度值
        if (getStatus() == ILedOperator.CLOSED) {
            CitUtils.handleNode(mTorchNodePath, String.valueOf(getCurVal()));
            mStatus = ILedOperator.OPENED;
        }
        // The switch gets 1 on every call, even when the LED was already open.
        CitUtils.handleNode(mSwitchNodePath, OPEN_SWITCH_VAL);
    }

    @Override
    public void close() {
        // The torch is zeroed before the status changes and before the switch is turned off.
        CitUtils.handleNode(mTorchNodePath, CLOSE_TORCH_VAL);
        mStatus = ILedOperator.CLOSED;
        CitUtils.handleNode(mSwitchNodePath, CLOSE_SWITCH_VAL);
    }

    @Override
    public void updateVal(int val) {
        CitUtils.handleNode(mSwitchNodePath, CLOSE_SWITCH_VAL);
        // Logs the old value, since mCurVal is replaced on the next line.
        CitLog.d(TAG, "updateVal: " + getCurVal() + ",getStatus: " + getStatus());
        mCurVal = val;
        if (getStatus() == ILedOperator.OPENED) {
            CitUtils.handleNode(mTorchNodePath, String.valueOf(val));
        }
        CitUtils.handleNode(mSwitchNodePath, OPEN_SWITCH_VAL);
    }

    @Override
    public Range getBrightnessRange() {
        return mBrightnessRange;
    }

    @Override
    public int getCurVal() {
        return mCurVal;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getType() {
        return mType;
    }

    /**
     * 闪光灯建造者，使用该静态内部类模式在面临建造 -- 尤其是参数很多 --选项不固定等等情况时
     */
    public static class  Builder{
        private String name;
        private String type;
        private String switchNodePath = null; // 闪光灯开关节点文件地址
        private String torchNodePath = null; // 闪光灯实现亮度调节节点的存放文件地址
        private int maxBrightness = 0;
        private int minBrightness = 0;

        /**
         * @param switchNodePath 设置{@link GeneralCameraFlashOperator#mSwitchNodePath}的构造器
         * @return builder
         */
        public Builder setSwitchNodePath(String switchNodePath) {
            this.switchNodePath = switchNodePath;
            return this;
        }

        /**
         * @param torchNodePath 设置{@link GeneralCameraFlashOperator#mTorchNodePath} 的构造器
         * @return builder
         */
        public Builder setTorchNodePath(String torchNodePath) {
            this.torchNodePath = torchNodePath;
            return this;
        }

        /**
         * @param maxBrightness 设置{@link GeneralCameraFlashOperator#mBrightnessRange}_Max的构造器
         * @return builder
         */
        public Builder setMaxBrightness(int maxBrightness) {
            this.maxBrightness = maxBrightness;
            return this;
        }

        /**
         * @param minBrightness 设置{@link GeneralCameraFlashOperator#mBrightnessRange}_Min的构造器
         * @return builder
         */
        public Builder setMinBrightness(int minBrightness) {
            this.minBrightness = minBrightness;
            return this;
        }

        /**
         * @param name 设置{@link GeneralCameraFlashOperator#mName}的构造器
         * @return builder
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * @param type 设置{@link GeneralCameraFlashOperator#mType}的构造器
         * @return builder
         */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * @return 返回一个GeneralCameraFlashOperator对象
         */
        public GeneralCameraFlashOperator build() {
            // Each call makes a new operator from the builder's current fields, so one builder can
            // produce several.
            return new GeneralCameraFlashOperator(this);
        }
    }


}
