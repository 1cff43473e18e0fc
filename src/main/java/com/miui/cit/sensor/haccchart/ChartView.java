/*
 * Draws a three-series line chart from three data lists inside a fixed vertical range. Each draw
 * hands its work to the shared ChartRenderer instance in a fixed order: background, then the
 * first, second and third series, each with its own paint. Only the background call receives the
 * canvas and the size; the series calls get just their data and paint, and the first series also
 * gets the range. onSizeChanged records the size, and setMaxValue chooses one of three symmetric
 * ranges.
 */
package com.miui.cit.sensor.haccchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class ChartView extends View {
    /**
     * Full view width; unlike the height, no padding is taken off.
     */
    int canvasWidth;
    int canvasHeight;
    int padding = 100;
    /**
     * Series drawn with the red paint and the max/min range; the other two lists get the green and
     * blue paints.
     */
    List data;
    List dataY;
    List dataZ;

    private Paint mBgPaint;
    private Paint mLineXPaint;
    private Paint mLineYPaint;
    private Paint mLineZPaint;
    private Paint mTextPaint;

    private final String color_bg = "#343643";
    private final String color_bg_line = "#999dd2";
    private final String color_line = "#7176ff";
    private final String color_text = "#ffffff";
    private float max;
    private float min;


    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint() {
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(2);
        mBgPaint.setStyle(Paint.Style.STROKE);//空心矩形
        mBgPaint.setColor(Color.WHITE);

        mLineXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLineXPaint.setStyle(Paint.Style.STROKE);
        mLineXPaint.setStrokeWidth(Math.round(5));
        mLineXPaint.setStyle(Paint.Style.STROKE);//空心矩形
        mLineXPaint.setColor(Color.RED);

        mLineYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLineYPaint.setStyle(Paint.Style.STROKE);
        mLineYPaint.setStrokeWidth(Math.round(5));
        mLineYPaint.setStyle(Paint.Style.STROKE);//空心矩形
        mLineYPaint.setColor(Color.GREEN);

        mLineZPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLineZPaint.setStyle(Paint.Style.STROKE);
        mLineZPaint.setStrokeWidth(Math.round(5));
        mLineZPaint.setStyle(Paint.Style.STROKE);//空心矩形
        mLineZPaint.setColor(Color.BLUE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStrokeWidth(Math.round(2));
        mTextPaint.setTextSize(Math.round(30));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.parseColor(color_text));
    }

    @Override
    public void onDraw(Canvas canvas) {
        ChartRenderer.getInstance().drawBackground(canvas, mBgPaint, canvasWidth, canvasHeight, padding);
        ChartRenderer.getInstance().drawChart(data, mLineXPaint, max,min);
        ChartRenderer.getInstance().drawLineY(dataY, mLineYPaint);
        ChartRenderer.getInstance().drawLineZ(dataZ, mLineZPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvasWidth = getWidth();
        // Padding is removed from both top and bottom, so a view 900 pixels tall gives a drawing
        // height of 700.
        canvasHeight = getHeight() - padding * 2;
    }

    public void setDataXSet(List data) {
        this.data = data;
    }

    public void setDataYSet(List dataY) {
        this.dataY = dataY;
    }

    public void setDataZSet(List dataZ) {
        this.dataZ = dataZ;
    }

    /**
     * The range is chosen from x alone. For example, x = 30 gives ±55, x = 400 gives ±325, and x =
     * 10, 50 or 320 each give ±25.
     */
    public void setMaxValue(float x, float y){
        float max = x;
        if (max>=20&&max<50){
            this.max = 55;
            this.min = -55;
        } else if (max>320){
            this.max = 325;
            this.min = -325;
        } else {
            this.max = 25;
            this.min = -25;
        }
    }

}
