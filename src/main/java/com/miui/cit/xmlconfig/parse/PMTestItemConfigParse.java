/*
 * Reads a product test-item XML config into a list of TestModule objects, each holding
 * HomeMenuItem entries with their key/value filters. While parsing, it also pushes device settings
 * (margins, SAR sensor values, camera ids, charger support, torch and switch paths) into the
 * CitSetting singleton. parse picks a source file when given no parser, then walks pull events
 * with "current" module, item and filter builders that are attached to their parents on matching
 * end tags. The result is cached in mModuleList, and getTestModuleForAction calls parse(null) when
 * that cache is null; getTestItemFilter reads modules through it. The version, the product alias
 * and each module action are recorded during parsing and exposed by getters.
 */
package com.miui.cit.xmlconfig.parse;

import android.os.Environment;
import android.text.TextUtils;

import com.miui.cit.CitBuildConfig;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.CitLog;
import com.miui.cit.db.CitSetting;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.xmlconfig.model.TestModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PMTestItemConfigParse implements IConfigParse<TestModule> {
    private static final String TAG = TestItemMappingParse.class.getSimpleName();

    /**
     * Both etc paths have no leading slash, so File resolves them against the process working
     * directory. The vendor copy is tried before the system copy.
     */
    private static final String SYSTEM_XML_ETC_PATH = "system/etc/pm_test_item_config.xml";
    private static final String VENDOR_XML_ETC_PATH = "vendor/etc/pm_test_item_config.xml";
    /**
     * Resolved once, when the class loads, from the external storage directory. It is consulted
     * only during run-in tests.
     */
    private static final String SDCARD_RUNIN_XML_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "cit_test_item_config.xml";

    /**
     * Element and attribute names are matched with case-sensitive equals against the parser's
     * current name.
     */
    private static final String TESTS_TAG = "tests";
    private static final String VERSION_ATTR = "version";
    private static final String PRODUCT_ATTR = "product";
    private static final String TEST_LIST_TAG = "testlist";
    private static final String MODULE_ID_ATTR = "module_id";
    private static final String ACTION_ATTR = "action";
    private static final String RESULT_NAME_ATTR = "result_name";
    private static final String TEST_ITEM_TAG = "testitem";
    /**
     * The id, classname, filter_key, filter_value and settings elements are read through nextText,
     * so each must contain only text.
     */
    private static final String ID_TAG = "id";
    private static final String CLASSNAME_TAG = "classname";
    private static final String FILTER_TAG = "filter";
    private static final String FILTER_KEY_TAG = "filter_key";
    private static final String FILTER_VALUE_TAG = "filter_value";
    private static final String HALL_MARGIN_LEFT_TAG = "margin_left";
    private static final String HALL_MARGIN_TOP_TAG = "margin_top";

    private static final String FOD_PRESSURE_SENSOR_LOCATE_MARGIN_LEFT_TAG = "fod_pressure_sensor_locate_margin_left";
    private static final String FOD_PRESSURE_SENSOR_LOCATE_MARGIN_TOP_TAG = "fod_pressure_sensor_locate_margin_top";

    private static final String IR_PREVIEW_OR_CAPTURE = "ir_preview_or_capture";

    private static final String TOTAL_CAMERA_ID = "total_camera_id";
    private static final String CAMERA_ID_REAR_MAIN = "camera_id_rear_main";
    private static final String CAMERA_ID_FRONT = "camera_id_front";
    private static final String CAMERA_ID_REAR_AUX = "camera_id_rear_aux";
    private static final String CAMERA_ID_REAR_AUX_SECOND = "camera_id_rear_aux_second";
    private static final String CAMERA_ID_REAR_AUX_THIRD = "camera_id_rear_aux_third";
    private static final String CAMERA_ID_REAR_SUB = "camera_id_rear_sub";
    private static final String CAMERA_ID_REAR_SUB_SECOND = "camera_id_rear_sub_second";
    private static final String CAMERA_ID_IR = "camera_id_ir";
    private static final String CAMERA_ID_FRONT_REAR_SUB = "camera_id_front_rear_sub";
    private static final String CAMERA_ID_FRONT_REAR_AUX = "camera_id_front_rear_aux";
    private static final String CAMERA_LIST = "camera_list";
    private static final String CAMERA_ID_REAR_MACRO = "camera_id_rear_macro";
    private static final String CAMERA_ID_REAR_ULTRA = "camera_id_rear_ultra";
    private static final String CAMERA_ID_REAR_DEPTH = "camera_id_rear_depth";
    private static final String CAMERA_ID_REAR_TELE = "camera_id_rear_tele";
    private static final String CAMERA_ID_REAR_TELE_5X = "camera_id_rear_tele5x";

    private static final String DUAL_CAMERA_CAN_ZOOM_FOCUS_TAG = "dual_camera_can_zoom_focus";

    private static final String SAR_SENSOR_NUMBER_TAG = "sar_sensor_number";
    private static final String SAR_SENSOR_ID1_TAG = "sar_sensor_id1";
    private static final String SAR_SENSOR_ID2_TAG = "sar_sensor_id2";
    private static final String SAR_SENSOR_MATCH_VALUE_TAG = "sar_sensor_match_value";
    /**
     * This element's text must be a comma-separated pair of integers.
     */
    private static final String SAR_SENSOR_MATCH_VALUE_FOR_PARAM1_TAG = "sar_sensor_value_for_Param1";

    private static final String SAR_SENSOR_PARAM_FIRST = "sar_sensor_param_first";
    private static final String SAR_SENSOR_PARAM_SECOND = "sar_sensor_param_second";

    private static final String FIRST_TORCH_BRIGHTNESS_PATH = "torch_brightness_first";
    private static final String FIRST_SWITCH_BRIGHTNESS_PATH = "switch_brightness_first";
    private static final String SECOND_TORCH_BRIGHTNESS_PATH = "torch_brightness_second";
    private static final String SECOND_SWITCH_BRIGHTNESS_PATH = "switch_brightness_second";

    private static final String IS_SUPPORT_HVDCP_CHARGER_TAG = "is_support_hvdcp_charger";
    private static final String IS_SUPPORT_PD_CHARGER_TAG = "is_support_pd_charger";


    /**
     * Null until parse builds it. Once it is non-empty, later parse calls return it unchanged
     * instead of reparsing.
     */
    private List<TestModule> mModuleList;
    private String mVersion;
    private String mProductAliasName;
    /**
     * One action is appended at each testlist start tag and the list is never cleared, so repeated
     * parses or repeated actions leave duplicates.
     */
    private List<String> mModuleActionList = new ArrayList<String>();

    @Override
    public List<TestModule> parse(XmlPullParser xmlPullParser) {
        // When LOGGABLE is set, parse returns whatever is cached without reading any config, which
        // is null if nothing was parsed before.
        if (CitBuildConfig.LOGGABLE) {
            return mModuleList;
        }

        // A null or empty cache falls through, so a config that produced no modules is read again
        // on the next call.
        if (!CitUtils.isEmptyList(mModuleList)) {
            return mModuleList;
        }

        long startTime = System.currentTimeMillis();
        // File lookup happens only when the caller passes no parser. A supplied parser is consumed
        // from its current position.
        if (xmlPullParser == null) {
            try {
                xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();

                File xmlFile = null;

                // Run-in tests prefer the sdcard config, falling back to vendor/etc
                if (CitLauncherActivity.mIsRuninTest) {
                    xmlFile = new File(SDCARD_RUNIN_XML_PATH);
                    if (!xmlFile.exists()) {
                        CitLog.i(TAG, "cit_test_item_config.xml not exists on sdcard,read config file from vendor/etc ");
                        xmlFile = new File(VENDOR_XML_ETC_PATH);
                    }
                    CitLog.i(TAG, "mIsRuninTest: " + CitLauncherActivity.mIsRuninTest);
                } else {
                    xmlFile = new File(VENDOR_XML_ETC_PATH);
                }

                // The chosen candidate, from the sdcard or vendor, must exist and be non-empty.
                // Otherwise system/etc is tried, and if that also fails, parse returns mModuleList
                // untouched. The log text says vendor even when the candidate was the sdcard file.
                if (xmlFile.exists() && xmlFile.length() > 0) {
                    CitLog.i(TAG, "vendor etc exist config file");
                } else {
                    CitLog.e(TAG, "vendor etc no exist config file");
                    xmlFile = new File(SYSTEM_XML_ETC_PATH);
                    if (xmlFile.exists() && xmlFile.length() > 0) {
                        CitLog.i(TAG, "system etc exist config file");
                    } else {
                        CitLog.e(TAG, "system etc no exist config file");
                        return mModuleList;
                    }

                }
                CitLog.i(TAG, "file: " + xmlFile.getPath());
                // The file is decoded as UTF-8 regardless of any encoding declared in the XML
                // header.
                xmlPullParser.setInput(new FileInputStream(xmlFile), "utf-8");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (xmlPullParser != null) {
            // A fresh list replaces any earlier one. Modules enter it only at their testlist end
            // tag, so an unfinished module is never added.
            mModuleList = new ArrayList<TestModule>();
            // These builders hold the element currently open at each level. Start tags create
            // them, and end tags attach them to the level above.
            List<HomeMenuItem> menuItemList = null;
            TestModule module = null;
            HomeMenuItem item = null;
            ArrayList<HomeMenuItem.Filter> filterList = null;
            HomeMenuItem.Filter filter = null;

            try {
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName returns null for text events, so every comparison keeps the constant
                    // on the left.
                    String nodeName = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Example: tests > testlist(action "A") > testitem > id "x", filter >
                            // filter_key "k", filter_value "v" yields one module "A" with one item
                            // "x" carrying one filter k=v.
                            if (TESTS_TAG.equals(nodeName)) {
                                mVersion = xmlPullParser.getAttributeValue(null, VERSION_ATTR);
                                mProductAliasName = xmlPullParser.getAttributeValue(null, PRODUCT_ATTR);
                            } else if (TEST_LIST_TAG.equals(nodeName)) {
                                menuItemList = new ArrayList<HomeMenuItem>();
                                module = new TestModule();
                                module.id = xmlPullParser.getAttributeValue(null, MODULE_ID_ATTR);
                                module.action = xmlPullParser.getAttributeValue(null, ACTION_ATTR);
                                module.resutlFileName = xmlPullParser.getAttributeValue(null, RESULT_NAME_ATTR);
                                mModuleActionList.add(module.action);
                            } else if (TEST_ITEM_TAG.equals(nodeName)) {
                                item = new HomeMenuItem();
                                filterList = new ArrayList<HomeMenuItem.Filter>();
                            } else if (ID_TAG.equals(nodeName)) {
                                // Assumes an enclosing testitem has already created item. nextText
                                // leaves the parser on this element's end tag.
                                item.id = xmlPullParser.nextText();
                            } else if (CLASSNAME_TAG.equals(nodeName)) {
                                item.className = xmlPullParser.nextText();
                            } else if (HALL_MARGIN_LEFT_TAG.equals(nodeName)) {
                                // Settings elements are handled wherever they appear, independent
                                // of module or item. Text is parsed as a decimal int.
                                // NumberFormatException is not among the caught exceptions, so it
                                // propagates out of parse.
                                CitSetting.get().setHallMarginLeft(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (HALL_MARGIN_TOP_TAG.equals(nodeName)) {
                                CitSetting.get().setHallMarginTop(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (SAR_SENSOR_NUMBER_TAG.equals(nodeName)) {
                                CitSetting.get().setSarSensorNumber(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (SAR_SENSOR_ID1_TAG.equals(nodeName)) {
                                CitSetting.get().setSarSensorID1(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (SAR_SENSOR_ID2_TAG.equals(nodeName)) {
                                CitSetting.get().setSarSensorID2(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (SAR_SENSOR_MATCH_VALUE_TAG.equals(nodeName)) {
                                CitSetting.get().setSarSensorMatchValue(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (SAR_SENSOR_MATCH_VALUE_FOR_PARAM1_TAG.equals(nodeName)) {
                                // For example, "3,5" leads to setSarSensorVauleForParam1(3, 5).
                                // Text after the second comma is ignored, and fewer than two parts
                                // throws.
                                String[] matchVauleForParam1 = xmlPullParser.nextText().split(",");
                                CitSetting.get().setSarSensorVauleForParam1(Integer.parseInt(matchVauleForParam1[0]), Integer.parseInt(matchVauleForParam1[1]));
                            } else if (IS_SUPPORT_HVDCP_CHARGER_TAG.equals(nodeName)) {
                                CitSetting.get().setIsSupportHvdcpCharger(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (IS_SUPPORT_PD_CHARGER_TAG.equals(nodeName)) {
                                CitSetting.get().setIsSupportPDCharger(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (FILTER_TAG.equals(nodeName)) {
                                // A new filter is started per filter element. The following
                                // filter_key and filter_value children fill it before its end tag
                                // adds it to filterList.
                                filter = new HomeMenuItem.Filter();
                            } else if (FILTER_KEY_TAG.equals(nodeName)) {
                                filter.filterKey = xmlPullParser.nextText();
                            } else if (FILTER_VALUE_TAG.equals(nodeName)) {
                                filter.filterValue = xmlPullParser.nextText();
                            } else if (DUAL_CAMERA_CAN_ZOOM_FOCUS_TAG.equals(nodeName)) {
                                CitSetting.get().setDualCameraCanZoomFocus(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (FOD_PRESSURE_SENSOR_LOCATE_MARGIN_LEFT_TAG.equals(nodeName)) {
                                CitSetting.get().setFodPressureSensorMarginLeft(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (FOD_PRESSURE_SENSOR_LOCATE_MARGIN_TOP_TAG.equals(nodeName)) {
                                CitSetting.get().setFodPressureSensorMarginTop(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (IR_PREVIEW_OR_CAPTURE.equals(nodeName)) {
                                CitSetting.get().setPreviewOrCapture(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (TOTAL_CAMERA_ID.equals(nodeName)) {
                                CitSetting.get().setTotalCameraId(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_MAIN.equals(nodeName)) {
                                CitSetting.get().setCameraIdRearMain(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_FRONT.equals(nodeName)) {
                                CitSetting.get().setCameraIdFront(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_AUX.equals(nodeName)) {
                                CitSetting.get().setCameraIdRearAux(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_AUX_SECOND.equals(nodeName)) {
                                CitSetting.get().setCameraIdRearAuxSecond(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_AUX_THIRD.equals(nodeName)) {
                                CitSetting.get().setCameraIdRearAuxThird(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_SUB.equals(nodeName)) {
                                CitSetting.get().setCameraIdRearSub(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_SUB_SECOND.equals(nodeName)) {
                                CitSetting.get().setCameraIdRearSubSecond(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_IR.equals(nodeName)) {
                                CitSetting.get().setCameraIdIr(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_FRONT_REAR_SUB.equals(nodeName)) {
                                CitSetting.get().setCameraIdFrontRearSub(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_FRONT_REAR_AUX.equals(nodeName)) {
                                CitSetting.get().setCameraIdFrontRearAux(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_LIST.equals(nodeName)) {
                                // camera_list is stored as raw text, with no int conversion.
                                CitSetting.get().setCameraList(xmlPullParser.nextText());
                            } else if (CAMERA_ID_REAR_MACRO.equals(nodeName)) {
                                CitSetting.get().setCameraIdMacro(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_ULTRA.equals(nodeName)) {
                                CitSetting.get().setCameraIdUltra(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_DEPTH.equals(nodeName)) {
                                CitSetting.get().setCameraIdDepth(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_TELE.equals(nodeName)) {
                                CitSetting.get().setCameraIdTele(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (CAMERA_ID_REAR_TELE_5X.equals(nodeName)) {
                                CitSetting.get().setCameraIdTele5x(Integer.parseInt(xmlPullParser.nextText()));
                            } else if (SAR_SENSOR_PARAM_FIRST.equals(nodeName)) {
                                // The SAR params and the four torch and switch paths are stored as
                                // raw strings.
                                CitSetting.get().setFirstSARSensorParam(xmlPullParser.nextText());
                            } else if (SAR_SENSOR_PARAM_SECOND.equals(nodeName)) {
                                CitSetting.get().setSecondSARSensorParam(xmlPullParser.nextText());
                            } else if (FIRST_TORCH_BRIGHTNESS_PATH.equals(nodeName)) {
                                CitSetting.get().setFirstTorchPath(xmlPullParser.nextText());
                            } else if (FIRST_SWITCH_BRIGHTNESS_PATH.equals(nodeName)) {
                                CitSetting.get().setFirstSwitchPath(xmlPullParser.nextText());
                            } else if (SECOND_TORCH_BRIGHTNESS_PATH.equals(nodeName)) {
                                CitSetting.get().setSecondTorchPath(xmlPullParser.nextText());
                            } else if (SECOND_SWITCH_BRIGHTNESS_PATH.equals(nodeName)) {
                                CitSetting.get().setSecondSwitchPath(xmlPullParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // The null checks ignore end tags whose builder was never started. The
                            // builders are not reset after attaching, so a stray end tag would
                            // re-add the last one.
                            if (TEST_LIST_TAG.equals(nodeName) && module != null) {
                                module.menuItemList = menuItemList;
                                mModuleList.add(module);
                            } else if (TEST_ITEM_TAG.equals(nodeName) && item != null) {
                                // The item takes the filter list started at its own testitem start
                                // tag, which is empty if the item has no filter elements.
                                item.filterList = filterList;
                                menuItemList.add(item);
                            } else if (FILTER_TAG.equals(nodeName) && filter != null) {
                                filterList.add(filter);
                            }
                            break;
                    }
                    // After nextText the parser sits on that element's end tag, so next() moves
                    // past it without the END_TAG case seeing it.
                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The elapsed time is logged in milliseconds and covers file lookup as well as event
            // parsing.
            CitLog.i(TAG, "PM test config parse time consuming:" + (System.currentTimeMillis() - startTime));
        }

        // Logs each module's action, each item's id and every filter pair.
        if (CitBuildConfig.DEBUG) {
            for (TestModule cmodule : mModuleList) {
                CitLog.e(TAG, "-------------module Name--->" + cmodule.action);
                for (HomeMenuItem cHomeMenuItem : cmodule.menuItemList) {
                    CitLog.e(TAG, "className--->" + cHomeMenuItem.id);

                    if (cHomeMenuItem.filterList != null) {
                        for (HomeMenuItem.Filter cFilter : cHomeMenuItem.filterList) {
                            CitLog.e(TAG, "-----------key:" + cFilter.filterKey + ",,,value:" + cFilter.filterValue);
                        }
                    }
                }
            }
        }

        return mModuleList;
    }

    /**
     * Holds the version attribute of the tests root. It is null before parsing or when the
     * attribute is absent.
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Holds the product attribute of the tests root, with the same null cases as the version.
     */
    public String getProductAliasName() {
        return mProductAliasName;
    }

    /**
     * Returns the live list, in document order, including any duplicates.
     */
    public List<String> getModuleActionList() {
        return mModuleActionList;
    }

    /**
     * Returns the first module whose action equals the argument. A null or empty action returns
     * null without triggering a parse.
     */
    public TestModule getTestModuleForAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }

        // A lazy parse with a null parser, so the file lookup above decides the source.
        if (mModuleList == null) {
            parse(null);
        }

        // The cache can still be null here when no config file was found.
        if (mModuleList != null) {
            for (TestModule cmodule : mModuleList) {
                if (action.equals(cmodule.action)) {
                    return cmodule;
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when the module for action has an item with this id carrying a filter
     * whose key and value both match exactly. Example: with the module traced above, ("A", "x",
     * "k", "v") gives true and ("A", "x", "k", "w") gives false.
     */
    public boolean getTestItemFilter(String action, String id, String key, String value) {
        HomeMenuListManager.getInstance();
        TestModule testModule = getTestModuleForAction(action);
        // The module lookup runs before this check, and a null action makes it return null.
        if (action == null || key == null || id == null || testModule == null) {
            return false;
        }

        HomeMenuItem currentMenuItem = null;
        // The loop does not break, so if several items share the id, the last one is used.
        for (HomeMenuItem item : testModule.menuItemList) {
            if (id.equals(item.id)) {
                currentMenuItem = item;
            }
        }

        if (currentMenuItem == null) {
            return false;
        }

        // The value is compared with value.equals, so callers must pass a non-null value once the
        // key check is reached.
        for (HomeMenuItem.Filter filter : currentMenuItem.filterList) {
            if (key.equals(filter.filterKey) && value.equals(filter.filterValue)) {
                return true;
            }
        }

        return false;
    }
}
