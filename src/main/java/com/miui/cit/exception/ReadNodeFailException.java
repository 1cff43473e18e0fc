/*
 * Checked subtype of CitCustomException, so printStackTrace logs through CitLog; it adds only
 * three constructors.
 */
package com.miui.cit.exception;

public class ReadNodeFailException extends CitCustomException {
    public ReadNodeFailException() {
    }

    public ReadNodeFailException(String message) {
        super(message);
    }

    public ReadNodeFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
