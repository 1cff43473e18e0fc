/*
 * A custom view that draws one filled circle at a point supplied through PointInfo; nothing is
 * drawn until the first updateCircleInfo call.
 */
package com.miui.cit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Full-screen overlay of the hall test: a circle marks where to put the magnet. */
public class HallTestView extends View {
    /**
     * A radius in raw pixels, not scaled by screen density.
     */
    private static final float RADIUS = 60f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointInfo mPointInfo;

    public interface PointInfo {
        int getX();

        int getY();
    }

    public HallTestView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FF1E88E5"));
    }

    /** Moves the circle to the given point and redraws. */
    public void updateCircleInfo(PointInfo pointInfo) {
        mPointInfo = pointInfo;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPointInfo != null) {
            // Coordinates are read at draw time, so a PointInfo whose values change shows the new
            // position on the next redraw.
            canvas.drawCircle(mPointInfo.getX(), mPointInfo.getY(), RADIUS, mPaint);
        }
    }
}
