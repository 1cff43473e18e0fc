/*
 * Builds BatteryInfo entries from BatteryData elements, taking the text of their name and path
 * children, and logs the current entry on every event.
 */
package com.miui.cit.xmlconfig.parse;

import com.miui.cit.CitLog;
import com.miui.cit.battery.BatteryInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BatteryInfoParse implements IConfigParse<BatteryInfo>{

    private static final String TAG = BatteryInfo.class.getSimpleName();

    private static final String BATTERY_DATA_TAG = "BatteryData";
    private static final String NAME_TAG = "name";
    private static final String PATH_TAG = "path";

    @Override
    public List<BatteryInfo> parse(XmlPullParser parser) {
        // Never null; it stays empty when no BatteryData element closes or the stream fails early.
        List<BatteryInfo> infos = new ArrayList<>();

        try {
            int envetType = parser.getEventType();
            BatteryInfo info = null;
            while (envetType != XmlPullParser.END_DOCUMENT){
                // getName is null for text events; calling equals() on the constant keeps those
                // comparisons null-tolerant.
                String name = parser.getName();
                if (envetType == XmlPullParser.START_TAG){
                    if (BATTERY_DATA_TAG.equals(name)){
                        info = new BatteryInfo();
                    } else if (NAME_TAG.equals(name)){
                        if (info != null) {
                            // nextText moves the parser to the matching end tag, so the next()
                            // below steps past the child element.
                            info.setName(parser.nextText());
                        }
                    } else if (PATH_TAG.equals(name)){
                        if (info != null) {
                            info.setPath(parser.nextText());
                        }
                    }
                } else if (envetType == XmlPullParser.END_TAG){
                    // An entry is added only when its BatteryData element closes, so one cut off
                    // by a parse error is lost.
                    if (BATTERY_DATA_TAG.equals(name)){
                        if (info != null){
                            infos.add(info);
                        }
                    }
                }
                if (info != null) {
                    CitLog.i(TAG, "name:" + info.getName() + ",value:" + info.getValue());
                }
                envetType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After an error, this returns the entries completed so far.
        return infos;
    }
}
