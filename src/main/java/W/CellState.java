/*
 * A single-constant enum, so None is the only state a cell can hold.
 */
package W;

/** Touch state of a colour cell on the battery back colour screen. */
public enum CellState {
    None
}
