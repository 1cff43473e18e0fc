/*
 * Draws the configured colours as a grid of square cells, three per row, sized from the real
 * screen width and labelled with each colour name. Touches drive per-cell state through the
 * cellColor field of the shared CitBackColor objects. A press paints the cell, and a message sent
 * 200 ms later (what 1001) turns it back to grey. Lifting a finger moves the selection highlight
 * to the cell under it, and a cancel reverts the press. The chosen index is read back through
 * getChoosenColorID. init casts the context to CitBatteryBackColorCaliActivity, so the view can
 * only be built from that activity.
 */
package com.miui.cit.auxiliary.batteryBackColorCali;

import W.CitBackColor;
import W.CellState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.miui.cit.R;

import java.util.List;

import l0.c_2;

public class CitBatteryBackColorView extends View {

    private static final String TAG = "CitBatteryBackColorView";
    /**
     * Used as the column count: cell id = row * 3 + col.
     */
    private static final int ROWS_NUM = 3;
    private Handler handler;
    private Paint mFramePaint;
    private Paint mCellPaint;
    private Paint mTextPaint;
    /**
     * Only the list constructor sets this; computeCellId rejects ids at or beyond it, and
     * onMeasure derives the row count from it.
     */
    private int cellTotalNum;
    private float mCelliHight;
    private float mCellWidth;

    private float mFrameHight;
    private float mFrameWidth;
    private List mConfigedColorsList;
    private Context mContext;
    private CellState cellState = CellState.None;
    /**
     * Holds the result of the latest hit test, or -1 outside the grid.
     */
    private int effectCellId = -1;
    /**
     * Holds the selected cell index, or -1 for none; this is what the activity saves on pass.
     */
    private int currentChooseCellId = -1;
    /**
     * Holds the cell pressed at the last ACTION_DOWN, which the 1001 message and ACTION_CANCEL
     * revert to grey.
     */
    private int currentDownEventCellId = -1;
    private int mScreenWidthPixels;
    private int mScreenHeightPixels;

    private final int MARGIN_LEFT_WIDTH = 30;
    private final int MARGIN_TOP_WIDTH = 30;
    private final int PADDING_WIDTH = 10;

    public CitBatteryBackColorView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CitBatteryBackColorView(Context context, List colorsList) {
        super(context);
        mContext = context;

        c_2.logDebug(TAG, "list.size: " + colorsList.size());
        mConfigedColorsList = colorsList;
        cellTotalNum = mConfigedColorsList.size();

        init();
    }

    public CitBatteryBackColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CitBatteryBackColorView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public CitBatteryBackColorView(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private int computeCellId(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Floor rather than a cast keeps touches in the top or left margin negative; with width
        // 1080 the frame is 340 px, and a touch at (400, 500) gives row floor(470/340)=1, col
        // floor(370/340)=1, id 4.
        int row = (int) Math.floor((y - MARGIN_TOP_WIDTH) / mFrameHight);
        int col = (int) Math.floor((x - MARGIN_LEFT_WIDTH) / mFrameWidth);

        int cellId = row * ROWS_NUM + col;
        // This rejects the margins (negative), the area right of three columns, and the empty
        // slots in the last row or below the grid (id at or beyond cellTotalNum).
        if (row < 0 || col < 0 || col >= ROWS_NUM || cellId >= cellTotalNum) {
            cellId = -1;
            return cellId;
        }

        c_2.logDebug(TAG, "onTouchEvent,x: " + x + " ,y: " + y + " ,row: " + row + " ,col: " + col + " ,effectCellId: " +
                effectCellId + ",cellId: " + cellId);
        return cellId;
    }

    private void drawCells(Canvas canvas) {
        for (int i = 0; i < mConfigedColorsList.size(); i++) {
            // i % 3 is the column and i / 3 the row; for i=4 at frame 340, left = 340+30 = 370 and
            // top = 370.
            int startLeftX = i % ROWS_NUM;
            float left = startLeftX * mFrameWidth + MARGIN_LEFT_WIDTH;
            int startTopY = i / ROWS_NUM;

            float top = startTopY * mFrameHight + MARGIN_TOP_WIDTH;
            float right = left + mFrameWidth;
            float bottom = top + mFrameHight;
            canvas.drawRect(left, top, right, bottom, mFramePaint);

            // The filled cell is inset 10 px inside the stroked frame, so the grey frame outline
            // stays visible around it.
            left = left + PADDING_WIDTH;
            top = top + PADDING_WIDTH;
            right = right - PADDING_WIDTH;
            bottom = bottom - PADDING_WIDTH;

            RectF rectF = new RectF(left, top, right, bottom);
            CitBackColor citBackColorObj = (CitBackColor) mConfigedColorsList.get(i);
            int colorValue = citBackColorObj.cellColor;
            // -1 is the "no state yet" marker set by the activity.
            if (colorValue == -1) {
                mCellPaint.setColor(getDefaultCellColor());
            } else {
                mCellPaint.setColor(colorValue);
            }
            canvas.drawRect(rectF, mCellPaint);

            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // This is the offset from the vertical centre to the baseline: half the text height
            // minus the descent, which centres the glyphs vertically in the cell.
            float bottomToTop = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

            float textMidY = rectF.centerY() + bottomToTop;
            String colorName = citBackColorObj.colorName;
            String colorCode = citBackColorObj.colorCode;

            // Align.CENTER makes centerX the horizontal middle of the text.
            canvas.drawText(colorName, rectF.centerX(), textMidY, mTextPaint);
            c_2.logDebug(TAG, "colorName: " + colorName + ",colorCode: " + colorCode);
        }
    }

    private int getChooseCellColor() {
        return Color.rgb(248, 248, 255);
    }

    private int getDefaultCellColor() {
        return Color.LTGRAY;
    }

    private int getPressCellColor() {
        return Color.rgb(119, 136, 153);
    }


    @SuppressLint({"ResourceAsColor", "MissingInflatedId"})
    private void init() {
        /*后盖大框*/
        mFramePaint = new Paint();
        mFramePaint.setColor(Color.LTGRAY);
        mFramePaint.setStyle(Paint.Style.STROKE);

        /*子单元*/
        mCellPaint = new Paint();
        mCellPaint.setColor(Color.LTGRAY);

        /*文字显示画笔*/
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(50);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Throws ClassCastException for any other context type.
        CitBatteryBackColorCaliActivity activity = (CitBatteryBackColorCaliActivity) mContext;
        // Real metrics cover the full display including system bars, so cell size follows the
        // physical screen width rather than the view's own width.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        mScreenWidthPixels = displayMetrics.widthPixels;
        mScreenHeightPixels = displayMetrics.heightPixels;

        int mGridPaddingWidth = MARGIN_LEFT_WIDTH * 2;
        // Three equal columns share the width left after the 30 px margins on each side, and rows
        // reuse the same size so cells are square.
        mFrameWidth = (mScreenWidthPixels - mGridPaddingWidth) / 3.0F;
        mFrameHight = mFrameWidth;
        mCellWidth = (mScreenWidthPixels - mGridPaddingWidth) / 3.0F - PADDING_WIDTH;
        mCelliHight = mCellWidth;

        // Runs on the main looper so the delayed revert can safely change cell state and
        // invalidate.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case 1001: {
                    resetDefaultColor(currentDownEventCellId);
                    invalidate();
                    break;
                }
            }
            return true;
        });
    }

    /**
     * EXACTLY uses the parent's size, AT_MOST caps the default at the parent's limit, and any
     * other mode keeps the default.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(defaultSize, specSize);
            }
        }

        return result;
    }

    private boolean processEvents(MotionEvent event) {
        int action = event.getAction();
        boolean isRet = true;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                c_2.logDebug(TAG, "**  ACTION_DOWN **");
                // The pressed cell's state is first reset to grey, then overwritten with the
                // pressed colour below.
                effectCellId = computeCellId(event);

                resetDefaultColor(effectCellId);

                currentDownEventCellId = effectCellId;
                // 点在空白区域时没有对应的单元
                if (currentDownEventCellId >= 0) {
                    CitBackColor citBackColorObj = (CitBackColor) mConfigedColorsList.get(currentDownEventCellId);
                    citBackColorObj.cellColor = getPressCellColor();
                }

                // Dropping any earlier pending revert means only the latest press is timed out.
                handler.removeMessages(1001);
                // After 200 ms the pressed cell goes back to grey and the view redraws, unless UP,
                // CANCEL or MOVE removes the message first.
                handler.sendEmptyMessageDelayed(1001, 200L);
                break;
            }
            case MotionEvent.ACTION_UP:
                c_2.logDebug(TAG, "** ACTION_UP **");
                handler.removeMessages(1001);
                effectCellId = computeCellId(event);

                // The old selection is cleared before the new one is set; releasing outside the
                // grid sets the selection to -1, which clears it.
                resetDefaultColor(currentChooseCellId);
                currentChooseCellId = effectCellId;
                if (currentChooseCellId >= 0) {
                    CitBackColor citBackColorObj = (CitBackColor) mConfigedColorsList.get(currentChooseCellId);
                    citBackColorObj.cellColor = getChooseCellColor();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                c_2.logDebug(TAG, "** ACTION_CANCEL  **");
                handler.removeMessages(1001);

                resetDefaultColor(currentDownEventCellId);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                c_2.logDebug(TAG, "** ACTION_MOVE  **");
                // Moving keeps the cell in its pressed colour by cancelling the timed revert.
                handler.removeMessages(1001);
                break;
        }

        // Returning true for every action, ACTION_DOWN included, is what keeps the later MOVE, UP
        // and CANCEL events coming to this view.
        return isRet;
    }

    private void resetDefaultColor(int backColorID) {
        c_2.logDebug(TAG, " ** resetDefaultColor id: " + backColorID);
        // The bounds check turns -1 and other out-of-range ids into a no-op.
        if (backColorID >= 0 && backColorID < mConfigedColorsList.size()) {
            CitBackColor citBackColorObj = (CitBackColor) mConfigedColorsList.get(backColorID);
            citBackColorObj.cellColor = getDefaultCellColor();
        }
    }

    public void drawBg(final Canvas canvas) {
        canvas.drawColor(mContext.getColor(R.color.windowBackgroundColor));
    }

    public int getChoosenColorID() {
        return currentChooseCellId;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        c_2.logDebug(TAG, "onDetachedFromWindow");

        if (handler != null) {
            // Clearing pending messages stops a queued 1001 from changing state and invalidating
            // after the view has left the window.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        c_2.logDebug(TAG, "onDraw");

        // The background is painted first, so the cells drawn next sit on top of it.
        drawBg(canvas);
        drawCells(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        c_2.logDebug(TAG, "onMeasure");

        int gridrealWidth = 0;
        int gridrealHight = 0;
        gridrealWidth = mScreenWidthPixels;
        // The row count is rounded up, so 7 colours at frame 340 give 3 rows: 1020 px plus 50 px,
        // for 1070 px.
        int rows = cellTotalNum / 3;
        if ((cellTotalNum % 3) == 0) {
            gridrealHight = (int) (rows * mFrameHight);
        } else {
            gridrealHight = (int) ((rows + 1) * mFrameHight);
        }
        gridrealHight += 50;
        setMeasuredDimension(measureDimension(gridrealWidth, widthMeasureSpec),
                measureDimension(gridrealHight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return processEvents(event);
    }

    /**
     * The activity calls this from onCreate ahead of the first draw, so no invalidate is needed. A
     * null code leaves nothing selected.
     */
    public void setConfigurationColor(String configurationColor) {
        if (configurationColor == null) {
            c_2.logError(TAG, "! get error colorCode form persist !");
            return;
        }
        for (int i = 0; i < mConfigedColorsList.size(); i++) {
            CitBackColor citBackColorObj = (CitBackColor) mConfigedColorsList.get(i);
            // The comparison is an exact string match; the first matching entry wins, and no match
            // leaves the selection at -1.
            if (citBackColorObj.colorCode.equals(configurationColor)) {
                currentChooseCellId = i;
                citBackColorObj.cellColor = getChooseCellColor();
                break;
            }
        }

        c_2.logDebug(TAG, " get colorCode form persist: " + configurationColor + ",currentChooseCellId: " + currentChooseCellId);
    }
}
