/*
 * Runs a screen off/on cycle test: a button click, or resuming in auto test mode, starts a
 * background thread that turns the screen off and back on TEST_COUNT times with DELAY_MS pauses,
 * then enables the pass button on the UI thread. Screen off calls PowerManager's goToSleep through
 * reflection, and screen on acquires a waking wake lock and releases it straight away. In auto
 * test mode, pass and fail clicks store mAutoTestResult and finish with an intent naming the item,
 * while a timeout finishes with result code 3. mTestThread is the shared guard that keeps a second
 * run from starting while one is alive.
 */
package com.miui.cit.interactive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;

/**
 * 亮灭屏测试逻辑
 */
public class CitScreenOnOffTestActivity extends CitBaseActivity implements View.OnClickListener {
	
	private static final String TAG = CitScreenOnOffTestActivity.class.getSimpleName();

    private Context mContext = null;
    
    private PowerManager mPowerManager = null;
    public boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;
	private static final int TEST_COUNT = 5;
    private Button mStartTestBt;
    private Thread mTestThread;

	// 在 Activity 创建时初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mStartTestBt = findViewById(R.id.btn_start);
		mStartTestBt.setOnClickListener(this);
		mStartTestBt.setText("开始检测");
        // Read once here, this flag decides whether onResume starts the test without a click and
        // whether pass or fail finishes the activity directly.
        mAutoTestMode = getTestMode();
        l0.c_2.logWarn(TAG, "mAutoTestMode: " + mAutoTestMode);
		// Pass stays disabled until performScreenTest completes every cycle, so a run that throws
		// never enables it.
		setPassButtonEnable(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_start) {
			startScreenTest();
			// Nothing in this class enables the button again, so a manual run can be started once
			// per activity instance.
			mStartTestBt.setEnabled(false);
		}
	}

	private static final long DELAY_MS = 500; // 定义常量

	private void performScreenTest() {
		try {
			for (int i = 0; i < TEST_COUNT; i++) {
				l0.c_2.logDebug(TAG, "开始第 " + (i + 1) + " 次亮灭屏测试");
	
				turnScreenOff();
				// The sleeps run on mTestThread, not the UI thread; five cycles of 500 ms plus 500
				// ms take about 5 seconds in all.
				SystemClock.sleep(DELAY_MS);
				turnScreenOn();
				SystemClock.sleep(DELAY_MS);
	
				l0.c_2.logDebug(TAG, "第 " + (i + 1) + " 次亮灭屏测试完成");
			}
			l0.c_2.logDebug(TAG, TEST_COUNT + "次亮灭屏测试全部完成");
			// performScreenTest runs on mTestThread, so the view update is posted to the UI
			// thread.
			runOnUiThread(() -> setPassButtonEnable(true));
		} catch (Exception e) {
			// Any exception, including the IllegalStateException from turnScreenOff, ends the loop
			// early and skips the remaining cycles.
			l0.c_2.logException(TAG);
		}
	}
	

    public void startScreenTest() {
        // This also covers onResume calling again during a run; a finished thread is simply
        // replaced by a new one.
        if (mTestThread != null && mTestThread.isAlive()) {
            l0.c_2.logWarn(TAG, "测试已在执行中，请勿重复调用");
            return;
        }

        mTestThread = new Thread(() -> performScreenTest());
        mTestThread.start();
    }

    // 检查屏幕状态
    private boolean isScreenOn() {
        return mPowerManager.isInteractive();
    }

    private boolean isScreenOff() {
        return !isScreenOn();
    }

    // 灭屏
    private void turnScreenOff() {
        // 先检查当前状态
        if (isScreenOff()) {
            l0.c_2.logDebug(TAG, "屏幕已处于灭屏状态，无需操作");
            return;
        }

        l0.c_2.logDebug(TAG, "开始执行灭屏操作");
        try {
            // 使用反射调用隐藏的 goToSleep 方法
            Method goToSleepMethod = PowerManager.class.getMethod("goToSleep", long.class);
            // The current uptime is passed as the event time, and a failed lookup or invoke is
            // logged and rethrown unchecked.
            long goToSleepTime = SystemClock.uptimeMillis();
            goToSleepMethod.invoke(mPowerManager, goToSleepTime);
            l0.c_2.logDebug(TAG, "执行灭屏操作成功");
        } catch (Exception e) {
            l0.c_2.logException(TAG);
            // Rethrowing unchecked lets performScreenTest's catch stop the loop rather than go on
            // to turn the screen on.
            throw new IllegalStateException(e);
        }
    }

    // 亮屏
    private void turnScreenOn() {
        // 先检查当前状态
        if (isScreenOn()) {
            l0.c_2.logDebug(TAG, "屏幕已处于亮屏状态，无需操作");
            return;
        }

        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken and ON_AFTER_RELEASE
        // keeps it on after release, so the immediate release in finally still leaves it lit; the
        // 1000 ms timeout caps the hold.
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
            PowerManager.ACQUIRE_CAUSES_WAKEUP | 
            PowerManager.ON_AFTER_RELEASE, 
            TAG + ":WakeLock");
        try {
            wakeLock.acquire(1000);
            l0.c_2.logDebug(TAG, "执行亮屏操作成功");
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

	@Override
	public int getSubContentView() {
		return R.layout.activity_cit_screenonoff_test;
	}

	@Override
	public String getDescription() {
		return "亮灭屏测试";
	}

	@Override
	public String getSummary(final Context context) {
		return "点击开始按钮后开始亮灭屏测试,测试中途不要退出当前界面，不要操作其功能按钮.\n测试结束后请观察屏幕是否有闪线或者闪花等异常现象";
		}

	@Override
	public String getClassName() {

		return CitScreenOnOffTestActivity.class.getName();
	}

	public String getItemTitle() {
		return "亮灭屏测试";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAutoTestMode) {
			// Auto mode stops here when "home_screen_on_off_test" is not among the home menu item
			// names.
			if (!HomeMenuConfigManager.getInstance().getHomeMenuItemNames().contains("home_screen_on_off_test")) {
				autoTestNotAvailable("TEST_SCREENONOFF");
				return;
			}
			// Every resume in auto mode reaches this call; the alive check in startScreenTest
			// prevents overlapping runs.
			startScreenTest(); // 进入测试时，立即测试
			mStartTestBt.setEnabled(false);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/*
	 * 回调函数，用于处理自动化测试结果
	 */
	@Override
	public void autoTestFinish() {
		l0.c_2.logDebug(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
		Intent passData = new Intent();
		passData.putExtra("itemName", "TEST_SCREENONOFF");
		if (mAutoTestResult)
			setResult(Activity.RESULT_FIRST_USER, passData);
		else
			setResult(Activity.RESULT_OK, passData);
		finish();
	}
	
	@Override
	public void autoTestTimeOut() {
		l0.c_2.logDebug(TAG, "******* in autoTestTimeOut , mAutoTestResult:TEST_SCREENONOFF");
		Intent passData = new Intent();
		passData.putExtra("itemName", "TEST_SCREENONOFF");
		setResult(3, passData);
		finish();
	}
	
	@Override
	public void onPassClickListener() {
		if (mAutoTestMode) {
			mAutoTestResult = true;
			autoTestFinish();
		} else
			super.onPassClickListener();
	}

	@Override
	public void onFailClickListener() {
		if (mAutoTestMode) {
			mAutoTestResult = false;
			autoTestFinish();
		} else
			super.onFailClickListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
