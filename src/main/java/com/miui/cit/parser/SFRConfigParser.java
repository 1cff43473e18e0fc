/*
 * Config parser base for SFR configs, which add a config type and report no menu.
 */
package com.miui.cit.parser;

/**
 * Base of the camera SFR config reader (manager.SfrManager).
 */
public abstract class SFRConfigParser extends ConfigParser {

    public abstract int getConfigType();

    /** SFR configs belong to no menu. */
    @Override
    public String getMenuType() {
        return null;
    }
}
