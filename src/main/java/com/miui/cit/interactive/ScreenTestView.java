/*
 * Draws an outlined white circle at each touch-down point, over a full-view background that steps
 * through red, green and blue, for a screen check. onTouchEvent records down points in mPointList
 * and arms a long-press timer. Holding still past the system long-press timeout runs
 * performLongClick, which removes the circle under the last down point. The host reads the result
 * through isEmpty and getPointListToString, and advances colors with changeBackAndFinish, which
 * returns true once the index passes blue.
 */
package com.miui.cit.interactive;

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

public class ScreenTestView extends View {

    private static final String TAG = "ScreenTestView";

    /**
     * Down points in touch order; onDraw draws them and getPointListToString numbers them in this
     * order.
     */
    private ArrayList<PointView> mPointList;
    private static final float CIRCLE_RADIUS = 40f;
    private Paint mCirclePaint;
    /**
     * 1 is red, 2 is green, 3 is blue, and any value above 3 means the sequence is over. It starts
     * at 1 to match the red that init sets.
     */
    private int colorIndex = 1;
    private Runnable mLongPressRunnable;
    /**
     * Distance in pixels, on either axis, beyond which a press no longer counts as a long press.
     */
    private static final int TOUCH_SLOP = 20;
    private int mLastMotionX, mLastMotionY;
    /**
     * Down point of the current gesture; performLongClick uses it to choose which circle to
     * remove.
     */
    private PointView mLastPoint;
    private boolean isMoved;

    private static final int COLOR_RED = Color.argb(255, 255, 0, 0);
    private static final int COLOR_GREEN = Color.argb(255, 0, 255, 0);
    private static final int COLOR_BLUE = Color.argb(255, 0, 0, 255);

    public ScreenTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScreenTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenTestView(Context context) {
        this(context, null, 0);
    }

    private void init() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(2.5f);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.WHITE);
        mPointList = new ArrayList<PointView>();

        mLongPressRunnable = new Runnable() {
            public void run() {
                performLongClick();
            }
        };

        // Red matches colorIndex starting at 1.
        setBackgroundColor(COLOR_RED);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        PointView p;
        for (int i = 0; i < mPointList.size(); i++) {
            p = mPointList.get(i);
            canvas.drawCircle(p.getX(), p.getY(), CIRCLE_RADIUS, mCirclePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        PointView p = new PointView(x, y);

        // Set on every touch event of any action, before the action is examined.
        CitLcdCheckActivity.isPressed = true;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "devx--MotionEvent.ACTION_DOWN");
                isMoved = false;
                mLastPoint = p;
                mLastMotionX = (int) x;
                mLastMotionY = (int) y;
                // Posted before the hit test below, so a press that lands in an existing circle
                // still arms the timer, and holding it removes that circle.
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                // A touch inside an existing circle does not add a new one
                for (PointView newPoint : mPointList) {
                    if (newPoint.inArea(p)) {
                        // Returns without adding a point and without calling postInvalidate.
                        return super.onTouchEvent(event);
                    }
                }
                mPointList.add(p);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "devx--MotionEvent.ACTION_MOVE");
                // Only the first crossing of the slop matters, because isMoved blocks later
                // checks. Example: down at (200,300) and a move to (221,300) give 21 > 20, so the
                // long press is cancelled.
                if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP ||
                        Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "devx--MotionEvent.ACTION_UP");
                isMoved = false;
                removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "devx--MotionEvent.ACTION_CANCEL");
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
        // Removes at most one circle: the first in list order whose area holds mLastPoint.
        // Breaking right after remove keeps the for-each iterator from being used on the changed
        // list, which would throw ConcurrentModificationException.
        for (PointView oldPoint : mPointList) {
            if (oldPoint.inArea(mLastPoint)) {
                mPointList.remove(oldPoint);
                break;
            }
        }
        postInvalidate();
        return super.performLongClick();
    }

    class PointView {
        float x;
        float y;

        public PointView(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public String toString() {
            return "(" + this.x + "," + this.y + ")";
        }

        /**
         * An inclusive axis-aligned square test with half-side CIRCLE_RADIUS, not a distance
         * check. For a circle at (100,100), (140,60) counts as inside while (141,100) does not.
         */
        public boolean inArea(PointView p) {
            return p.getX() <= this.x + CIRCLE_RADIUS && p.getX() >= this.x -
                    CIRCLE_RADIUS && p.getY() <= this.y + CIRCLE_RADIUS
                    && p.getY() >= this.y - CIRCLE_RADIUS;
        }
    }

    public boolean isEmpty() {
        return mPointList.isEmpty();
    }

    /**
     * Example: two points give "p1:(10.0,20.0);p2:(30.5,40.0);" with a trailing semicolon, and an
     * empty list gives "NODATA".
     */
    public String getPointListToString() {
        StringBuffer sb = new StringBuffer();
        if (isEmpty()) {
            return "NODATA";
        }

        for (int i = 0; i < mPointList.size(); i++) {
            sb.append("p" + (i + 1) + ":");
            sb.append(mPointList.get(i).toString());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Example from the start: next calls give green (2), then blue (3), then 4, which returns true
     * and leaves blue showing. Back from 4 goes to 3 and shows blue again. Back never goes below
     * 1, but next has no upper bound, so repeated next calls keep raising the index.
     */
    public boolean changeBackAndFinish(boolean isNext) {
        boolean isFinish = false;

        if (isNext) {
            colorIndex++;
        } else {
            colorIndex--;
            if (colorIndex < 1) {
                colorIndex = 1;
            }
        }

        if (colorIndex <= 1) {
            setBackgroundColor(COLOR_RED);
        } else if (colorIndex == 2) {
            setBackgroundColor(COLOR_GREEN);
        } else if (colorIndex == 3) {
            setBackgroundColor(COLOR_BLUE);
        } else {
            isFinish = true;
        }
        return isFinish;
    }
}
