/*
 * Builds the list of test items shown on the home screen for the current test mode, and launches
 * those items one after another. On first use the singleton parses the PM test config and the test
 * mapping, then collects the items of every menu class named in mMenuList. setTestMode picks the
 * TestModule for an action, falling back to a default module that holds every item.
 * getCurrentModeMenuList then builds a HomeMenuList from all items, that module and the mapping,
 * and caches it per mode in mMenuMap. updateMenuList, deleteResultFile, release and
 * getHistoryTestResult act only on that cached list, so they do nothing for a mode whose list has
 * not been built.
 */
package com.miui.cit.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cit.CitBuildConfig;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.CitLog;
import com.miui.cit.FastTestResultActivity;
import com.miui.cit.annotation.MenuListAnnotation;
import com.miui.cit.compate.IProxy;
import com.miui.cit.db.CitPreference;
import com.miui.cit.home.AudioMenuList;
import com.miui.cit.home.BatteryMenuList;
import com.miui.cit.home.CameraMenuList;
import com.miui.cit.home.ConnectMenuList;
import com.miui.cit.home.HardwareMenuList;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.home.HomeMenuList;
import com.miui.cit.home.InteractionMenuList;
import com.miui.cit.home.MenuItem;
import com.miui.cit.home.MenuList;
import com.miui.cit.home.ModemMenuList;
import com.miui.cit.home.RunLeeTestMenuList;
import com.miui.cit.home.SensorMenuList;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.xmlconfig.model.TestModule;
import com.miui.cit.xmlconfig.parse.PMTestItemConfigParse;
import com.miui.cit.xmlconfig.parse.TestItemMappingParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation names the same menu classes as mMenuList; getMenuList fetches it, but the classes
 * and their order come from mMenuList.
 */
@MenuListAnnotation(value = {HardwareMenuList.class, AudioMenuList.class, SensorMenuList.class, InteractionMenuList.class,
        ConnectMenuList.class, CameraMenuList.class, BatteryMenuList.class, ModemMenuList.class,RunLeeTestMenuList.class})
public class HomeMenuListManager extends Manager{
    private final static String TAG = HomeMenuListManager.class.getSimpleName();
    public final static String FILTER_EXTRA = "filter";
    private static final String DEF_MODULE_ID = "default_module";
    private static final String DEF_MODULE_ACTION = "test_mode_default";
    private static final String DEF_MODULE_RESULT_FILE_NAME = "result";

    // Relative path prefix; getResultFilePath appends the module's result file name and ".dat", so
    // the default module gives "data/data/com.miui.cit/result.dat".
    private static final String TEST_RESULT_PATH = "data/data/com.miui.cit/";

    // Set to true by executeNextTest when the last item of the current list is reached; only
    // setAllFastTestFinished sets it back.
    private boolean mAllFastTestFinished = false;

    private static HomeMenuListManager mInstance;

    // The order here is the order of mAllMenuList, because getMenuList appends each class's items
    // in turn.
    public static String[] mMenuList = new String[]{
            HardwareMenuList.class.getName(),
            AudioMenuList.class.getName(),
            SensorMenuList.class.getName(),
            InteractionMenuList.class.getName(),
            ConnectMenuList.class.getName(),
            CameraMenuList.class.getName(),
            BatteryMenuList.class.getName(),
            ModemMenuList.class.getName(),
            RunLeeTestMenuList.class.getName()
    };

    private ArrayList<HomeMenuItem> mAllMenuList;
    private PMTestItemConfigParse mPmTestConfigParse;
    private TestItemMappingParse mTestMappingParse;
    private List<HomeMenuItem> mTestMappingList;

    private TestModule mCurrentModule;

    // Keyed by test mode action; holds the HomeMenuList last built for that mode.
    private Map<String, HomeMenuList> mMenuMap = new HashMap<String, HomeMenuList>();
    // The list handed out last by getCurrentModeMenuList; executeNextTest walks it, and
    // exectueTest uses an item's place in it as the request code.
    private List<HomeMenuItem> mCurrentModeMenuList = null;

    // Starts at the default action, so setTestMode("test_mode_default") returns early before any
    // module is looked up.
    private String mTestMode = DEF_MODULE_ACTION;

    // Parsing runs here, so the first getInstance call bears the cost of reading both configs and
    // collecting all items.
    private HomeMenuListManager() {
        CitLog.i(TAG, "HomeMenuListManager new create.");
        initEnv();
    }

    // The null check is repeated inside the class lock, so two threads that both pass the first
    // check still create only one instance.
    public static HomeMenuListManager getInstance() {
        if (mInstance == null) {
            synchronized (HomeMenuListManager.class) {
                if (mInstance == null) {
                    mInstance = new HomeMenuListManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public String description() {
        return HomeMenuListManager.class.getSimpleName();
    }

    // Instantiates each class in mMenuList by reflection and appends its items when it is a
    // MenuList with a non-empty list. A class that cannot be loaded or instantiated is logged and
    // skipped, so a single failing class leaves the others' items in place.
    private ArrayList<HomeMenuItem> getMenuList() {
        ArrayList<HomeMenuItem> menuList = new ArrayList<>();
        if (!CitUtils.isEmptyList(menuList)){
            return menuList;
        }

        MenuListAnnotation annotation = getClass().getAnnotation(MenuListAnnotation.class);
        annotation.value();
        for (String menu : mMenuList) {
            try {
                // newInstance needs an accessible no-argument constructor; otherwise it fails with
                // InstantiationException or IllegalAccessException, both caught below.
                Object menuObj = Class.forName(menu).newInstance();
                if (menuObj instanceof MenuList) {
                    MenuList menuAction = (MenuList) menuObj;
                    List<HomeMenuItem> tmpMenuList = menuAction.getMenuList();
                    if(tmpMenuList == null || tmpMenuList.isEmpty()){
                        continue;
                    }

                    menuList.addAll(tmpMenuList);

                    // In loggable builds each item's class is instantiated only to log its
                    // description; a class that is not a BaseActivity is skipped.
                    if (CitBuildConfig.LOGGABLE){
                        for (HomeMenuItem homemenu : tmpMenuList) {
                            try {
                                BaseActivity ac= (BaseActivity)Class.forName(homemenu.className).newInstance();
                                CitLog.i(TAG, ac.description() + ":"+homemenu);
                            } catch (ClassNotFoundException | ClassCastException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return menuList;
    }

    // Outside fast test, a non-empty list already cached for the mode is reused. Otherwise, and on
    // every call during fast test, a new HomeMenuList is built and replaces the cached entry.
    public List<HomeMenuItem> getCurrentModeMenuList() {
        HomeMenuList mHomeMenuList = mMenuMap.get(mTestMode);
        CitLog.i(TAG, "mIsFastTest: "+ CitLauncherActivity.mIsFastTest);
        if(!CitLauncherActivity.mIsFastTest && mHomeMenuList != null && !CitUtils.isEmptyList(mHomeMenuList.getMenuList())) {
            mCurrentModeMenuList = mHomeMenuList.getMenuList();
            CitLog.i(TAG, "Already cache current mode menu list");
            return mCurrentModeMenuList;
        }

        // All items are collected again if the list is null or empty, so the HomeMenuList built
        // below starts from the full item set.
        if (CitUtils.isEmptyList(mAllMenuList)){
            mAllMenuList = getMenuList();
        }

        // Recovers a module lost since setTestMode, using the last action saved in preferences;
        // with no saved action, or no module for it, the default module is used.
        if (mCurrentModule == null) {
            CitLog.e(TAG, "process exception 1(mCurrentModeMenuList is null?" + (mCurrentModeMenuList == null) + ")");
            String msg = CitPreference.get().getString("pref_last_test_mode_action", "");
            CitLog.e(TAG, "process exception before action:" + msg);
            if (!TextUtils.isEmpty(msg)){
                mTestMode = msg;
                // The stored action also becomes mTestMode, so the list built below is cached
                // under that action rather than the previous mode.
                mCurrentModule = mPmTestConfigParse.getTestModuleForAction(msg);
                CitLog.e(TAG, "process exception 2(mCurrentModeMenuList is null?" + (mCurrentModeMenuList == null) + ")");
            }
            if (mCurrentModule == null) {
                setDefaultTestMoudle();
            }
        }

        // HomeMenuList derives the mode's items from all items, the module and the mapping;
        // putting it in the map replaces any earlier list for this mode.
        HomeMenuList menuList = new HomeMenuList(mAllMenuList, mCurrentModule, mTestMappingList);
        mMenuMap.put(mTestMode, menuList);
        mCurrentModeMenuList = menuList.getMenuList();
        CitLog.e(TAG, "current mode meun list is null:" + (mCurrentModeMenuList == null ? "true" : "false-" + mCurrentModeMenuList.size()) + ")");
        return mCurrentModeMenuList;
    }

    // A module with isNoFilter set whose item list is every collected item; its results use the
    // file name "result" and the preference key "pref_default_module".
    private void setDefaultTestMoudle() {
        TestModule dModule = new TestModule();
        dModule.isNoFilter = true;
        dModule.id = DEF_MODULE_ID;
        dModule.action = DEF_MODULE_ACTION;
        dModule.resutlFileName = DEF_MODULE_RESULT_FILE_NAME;
        // Only a null list triggers collection here; an empty list is kept as it is.
        if(mAllMenuList == null){
            mAllMenuList = getMenuList();
        }
        dModule.menuItemList = mAllMenuList;
        mCurrentModule = dModule;
    }

    // Removes the current mode's result through its HomeMenuList; does nothing if no list has been
    // built for the mode.
    public void deleteResultFile() {
        HomeMenuList mHomeMenuList = mMenuMap.get(mTestMode);
        if (mHomeMenuList == null){
            return;
        }

        mHomeMenuList.deleteFile();
    }

    // Does nothing when no list has been built for the current mode (the auxiliary menu).
    public void release() {
        HomeMenuList mHomeMenuList = mMenuMap.get(mTestMode);
        if (mHomeMenuList != null) {
            mHomeMenuList.release();
        }
    }

    // Marks the current module's result preference as true; mCurrentModule must already be set,
    // which setTestMode or getCurrentModeMenuList ensure.
    public void exit() {
        setResultPreference(true);
    }

    // Synchronized, so concurrent calls to this method apply their item updates to the cached list
    // one at a time.
    public synchronized void updateMenuList(HomeMenuItem item) {
        HomeMenuList mHomeMenuList = mMenuMap.get(mTestMode);
        if (mHomeMenuList == null) {
            CitLog.e(TAG, "update menu list ,but current test mode is null!");
            return;
        }
        mHomeMenuList.update(item);
    }

    // Returns an empty string when no list has been built for the current mode.
    public String getHistoryTestResult() {
        String result = "";
        HomeMenuList mHomeMenuList = mMenuMap.get(mTestMode);
        if (mHomeMenuList != null) {
            result = mHomeMenuList.getHistoryTestResult();
        }
        return result;
    }

    // An empty mode, or the mode already in use, is ignored, so the module and the stored action
    // stay unchanged.
    public void setTestMode(String mode) {
        if (TextUtils.isEmpty(mode) || mTestMode.equals(mode)){
            return;
        }

        CitLog.i(TAG, "set test mode:" + mode);
        mTestMode = mode;
        // Stored so that getCurrentModeMenuList can restore this mode if mCurrentModule is found
        // null later.
        CitPreference.get().setString("pref_last_test_mode_action",mode);

        // With no module for the action, the default module is used while mTestMode keeps the
        // requested action, so that action's cached list holds every item.
        mCurrentModule = mPmTestConfigParse.getTestModuleForAction(mode);
        if (mCurrentModule == null) {
            setDefaultTestMoudle();
        }
    }

    public String getTestMode() {
        return mTestMode;
    }

    public boolean allFastTestFinished(){
        return mAllFastTestFinished;
    }

    public void setAllFastTestFinished(boolean flag){
        mAllFastTestFinished = flag;
    }

    // Finds currentActivity in the current list and starts the item after it, returning true only
    // in that case. For the list [A, B, C], current B starts C and returns true; current C sets
    // the finished flag and returns false. On the last item during fast test, a device whose
    // product or device name is "grus" also opens FastTestResultActivity. A null or empty list, or
    // an unknown class, returns false.
    public boolean executeNextTest(Context activity, String currentActivity) {
        boolean hasNextItem = false;
        if (mCurrentModeMenuList != null && !mCurrentModeMenuList.isEmpty()) {
            for (int i = 0; i < mCurrentModeMenuList.size(); i++) {
                if (TextUtils.equals(mCurrentModeMenuList.get(i).className, currentActivity)) {
                    if (i != mCurrentModeMenuList.size() - 1) {
                        //execute next test item
                        hasNextItem = true;
                        exectueTest(activity, mCurrentModeMenuList.get(i + 1));
                        break;
                    } else {
                        mAllFastTestFinished = true;
                        if(CitLauncherActivity.mIsFastTest &&
                                (Build.PRODUCT.toLowerCase().equals("grus") || Build.DEVICE.toLowerCase().equals("grus"))) {
                            Intent intent = new Intent(activity, FastTestResultActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        } else {
            return hasNextItem;
        }
        CitLog.d(TAG, "execute next test item:" + currentActivity);
        return hasNextItem;
    }

    // Creates an instance of the item's class only to test its type. A CitBaseActivity is started
    // with the item's filter list under FILTER_EXTRA, an IProxy runs execute on the context, and
    // any other type does nothing. A missing class or a SecurityException is swallowed without
    // logging.
    public static void exectueTest(Context context,
                                   HomeMenuItem menuItem) {
        if (menuItem == null) {
            CitLog.d(TAG, "run test is null!!!!!");
            return;
        }
        try {
            Class<?> clazz = Class.forName(menuItem.className);
            Object obj = clazz.newInstance();
            if (obj instanceof CitBaseActivity) {
                // The config item is selected before the screen starts, so the screen finds it as
                // the current item.
                selectConfigItem(menuItem.className);
                Class<? extends CitBaseActivity> cls = (Class<? extends CitBaseActivity>) Class.forName(menuItem.className);
                if (cls != null) {
                    Intent tent = new Intent(context, cls);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(FILTER_EXTRA, menuItem.filterList);
                    tent.putExtras(bundle);
                    // Only an Activity can receive a result; other contexts start the screen
                    // without a request code.
                    if (context instanceof Activity) {
                        // The row's place comes back with the screen's result, which the home
                        // records (AbHomeActivity.onActivityResult); -1 asks for none.
                        ((Activity) context).startActivityForResult(tent,
                                getInstance().mCurrentModeMenuList.indexOf(menuItem));
                    } else {
                        context.startActivity(tent);
                    }
                }
            }else if(obj instanceof IProxy){
                IProxy proxy = (IProxy)obj;
                proxy.execute(context);
            }
        } catch (ClassNotFoundException | SecurityException e) {
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        CitLog.d(TAG, "execute current test item:" + menuItem.className);
    }

    // The row's item in the per-test config becomes the current one, which its screen reads
    // (getCurConfigTable, getCurMenuItem); -1 when the config names none for the class.
    private static void selectConfigItem(String className) {
        HomeMenuConfigManager config = HomeMenuConfigManager.getInstance();
        List<?> items = config.getMenuItemList();
        // Reset first, so a class that no config item maps to leaves -1 selected.
        config.setCurTestPos(-1);
        for (int i = 0; i < items.size(); i++) {
            // Each config item's name is mapped to a class name, and the first match wins.
            if (className.equals(HomeMenuNameActivityMapping.getClassName(((MenuItem) items.get(i)).name))) {
                config.setCurTestPos(i);
                return;
            }
        }
    }

    // Both parsers are called with null, and their results are kept in fields for the lifetime of
    // the singleton. The elapsed milliseconds for parsing and item collection are logged.
    private void initEnv() {
        long start = System.currentTimeMillis();
        mPmTestConfigParse = new PMTestItemConfigParse();
        mPmTestConfigParse.parse(null);
        mTestMappingParse = new TestItemMappingParse();
        mTestMappingList = mTestMappingParse.parse(null);
        mAllMenuList = getMenuList();
        CitLog.i(TAG, "init env consuming time:" + (System.currentTimeMillis() - start));
    }

    public String getResultFilePath(){
        // mCurrentModule must be set; for example, a module whose resutlFileName is "abc" gives
        // "data/data/com.miui.cit/abc.dat".
        String path = TEST_RESULT_PATH + mCurrentModule.resutlFileName + ".dat";
        CitLog.i(TAG, "result_path:" + path);
        return path;
    }

    public boolean getResultPreference(){
        // The key is "pref_" followed by the module id, for example "pref_default_module"; a key
        // that was never written reads as false.
        boolean result = CitPreference.get().getBoolean("pref_" + mCurrentModule.id, false);
        CitLog.i(TAG, "result preference key:pref_" + mCurrentModule.id + ",value:"+result);
        return result;
    }

    public void setResultPreference(boolean marked){
        CitPreference.get().setBoolean("pref_" + mCurrentModule.id, marked);
    }
}
