/*
 * Chains shell commands: each time a command's output arrives, onOutput runs the next command with
 * this same callback, until the list is used up. Stdout and stderr are ignored, so a failing
 * command still starts the next one.
 */
package i0;

import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.utils.CitUtils;

import java.util.List;

import l0.ShellOutputCallback;

/**
 * Runs a list of shell commands one after another: each command's result starts the next one.
 */
public class ShellCallback implements ShellOutputCallback {
    private final AuxiliaryMenuConfigManager mManager;
    private final List<String> mCmds;
    /**
     * Starts at 1, so this class never runs index 0; the caller must start the first command with
     * this callback. With three commands, the outputs move it from 1 to 2 to 3, and then it stops.
     */
    private int mNext = 1;

    public ShellCallback(AuxiliaryMenuConfigManager manager, List<String> cmds) {
        mManager = manager;
        mCmds = cmds;
    }

    @Override
    public void onOutput(String out, String err) {
        if (mNext < mCmds.size()) {
            CitUtils.execShellProgram(mManager.getDescription(), mCmds.get(mNext++), this);
        }
    }
}
