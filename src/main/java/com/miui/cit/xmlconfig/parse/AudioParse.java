/*
 * Collects the items of the rule block named audio_config from a rules XML stream. It skips
 * everything until that rule's start tag, then turns each following item tag into an
 * AudioRuleItem. It returns as soon as another rule starts, leaving the parser on that tag for the
 * next parser to read.
 */
package com.miui.cit.xmlconfig.parse;

import android.text.TextUtils;

import com.miui.cit.xmlconfig.model.AudioRuleItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AudioParse extends AbRulesParse {

    public static String AUDIO_TAG_ATTR_VALUE = "audio_config";
    private static String AUDIO_ATTR_ALIAS_NAME = "alias_name";
    private static String AUDIO_ATTR_PRODUCT_NAME = "product_name";
    private static String AUDIO_ATTR_MIC_TYPE = "mic_type";

    @Override
    public List<AudioRuleItem> parse(XmlPullParser xmlPullParser) {
        // Stays null until the audio rule is seen, so a stream without it yields null, not an
        // empty list.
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
                            // A repeated audio_config rule starts a fresh list and drops the items
                            // gathered so far.
                            if (AUDIO_TAG_ATTR_VALUE.equals(rule)) {
                                list = new ArrayList<>();
                                isParser = true;
                            } else if (isParser) {
                                // Returning before next() keeps the parser on this rule's start
                                // tag, so the following parser in the chain sees it.
                                return list;
                            }
                        } else if (ITEM_TAG.equals(tag)) {
                            // Items outside the audio rule are skipped.
                            if (list != null) {
                                // Reads product_name, not the productName attribute that the other
                                // rule parsers use.
                                String productName = xmlPullParser.getAttributeValue(null, AUDIO_ATTR_PRODUCT_NAME);
                                String calibrateType = xmlPullParser.getAttributeValue(null, ITEM_ATTR_CAL_TYPE);
                                String aliasName = xmlPullParser.getAttributeValue(null, AUDIO_ATTR_ALIAS_NAME);
                                String micType = xmlPullParser.getAttributeValue(null, AUDIO_ATTR_MIC_TYPE);
                                String[] mics = null;
                                // For example, mic_type="a,b" gives ["a", "b"], while an absent or
                                // empty attribute leaves mics null.
                                if (!TextUtils.isEmpty(micType)){
                                    mics = micType.split(",");
                                }
                                AudioRuleItem item = new AudioRuleItem();
                                item.type = AUDIO_TAG_ATTR_VALUE;
                                item.productName = productName;
                                item.calibrateType = calibrateType;
                                item.aliasName = aliasName;
                                // items without a mic_type attribute get an empty mic list
                                item.micArray = mics == null ? Collections.<String>emptyList() : Arrays.asList(mics);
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
        // After a parse error, control falls through to here with the items gathered so far.
        return list;
    }

    @Override
    public String description() {
        return AUDIO_TAG_ATTR_VALUE;
    }
}
