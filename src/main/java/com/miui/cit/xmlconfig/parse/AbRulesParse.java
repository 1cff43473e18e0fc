/*
 * Shared base for the rule-block parsers, holding the tag and attribute names of the rules XML and
 * requiring each parser to describe itself.
 */
package com.miui.cit.xmlconfig.parse;

public abstract class AbRulesParse implements IConfigParse {

    public static final String RULE_TAG = "rule";

    public static final String RULE_ATTR_NAME = "name";

    public static final String ITEM_TAG = "item";

    public static final String ITEM_ATTR_PRODUCT = "productName";

    public static final String ITEM_ATTR_CAL_TYPE = "calibrate_type";

    public abstract String description();

}
