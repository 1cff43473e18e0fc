/*
 * Runs each command synchronously on the caller's thread, with no queue or thread of its own.
 */
package com.miui.cit.autotest;

import java.util.concurrent.Executor;

/** Runs the SE service callbacks on the calling thread. */
class ServiceExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
