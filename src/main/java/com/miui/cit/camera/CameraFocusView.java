/*
 * Draws a focus frame: a rectangle outline stroked 10 pixels wide over the measured bounds, opaque
 * red after prepareFocus and green after focusSuccess. prepareFocus sets the isFocusing flag;
 * focusSuccess, focusFinished and hiding the view with GONE clear it. Only prepareFocus and
 * focusSuccess request a redraw.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusView extends View {
    private Paint mPaint;
    private int width;
    private int height;
    private int color;
    private boolean isFocusing;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraFocusView(Context context) {
        super(context);
        init();
    }

    private void init() {
        color = 0xffff0000;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);

    }

    /**
     * Clears the flag without invalidate, so the frame keeps its current colour.
     */
    public void focusFinished() {
        isFocusing = false;
    }

    public void focusSuccess() {
        color = 0xff00ff00;
        isFocusing = false;
        invalidate();
    }

    public boolean isFocusing() {
        return isFocusing;
    }

    @Override
    public void onDraw(Canvas canvas) {
        mPaint.setColor(color);
        canvas.drawRect(0, 0, width, height, mPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // In UNSPECIFIED width mode the previous size is kept, which is 0 before any exact or
        // at-most pass; the height is taken from its spec whatever its own mode.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }


    public void prepareFocus() {
        color = 0xffff0000;
        isFocusing = true;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) isFocusing = false;
    }
}
