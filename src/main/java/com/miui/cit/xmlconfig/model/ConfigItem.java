/*
 * Plain key/value pair that serves as the base of the rule item models.
 */
package com.miui.cit.xmlconfig.model;

public class ConfigItem {
    public String key;
    public String value;
}
