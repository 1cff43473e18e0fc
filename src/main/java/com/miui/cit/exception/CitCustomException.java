/*
 * Base checked exception for the CIT package. It overrides printStackTrace so the stack trace is
 * written to CitLog as an error rather than to standard error.
 */
package com.miui.cit.exception;

import android.util.Log;

import com.miui.cit.utils.CitLog;

public class CitCustomException extends Exception{
    private static final String TAG = "CitCustomException";

    public CitCustomException() {
    }

    public CitCustomException(String message) {
        super(message);
    }

    public CitCustomException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public void printStackTrace() {
        // The whole trace, including any cause chain, is sent as one error-level log entry under
        // this class's tag.
        CitLog.e(TAG, Log.getStackTraceString(this));
    }
}
