/*
 * Keeps one battery row's label and source node with the node's text cached in mValue. setPath
 * stores the node and reads it immediately, and notifyValue refreshes the cache on later calls.
 */
package com.miui.cit.battery;

import com.miui.cit.utils.CitUtils;

/** One row of the battery info screen: a name and the node whose text is its value. */
public class BatteryInfo {
    private String mName;
    private String mPath;
    private String mValue;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** The node to read; it is read at once. */
    public void setPath(String path) {
        mPath = path;
        // This must follow the assignment, because notifyValue reads from mPath.
        notifyValue();
    }

    /** The node's value as last read (null before the path is known). */
    public String getValue() {
        return mValue;
    }

    /** Reads the node again. */
    public void notifyValue() {
        mValue = CitUtils.readFileNode(mPath);
    }
}
