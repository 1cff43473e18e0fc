/*
 * Draws one filled circle with a fixed 360 px radius, centred horizontally and raised 80 px above
 * the vertical centre of the view. Its colour comes from the first attribute of the
 * SolidRedCircleView styleable, which defaults to red, or is plain red when the view is created
 * without attributes. setCircleColor replaces it at runtime.
 */
package com.miui.cit.auxiliary.airtightness;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import l0.c_2;

public class SolidRedCircleView extends View {

    private Paint circlePaint;

    public SolidRedCircleView(Context context) {
        super(context);
        init(null);
    }

    public SolidRedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SolidRedCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        circlePaint = new Paint();
        // Blue is always overwritten by one of the two branches below.
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        // 获取自定义属性（预留颜色配置）
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, com.miui.cit.R.styleable.SolidRedCircleView);
            // Index 0 is the first attribute in the styleable array; when the layout leaves it
            // unset, red is used.
            int redColor = a.getColor(0, Color.RED);
            circlePaint.setColor(redColor);
            // The TypedArray must be recycled after reading so it can be reused.
            a.recycle();
        } else {
            circlePaint.setColor(Color.RED);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The radius does not depend on the view size, so on a view narrower than 720 px the
        // circle extends past the edges.
        int radius = 360;
        c_2.logDebug("wgx", "radius:  " + radius);
        // 圆心坐标（居中）
        int centerX = width / 2;
        int centerY = height / 2 - 80;

        // 绘制实心圆
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    // 动态设置圆颜色
    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        // The new colour takes effect on the next draw triggered here.
        invalidate(); // 触发重绘
    }
}
