/*
 * Reads flash device compatibility entries, each a comma-separated product list plus a class name,
 * from a flash device XML stream, or from the app's flash_device_config resource when no parser is
 * given. The def_falsh attribute on the root flashdevices element is stored per instance for
 * getDefaultFlash. The parse time is logged at the end.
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

public class FlashDeviceParse implements IConfigParse<DeviceCompateItem>{

    private static final String FLASH_DEVICES_TAG = "flashdevices";
    private static final String FLASH_DEVICE_TAG = "flashdevice";
    private static final String FLASH_DEVICES_ATTR = "def_falsh";
    private static final String PRODUCT_TAG = "product";
    private static final String CLASSNAME_TAG = "classname";

    private static final String TAG = FlashDeviceParse.class.getSimpleName();

    private String mDefaultFlash;

    @Override
    public List<DeviceCompateItem> parse(XmlPullParser parser) {

        long currentTime = System.currentTimeMillis();

        List<DeviceCompateItem> mFlashList = new ArrayList<>();
        // Null input falls back to the bundled resource.
        if (parser == null){
            parser = CitApplication.getApp().getResources().getXml(R.xml.flash_device_config);
        }
        try {

            int envetType = parser.getEventType();
            DeviceCompateItem item = null;
            while (envetType != XmlPullParser.END_DOCUMENT){
                String name = parser.getName();
                // Nameless events such as text are skipped. Advancing before continue ensures the
                // loop-end next() does not run as well.
                if (TextUtils.isEmpty(name)){
                    envetType = parser.next();
                    continue;
                }

                if (envetType == XmlPullParser.START_TAG){
                    if (FLASH_DEVICES_TAG.equals(name)){
                        // Stays null if the root lacks def_falsh.
                        mDefaultFlash = parser.getAttributeValue(null, FLASH_DEVICES_ATTR);
                    } else if (FLASH_DEVICE_TAG.equals(name)){
                        // Each flashdevice element starts a fresh item, which its product and
                        // classname children then fill.
                        item = new DeviceCompateItem();
                    } else if (PRODUCT_TAG.equals(name)) {
                        if (item != null){
                            // "a,b" becomes [a, b], and nextText leaves the parser on the product
                            // end tag.
                            item.products = Arrays.asList(parser.nextText().split(","));
                        }
                    } else if (CLASSNAME_TAG.equals(name)){
                        if (item != null){
                            item.classname = parser.nextText();
                        }
                    }
                } else if (envetType == XmlPullParser.END_TAG){
                    // Only closed flashdevice elements are added, so an entry cut short by an
                    // error is dropped.
                    if (FLASH_DEVICE_TAG.equals(name)){
                        if (item != null){
                            mFlashList.add(item);
                        }
                    }
                }

                envetType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CitLog.i(TAG, "flash device parse time consuming:" + (System.currentTimeMillis() - currentTime));

        return mFlashList;
    }
    /**
     * Valid only after parse has run on this instance.
     */
    public String getDefaultFlash() {
        return mDefaultFlash;
    }
}
