/*
 * Plain data holder describing a test module and the home menu items it contains, with no logic.
 */
package com.miui.cit.xmlconfig.model;

import com.miui.cit.home.HomeMenuItem;

import java.util.List;

public class TestModule {
    public String id;
    public String action;
    public String resutlFileName;
    public List<HomeMenuItem> menuItemList;
    public boolean isNoFilter;
}
