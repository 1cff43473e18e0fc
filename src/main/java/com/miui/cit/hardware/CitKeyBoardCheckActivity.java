/*
 * Checks physical keys against a list read from the home menu config, using one bit per key. Key
 * events from `dispatchKeyEvent` and shoulder-key broadcasts through `generateEvent` are both
 * looked up in a table keyed by key code and action. A configured match sets its bit, turns its
 * row green and drops its name from the remaining list. When every configured bit is set, Pass is
 * enabled and the global `auto_test_mode_on` flag is cleared. In auto-test mode the result is
 * decided when `generateEvent` completes the set or on any power-key release, and the remaining
 * names become the failure data for `autoTestFinish` or `autoTestTimeOut`.
 */
package com.miui.cit.hardware;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.constants.KeyboardCheckConstants;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.List;

import R.LogUtil;
import l0.Logger;

public class CitKeyBoardCheckActivity extends CitBaseActivity{

    public static final String TAG = CitKeyBoardCheckActivity.class.getSimpleName();
    private int mCurCheckedKey = 0; //校验通过的按键状态机
    // bit mask of the keys to check, built from the support_check_keys entries of the home menu config
    private int mPassCheckedKey = 0;

    private KeyAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;
    private String mAutoTestData = "";
    /**
     * Names of configured keys not yet pressed. `autoTestTimeOut` compares its size with
     * `mAllNeedCheckKeyNum` to see whether any key was pressed.
     */
    private List mRemainNeedCheckKeyNameList = new ArrayList();
    private int mAllNeedCheckKeyNum = 0; // the count of keys need to be checked
    private ContentResolver mContentResolver;
    private BroadcastReceiver myBroadcastReceiver = new ShoulderKeyReceiver(this);

    /**
     * Does nothing outside auto-test mode. An empty remaining string means pass; otherwise the
     * names become the failure data. Message 1003 is then scheduled 700 ms later.
     */
    private void checkQuitAutoTestMode() {
        //auto test
        if(mAutoTestMode) {
            String checkRes = checkAutoTestRes();
            if(TextUtils.isEmpty(checkRes)) {
                mAutoTestResult = true;
            } else {
                mAutoTestData = checkRes;
                mAutoTestResult = false;
            }
            mHandler.sendEmptyMessageDelayed(1003, 700);
        }
    }

    /**
     * Each remaining name is followed by two spaces, so names a and b give "a  b  ". An empty list
     * gives "", which `checkQuitAutoTestMode` treats as pass.
     */
    private String checkAutoTestRes() {

        StringBuilder sim = new StringBuilder();
        int mRemainCheckKeyNum = mRemainNeedCheckKeyNameList.size();
        for (int i = 0; i < mRemainCheckKeyNum; i++) {
            sim.append((String) mRemainNeedCheckKeyNameList.get(i) + "  ");
        }
        String ret = sim.toString();
        LogUtil.log("**cit key autotest res: " + ret +
                ",mRemainCheckKeyNum: " + mRemainCheckKeyNum + ",mAllNeedCheckKeyNum: " + mAllNeedCheckKeyNum, TAG);
        return ret;
    }
    private void enableKeyboardTestMode(boolean enable) {
        if (enable) {
            Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 1);
        } else {
            Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 0);
        }
    }

    /**
     * True when every mask bit is set. Example: mask 0b101 with checked 0b111 passes, while
     * checked 0b001 fails because 0b001 ≠ 0b101.
     */
    private boolean isPassed() {
        return (mCurCheckedKey & mPassCheckedKey) == mPassCheckedKey;
    }

    /**
     * The lookup key puts the key code in the upper 32 bits and the action in the lower ones; code
     * 24 with action 1 gives (24 << 32) | 1. Unlike `dispatchKeyEvent`, completing the set here
     * also calls `checkQuitAutoTestMode`.
     */
    public final void generateEvent(int keyCode, int keyAction) {
        KeyboardCheckConstants.KeyboardInfo item = KeyboardCheckConstants.sKeyEventAndKeyNumRelationship.get(((long) keyCode << 32L) | (long) keyAction);
        if (item == null) {
            return;
        }
        // Entries whose bits are not all in the configured mask are ignored.
        if ((mPassCheckedKey & item.id) != item.id) {
            Logger.v(TAG, "keyCode=" + keyCode + ",keyAction=" + keyAction + " doesn't need to be tested");
            return;
        }

        Logger.v(TAG, item.name + " is clicked");
        mCurCheckedKey |= item.id;
        updateItem(item);
        if (isPassed()) {
            Logger.v(TAG, "keyboard test is passed");
            enableKeyboardTestMode(false);
            setPassButtonEnable(true);
            checkQuitAutoTestMode();
        }
    }

    /**
     * A configured key is consumed by returning true, so it skips the default handling. Any other
     * event goes to `super`. The power-release check runs on every path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.v(TAG, event.toString());
        KeyboardCheckConstants.KeyboardInfo item = KeyboardCheckConstants.sKeyEventAndKeyNumRelationship.get(((long) event.getKeyCode() << 32) | (long) event.getAction());
        if (item == null) {
            checkPowerUpInAutoTest(event);
            return super.dispatchKeyEvent(event);
        }
        if ((mPassCheckedKey & item.id) != item.id) {
            Logger.v(TAG, "keyCode=" + event.getKeyCode() + ",keyAction=" + event.getAction() + " doesn't need to be tested");
            checkPowerUpInAutoTest(event);
            return super.dispatchKeyEvent(event);
        }

        Logger.v(TAG, item.name + " is clicked");
        mCurCheckedKey |= item.id;
        updateItem(item);
        if (isPassed()) {
            Logger.v(TAG, "keyboard test is passed");
            enableKeyboardTestMode(false);
            setPassButtonEnable(true);
        }
        checkPowerUpInAutoTest(event);
        return true;
    }

    /**
     * A power-key release in auto-test mode ends the test with the current result, even when keys
     * remain.
     */
    private void checkPowerUpInAutoTest(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_POWER && event.getAction() == KeyEvent.ACTION_UP) {
            if(mAutoTestMode) {
                Logger.v(TAG, "** in autotest mode and check power up event **");
                checkQuitAutoTestMode();
            }
        }
    }

    /**
     * Only a row currently laid out gets recoloured, since `findViewHolderForAdapterPosition`
     * returns null otherwise. `remove` drops the first equal name, so pressing a key again changes
     * nothing.
     */
    private void updateItem(KeyboardCheckConstants.KeyboardInfo item) {
        int index = mAdapter.items.indexOf(item);
        if (index < 0) {
            return;
        }
        KeyViewHolder holder = (KeyViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.nameView.setTextColor(Color.GREEN);
        }
        mRemainNeedCheckKeyNameList.remove(item.name);
    }

    /**
     * Keeps the table's order and includes the same entries that `initPassCheckedKey` put into the
     * mask.
     */
    private List initKeyboardCheckList() {
        List list = new ArrayList();
        for (int i = 0, size = KeyboardCheckConstants.sKeyEventAndKeyNumRelationship.size(); i < size; i++) {
            KeyboardCheckConstants.KeyboardInfo item = KeyboardCheckConstants.sKeyEventAndKeyNumRelationship.valueAt(i);
            if ((mPassCheckedKey & item.id) == item.id) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * A missing config falls back to a new table, which gives an empty list, a zero mask and no
     * rows. Names are lowercased on both sides, so matching ignores case. Each matching table
     * entry adds its bit, its name and one to the count.
     */
    private void initPassCheckedKey() {
        ConfigTable item = HomeMenuConfigManager.getInstance().getItemConfig("home_keyboard_check_test");
        ConfigTable table = (item == null) ? HomeMenuConfigManager.getInstance().newConfigTable() : item;
        List<String> checkKeyList = table.getList("support_check_keys", new ArrayList<>(), String.class);
        ArraySet<String> checkKeySet = new ArraySet<>();
        for (int i = 0; i < checkKeyList.size(); i++) {
            checkKeySet.add(checkKeyList.get(i).toLowerCase());
        }
        for (int i = 0, size = KeyboardCheckConstants.sKeyEventAndKeyNumRelationship.size(); i < size; i++) {
            KeyboardCheckConstants.KeyboardInfo type = KeyboardCheckConstants.sKeyEventAndKeyNumRelationship.valueAt(i);
            if (checkKeySet.contains(type.name.toLowerCase())) {
                mPassCheckedKey |= type.id;
                mRemainNeedCheckKeyNameList.add(type.name);
                mAllNeedCheckKeyNum++;
            }
        }
    }

    /**
     * The mask must be built before the row list, which filters on it. The receiver is registered
     * as exported so broadcasts from other apps reach `generateEvent`.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        initPassCheckedKey();
        mRecyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        List list = initKeyboardCheckList();
        KeyAdapter adapter = new KeyAdapter();
        adapter.items = list;
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        mContentResolver = getContentResolver();

        //add keyReceiver
        IntentFilter shoulderKeyFilter = new IntentFilter("com.miui.shoulderkey");
        registerReceiver(myBroadcastReceiver, shoulderKeyFilter, Context.RECEIVER_EXPORTED);
        Logger.v(TAG,"register shoulderKey Receiver");

        mAutoTestMode = getTestMode();
        if(mAutoTestMode) {
            super.setSummary(CitApplication.getApp().getString(R.string.auto_test),Typeface.DEFAULT_BOLD);
        }


    }

    /**
     * The flag is set while the activity is in the foreground and cleared in `onPause`.
     */
    @Override
    public void onResume() {
        super.onResume();
        enableKeyboardTestMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        enableKeyboardTestMode(false);
    }

    /**
     * Unregisters the receiver that `onCreate` registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        enableKeyboardTestMode(false);
        unregisterReceiver(myBroadcastReceiver);

    }

    /**
     * Both outcomes name the item. Result 1 carries no data, while result -1 adds the names that
     * were never pressed.
     */
    @Override
    public void autoTestFinish() {
        Logger.v(TAG,"******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        if(mAutoTestResult) {
            Intent intent = new Intent();
            intent.putExtra("itemName", "TEST_KEY");
            setResult(1, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("itemName", "TEST_KEY");
            intent.putExtra("itemData", mAutoTestData);
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * If no configured key was pressed, the remaining count still equals the total and result 3 is
     * sent without data. Example: with 3 keys and 1 pressed, 2 ≠ 3, so -1 is sent with the two
     * remaining names.
     */
    @Override
    public void autoTestTimeOut() {
        Logger.v(TAG,"******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_KEY");
        mAutoTestData = checkAutoTestRes();
        if(mRemainNeedCheckKeyNameList.size() == mAllNeedCheckKeyNum) {
            setResult(3, intent);
        } else {
            intent.putExtra("itemData", mAutoTestData);
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public String getClassName() {
        return CitKeyBoardCheckActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.keyboardcheck);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.keyboardcheck);
    }

    @Override
    public int getSubContentView() {
        return R.layout.activity_cit_key_board_check;
    }


    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.keyboard_summary);
    }

    /** Rows of the keys to check, each showing the key's display name. */
    static class KeyAdapter extends RecyclerView.Adapter<KeyViewHolder> {
        public List items = new ArrayList();

        @Override
        public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain `TextView` instances built in code rather than inflated from a
            // layout.
            TextView view = new TextView(parent.getContext());
            view.setTextSize(18);
            view.setPadding(16, 16, 16, 16);
            return new KeyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(KeyViewHolder holder, int position) {
            KeyboardCheckConstants.KeyboardInfo item = (KeyboardCheckConstants.KeyboardInfo) items.get(position);
            holder.nameView.setText(item.showName);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the `TextView` that `updateItem` recolours.
     */
    static class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        KeyViewHolder(TextView view) {
            super(view);
            nameView = view;
        }
    }

    /** Shoulder keys arrive as the "com.miui.shoulderkey" broadcast with the key code and action. */
    static class ShoulderKeyReceiver extends BroadcastReceiver {
        private final CitKeyBoardCheckActivity mActivity;

        ShoulderKeyReceiver(CitKeyBoardCheckActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1 before the table lookup.
            int keyCode = intent.getIntExtra("keycode", -1);
            int keyAction = intent.getIntExtra("action", -1);
            Logger.v(TAG, "shoulder key broadcast: keyCode=" + keyCode + ",keyAction=" + keyAction);
            mActivity.generateEvent(keyCode, keyAction);
        }
    }
}
