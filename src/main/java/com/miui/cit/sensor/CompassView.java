/*
 * Draws a compass dial and, once a heading is known, a needle and the heading in degrees as text.
 * Callers push sensor readings through the setters, then call updateDirection(), which picks one
 * source, turns it into degrees and passes it to updateDirection(float). That method stores the
 * heading and calls invalidate(), so onDraw shows it. getDirection() reports the stored heading,
 * or null before the first update.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {
    private Paint mPaint;
    private float mDirection;
    /**
     * Stays true until updateDirection(float) first runs; while true, onDraw draws only the circle
     * and getDirection returns null.
     */
    private boolean mFirstDraw;

    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDirection = 0.0f;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(30f);
        mFirstDraw = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;
        // Radius is 90% of the smaller half-side, so the circle fits in either orientation; a
        // 400x600 view gives centers 200 and 300 and a radius of 0.9 * 200 = 180.
        float radius = (float) (((centerX > centerY) ? centerY : centerX) * 0.9);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
        if (!mFirstDraw) {
            // Needle from the center, rotated against the heading
            canvas.drawLine(
                    centerX,
                    centerY,
                    (float) (centerX + radius * Math.sin(-mDirection * 3.14 / 180.0)),
                    (float) (centerY - radius * Math.cos(-mDirection * 3.14 / 180.0)),
                    mPaint);
            canvas.drawText(String.valueOf(mDirection), centerX, centerY, mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the view fills the space it is offered.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private float[] mAccData;
    private float[] mMagData;
    private float[] mRotationVector;
    /**
     * Boxed so that null can mean no azimuth has been set.
     */
    private Float mOrientation;

    public void setAccRawData(float[] data) {
        // The setters store copies, so later writes to the caller's array do not change what
        // updateDirection reads.
        mAccData = data.clone();
    }

    public void setMagRawData(float[] data) {
        mMagData = data.clone();
    }

    public void setOrientation(float azimuth) {
        mOrientation = azimuth;
    }

    public void setRotationMatrixData(float[] data) {
        mRotationVector = data.clone();
    }

    /**
     * Works the heading out of the latest data: the rotation vector first, then the orientation
     * sensor's azimuth, then accelerometer plus magnetic field. Without usable data nothing changes.
     */
    public void updateDirection() {
        float[] r = new float[9];
        float[] orientation = new float[3];
        if (mRotationVector != null) {
            // getOrientation puts the azimuth in radians at index 0, in the range -pi to pi.
            SensorManager.getRotationMatrixFromVector(r, mRotationVector);
            SensorManager.getOrientation(r, orientation);
            updateDirection((float) Math.toDegrees(orientation[0]));
        } else if (mOrientation != null) {
            updateDirection(mOrientation);
        } else if (mAccData != null && mMagData != null
                && SensorManager.getRotationMatrix(r, null, mAccData, mMagData)) {
            SensorManager.getOrientation(r, orientation);
            updateDirection((float) Math.toDegrees(orientation[0]));
        }
    }

    /**
     * The heading last drawn, in degrees from -180 to 180 (an azimuth of 0..360 is brought into
     * that range), or null before the first one.
     */
    public Float getDirection() {
        if (mFirstDraw) {
            return null;
        }
        // An azimuth of 270 becomes -90; values from getOrientation are already within -180..180
        // and pass through unchanged.
        return mDirection > 180 ? mDirection - 360 : mDirection;
    }

    public void updateDirection(float direction) {
        // Clearing the flag makes the next onDraw draw the needle, and invalidate() schedules that
        // redraw.
        mFirstDraw = false;
        mDirection = direction;
        invalidate();
    }
}
