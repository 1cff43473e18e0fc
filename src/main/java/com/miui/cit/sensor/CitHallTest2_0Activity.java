/*
 * Drives a hall sensor test screen whose progress is held in a HallSensorTestHelper. onCreate
 * builds the helper from the config item named by this class's @Configuration annotation. It then
 * adds a HallTestView over the window, showing the first entry of the helper's sensor list.
 * onResume runs the helper's startWatch on a background thread, and onDestroy interrupts that
 * thread and sets the exit flag. The pass count and the status of the matching list entry are
 * saved to the instance state bundle and read back, so a recreated screen resumes at the same
 * step.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.HallTestView;

import java.util.List;

@com.miui.cit.manager.Configuration("home_sensor_hall_test_2")
public class CitHallTest2_0Activity extends CitBaseActivity {
    private static final String TAG = "CitHallTest2_0Activity";
    private boolean hasBeenRestart = false;  // 执行过onRestart后设置为true
    /**
     * Holds the progress this screen reads and writes: the pass count, the sensor info list, the
     * watch thread and its exit flag.
     */
    protected HallSensorTestHelper mHallSensorTestHelper;
    private List hallSensorInfoList;
    protected HallTestView mHallTestView;
    /**
     * Values read back from the saved bundle; they stay -1 until onRestoreInstanceState runs.
     */
    private int mRestoreCurCount = -1;
    private int mRestoreCurState = -1;
    /**
     * Set by onRestoreInstanceState and cleared by onResume once it has started a new watch
     * thread.
     */
    private boolean hasBeenRestore = false;
    TextView mTextView;

    @Override
    public int getSubContentView() {
        return R.layout.activity_hall_test2_0;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_for_hall_test);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_for_hall_test);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.summary_for_hall_test);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "onCreate");
        mTextView = (TextView) findViewById(R.id.circle_value);
        settingFullScreen();
        mHallSensorTestHelper = new HallSensorTestHelper(new HallTestChangeReceiver(this));
        // Each screen reads its own item, named by its @Configuration (the pen hall screen has its own).
        com.miui.cit.manager.ConfigManager.ConfigTable curConfigTable = HomeMenuConfigManager.getInstance()
                .getItemConfig(getClass().getAnnotation(com.miui.cit.manager.Configuration.class).value());
        // init must run before initHallArea, which reads the list the helper holds after init.
        mHallSensorTestHelper.init(curConfigTable);
        setPassButtonEnable(false);
        initHallArea();
    }

    private void initHallArea() {
        hallSensorInfoList = mHallSensorTestHelper.mHallSensorInfoList;
        // With no sensor entries the screen keeps running without a HallTestView, and
        // mHallTestView stays null.
        if (hallSensorInfoList == null || hallSensorInfoList.size() <= 0) {
            l0.c_2.logError(TAG, "get the hall sensor info list failed !");
            return;
        }
        mHallTestView = new HallTestView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mHallTestView.setLayoutParams(params);
        // The first entry is shown here. Elsewhere list entries are cast to
        // HallSensorTestHelper.HallSensorInfo, so the elements must satisfy both casts.
        mHallTestView.updateCircleInfo((HallTestView.PointInfo) hallSensorInfoList.get(0));
        getWindow().addContentView(mHallTestView, new WindowManager.LayoutParams());
    }

    private void settingFullScreen() {
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars. The sticky immersive flag lets a swipe show them
        // for a moment before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }



    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(TAG, "onResume");
        // A watch thread starts on the first resume of this instance or after a state restore.
        // After onStop and onRestart alone, hasBeenRestart is true and hasBeenRestore is false, so
        // the thread started earlier keeps running and no second one is made.
        // onRestoreInstanceState runs before onResume, so restored progress is in place before the
        // new thread starts.
        if (!hasBeenRestart || hasBeenRestore) {
            mHallSensorTestHelper.mLoopThread = new Thread(mHallSensorTestHelper::startWatch);
            mHallSensorTestHelper.mLoopThread.start();
            hasBeenRestore = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "onDestroy,will disable mHallSensorTestHelper");
        // Nothing is stopped unless a thread exists. When one does, it is interrupted, the
        // reference is cleared and mIsExit is set.
        Thread sensorThread = mHallSensorTestHelper.mLoopThread;
        if (sensorThread != null) {
            sensorThread.interrupt();
            mHallSensorTestHelper.mLoopThread = null;
            mHallSensorTestHelper.mIsExit = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG, "onPause()");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An absent or empty list saves -1, which onRestoreInstanceState treats as nothing to
        // restore.
        if (mHallSensorTestHelper.mHallSensorInfoList == null || mHallSensorTestHelper.mHallSensorInfoList.size() <= 0) {
            outState.putInt("curCount", -1);
            return;
        }
        int _curCount = mHallSensorTestHelper.mCurPassCount.get();
        // Clamps to the last index: with three entries and a pass count of 3, the saved step is 2,
        // so the lookup below stays in bounds.
        if (_curCount >= mHallSensorTestHelper.mHallSensorInfoList.size()) {
            _curCount = mHallSensorTestHelper.mHallSensorInfoList.size() - 1;
        }
        l0.c_2.logDebug(TAG, "onSaveInstanceState,curCount: " + _curCount + ",HallSensorInfoList().size: " + mHallSensorTestHelper.mHallSensorInfoList.size());
        // Reads through hallSensorInfoList, which initHallArea set to the helper's list. The guard
        // above means the list was non-empty, so initHallArea got past its empty check.
        int _curStatus = ((HallSensorTestHelper.HallSensorInfo) hallSensorInfoList.get(_curCount)).curStatus;
        outState.putInt("curCount", _curCount);
        outState.putInt("curStatus", _curStatus);
        l0.c_2.logDebug(TAG, "onSaveInstanceState,curCount: " + _curCount + ",curStatus: " + _curStatus);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for an absent key. When only curCount = -1 was saved, curStatus reads
        // as 0 but is never applied.
        mRestoreCurCount = savedInstanceState.getInt("curCount");
        mRestoreCurState = savedInstanceState.getInt("curStatus");
        hasBeenRestore = true;
        l0.c_2.logDebug(TAG, "onRestoreInstanceState,mRestoreCurCount: " + mRestoreCurCount + ",mRestoreCurState: " + mRestoreCurState);
        if (mRestoreCurCount != -1) {
            // Writes into the helper that this instance's onCreate built, since onCreate runs
            // before the restore.
            mHallSensorTestHelper.mCurPassCount.set(mRestoreCurCount);
            HallSensorTestHelper.HallSensorInfo sensorInfo = mHallSensorTestHelper.mHallSensorInfoList.get(mRestoreCurCount);
            sensorInfo.curStatus = mRestoreCurState;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        hasBeenRestart = true;
        l0.c_2.logDebug(TAG, "onRestart");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs each touch position and then leaves handling to the default behavior.
        l0.c_2.logDebug(TAG, "touch x=" + event.getX() + ", y=" + event.getY());
        return super.onTouchEvent(event);
    }
}
