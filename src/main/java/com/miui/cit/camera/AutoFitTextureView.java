/*
 * A TextureView that sizes itself to a width:height ratio given at runtime and, when a listener is
 * set, forwards every touch to it. setAspectRatio stores the ratio and requests a new layout.
 * onMeasure then fits the largest box with that ratio inside the space the parent offers.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

/** Camera preview view that keeps the aspect ratio set on it and hands its touches to a listener. */
public class AutoFitTextureView extends TextureView {
    /**
     * A 0 in either field means no ratio, and the view takes the full size offered.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    private OnTextureTouchListener mTouchListener;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and clears the ratio. Only negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    public void setOnTextureTouchListener(OnTextureTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener != null) {
            mTouchListener.onTextureTouchEvent(event);
            // With a listener set, every touch is consumed and TextureView's own touch handling is
            // skipped.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * mRatioWidth / mRatioHeight) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
