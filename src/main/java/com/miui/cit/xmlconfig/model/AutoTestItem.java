/*
 * One auto-test entry read from XML; requestCode stays -1 until a parsed item_code sets it.
 */
package com.miui.cit.xmlconfig.model;

import android.app.Activity;

public class AutoTestItem {
    public String name;
    public String className;
    public String taskClassName;
    public int requestCode = -1;
    public Activity activity;
}
