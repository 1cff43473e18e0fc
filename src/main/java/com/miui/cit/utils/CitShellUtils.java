/*
 * Runs a command by starting a shell process, writing the command and then exit to its stdin,
 * reading stdout and stderr, and waiting for the exit code. Failures are reported in the returned
 * object instead of being thrown.
 */
package com.miui.cit.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Runs one command in sh (or su when isRoot) and keeps its exit code and output. */
public class CitShellUtils {
    public static class CommandResult {
        /**
         * Stays -1 when starting the process or reading from it threw.
         */
        public int result = -1;
        public String successMsg;
        public String errorMsg;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The trailing exit ends the shell after the command, so the reads below reach end of
            // stream.
            os.writeBytes(command + "\nexit\n");
            os.flush();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process.getInputStream().transferTo(out);
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            process.getErrorStream().transferTo(err);
            commandResult.result = process.waitFor();
            commandResult.successMsg = out.toString().trim();
            commandResult.errorMsg = err.toString().trim();
        } catch (Exception e) {
            // The exception text replaces errorMsg, and successMsg stays unset even if some output
            // had already been read.
            commandResult.errorMsg = e.toString();
        }
        return commandResult;
    }
}
