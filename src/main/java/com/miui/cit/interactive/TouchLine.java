/*
 * Checks that a single stroke traces a screen diagonal. Each touch point is projected onto the
 * line to get its position t (0 at the start, 1 at the end) and its distance from the line; points
 * inside the band widen the stroke's covered range of t, and a point outside breaks the stroke.
 * The line becomes complete once one stroke covers t to within 0.05 of both ends, after which
 * touches are refused until reset.
 */
package com.miui.cit.interactive;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A screen diagonal from (startX, 0) to (endX, height). It is complete once a single stroke runs
 * from one end to the other without leaving the band of RADIUS pixels around the line.
 */
public class TouchLine {
    private static final float RADIUS = 100f;
    private static final float END_MARGIN = 0.05f;
    final CitTouchpanelCheckActivity owner;
    public final float startX;
    public final float startY;
    public final float endX;
    public final float endY;
    public final Paint linePaint = new Paint();
    public final Path trail = new Path();
    public final Paint trailPaint = new Paint();
    private final Paint guidePaint = new Paint();
    private boolean mTracking;
    private boolean mComplete;
    private float mMinT;
    private float mMaxT;

    public TouchLine(CitTouchpanelCheckActivity owner, float startX, float endX, float height) {
        this.owner = owner;
        this.startX = startX;
        this.startY = 0f;
        this.endX = endX;
        this.endY = height;
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(RADIUS / 2);
        trailPaint.setColor(Color.BLUE);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeWidth(4);
        guidePaint.setColor(Color.GRAY);
        guidePaint.setStrokeWidth(2);
    }

    /** Position of (x, y) along the line (0 at the start, 1 at the end), or NaN when off the band. */
    private float along(float x, float y) {
        float dx = endX - startX;
        float dy = endY - startY;
        float len2 = dx * dx + dy * dy;
        if (len2 == 0f) {
            return Float.NaN;
        }
        // For a line from (0, 0) to (300, 400), len2 is 250000; the point (150, 200) gives t 0.5
        // and distance 0, while (300, 0) gives t 0.36, foot (108, 144) and distance 240, past
        // RADIUS, so NaN.
        float t = ((x - startX) * dx + (y - startY) * dy) / len2;
        float px = startX + t * dx;
        float py = startY + t * dy;
        float dist = (float) Math.hypot(x - px, y - py);
        // The band also reaches END_MARGIN past each end, so t may run from -0.05 to 1.05.
        return (dist <= RADIUS && t >= -END_MARGIN && t <= 1f + END_MARGIN) ? t : Float.NaN;
    }

    public boolean onTouchDown(float x, float y) {
        if (mComplete) {
            return false;
        }
        float t = along(x, y);
        // A stroke has to begin inside the band; starting outside leaves nothing tracked.
        if (Float.isNaN(t)) {
            mTracking = false;
            return false;
        }
        mTracking = true;
        mMinT = t;
        mMaxT = t;
        trail.reset();
        trail.moveTo(x, y);
        return true;
    }

    public boolean onTouchMove(float x, float y) {
        if (mComplete) {
            return false;
        }
        if (!mTracking) {
            return onTouchDown(x, y);
        }
        float t = along(x, y);
        if (Float.isNaN(t)) {
            // Leaving the band breaks the stroke.
            mTracking = false;
            trail.reset();
            // Returns true so the caller redraws with the trail cleared; the next in-band move
            // starts a fresh stroke through onTouchDown.
            return true;
        }
        trail.lineTo(x, y);
        mMinT = Math.min(mMinT, t);
        mMaxT = Math.max(mMaxT, t);
        // Both ends must be reached in one stroke, because mMinT and mMaxT restart at each touch
        // down.
        if (mMinT <= END_MARGIN && mMaxT >= 1f - END_MARGIN) {
            mComplete = true;
            mTracking = false;
            trail.reset();
        }
        return true;
    }

    /** Ends the stroke; an unfinished trail is cleared. True when a trail was cleared. */
    public boolean touchUp() {
        boolean had = mTracking;
        mTracking = false;
        trail.reset();
        return had;
    }

    public boolean isComplete() {
        return mComplete;
    }

    public void reset() {
        mComplete = false;
        mTracking = false;
        trail.reset();
    }

    /** Draws the guide line while the diagonal is still to be done. */
    public void drawTrail(Canvas canvas) {
        if (!mComplete) {
            canvas.drawLine(startX, startY, endX, endY, guidePaint);
        }
    }
}
