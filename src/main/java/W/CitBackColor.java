/*
 * Plain mutable holder with public fields; callers fill them directly, and no value is checked.
 */
package W;

/** One configured battery back colour: its name, its colour code, and the cell colour shown (-1 unset). */
public class CitBackColor {
    public String colorName;
    public String colorCode;
    public int cellColor;
}
