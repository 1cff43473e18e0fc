/*
 * Trampoline screen: it reads the launch action, tells the shared HomeMenuListManager which mode
 * to run, opens the next screen and finishes itself. Its static helpers let test screens report
 * pass or fail and start the next item through that same manager, turning simple class names into
 * the full names the menu holds.
 */
package com.miui.cit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cit.constants.Constants;
import com.miui.cit.home.HomeFullActivity;
import com.miui.cit.home.HomeMenuItem;
import com.miui.cit.home.HomePartialActivity;
import com.miui.cit.manager.HomeMenuListManager;

import java.util.List;

/**
 * The program's start: the launcher icon, the dialer's secret code (MAGIC_NUMBER) and the factory
 * actions (FULL, PARTIAL, FAST_TEST, FP_TEST). It sets the test mode from the action, then opens
 * the full or partial home, or for a fast test starts the first item.
 */
public class CitLauncherActivity extends Activity {
    private static final String TAG = CitLauncherActivity.class.getSimpleName();
    private static final String FP_TEST = "com.miui.cit.action.FP_TEST";

    /**
     * Static so test screens can read the mode; every launch of this screen writes it again.
     */
    public static boolean mIsFastTest = false;
    // No action in the program asks for a run-in test, so these stay false.
    public static boolean mIsBeforeRuninTestOrAfterRuninTest = false;
    public static boolean mIsRuninTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        CitLog.i(TAG, "start action:" + action);
        // Set before the first getInstance(): the manager reads the flags when it is built.
        mIsFastTest = Constants.TEST_MODEL_FAST.equals(action);
        HomeMenuListManager manager = HomeMenuListManager.getInstance();
        manager.setTestMode(action);
        if (mIsFastTest) {
            List<HomeMenuItem> items = manager.getCurrentModeMenuList();
            // A null or empty fast-test list starts nothing, and the launcher still finishes.
            if (items != null && !items.isEmpty()) {
                HomeMenuListManager.exectueTest(this, items.get(0));
            }
        } else if (Constants.CIT_ACTION_PARTIAL.equals(action) || FP_TEST.equals(action)) {
            // FP_TEST goes to the partial home as well; any other action, including the launcher
            // icon's, gets the full home.
            startActivity(new Intent(this, HomePartialActivity.class));
        } else {
            startActivity(new Intent(this, HomeFullActivity.class));
        }
        // Finishes in every branch, so going back from the next screen does not return here.
        finish();
    }

    public static void setPassed(String className) {
        // Result codes here are 1 for pass and 0 for fail.
        setResult(className, 1);
    }

    public static void setFailed(String className) {
        setResult(className, 0);
    }

    public static boolean launchNextTest(Activity activity, String className) {
        // Returns whatever executeNextTest returns, after the name is turned into a full name.
        return HomeMenuListManager.getInstance().executeNextTest(activity, fullName(className));
    }

    private static void setResult(String className, int result) {
        // A new item carrying only className and result is handed to updateMenuList.
        HomeMenuItem item = new HomeMenuItem();
        item.className = fullName(className);
        item.result = result;
        HomeMenuListManager.getInstance().updateMenuList(item);
    }

    // The older screens name themselves by simple name; the menu holds full class names.
    private static String fullName(String className) {
        List<HomeMenuItem> items = HomeMenuListManager.getInstance().getCurrentModeMenuList();
        // Names containing a dot count as full and are kept. FooActivity matches a.b.FooActivity
        // because that ends with a dot plus the name, and the first match in menu order wins; no
        // match, or no list, returns the name unchanged.
        if (className != null && className.indexOf('.') < 0 && items != null) {
            for (HomeMenuItem item : items) {
                if (item.className != null && item.className.endsWith("." + className)) {
                    return item.className;
                }
            }
        }
        return className;
    }
}
