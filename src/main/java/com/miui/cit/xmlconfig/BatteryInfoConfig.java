/*
 * Reads battery entries from the battery_info XML resource through BatteryInfoParse during
 * construction and exposes the resulting list.
 */
package com.miui.cit.xmlconfig;

import com.miui.cit.R;
import com.miui.cit.battery.BatteryInfo;
import com.miui.cit.xmlconfig.parse.BatteryInfoParse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BatteryInfoConfig extends AbXmlConfig {

    private List<BatteryInfo> minfos;

    @Override
    protected int getXmlName() {
        return R.xml.battery_info;
    }

    @Override
    protected void parseXml(XmlPullParser xmlPullParser) {
        BatteryInfoParse parse = new BatteryInfoParse();
        // The parser returns an empty list rather than null when nothing matches or parsing fails.
        minfos = parse.parse(xmlPullParser);
    }

    /**
     * This is the same list instance the parser built.
     */
    public List<BatteryInfo> getBatteryInfoList(){
        return minfos;
    }

    @Override
    public String description() {
        return BatteryInfoConfig.class.getSimpleName();
    }


    @Override
    public void toStringXml() {

    }
}
