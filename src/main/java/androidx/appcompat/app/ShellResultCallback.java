/*
 * Logs each result at debug level under the owner's simple class name, with the case number,
 * stdout and stderr; null texts print as null.
 */
package androidx.appcompat.app;

import android.util.Log;

import l0.ShellOutputCallback;

/**
 * Result of a shell command started by a screen (0: the auxiliary menu's FOD reset command); the
 * output is only logged.
 */
public class ShellResultCallback implements ShellOutputCallback {
    private final int mCase;
    private final Object mOwner;

    public ShellResultCallback(int which, Object owner) {
        mCase = which;
        mOwner = owner;
    }

    @Override
    public void onOutput(String out, String err) {
        // mOwner must be non-null, because getClass() is called on it.
        Log.d(mOwner.getClass().getSimpleName(), "shell result(" + mCase + "): " + out + ", error: " + err);
    }
}
