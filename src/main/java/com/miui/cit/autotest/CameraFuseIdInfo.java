/*
 * Plain holder filled by its users; both fields stay null until they are set.
 */
package com.miui.cit.autotest;

import java.util.List;

/** One camera of the fuse-id test: its name and the system properties that may hold its fuse id. */
public class CameraFuseIdInfo {
    public String name;
    public List<String> syspropNames;
}
