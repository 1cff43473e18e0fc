/*
 * Plain data holder pairing a class name with the products it applies to.
 */
package com.miui.cit.model;

import java.util.List;

public class DeviceCompateItem {
    public String classname;
    public List<String> products;
}
