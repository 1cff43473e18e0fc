/*
 * Checked subtype of CitCustomException, so printStackTrace logs through CitLog; it adds only
 * three constructors.
 */
package com.miui.cit.exception;

public class WriteNodeFailException extends CitCustomException {
    public WriteNodeFailException() {
    }

    public WriteNodeFailException(String message) {
        super(message);
    }

    public WriteNodeFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
