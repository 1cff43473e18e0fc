package W;

/** One configured battery back colour: a name, b colour code, c cell colour shown (-1 unset). */
public class a_2 {
    public String a;
    public String b;
    public int c;
}
