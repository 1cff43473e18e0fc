package W;

/** Touch state of a colour cell on the battery back colour screen. */
public enum b_2 {
    None
}
