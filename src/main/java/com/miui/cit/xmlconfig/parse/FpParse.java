/*
 * Collects the items of the rule block named fp_config from a rules XML stream, ignoring
 * everything before it. Each item tag inside the block becomes an AudioRuleItem of type fp_config
 * with a product and calibration type. The method returns when the next rule starts, leaving the
 * parser on it.
 */
package com.miui.cit.xmlconfig.parse;

import com.miui.cit.xmlconfig.model.AudioRuleItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FpParse extends AbRulesParse {

    public static String FP_TAG_ATTR_VALUE = "fp_config";

    @Override
    public List<AudioRuleItem> parse(XmlPullParser xmlPullParser) {
        // Null, not empty, when no fp_config rule is reached, including when the stream is already
        // at its end.
        List<AudioRuleItem> list = null;
        if (xmlPullParser == null) {
            return list;
        }

        try {
            int envetType = xmlPullParser.getEventType();
            boolean isParser = false;
            while (envetType != XmlPullParser.END_DOCUMENT) {
                switch (envetType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        if (RULE_TAG.equals(tag)) {
                            String rule = xmlPullParser.getAttributeValue(null, RULE_ATTR_NAME);
                            // A second fp_config rule restarts the list.
                            if (FP_TAG_ATTR_VALUE.equals(rule)) {
                                list = new ArrayList<>();
                                isParser = true;
                            } else if (isParser) {
                                // Returns before next(), so the caller's parser still points at
                                // this rule for the next parser.
                                return list;
                            }
                        } else if (ITEM_TAG.equals(tag)) {
                            // Items before the fp rule are ignored.
                            if (list != null) {
                                String productName = xmlPullParser.getAttributeValue(null, ITEM_ATTR_PRODUCT);
                                String calibrateType = xmlPullParser.getAttributeValue(null, ITEM_ATTR_CAL_TYPE);
                                AudioRuleItem item = new AudioRuleItem();
                                item.type = FP_TAG_ATTR_VALUE;
                                item.productName = productName;
                                item.calibrateType = calibrateType;
                                list.add(item);
                            }
                        }
                        break;
                }
                envetType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Malformed input returns the items read so far.
        return list;
    }

    @Override
    public String description() {
        return FP_TAG_ATTR_VALUE;
    }
}
