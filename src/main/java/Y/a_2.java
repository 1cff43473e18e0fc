package Y;

/** Checked exception: a value was asked for before any was recorded. */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
