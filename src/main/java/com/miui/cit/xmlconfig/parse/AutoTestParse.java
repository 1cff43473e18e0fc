/*
 * Turns every testitem element of an auto-test XML stream into an AutoTestItem holding its name,
 * activity class, task class and request code, in document order.
 */
package com.miui.cit.xmlconfig.parse;

import android.text.TextUtils;

import com.miui.cit.xmlconfig.model.AutoTestItem;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AutoTestParse implements IConfigParse {

    private static final String TAG_NAME = "testitem";

    private static final String ATTR_ITEM_NAME = "item_name";

    private static final String ATTR_ITEM_CLASS = "item_class";

    private static final String ATTR_ITEM_CODE = "item_code";

    private static final String ATTR_ITEM_TAKE_NAME = "item_task_class_name";

    private static final String TAG = AutoTestParse.class.getSimpleName();

    @Override
    public List<AutoTestItem> parse(XmlPullParser xmlPullParser) {
        List<AutoTestItem> list = null;
        try {
            // Created before any parser call, so the result is never null, even when the parser is
            // null and the first call throws.
            list = new ArrayList<>();
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        if (TAG_NAME.equals(tag)) {
                            String itemName = xmlPullParser.getAttributeValue(null, ATTR_ITEM_NAME);
                            String itemClass = xmlPullParser.getAttributeValue(null, ATTR_ITEM_CLASS);
                            String itemCode = xmlPullParser.getAttributeValue(null, ATTR_ITEM_CODE);
                            String taskName = xmlPullParser.getAttributeValue(null, ATTR_ITEM_TAKE_NAME);
                            // Elements without item_code are dropped. Advancing here and then
                            // continuing bypasses the shared next() at the loop end, so no event
                            // is skipped twice.
                            if (TextUtils.isEmpty(itemCode)) {
                                eventType = xmlPullParser.next();
                                continue;
                            }
                            // A non-numeric code such as "1a" throws NumberFormatException, caught
                            // below, which ends parsing and returns the items read so far.
                            Integer code = Integer.valueOf(itemCode);
                            AutoTestItem item = new AutoTestItem();
                            item.name = itemName;
                            item.className = itemClass;
                            item.requestCode = code;
                            item.taskClassName = taskName;
                            list.add(item);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after any failure, including a null parser, and returns the partial list.
        return list;
    }
}
