package com.miui.cit.auxiliary;

import l0.a_2;

/** Shell-command callback that hands the command's output to handleResult. */
abstract class ShellCallback implements a_2 {
    public abstract void handleResult(String result);

    @Override
    public void d(String out, String err) {
        handleResult(out);
    }
}
