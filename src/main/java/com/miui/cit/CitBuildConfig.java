/*
 * Compile-time constants: because both are static final false, code guarded by them is left out of
 * the compiled build.
 */
package com.miui.cit;

/**
 * Build switches: LOGGABLE shows every menu item without the PM config and logs each item's
 * description; DEBUG marks a debug build. Both are off in a release build.
 */
public final class CitBuildConfig {
    public static final boolean LOGGABLE = false;
    public static final boolean DEBUG = false;
}
