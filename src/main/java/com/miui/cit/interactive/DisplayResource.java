/*
 * Chooses the picture list for the display test. It starts from the Display845 list, then looks
 * through the parsed device entries for the first one that lists the current product name and has
 * a class name. If one is found, that class is instantiated by reflection and its list is used
 * instead. Any load failure leaves the Display845 list in place.
 */
package com.miui.cit.interactive;

import android.text.TextUtils;

import com.miui.cit.CitLog;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.model.DeviceCompateItem;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.xmlconfig.parse.DisplayParse;

import java.util.LinkedList;
import java.util.List;

public class DisplayResource {

    private static final String TAG = DisplayResource.class.getSimpleName();

    public static LinkedList<Picture> getPictureList() {

        Compate compate = CompateMgr.getCompate("compate_type");
        String productName = compate.getProductName();
        IDisplay iDisplay = new Display845();
        // Built before parsing so that an empty product name, an empty config or a failed class
        // load still returns this list.
        LinkedList<Picture> pictureList = iDisplay.initPictureSet();

        DisplayParse displayParse = new DisplayParse();
        List<DeviceCompateItem> deviceCompateItemList = displayParse.parse(null);

        if (TextUtils.isEmpty(productName) || CitUtils.isEmptyList(deviceCompateItemList)) {
            return pictureList;
        }

        for (DeviceCompateItem item : deviceCompateItemList) {
            if (item.products.contains(productName) && !TextUtils.isEmpty(item.classname)) {
                try {
                    CitLog.d(TAG, "class name:" + item.classname);
                    Class<?> cls = Class.forName(item.classname);
                    // The named class needs an accessible no-argument constructor and must extend
                    // IDisplay.
                    iDisplay = (IDisplay) cls.newInstance();
                    pictureList = iDisplay.initPictureSet();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only the first matching entry is tried, even if loading it failed
                break;
            }
        }

        return pictureList;
    }
}
