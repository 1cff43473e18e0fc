/*
 * Redraws the whole gauge on every onDraw from mRealTimeValue alone: a grey track, a green arc
 * covering the same share of 180 degrees, a red needle and the number above the pivot.
 * setRealTimeValue clamps the value and invalidates, so the new value appears on the next frame.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge of the mic tests: a half-circle dial from 0 to 100 with a needle at the last level read
 * (setRealTimeValue) and the value as text.
 */
public class DashboardView extends View {
    private static final int MAX_VALUE = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private int mRealTimeValue;

    public DashboardView(Context context) {
        super(context);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRealTimeValue(int value) {
        // Values outside 0..100 are clamped, so 140 shows as 100 and -5 as 0, which keeps the arc
        // and needle inside the dial.
        mRealTimeValue = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public int getRealTimeValue() {
        return mRealTimeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The radius fits both half the width and the full height, with a 20% margin; the pivot
        // sits at 90% of the height, so the upward half circle fits above it.
        float r = Math.min(w / 2f, h) * 0.8f;
        float cx = w / 2f;
        float cy = h * 0.9f;
        mArc.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 10f);
        mPaint.setColor(Color.LTGRAY);
        // Start angle 180 is the left end, and a positive sweep runs clockwise over the top to the
        // right end.
        canvas.drawArc(mArc, 180, 180, false, mPaint);
        mPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        canvas.drawArc(mArc, 180, 180f * mRealTimeValue / MAX_VALUE, false, mPaint);
        // A value of 0 gives angle pi (needle pointing left), 100 gives 0 (pointing right) and 50
        // gives pi/2 (straight up); y is subtracted because screen y grows downward.
        double angle = Math.PI * (1 - (double) mRealTimeValue / MAX_VALUE);
        mPaint.setStrokeWidth(r / 30f);
        mPaint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (r * 0.9 * Math.cos(angle)), cy - (float) (r * 0.9 * Math.sin(angle)), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(r / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The number is centred horizontally, a third of the radius above the pivot.
        canvas.drawText(String.valueOf(mRealTimeValue), cx, cy - r / 3f, mPaint);
    }
}
