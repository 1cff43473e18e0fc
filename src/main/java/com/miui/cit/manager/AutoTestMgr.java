/*
 * Provides one lazily created manager that loads auto-test items from AutoTestConfig on first
 * request and caches them for every later lookup. Items are found either by request code or by the
 * fourth dot-separated segment of an action string. testItems then runs an item in one of two
 * ways: it creates a task class by reflection and starts it, or it launches an activity for result
 * from the item's own activity. The short fingerprint test name is replaced by a concrete activity
 * chosen from a vendor system property.
 */
package com.miui.cit.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.miui.autotest.IAutoTestTask;
import com.miui.cit.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.xmlconfig.AutoTestConfig;
import com.miui.cit.xmlconfig.model.AutoTestItem;

import java.util.List;

public class AutoTestMgr extends Manager{

    private static final String TAG =  AutoTestMgr.class.getSimpleName();
    private List<AutoTestItem> mAutoTestList;
    private AutoTestConfig mAutoTestConfig;

    /**
     * A short name compared exactly against an item's className, not a loadable class name; it
     * must be mapped before Class.forName.
     */
    private String FINGERPRINT = "CitFingerprintSensorCheckActivity";
    private String FPC_FINGERPRINT = "com.miui.cit.fp.CitFpcFingerprintSensorCheckActivity";
    private String GOODIX_FINGERPRINT = "com.miui.cit.fp.CitGoodixFingerprintSensorCheckActivity";
    private String NORMAL_FINGERPRINT = "com.miui.cit.hardware.CitFpSensorCheckActivity";
    private String FOD_FINGERPRINT = "com.miui.cit.hardware.CitFpFodSensorCheckActivity";

    private String TEST_SPLASH = "com.miui.cit.interactive.CitSplashDisplayCheckActivity";

    private static AutoTestMgr mInstance;

    private AutoTestMgr() {
        mAutoTestConfig = new AutoTestConfig();
    }

    @Override
    public String description() {
        return AutoTestMgr.class.getSimpleName();
    }

    /**
     * The lock plus the second null check stop two threads that both see null from each creating
     * an instance.
     */
    public static AutoTestMgr get() {
        if (mInstance == null) {
            synchronized (AutoTestMgr.class) {
                if (mInstance == null) {
                    mInstance = new AutoTestMgr();
                }
            }
        }
        return mInstance;
    }

    public List<AutoTestItem> getAutoTestList() {
        // Loaded only once; if the config returns null, it is asked again on the next call.
        if (mAutoTestList == null) {
            mAutoTestList = mAutoTestConfig.getAutoTestList();
        }
        return mAutoTestList;
    }

    public AutoTestItem getAutoItemForCode(int request) {
        AutoTestItem AutoItem = null;

        List<AutoTestItem> tmp = getAutoTestList();
        // -1 returns null without scanning, although the list has already been loaded by then.
        if (request == -1) {
            return AutoItem;
        }

        // The loop does not stop at a match, so with duplicate request codes the last one wins. No
        // match gives null.
        for (AutoTestItem item : tmp) {
            if (item.requestCode == request) {
                AutoItem = item;
            }
        }

        return AutoItem;
    }

    public AutoTestItem getAutoItemForAction(String autoAction) {

        if (TextUtils.isEmpty(autoAction)) {
            CitLog.i(TAG,"test action is null!!!!");
            return null;
        }

        // The dot is escaped because split takes a regex. For example, "a.b.c.Name.d" gives
        // "Name"; fewer than four segments gives null and no match.
        String[] actionParts = autoAction.split("\\.");
        String action = actionParts.length > 3 ? actionParts[3] : null;
        AutoTestItem AutoItem = null;
        List<AutoTestItem> tmp = getAutoTestList();
        if (TextUtils.isEmpty(action) || CitUtils.isEmptyList(tmp)) {
            return AutoItem;
        }
        // As with request codes, the last item with a matching name wins.
        for (AutoTestItem item : tmp) {
            if (action.equals(item.name)) {
                AutoItem = item;
            }
        }
        return AutoItem;
    }
    /**
     * Null gives false. An empty className selects the task path: taskClassName must name an
     * IAutoTestTask with an accessible no-argument constructor. Reflection failures there are only
     * printed, and the method still returns true. Otherwise the result of oldTestItems is
     * returned.
     */
    public boolean testItems(AutoTestItem item) {
        if (item != null) {
            if (TextUtils.isEmpty(item.className)) {
                try {
                    CitLog.i(TAG,"take class:" + item.taskClassName );
                    Class<? extends IAutoTestTask> itemclass
                            = (Class<? extends IAutoTestTask>) Class.forName(item.taskClassName);
                    IAutoTestTask task = itemclass.newInstance();
                    task.start(item);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            } else {
                if (!oldTestItems(item)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for any name other than FINGERPRINT. For that name, the FOD vendor values map
     * to the FOD activity; goodix, fpc, and any other or missing value map to the normal one.
     */
    private String checkFingerPrintVendor(String classname) {
        if (classname != null && classname.equals(FINGERPRINT)) {
            String fp_vendor = SystemProperties.get("persist.vendor.sys.fp.vendor");
            Log.i("CIT", "fp_vendor: " + fp_vendor);
            if ("goodix".equals(fp_vendor) || "fpc".equals(fp_vendor)) {
                return NORMAL_FINGERPRINT;
            } else if ("syna".equals(fp_vendor) || "goodix_fod".equals(fp_vendor)
                    || "fpc_fod".equals(fp_vendor) || "goodix_fod6".equals(fp_vendor)) {
                return FOD_FINGERPRINT;
            } else {
                return NORMAL_FINGERPRINT;
            }
        }else{
            return null;
        }
    }

    private boolean oldTestItems(AutoTestItem item) {
        Activity activity = item.activity;
        // This is the only check that yields false; an unknown class below is only printed and
        // still returns true.
        if (activity == null) {
            CitLog.i(TAG,"test activity is null!!!!");
            return false;
        }

        AutoTestItem autoItem = item;
        if (autoItem == null) {
            CitLog.i(TAG,"get auto TestItem is null!!!!");
            return false;
        }

        try {
            CitLog.i(TAG,"here test again than classname is:" + autoItem.className   + "   requestcode = " + autoItem.requestCode);
            String Classname = autoItem.className;
            String fpVendor = checkFingerPrintVendor(Classname);
            // Only the short fingerprint name is replaced; every other className must already be a
            // fully qualified class.
            if (FINGERPRINT.equals(Classname)) {
                Classname = fpVendor;
             }
            Class itemclass = (Class) Class.forName(Classname);
            Intent in = new Intent(activity, itemclass);
            in.putExtra("auto_test_flag", true);
            // The result returns to the item's activity under the item's requestCode, which
            // getAutoItemForCode can map back to the item.
            activity.startActivityForResult(in, autoItem.requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
