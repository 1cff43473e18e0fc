/*
 * Rule entry from the rules XML that adds product, calibration type, alias and mic list to the
 * rule type.
 */
package com.miui.cit.xmlconfig.model;

import java.util.List;

public class AudioRuleItem extends RuleItem {
        public String productName;
        public String calibrateType;
        public  String aliasName;
        public List<String> micArray;
}
