package l0;

/** Receives a shell command's output: stdout, then stderr. */
public interface a_2 {
    void d(String out, String err);
}
