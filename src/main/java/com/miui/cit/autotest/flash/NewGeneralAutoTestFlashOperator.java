/*
 * Runs the stored command arrays in order through CitUtils.execShellProgram and folds each
 * command's error output into one verdict.
 */
package com.miui.cit.autotest.flash;

import android.text.TextUtils;
import android.util.Log;

import com.miui.cit.utils.CitUtils;

import org.json.JSONArray;

/**
 * Flash driven by shell commands from the config: check() runs the open commands and passes when
 * none of them reports an error; close() runs the close commands.
 */
public class NewGeneralAutoTestFlashOperator implements FlashOperator {
    private static final String TAG = "NewGeneralAutoTestFlashOperator";
    private final JSONArray mOpenCmds;
    private final JSONArray mCloseCmds;

    public NewGeneralAutoTestFlashOperator(JSONArray openCmds, JSONArray closeCmds) {
        mOpenCmds = openCmds;
        mCloseCmds = closeCmds;
    }

    private boolean run(JSONArray cmds) {
        // A one-element array lets the lambda change the flag, since captured locals must be
        // effectively final. Error text other than bare newlines fails the whole run, later
        // commands still run, and an empty array gives true.
        final boolean[] ok = {true};
        for (int i = 0; i < cmds.length(); i++) {
            // optString yields an empty string for a missing or null entry.
            String cmd = cmds.optString(i);
            CitUtils.execShellProgram(TAG, cmd, (out, err) -> {
                Log.d(TAG, "cmd: " + cmd + ", out: " + out + ", err: " + err);
                if (!TextUtils.isEmpty(err.replace("\n", ""))) {
                    ok[0] = false;
                }
            });
        }
        return ok[0];
    }

    @Override
    public boolean check() {
        return run(mOpenCmds);
    }

    @Override
    public void close() {
        run(mCloseCmds);
    }
}
