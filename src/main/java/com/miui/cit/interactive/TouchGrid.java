/*
 * Tracks which target cells of the touch panel test a finger has crossed. Touch events feed
 * touchDown, touchMove and touchUp; each position is mapped to a row and column, the matching cell
 * is marked passed with a short vibration, and the finger's trail builds up in path for drawing.
 * isComplete reports when every added cell has passed, and reset starts the test over.
 */
package com.miui.cit.interactive;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * The target cells of the touch panel test. A touch marks the cell under it passed; the finger's
 * trail is kept in path until the finger lifts.
 */
public class TouchGrid {
    private static final long VIBRATOR_PERIOD_TOUCHED = 100;
    private static final long VIBRATOR_PERIOD_FINISH = 400;
    final CitTouchpanelCheckActivity owner;
    public final float cellWidth;
    public final float cellHeight;
    public final ArrayList<TouchCell> cells = new ArrayList<>();
    public final Paint fillPaint = new Paint();
    public final Paint linePaint = new Paint();
    public final Paint pathPaint = new Paint();
    public final Path path = new Path();
    private boolean mTracking;

    public TouchGrid(CitTouchpanelCheckActivity owner, float cellWidth, float cellHeight) {
        this.owner = owner;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
        pathPaint.setColor(Color.BLUE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4);
    }

    /** Adds the cell at (row, column) once; a repeated call is ignored. */
    public void addCell(int row, int column) {
        if (find(row, column) == null) {
            cells.add(new TouchCell(this, row, column));
        }
    }

    private TouchCell find(int row, int column) {
        for (TouchCell cell : cells) {
            if (cell.row == row && cell.column == column) {
                return cell;
            }
        }
        return null;
    }

    /** Marks the cell under (x, y); true when a cell became passed. */
    private boolean hit(float x, float y) {
        // Row comes from y and column from x, both truncated: with 100 by 120 cells, a touch at
        // (250, 370) maps to row 3, column 2.
        TouchCell cell = find((int) (y / cellHeight), (int) (x / cellWidth));
        // Positions matching no added cell, and cells already passed, are ignored, so each cell
        // vibrates only once.
        if (cell == null || cell.mPassed) {
            return false;
        }
        cell.mPassed = true;
        if (owner.mVibrator != null) {
            // isComplete runs after the flag is set, so the last cell to pass gets the longer
            // finish vibration.
            owner.mVibrator.vibrate(isComplete() ? VIBRATOR_PERIOD_FINISH : VIBRATOR_PERIOD_TOUCHED);
        }
        return true;
    }

    public boolean touchDown(float x, float y) {
        mTracking = true;
        path.moveTo(x, y);
        hit(x, y);
        return true;
    }

    public boolean touchMove(float x, float y) {
        if (!mTracking) {
            // A move with no stroke in progress starts one, so a missed down event still draws and
            // marks cells.
            return touchDown(x, y);
        }
        path.lineTo(x, y);
        hit(x, y);
        return true;
    }

    /** Ends the stroke and clears its trail; true when there was a trail to clear. */
    public boolean touchUp() {
        boolean had = mTracking;
        mTracking = false;
        // The whole trail is cleared on lift, so only the current stroke is ever kept in path.
        path.reset();
        return had;
    }

    public boolean isComplete() {
        for (TouchCell cell : cells) {
            if (!cell.mPassed) {
                return false;
            }
        }
        return true;
    }

    public void reset() {
        for (TouchCell cell : cells) {
            cell.mPassed = false;
        }
        mTracking = false;
        path.reset();
    }
}
