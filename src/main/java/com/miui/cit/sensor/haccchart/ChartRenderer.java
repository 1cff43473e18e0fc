/*
 * A shared singleton that draws a line chart onto a canvas in two steps. drawBackground must come
 * first each frame, because it stores the canvas, size and top padding that the line calls reuse.
 * drawChart then sets the vertical value range and plots the first series. drawLineY and drawLineZ
 * reuse whatever range was set last, which starts as -25..25.
 */
package com.miui.cit.sensor.haccchart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Draws the chart of ChartView. drawBackground keeps the canvas and the chart area; the three
 * series are then drawn into it, scaled to the range given with drawChart.
 */
public class ChartRenderer {
    private static final int GRID_ROWS = 4;
    /**
     * Created lazily under the class lock by getInstance, so all callers share the stored canvas
     * and range.
     */
    private static ChartRenderer sInstance;

    private Canvas mCanvas;
    private int mWidth;
    private int mHeight;
    private int mPadding;
    private float mMax = 25;
    private float mMin = -25;

    public static synchronized ChartRenderer getInstance() {
        if (sInstance == null) {
            sInstance = new ChartRenderer();
        }
        return sInstance;
    }

    /** Keeps the canvas and draws the frame with horizontal grid lines. */
    public void drawBackground(Canvas canvas, Paint paint, int width, int height, int padding) {
        mCanvas = canvas;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
        canvas.drawRect(0, padding, width, padding + height, paint);
        for (int i = 1; i < GRID_ROWS; i++) {
            // Float division places the grid lines at quarters of the height: with height 400 and
            // padding 20 they fall at y 120, 220 and 320.
            float y = padding + height * i / (float) GRID_ROWS;
            canvas.drawLine(0, y, width, y, paint);
        }
    }

    /** Sets the vertical range and draws the X series. */
    public void drawChart(List data, Paint paint, float max, float min) {
        // An inverted or empty range is ignored and the previous one is kept, so toY never divides
        // by zero.
        if (max > min) {
            mMax = max;
            mMin = min;
        }
        drawLine(data, paint);
    }

    public void drawLineY(List data, Paint paint) {
        drawLine(data, paint);
    }

    public void drawLineZ(List data, Paint paint) {
        drawLine(data, paint);
    }

    private void drawLine(List data, Paint paint) {
        // At least two points are needed to form a segment, and drawBackground must already have
        // supplied a canvas.
        if (mCanvas == null || data == null || data.size() < 2 || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        int n = data.size();
        // Points are spread evenly across the width: 5 points on width 400 give a step of 100, so
        // x runs 0, 100 … 400.
        float step = mWidth / (float) (n - 1);
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float y = toY(((ChartPoint) data.get(i)).value);
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        mCanvas.drawPath(path, paint);
    }

    private float toY(float value) {
        // Clamps the value to the range, then maps max to the top padding and min to padding plus
        // height; with -25..25, height 400 and padding 20, a value of 0 lands at y 220.
        float v = Math.max(mMin, Math.min(mMax, value));
        return mPadding + (mMax - v) / (mMax - mMin) * mHeight;
    }
}
