/*
 * Draws a fixed-range chart with time on X (0 to 600) and pressure on Y (800 to 1300), plus red
 * dots for the points it has accepted. addDataPoint drops any point outside those ranges, stores
 * the rest and requests a redraw. onDraw recomputes the plot area from the current view size every
 * time. It then draws the axes, ticks, labels and grid, and maps each stored point to pixels with
 * the same formulas the ticks use, so the dots line up with the grid.
 */
package com.miui.cit.auxiliary.airtightness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomAxisView extends View {
    // 坐标轴范围
    private int horizontalMin = 0;
    /**
     * Ticks and grid lines are drawn every horizontalUnit from horizontalMin up to horizontalMax
     * inclusive, so 31 X ticks with these values.
     */
    private int horizontalMax = 600;
    private int horizontalUnit = 20;
    /**
     * The Y range runs upward on screen: verticalMin sits on the X axis and verticalMax on the top
     * edge of the plot area.
     */
    private int verticalMin = 800;
    private int verticalMax = 1300;
    private int verticalUnit = 50;

    // 内边距（预留空间给坐标轴标签）
    private int paddingLeft = 80;  // 预留左侧标签空间
    private int paddingRight = 50;
    private int paddingTop = 50;
    private int paddingBottom = 80;  // 预留底部标签空间

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint textPaint;
    private Paint dataPaint;

    /**
     * Raw list that only ever holds PointF values; onDraw casts it to List<PointF> when iterating.
     */
    private List dataPoints = new ArrayList();

    public CustomAxisView(Context context) {
        super(context);
        init();
    }

    public CustomAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        axisPaint = new Paint();
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(3);
        axisPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(15);
        textPaint.setTextAlign(Paint.Align.CENTER);

        dataPaint = new Paint();
        dataPaint.setColor(Color.RED);
        dataPaint.setStrokeWidth(8);
        dataPaint.setStyle(Paint.Style.FILL);
    }

    public void addDataPoint(float x, float y) {
        // Both bounds are inclusive; a point on an edge such as (600, 1300) is kept, and anything
        // outside is dropped silently with no redraw.
        if (x < horizontalMin || x > horizontalMax ||
                y < verticalMin || y > verticalMax) {
            return;
        }
        dataPoints.add(new PointF(x, y));
        // Only schedules a redraw; the new dot appears on the next onDraw pass.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // 计算实际绘图区域（包含内边距）
        int actualLeft = paddingLeft;
        // The plot area is the view minus fixed pixel margins, so a view narrower than 130 px or
        // shorter than 130 px leaves no room to plot.
        int actualRight = width - paddingRight;
        int actualTop = paddingTop;
        int actualBottom = height - paddingBottom;

        // 绘制X轴
        canvas.drawLine(actualLeft, actualBottom,
                actualRight, actualBottom, axisPaint);

        // 绘制Y轴
        canvas.drawLine(actualLeft, actualBottom,
                actualLeft, actualTop, axisPaint);

        // 计算绘图区域尺寸
        float plotWidth = actualRight - actualLeft;
        float plotHeight = actualBottom - actualTop;

        // 计算X轴刻度间隔
        float xScale = plotWidth / ((horizontalMax - horizontalMin) / horizontalUnit);

        // 计算Y轴刻度间隔
        float yScale = plotHeight / ((verticalMax - verticalMin) / verticalUnit);

        // 绘制X轴刻度
        for (int i = horizontalMin; i <= horizontalMax; i += horizontalUnit) {
            // xScale is pixels per tick interval, so dividing by the unit gives pixels per data
            // unit; with width 680, plotWidth is 550, 600/20 gives 30 intervals, xScale is about
            // 18.33, and value 100 lands at 80 + 100*18.33/20 ≈ 171.7.
            float x = actualLeft + (i - horizontalMin) * xScale / horizontalUnit;
            canvas.drawLine(x, actualBottom, x, actualBottom + 10, axisPaint);
            // The label is centred under its tick because textPaint uses Align.CENTER, with its
            // baseline 40 px below the axis.
            canvas.drawText(String.valueOf(i), x, actualBottom + 40, textPaint);

            // 绘制垂直网格线
            canvas.drawLine(x, actualBottom, x, actualTop, gridPaint);
        }

        // 绘制Y轴刻度
        for (int i = verticalMin; i <= verticalMax; i += verticalUnit) {
            // The subtraction inverts Y so larger values move up; with height 580, plotHeight is
            // 450, there are 10 intervals, yScale is 45, and value 1000 lands at 500 - 200*45/50 =
            // 320.
            float y = actualBottom - (i - verticalMin) * yScale / verticalUnit;
            canvas.drawLine(actualLeft - 10, y, actualLeft, y, axisPaint);
            // The label centre sits 40 px left of the axis, and +10 drops the baseline so the text
            // is roughly centred on the tick.
            canvas.drawText(String.valueOf(i), actualLeft - 40, y + 10, textPaint);

            // 绘制水平网格线
            canvas.drawLine(actualLeft, y, actualRight, y, gridPaint);
        }

        // 绘制轴标签
        textPaint.setTextSize(15);
        // The baseline is at the very bottom edge of the view, centred horizontally.
        canvas.drawText("X轴时间-毫秒", width / 2, height, textPaint);

        // Y轴标签旋转绘制
        canvas.save();
        // Rotating -90 degrees about a point left of the Y axis turns the label to read bottom to
        // top along the axis.
        canvas.rotate(-90, actualLeft - 50, height / 2);
        canvas.drawText("Y轴气压", actualLeft, height / 2 - 20, textPaint);
        // restore undoes the rotation, so the data dots drawn next use unrotated coordinates.
        canvas.restore();

        // 绘制数据点
        for (PointF point : (List<PointF>) dataPoints) {
            // These are the same value-to-pixel mappings as the tick loops above, so a point at
            // (100, 1000) sits exactly on those grid lines.
            float x = actualLeft + (point.x - horizontalMin) * xScale / horizontalUnit;
            float y = actualBottom - (point.y - verticalMin) * yScale / verticalUnit;

            // Each dot is a filled circle with an 8 px radius, independent of dataPaint's stroke
            // width.
            canvas.drawCircle(x, y, 8, dataPaint);
        }
    }
}
