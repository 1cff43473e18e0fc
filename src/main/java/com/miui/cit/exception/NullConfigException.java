/*
 * Exception type for a test item with no config map; it passes its message straight to
 * CitCustomException.
 */
package com.miui.cit.exception;

/**
 * A test item has no config map.
 */
public class NullConfigException extends CitCustomException {
    public NullConfigException(String message) {
        super(message);
    }
}
