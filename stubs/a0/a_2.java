// Stand-in holder of the maker's satellite-modem helper instance (obfuscated a0.a_2.a).
package a0;

public class a_2 {
    public static final b_2 a = new b_2();
}
