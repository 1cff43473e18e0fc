/*
 * Subclasses receive only the command's standard output; the err argument of onOutput is not
 * passed on.
 */
package com.miui.cit.auxiliary;

import l0.ShellOutputCallback;

/** Shell-command callback that hands the command's output to handleResult. */
abstract class ShellCallback implements ShellOutputCallback {
    public abstract void handleResult(String result);

    @Override
    public void onOutput(String out, String err) {
        handleResult(out);
    }
}
