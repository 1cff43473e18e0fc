/*
 * Shows a list of battery values that refreshes every second. A Timer task builds or refreshes the
 * BatteryInfo entries on the timer's thread and hands the list to BatteryInfoListView. It then
 * messages mHandler, so the list redraws through notifyData. Leaving the screen by stop, back or
 * destroy runs exit, which ends the refresh loop.
 */
package com.miui.cit.battery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CommonToolbar;
import com.miui.cit.xmlconfig.BatteryInfoConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryInfoActivity extends BaseActivity {
    private static final String TAG = BatteryInfoActivity.class.getSimpleName();
    private BatteryInfoListView mListView;
    private BatteryInfoConfig mBatteryInfoConfig;
    private Timer mTimer;
    private static final long PERIOD_TIME = 1000;
    private CommonToolbar mCommonBar;
    /**
     * Built while the activity is constructed, so it uses that thread's looper. The timer task
     * only sends an empty message and leaves the adapter notification to run here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mListView.notifyData();
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_info_activity);
        mListView = (BatteryInfoListView) findViewById(R.id.list);
        mCommonBar = (CommonToolbar) findViewById(R.id.comm_bar);
        mCommonBar.setLeftText(description());
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(false);
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                CitLog.i(TAG, "timer task schedule:" + android.os.Process.myTid());
                // On the first tick the config is built and its list goes straight to the view,
                // with no notifyValue calls. It is then reused on every later tick.
                if (mBatteryInfoConfig == null) {
                    mBatteryInfoConfig = new BatteryInfoConfig();
                    List<BatteryInfo> infos = mBatteryInfoConfig.getBatteryInfoList();
                    mListView.setData(infos);
                } else {
                    List<BatteryInfo> infos = mBatteryInfoConfig.getBatteryInfoList();
                    // Later ticks ask each existing entry to refresh its own value before handing
                    // the same list over again.
                    for (BatteryInfo info : infos) {
                        info.notifyValue();
                    }
                    mListView.setData(infos);
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        // A delay of 0 makes the first load run at once; the task then repeats every PERIOD_TIME,
        // 1000 ms.
        mTimer.schedule(task, 0, PERIOD_TIME);
    }

    protected void onStop() {
        super.onStop();
        exit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
        CitLog.i(TAG, "battery info on back");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exit();
        CitLog.i(TAG, "battery info on destory");
    }
    /**
     * Shared by onStop, onBackPressed and onDestroy. Timer.cancel stops later ticks, so leaving
     * the screen in any of those ways ends the refresh.
     */
    private void exit(){
        if (mTimer != null) {
            mTimer.cancel();
        }
        finish();
    }

    @Override
    public String getClassName() {
        return BatteryInfoActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.battery_info);
    }
}
