/*
 * Collects the items of the rule block named mic_config, the last of the chained rule parsers,
 * turning each item tag into an AudioRuleItem with a product and calibration type. Tags before the
 * block are skipped. Parsing stops when another rule begins or the document ends.
 */
package com.miui.cit.xmlconfig.parse;

import com.miui.cit.xmlconfig.model.AudioRuleItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MicParse extends AbRulesParse {

    public static String MIC_TAG_ATTR_VALUE = "mic_config";

    @Override
    public List<AudioRuleItem> parse(XmlPullParser xmlPullParser) {
        // Null when no mic_config rule is found, for example when an earlier parser has already
        // reached the end of the document.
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
                            // A repeated mic_config rule replaces the list.
                            if (MIC_TAG_ATTR_VALUE.equals(rule)) {
                                list = new ArrayList<>();
                                isParser = true;
                            } else if (isParser) {
                                // Leaves the parser on this rule's start tag, so a later reader
                                // would see it.
                                return list;
                            }
                        } else if (ITEM_TAG.equals(tag)) {
                            if (list != null) {
                                // Reads productName and calibrate_type; absent attributes give
                                // null fields.
                                String productName = xmlPullParser.getAttributeValue(null, ITEM_ATTR_PRODUCT);
                                String calibrateType = xmlPullParser.getAttributeValue(null, ITEM_ATTR_CAL_TYPE);
                                AudioRuleItem item = new AudioRuleItem();
                                item.type = MIC_TAG_ATTR_VALUE;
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
        // On an error, the partial list is returned.
        return list;
    }

    @Override
    public String description() {
        return MIC_TAG_ATTR_VALUE;
    }
}
