/*
 * Builds a flat list of HomeMenuItem id/classname pairs from an XML mapping, by default the app's
 * bundled cit_tests_mapping resource. It walks pull events, creating an item at each testitem
 * start tag, filling id and classname from child element text, and adding the item at the testitem
 * end tag. The tests root version is kept for getVersion. Each call builds and returns a new list,
 * with no caching between calls.
 */
package com.miui.cit.xmlconfig.parse;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.home.HomeMenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestItemMappingParse implements IConfigParse<HomeMenuItem> {
    private static final String TAG = TestItemMappingParse.class.getSimpleName();

    private static final String TESTS_TAG = "tests";
    private static final String VERSION_ATTR = "version";
    private static final String TEST_ITEM_TAG = "testitem";
    private static final String ID_TAG = "id";
    private static final String CLASSNAME_TAG = "classname";

    private String mVersion;

    @Override
    public List<HomeMenuItem> parse(XmlPullParser xmlPullParser) {
        long startTime = System.currentTimeMillis();
        if (xmlPullParser == null) {
            // With no parser supplied, the compiled XML resource from the application's resources
            // is used.
            xmlPullParser = CitApplication.getApp().getResources().getXml(R.xml.cit_tests_mapping);
        }
        // A fresh list per call, so repeated calls never accumulate entries.
        List<HomeMenuItem> mappingList = new ArrayList<HomeMenuItem>();
        try {
            int eventType = xmlPullParser.getEventType();
            HomeMenuItem item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (TESTS_TAG.equals(nodeName)) {
                            mVersion = xmlPullParser.getAttributeValue(null, VERSION_ATTR);
                        } else if (TEST_ITEM_TAG.equals(nodeName)) {
                            item = new HomeMenuItem();
                        } else if (ID_TAG.equals(nodeName)) {
                            item.id = xmlPullParser.nextText();
                        } else if (CLASSNAME_TAG.equals(nodeName)) {
                            item.className = xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The null check skips a testitem end tag when no item was started. Items
                        // are added in document order.
                        if (TEST_ITEM_TAG.equals(nodeName) && item != null) {
                            mappingList.add(item);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CitLog.i(TAG, "test mapping parse time consuming:" + (System.currentTimeMillis() - startTime));
        return mappingList;
    }

    /**
     * Holds the version attribute of the tests root from the last parse, or null before parsing or
     * when the attribute is absent.
     */
    public String getVersion() {
        return mVersion;
    }
}
