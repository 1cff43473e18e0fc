/*
 * Reads display compatibility entries, each a product list plus a class name, from a display XML
 * stream, falling back to the app's display_res_config resource when given no parser. The root's
 * def_display attribute is stored on the instance for getDefaultFlash, so it reflects this
 * instance's last parse. Entries are logged, and the parse time is recorded.
 */
package com.miui.cit.xmlconfig.parse;

import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.model.DeviceCompateItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DisplayParse implements IConfigParse<DeviceCompateItem>{

    private static final String FLASH_DEVICES_TAG = "displays";
    private static final String FLASH_DEVICE_TAG = "display";
    private static final String FLASH_DEVICES_ATTR = "def_display";
    private static final String PRODUCT_TAG = "product";
    private static final String CLASSNAME_TAG = "classname";

    private static final String TAG = DisplayParse.class.getSimpleName();

    private String mDefaultFlash;

    @Override
    public List<DeviceCompateItem> parse(XmlPullParser parser) {

        long currentTime = System.currentTimeMillis();

        List<DeviceCompateItem> mFlashList = new ArrayList<>();
        // A null parser selects the bundled resource instead of failing.
        if (parser == null){
            parser = CitApplication.getApp().getResources().getXml(R.xml.display_res_config);
        }
        try {

            int envetType = parser.getEventType();
            DeviceCompateItem item = null;
            while (envetType != XmlPullParser.END_DOCUMENT){
                String name = parser.getName();
                // Events without a name, such as text, are skipped here. Advancing before continue
                // ensures the loop-end next() is not reached as well.
                if (TextUtils.isEmpty(name)){
                    envetType = parser.next();
                    continue;
                }

                if (envetType == XmlPullParser.START_TAG){
                    if (FLASH_DEVICES_TAG.equals(name)){
                        // Null when the attribute is absent.
                        mDefaultFlash = parser.getAttributeValue(null, FLASH_DEVICES_ATTR);
                    } else if (FLASH_DEVICE_TAG.equals(name)){
                        item = new DeviceCompateItem();
                    } else if (PRODUCT_TAG.equals(name)) {
                        if (item != null){
                            // The text is split on commas, so "a,b" becomes [a, b]; Arrays.asList
                            // gives a fixed-size list.
                            item.products = Arrays.asList(parser.nextText().split(","));
                        }
                    } else if (CLASSNAME_TAG.equals(name)){
                        if (item != null){
                            item.classname = parser.nextText();
                        }
                    }
                } else if (envetType == XmlPullParser.END_TAG){
                    // An entry joins the list only once its display element closes.
                    if (FLASH_DEVICE_TAG.equals(name)){
                        if (item != null){
                            mFlashList.add(item);
                        }
                    }
                }

                envetType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error keeps the entries already closed, and they are still logged and timed
            // below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (DeviceCompateItem i :mFlashList){
            CitLog.e("Run","product:"+i.products.toString()+",,,,,,class:"+i.classname);
        }

        CitLog.i(TAG, "flash device parse time consuming:" + (System.currentTimeMillis() - currentTime));

        return mFlashList;
    }
    /**
     * Set only by parse, so it is null before the first call.
     */
    public String getDefaultFlash() {
        return mDefaultFlash;
    }
}
