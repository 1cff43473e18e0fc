package com.miui.cit.parser;

/**
 * parser base class
 */
public abstract class Parser {

    /**
     * Short label identifying the concrete parser.
     */
    public abstract String getDescription();

}
