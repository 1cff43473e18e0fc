/*
 * Implements a decorator chain over ILedOperator: each decorator forwards every call to the
 * operator it wraps and adds one behaviour. The behaviours are a repeating brightness ramp
 * (breathing), event notifications to an observer, fan-out to attached LEDs with proportional
 * brightness, and an automatic close after a delay. When a decorator is built, it marks itself as
 * the top of every decorator already beneath it. Timed or looped actions then re-enter the chain
 * through mTopLedDecorator, so they pass through all layers rather than only the inner ones.
 */
package com.miui.cit.led;

import android.os.Handler;
import android.os.Looper;

import com.miui.cit.utils.LoopThread;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 装饰者设计模式
 */
public abstract class LedDecorator implements ILedOperator{
    private static final String TAG = "LedDecorator";
    /**
     * The wrapped operator, which can itself be another LedDecorator; all forwarding methods below
     * call it.
     */
    protected ILedOperator mLedOperator;
    /**
     * Outermost decorator of the chain this one belongs to. It starts as this and is overwritten
     * when a newer decorator wraps the chain.
     */
    protected ILedOperator mTopLedDecorator = this;

    /**
     * Walks down through every nested LedDecorator and points each one's top at the new outer
     * decorator. For example, wrapping Time(Combine(base)) in a breathing decorator gives both
     * Time and Combine the breathing decorator as top; the walk stops at the first object that is
     * not a LedDecorator.
     */
    private LedDecorator(ILedOperator operator){
        mLedOperator = operator;
        operator = mLedOperator;
        while (operator instanceof LedDecorator){
            LedDecorator temp = (LedDecorator) operator;
            temp.mTopLedDecorator = this;
            operator = temp.mLedOperator;
        }
    }

    /**
     * Stops any self-driven work (loop or pending timer) without closing the LED; LedOperateHelper
     * calls it on every layer before a manual value change.
     */
    public abstract void disable();

    @Override
    public void open() {
        mLedOperator.open();
    }

    @Override
    public void close() {
        mLedOperator.close();
    }

    @Override
    public void updateVal(int val) {
        mLedOperator.updateVal(val);
    }

    @Override
    public Range getBrightnessRange() {
        return mLedOperator.getBrightnessRange();
    }

    @Override
    public int getCurVal() {
        return mLedOperator.getCurVal();
    }

    @Override
    public int getStatus() {
        return mLedOperator.getStatus();
    }

    @Override
    public String getName() {
        return mLedOperator.getName();
    }

    @Override
    public String getType() {
        return mLedOperator.getType();
    }

    /**
     * Replaces the wrapped operator without updating any mTopLedDecorator links; LedOperateHelper
     * uses it to splice a notice decorator in at the bottom of an existing chain.
     */
    public void setLedOperator(ILedOperator operator) {
        this.mLedOperator = operator;
    }

    /**
     * Makes the LED breathe: after open, a LoopThread repeatedly pushes a brightness that climbs
     * and falls in five steps across the range.
     */
    public static class LedBLNDecorator extends LedDecorator {
        private static final String TAG = "LedBLNDecorator";
        private static final int STEP = 4;
        private static final int INTERVAL_TIME = 200;
        private LoopThread mLoopThread = new LoopThread("LedBLNThread");
        private int mMinBrightness;
        private int mStepSize;
        private int mDirection;
        private int mProgress;

        public static LedDecorator decorate(ILedOperator operator){
            return new LedBLNDecorator(operator);
        }


        private LedBLNDecorator(ILedOperator ledOperator) {
            super(ledOperator);
            // Step is one fifth of the range's abs(); for example, an abs() of 250 with min 0
            // gives the levels 0, 50, 100, 150, 200, 250.
            mStepSize = ledOperator.getBrightnessRange().abs() / 5;
            mMinBrightness = ledOperator.getBrightnessRange().getMin();
        }

        @Override
        public void disable() {
            mLoopThread.exit();
        }

        @Override
        public void open() {
            super.open();
            // Breathing starts only after the inner chain has opened.
            breath();
        }

        @Override
        public void close() {
            // The loop is stopped before the inner close, so no further brightness update reaches
            // a closed LED.
            mLoopThread.exit();
            super.close();
        }

        private void breath() {
            // Each call restarts the ramp from the minimum; mDirection is set on the first tick
            // because progress 0 hits the <= 0 branch.
            mProgress = 0;
            mLoopThread.loop(() -> {
                // The value is computed before progress moves, so the sequence of progress values
                // is 0,1,2,3,4,5,4,3,2,1,0,1… and reverses at both ends.
                int newVal = mMinBrightness + mStepSize * mProgress;
                if(mProgress >= 5){
                    mDirection = -1;
                }else if (mProgress <= 0){
                    mDirection = 1;
                }
                mProgress = mProgress + mDirection;
                // Sent through the top decorator so that every layer of the chain, including any
                // notice decorator, sees the breathing updates.
                mTopLedDecorator.updateVal(newVal);
            },INTERVAL_TIME);
        }

    }

    /**
     * Reports each open, close and value update to an observer, tagged with the LED's index, after
     * the wrapped operator has handled it.
     */
    public static class LedNoticeDecorator extends LedDecorator {

        private int mLedOperatorIdx;
        private LedDecoratorObserver mLedDecoratorObserver;

        public interface LedDecoratorObserver {
            void operateType(int idx, int type);
        }

        private LedNoticeDecorator(ILedOperator operator, LedDecoratorObserver observer, int index) {
            super(operator);
            mLedDecoratorObserver = observer;
            mLedOperatorIdx = index;
        }

        public static LedDecorator decorate(ILedOperator operator, LedDecoratorObserver observer, int index) {
            return new LedNoticeDecorator(operator, observer, index);
        }

        @Override
        public void open() {
            super.open();
            notice(LedOperateHelper.LedChecker.OPENED);
        }

        @Override
        public void close() {
            super.close();
            notice(LedOperateHelper.LedChecker.CLOSED);
        }

        @Override
        public void updateVal(int val) {
            super.updateVal(val);
            notice(LedOperateHelper.LedChecker.UPDATED);
        }

        private void notice(int type){
            // A null observer makes the decorator a plain pass-through.
            if(mLedDecoratorObserver != null){
                mLedDecoratorObserver.operateType(mLedOperatorIdx, type);
            }
        }


        @Override
        public void disable() {

        }
    }



    /**
     * Drives extra LEDs along with the main one. Opening, closing and value changes go first to
     * the main operator and then to each attached operator, in order.
     */
    public static class LEDCombineDecorator extends LedDecorator {
        private static final String TAG = "LEDCombineDecorator";
        private List<ILedOperator> mLedOperatorList = new ArrayList<>();

        public static LedDecorator decorate(ILedOperator operator, ILedOperator... ledOperators){
            return new LEDCombineDecorator(operator, ledOperators);
        }

        private LEDCombineDecorator(ILedOperator operator, ILedOperator... ledOperators) {
            super(operator);
            for(ILedOperator ledOperator : ledOperators){
                // Null entries, such as attached LEDs that were filtered out, are dropped here, so
                // the loops below never see null.
                if(ledOperator != null){
                    mLedOperatorList.add(ledOperator);
                }
            }
        }

        @Override
        public void disable() {

        }

        @Override
        public void open() {
            super.open();
            for(ILedOperator operator : mLedOperatorList){
                operator.open();
            }
        }

        @Override
        public void close() {
            super.close();
            for(ILedOperator operator : mLedOperatorList){
                operator.close();
            }
        }

        @Override
        public void updateVal(int val) {
            super.updateVal(val);
            for(ILedOperator operator : mLedOperatorList){
                // Maps the value linearly from this chain's range to each attached range and
                // truncates it. For example, with min 0, abs 100 and val 50, the percentage is
                // 0.5; an attached range with min 10 and abs 200 then receives 110.
                double percentage = (val - getBrightnessRange().getMin()) * 1.0 / getBrightnessRange().abs();
                int tempVal = (int) ((percentage * operator.getBrightnessRange().abs()) + operator.getBrightnessRange().getMin());
                operator.updateVal(tempVal);
            }
        }
    }

    /**
     * Closes the LED automatically a fixed time after each open, using a handler on the main
     * looper.
     */
    public static class LedTimeDecorator extends LedDecorator {
        private static final String TAG = "LedTimeDecorator";
        private int mWorkTime;
        private Handler mHandler;


        public static LedDecorator decorate(ILedOperator operator, int time) {
            return new LedTimeDecorator(operator, time);
        }

        private LedTimeDecorator(ILedOperator operator, int time) {
            super(operator);
            // A negative time is clamped to 0, which schedules the close as soon as the main
            // looper runs it.
            mWorkTime = Math.max(time, 0);
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void disable() {
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void open() {
            super.open();
            // Clears any close already pending, so reopening restarts the full work time instead
            // of keeping the old deadline.
            mHandler.removeCallbacksAndMessages(null);
            // The whole chain is closed from its top, so outer layers such as the breathing loop
            // also stop.
            mHandler.postDelayed(() -> mTopLedDecorator.close(), mWorkTime);
        }
    }

}
