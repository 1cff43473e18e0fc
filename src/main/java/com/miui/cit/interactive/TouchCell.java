/*
 * Holds a grid position plus a pass flag that the owning grid sets when a touch enters the cell.
 */
package com.miui.cit.interactive;

/** One target cell of the touch panel grid; passed once a touch has entered it. */
public class TouchCell {
    public final TouchGrid grid;
    public final int row;
    public final int column;
    /**
     * Package-private so grid code sets it; outside readers use passed().
     */
    boolean mPassed;

    public TouchCell(TouchGrid grid, int row, int column) {
        this.grid = grid;
        this.row = row;
        this.column = column;
    }

    public boolean passed() {
        return mPassed;
    }
}
