/*
 * Callback to which a shell run hands its stdout and stderr.
 */
package l0;

/** Receives a shell command's output: stdout, then stderr. */
public interface ShellOutputCallback {
    void onOutput(String out, String err);
}
