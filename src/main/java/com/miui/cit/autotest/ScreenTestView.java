package com.miui.cit.autotest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Draws a white outlined circle of radius 40 at each distinct point the user touches, lets a long
 * press remove a touched circle, and steps the background through red, green and blue.
 * onTouchEvent adds points on touch-down and arms the long-press runnable; moving past TOUCH_SLOP,
 * lifting or cancelling disarms it. performLongClick removes the stored point matching the last
 * touch-down, and onDraw repaints from mPointList. The owner drives colors through
 * changeBackAndFinish and reads the points with getPointListToString.
 */
public class ScreenTestView extends View {

    private static final String TAG = "ScreenTestView";
    private ArrayList mPointList;
    private Paint mCirclePaint;
    private static final float CIRCLE_RADIUS = 40f;
    /**
     * 1 is red, 2 is green and 3 is blue; any value above 3 means the color sequence has ended.
     */
    private int colorIndex = 1;
    private static final int COLOR_RED = Color.argb(0xFF, 0xFF,
            0x00, 0x00);
    private static final int COLOR_GREEN = Color.argb(0xFF, 0x00,
            0xFF, 0x00);
    private static final int COLOR_BLUE = Color.argb(0xFF, 0x00,
            0x00, 0xFF);
    private ScreenTestViewInterface mScreenListener;
    private Runnable mLongPressRunnable;
    private int mLastMotionY;
    private int mLastMotionX;
    private boolean isMoved;
    private static final int TOUCH_SLOP = 20;
    private PointView mLastPoint;

    public ScreenTestView(Context context) {
        this(context, null);
    }

    public ScreenTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(2.5f);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.WHITE);
        mPointList = new ArrayList();
        // Posted on touch-down and removed on move, up or cancel, so it only fires when the finger
        // stays within the slop for the system long-press timeout.
        mLongPressRunnable = this::performLongClick;
        this.setBackgroundColor(COLOR_RED);
    }

    /**
     * Example: starting at 1, two right taps give green and then blue and return false. A third
     * right tap makes colorIndex 4 and returns true with the background still blue. Left taps
     * never go below 1, but right taps past 4 keep counting up, so more left taps are then needed
     * before a color shows again.
     */
    public boolean changeBackAndFinish(boolean isTapRightPart) {
        if (isTapRightPart) {
            colorIndex++;
        } else {
            colorIndex--;
            if (colorIndex < 1) {
                colorIndex = 1;
            }
        }

        if (colorIndex <= 1) {
            this.setBackgroundColor(COLOR_RED);
        } else if (colorIndex == 2) {
            this.setBackgroundColor(COLOR_GREEN);
        } else if (colorIndex == 3) {
            this.setBackgroundColor(COLOR_BLUE);
        } else {
            return true;
        }
        return false;

    }

    /**
     * Output looks like "p1:<point>;p2:<point>;", using PointView.toString, numbered from 1 in
     * insertion order and ending with a semicolon; an empty list gives "".
     */
    public String getPointListToString() {
        StringBuilder sb = new StringBuilder();
        int size = mPointList.size();
        if (isEmpty())
            return "";
        for (int i = 0; i < size; i++) {
            sb.append("p" + (i + 1) + ":");
            PointView point = (PointView) mPointList.get(i);
            sb.append(point.toString());
            sb.append(";");
        }
        return sb.toString();
    }

    public boolean isEmpty() {
        return mPointList.isEmpty();
    }

    @Override
    public void onDraw(Canvas canvas) {

        int size = mPointList.size();
        for (int i = 0; i < size; i++) {
            PointView point = (PointView) mPointList.get(i);
            canvas.drawCircle(point.x, point.y, CIRCLE_RADIUS, mCirclePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        PointView point = new PointView();
        point.x = x;
        point.y = y;

        int size = mPointList.size();

        // Throws NullPointerException if setScreenTestViewInterfacee was not called first, so the
        // callback must be set before the view receives touches.
        mScreenListener.getClass();
        l0.c_2.logDebug(AutoTestLcdCheckActivity.TAG, "**ScreenTestView onScreenTouch **");

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "tester--MotionEvent.ACTION_DOWN");
                isMoved = false;
                // Recorded even when the point is not added below, so a long press can still
                // remove the stored point it lands on.
                mLastPoint = point;
                mLastMotionX = (int) x;
                mLastMotionY = (int) y;
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                for (int i = 0; i < size; i++) {
                    PointView nearby = (PointView) mPointList.get(i);
                    // a point close to an existing one is not added again
                    if (nearby.inArea(point)) {
                        // This early return skips postInvalidate, so no redraw is requested for a
                        // repeated point.
                        return super.onTouchEvent(event);
                    }
                }
                mPointList.add(point);
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "tester--MotionEvent.ACTION_MOVE");
                // TOUCH_SLOP is 20 px per axis: a drift from x 100 to 121 cancels the pending long
                // press, but a drift to 120 does not.
                if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "tester--MotionEvent.ACTION_CANCEL");
                isMoved = false;
                removeCallbacks(mLongPressRunnable);
                break;

            case MotionEvent.ACTION_UP:
               Log.i(TAG, "tester--MotionEvent.ACTION_UP");
               isMoved = false;
               removeCallbacks(mLongPressRunnable);
               break;

            default:
                break;
        }
        postInvalidate();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        int size = mPointList.size();
        for (int i = 0; i < size; i++) {
            PointView point = (PointView) mPointList.get(i);
            // Only the first matching point is removed; the break stops iteration right after the
            // list shrinks.
            if (point.inArea(mLastPoint)) {
                mPointList.remove(point);
                break;
            }

        }
        postInvalidate();
        return super.performLongClick();
    }

    /**
     * Must be called before any touch reaches the view, because onTouchEvent dereferences the
     * stored listener.
     */
    public void setScreenTestViewInterfacee(ScreenTestViewInterface callback) {
        mScreenListener = callback;
    }
}
