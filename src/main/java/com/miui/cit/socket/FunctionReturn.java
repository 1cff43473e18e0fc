/*
 * Holds an integer return code, starting at -1, and a result string.
 */
package com.miui.cit.socket;

public class FunctionReturn {
    public int mReturnCode = -1;
    public String mReturnString = "";
}
