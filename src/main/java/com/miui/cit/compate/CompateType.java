/*
 * Base for compatibility sources, each naming itself through description.
 */
package com.miui.cit.compate;

public abstract class CompateType {
    public abstract String description();
}
