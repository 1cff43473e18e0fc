/*
 * Runs a hall sensor test screen. onCreate calls openHallAidl(1), falling back to openHall(1), and
 * starts a worker thread. That thread polls the hall status in a loop and posts each reading to
 * mWorkHandler as a Message. Statuses 1 and 0 are counted and sent as HALL_NEAR and HALL_FAR, a
 * negative status ends the loop, and 3 is logged as a poll timeout. The "home_sensor_hall_test"
 * menu config sets the hall area position, an optional "fold" check and optional full-screen mode.
 * onDestroy stops the thread, clears the handler and repeats the open calls with argument 0.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.util.HashMap;

public class CitHallTestActivity extends CitBaseActivity implements Runnable{
    static final String TAG = CitHallTestActivity.class.getSimpleName();


    /**
     * Message codes for mWorkHandler. They run opposite to the raw status: hall status 1 is sent
     * as HALL_NEAR (0), and status 0 is sent as HALL_FAR (1).
     */
    private final int HALL_NEAR = 0, HALL_FAR = 1;

    protected RelativeLayout mHallArea;
    TextView mHallValueTextView;

    /**
     * Holds the result of the open call in onCreate. run() enters its polling loop only when this
     * is 0, so any other value leaves the thread idle.
     */
    private int mBinderStatus = 0;

    /**
     * Incremented only from the worker thread, through incNearCount and incFarCount.
     */
    int mHallNearCount;
    int mHallFarCount;

    private void incFarCount() {
        // The lock is the class object, so all instances of this activity share one lock for both
        // counters.
        synchronized (CitHallTestActivity.class) {
            mHallFarCount++;
        }
    }

    private void incNearCount() {
        synchronized (CitHallTestActivity.class) {
            mHallNearCount++;
        }
    }

    //thread
    volatile boolean mThreadExit;
    private Thread mWorkThread;
    public Handler mWorkHandler;

    com.miui.cit.interactive.CitMultiScreenTracker mCitMultiScreenChangedListener;
    private String checkCondition = null;

    /**
     * mThreadExit starts true, so the worker loop stays off unless run() sees a binder status of
     * 0.
     */
    public CitHallTestActivity() {
        mThreadExit = true;
        mWorkThread = null;
        mCitMultiScreenChangedListener = null;
    }

    @Override
    public String getClassName() {
        return CitHallTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689882);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689882);
    }

    @Override
    public int getSubContentView() {
        return 2131427397;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689878);
    }

    /**
     * Positions mHallArea from the menu config. With no config map, the defaults 330 and 280 are
     * used and checkCondition stays null.
     */
    public void initHallAreaLocation() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHallArea.getLayoutParams();
        HashMap<String, Object> hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_hall_test");
        int margintLeft = 330;
        int marginTop = 280;
        if (hashMap == null) {
            l0.c_2.logDebug(TAG, " ** hashMap == null, default marginLeft : " + margintLeft + ", marginTop:" + marginTop);
        } else {
            // Missing keys fall back to the same defaults as the null-config case, 330 and 280,
            // converted through l0.c_2.dpToPx before use.
            margintLeft = (int) hashMap.getOrDefault("sensor_hall_magin_left", 330);
            marginTop = (int) hashMap.getOrDefault("sensor_hall_magin_top", 280);
            // checkCondition is set only here. onCreate creates the fold tracker only when this
            // value equals "fold", so an empty or missing entry skips it.
            checkCondition = (String) hashMap.getOrDefault("sensor_hall_check_condition", "");
            R.b_2.o(R.b_2.h(" ** hashMap != null, get HallAreaLocation info, margintLeft : ", margintLeft,
                    ", marginTop:", marginTop, ",checkCondition: "), checkCondition, TAG);
        }
        layoutParams.leftMargin = l0.c_2.dpToPx(this, margintLeft);
        layoutParams.topMargin = l0.c_2.dpToPx(this, marginTop);
        mHallArea.setLayoutParams(layoutParams);
    }

    @Override
    public void initResources() {
        super.initResources();

        mHallValueTextView = (TextView)findViewById(2131230950);
        mHallArea = (RelativeLayout)findViewById(2131230947);
        initHallAreaLocation();
        mHallValueTextView.setText(2131689877);

        setPassButtonEnable(false);
        mHallValueTextView.setVisibility(View.INVISIBLE);



        R.b_2.n(new StringBuilder("** Get binder for CIT daemon conmunication:"), mBinderStatus, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        l0.c_2.logDebug(TAG,"**CitHallTestActivity, onCreate **");

        // Binder set up with argument 1 here and released with 0 in onDestroy, each trying the aidl
        // path first and then the library path.
        try {
            l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            // A return of -1 is turned into an exception so the catch block retries with
            // openHall(1). If openHall also throws, mBinderStatus keeps the value the aidl call
            // returned, for example -1, and run() will not poll.
            mBinderStatus = l0.c_2.openHallAidl(1);
            if (mBinderStatus == -1){
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            l0.c_2.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                mBinderStatus = l0.c_2.openHall(1);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        l0.c_2.logDebug(TAG, "** onCreate mBinderStatus:" + mBinderStatus);



        // The handler is created before the thread starts because run() posts to it. The null
        // check keeps one worker thread per instance.
        mWorkHandler = new HallLightWorkHandler(this, 2);
        if (mWorkThread == null) {
            mWorkThread = new Thread(this, TAG);
            mWorkThread.start();
        }

        // Applies only when the config asks for "fold". A multi-screen tracker is enabled, and
        // message 1000 is posted to the handler after 800 ms.
        if (!TextUtils.isEmpty(checkCondition) && checkCondition.equals("fold")) {
            mCitMultiScreenChangedListener = new com.miui.cit.interactive.CitMultiScreenTracker(null);
            mCitMultiScreenChangedListener.enable();
            mWorkHandler.sendEmptyMessageDelayed(1000,800);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        l0.c_2.logDebug(TAG,"**CitHallTestActivity, onDestroy **");

        // Stop thread first.
        if (mWorkThread.isAlive()) {
            // The loop checks mThreadExit and the interrupt flag at the top of each pass. A poll
            // already in progress finishes, and its message is still posted if the handler is not
            // yet null.
            mThreadExit = true;
            mWorkThread.interrupt();
            mWorkThread = null;
        }
        // Remove handler after thread exited.
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkHandler = null;

        try {
            l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            // Uses the same fallback order as onCreate, with argument 0. The first failure is not
            // printed here; only a failure of the fallback call is.
            mBinderStatus = l0.c_2.openHallAidl(0);
            if (mBinderStatus == -1) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            try {
                mBinderStatus = l0.c_2.openHall(0);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        R.b_2.n(new StringBuilder("** onDestroy mBinderStatus:"), mBinderStatus, TAG);
        // The tracker exists only if the fold condition was met in onCreate.
        if (mCitMultiScreenChangedListener != null) {
            mCitMultiScreenChangedListener.disable();
            mCitMultiScreenChangedListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG,"**CitHallTestActivity, onPause **");
    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(TAG,"**CitHallTestActivity, onResume **");

        // The config is read again on every resume. Full-screen flags are applied only when the
        // entry is true; with no map, the system bars are left unchanged.
        HashMap<String, Object> hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_hall_test");
        if (hashMap == null) {
            l0.c_2.logDebug(TAG, " ** hashMap == null,will use isFullScreen's default val :false");
        } else {
            boolean isFullScreen = (boolean) hashMap.getOrDefault("sensor_hall_test_full_screen",false);
            R.b_2.m(" ** hashMap != null, isFullScreen's val :", isFullScreen, TAG);
            if (isFullScreen) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void run() {
        l0.c_2.logDebug(TAG,"**run hall test thread!");

        // For example, if mBinderStatus is -1, mThreadExit is still true from the constructor, so
        // the while loop below never runs and run() returns after logging.
        if(0 == mBinderStatus){
            R.b_2.n(new StringBuilder("** Get binder for CIT daemon conmunication:"), mBinderStatus, TAG);
            mThreadExit = false;
        }

        while(!mThreadExit && !Thread.currentThread().isInterrupted()){
            Message msg = new Message();
            int status = -1;

            // Tries the aidl reader first and falls back to the library reader when it throws or returns
            // -1; if both fail, status stays -1 and the loop stops.
            try {
                l0.c_2.logDebug(TAG,"** will use com.xiaomi.sensor.aidl jar file ");
                status = l0.c_2.getHallStatusAidl();
                if (status == -1){
                    throw new RuntimeException("aidl jar fail");
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    status = l0.c_2.getHallStatus();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            R.b_2.k("**Got Sensor Hall Status: ", status, TAG);

            // Status 1 sends HALL_NEAR and counts a near reading. Status 0 sends HALL_FAR and
            // counts a far reading. Any negative status sends -1 and sets mThreadExit, so this is
            // the last pass. Status 3 sends -1 and keeps polling.
            if (status == 1) {
                msg.what = HALL_NEAR;
                incNearCount();
            } else if (status == 0) {
                msg.what = HALL_FAR;
                incFarCount();
            } else if (status < 0) {
                mThreadExit = true;
                msg.what = -1;
            } else if (status == 3) {
                msg.what = -1;// got nothing, kick me again.
                R.b_2.k("**poll timeout once, continue: ", status, TAG);
            }

            // onDestroy sets mWorkHandler to null, so this check skips posting once teardown has
            // cleared it.
            if (mWorkHandler != null)
                mWorkHandler.sendMessage(msg);

        }
    }


}
