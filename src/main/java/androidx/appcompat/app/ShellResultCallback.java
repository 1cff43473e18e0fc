package androidx.appcompat.app;

import android.util.Log;

import l0.a_2;

/**
 * Result of a shell command started by a screen (0: the auxiliary menu's FOD reset command); the
 * output is only logged.
 */
public class ShellResultCallback implements a_2 {
    private final int mCase;
    private final Object mOwner;

    public ShellResultCallback(int which, Object owner) {
        mCase = which;
        mOwner = owner;
    }

    @Override
    public void d(String out, String err) {
        Log.d(mOwner.getClass().getSimpleName(), "shell result(" + mCase + "): " + out + ", error: " + err);
    }
}
