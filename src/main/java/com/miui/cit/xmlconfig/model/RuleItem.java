/*
 * Adds the type field, which the rule parsers set to their rule name, for example audio_config.
 */
package com.miui.cit.xmlconfig.model;

public class RuleItem extends ConfigItem {
    public String type;
}
