/*
 * Runs a set of LED test items one at a time in random order, moving to the next item only when
 * the user clicks. The constructor registers the items in a map keyed 0 to 5, shuffles them into a
 * list and starts a handler thread. executeTest walks the list on its own thread, holding the
 * mByte monitor and waiting on it after each item. onLedClickListener posts a message whose
 * handler notifies that monitor. release quits the handler thread and cancels every item.
 */
package com.miui.cit.interactive;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.miui.cit.CitApplication;
import com.miui.cit.CitBuildConfig;
import com.miui.cit.CitLog;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.model.AbLedItem;
import com.miui.cit.model.LedKeyboardItem;
import com.miui.cit.model.LedOneTorchItem;
import com.miui.cit.model.LedPowerItem;
import com.miui.cit.model.LedThreeTorchItem;
import com.miui.cit.model.LedTwoTorchItem;
import com.miui.cit.model.OledScreenBrightnessItem;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LedHelper {
    private static final String TAG = "CitLedHelper";

    /**
     * Held weakly; every item receives this same reference.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Keys 0, 1 and 2 are always present. Keys 3, 4 and 5 depend on the activity filters and the
     * navigation bar.
     */
    private Map<Integer,AbLedItem> mOriginalMap = new HashMap<Integer,AbLedItem>();
    private List<AbLedItem> mShuffleList = new ArrayList<AbLedItem>();

    private LedHelperHandler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Monitor shared by the test thread (wait) and the handler thread (notifyAll).
     */
    private Byte[] mByte = new Byte[1];

    private boolean mExecuteFinish;
    /**
     * Null while an item's execute runs, and set to that item once execute returns.
     */
    private AbLedItem mCurrentLedItem;

    public LedHelper(Activity activity){
        mActivity = new WeakReference<Activity>(activity);
        // Must run before init, which shuffles the map this fills.
        registerList();
        mHandlerThread = new HandlerThread("led_help");
        mHandlerThread.start();
        // The thread is started first because getLooper has no looper to return from an unstarted
        // thread.
        Looper looper = mHandlerThread.getLooper();
        mHandler = new LedHelperHandler(looper);
        init();
    }

    private void registerList() {
        Activity activity = mActivity.get();
        String strSwitchOne=null;
        String strSwitchOneCheck=null;
        String strSwitchTwo=null;
        String strSwitchTwoCheck=null;
        if (activity != null) {
            // The cast requires the activity to be a CitBaseActivity.
            CitBaseActivity citBaseActivity = (CitBaseActivity) activity;
            strSwitchOne = citBaseActivity.getFilterValue("softFlashTest");
            strSwitchOneCheck = "true";
            strSwitchTwo = citBaseActivity.getFilterValue("secondFlashTest");
            strSwitchTwoCheck = "true";
        }
        AbLedItem lightItem = new OledScreenBrightnessItem(mActivity);
        // A test counts as switched on only when its filter value is exactly "true"; a missing
        // filter or missing activity leaves it off.
        boolean isSoftFlashLedTest = (strSwitchOne != null && strSwitchOneCheck != null && strSwitchOne.equals(strSwitchOneCheck));
        boolean isSecondFlashLedTest = (strSwitchTwo != null && strSwitchTwoCheck != null && strSwitchTwo.equals(strSwitchTwoCheck));

        mOriginalMap.put(0,lightItem);
        mOriginalMap.put(1,new LedPowerItem(mActivity));
        mOriginalMap.put(2,new LedOneTorchItem(mActivity));

        // Key 3 is added only when secondFlashTest is not "true".
        if (!isSecondFlashLedTest) {
            mOriginalMap.put(3, new LedTwoTorchItem(mActivity));
        }
        Compate compate = CompateMgr.getCompate("compate_type");
        boolean isNavigationBar = compate.isNavigationBar(CitApplication.getApp());
        // Key 4 is added only on devices without a navigation bar.
        if(!isNavigationBar) {
            mOriginalMap.put(4, new LedKeyboardItem(mActivity));
        }
        if (isSoftFlashLedTest) {
            mOriginalMap.put(5, new LedThreeTorchItem(mActivity));
        }
    }

    public void onLedClickListener(){
        // The message reaches LedHelperHandler on the handler thread, which wakes the test thread
        // waiting in executeTest.
        mHandler.sendEmptyMessage(0);
    }

    private void init(){
        List<Integer> numberList = new ArrayList<Integer>();
        Set<Map.Entry<Integer,AbLedItem>> set = mOriginalMap.entrySet();
        Iterator<Map.Entry<Integer,AbLedItem>> iter = set.iterator();
        while (iter.hasNext()){
            Map.Entry<Integer,AbLedItem> entry = iter.next();
            Integer key = entry.getKey();
            numberList.add(key);
        }
        if (CitBuildConfig.LOGGABLE) {
            CitLog.d(TAG, "NO SHUFFLE:");
            for (Integer item : numberList) {
                CitLog.d(TAG, "item:" + item);
            }
        }
        // Example: keys [0, 1, 2, 3] may become [2, 0, 3, 1], and the items are then appended in
        // that order.
        Collections.shuffle(numberList); // shuffle
        for (Integer number : numberList) {
            AbLedItem ledItem = mOriginalMap.get(number);
            mShuffleList.add(ledItem);
        }
        if (CitBuildConfig.LOGGABLE) {
            CitLog.d(TAG, "SHUFFLE:");
            for (AbLedItem item : mShuffleList) {
                CitLog.d(TAG, "item:" + item.id);
            }
        }
    }

    public void executeTest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!CitUtils.isEmptyList(mShuffleList)) {
                    // execute runs inside the lock. A click that arrives meanwhile blocks the
                    // handler until wait releases the lock, so that notify still reaches this
                    // thread.
                    synchronized (mByte) {
                        for (int i = 0; i < mShuffleList.size(); i++) {
                            AbLedItem item = mShuffleList.get(i);
                            // Cleared before execute so cancelCurrentLedItem does nothing while an
                            // item is still starting.
                            mCurrentLedItem = null;
                            CitLog.d(TAG, "item.id = " + item.id);
                            item.execute();
                            mCurrentLedItem = item;
                            // The last item does not wait. With four items, three clicks advance
                            // the test and the fourth item runs straight to the finish flag.
                            if (i != mShuffleList.size() - 1) {
                                try {
                                    mByte.wait();// Wait
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Set only after every item has run.
                        mExecuteFinish = true;
                    }
                }
            }
        }).start();
    }

    public void cancelCurrentLedItem() {
        if (mCurrentLedItem != null) {
            mCurrentLedItem.cancel();
        }
    }

    public void release() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if (mShuffleList != null) {
            for (AbLedItem item : mShuffleList) {
                // Cancels every shuffled item, whether or not it has run yet.
                item.cancel();
            }
        }
    }

    private class LedHelperHandler extends Handler {
        public LedHelperHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Must hold mByte to call notifyAll; it wakes the test thread out of mByte.wait.
            synchronized (mByte) {
                CitLog.i(TAG, "thread notifyAll");
                mByte.notifyAll(); //Notify
            }
        }
    }

    /**
     * Returns null before the first item finishes execute and while any item's execute runs.
     */
    public AbLedItem getCurrentLedItem() {
        return mCurrentLedItem;
    }

    public boolean isExecuteFinish() {
        return mExecuteFinish;
    }

}
