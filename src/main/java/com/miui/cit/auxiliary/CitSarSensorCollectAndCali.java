/*
 * Reuses the parent's SAR collect-and-check screen but relabels its collect button as calibrate
 * and hides the fake calibration button. A click no longer runs the parent's behaviour directly:
 * sarBtClickFunc posts START_CALI_SAR_SENSOR to a Handler on a dedicated HandlerThread.
 * startCollect gives code that holds the activity a way back into the parent's click behaviour.
 * The thread starts in onCreate and quits in onDestroy.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.miui.cit.CitApplication;
import com.miui.cit.sensor.CitSarSensorCollectDataCheckActivity;

public class CitSarSensorCollectAndCali extends CitSarSensorCollectDataCheckActivity {
    static final String TAG = CitSarSensorCollectAndCali.class.getSimpleName();

    Handler handler;
    private HandlerThread handlerThread;
    static final int START_CALI_SAR_SENSOR = 1000;
    static final int START_COLLECT_SAR_SENSOR_DATA = 1001;

    boolean calbrateResult = false;

    // Lets the worker handler run the parent's click behaviour.
    public static void startCollect(CitSarSensorCollectAndCali cali) {
        cali.parentSarBtClickFunc();
    }

    public static String getItemTitle() {
        return CitApplication.getApp().getString(R.string.sar_sensor_check_title);
    }
    @Override
    public String getClassName() {
        return CitSarSensorCollectAndCali.class.getName();
    }
    @Override
    public com.miui.cit.manager.ConfigManager.ConfigTable getConfigTable() {
        return super.getConfigTable();
    }



    public String getDescription() {
        return CitApplication.getApp().getString(R.string.sar_sensor_check_title);
    }

    public String getSummary(Context context) {
        return getString(R.string.sar_sensor_check_test_summary);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "onCreate");
        mFakeCaliBt.setVisibility(View.GONE);

        mStartCollectDataBt.setText(R.string.cit_calibrate);
        if (handlerThread == null) {
            handlerThread = new HandlerThread("workThread");
        }
        handlerThread.start();
        // The handler runs on the worker thread's looper, so its messages are handled off the UI
        // thread; it is created here, so sarBtClickFunc must not run before onCreate.
        handler = new AuxiliaryHandler(this, handlerThread.getLooper(), 12);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "onDestroy");
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish, and removeCallbacksAndMessages
            // then drops anything still queued on this handler.
            handlerThread.quitSafely();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(TAG, "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG, "onPause");

    }



    @Override
    public void sarBtClickFunc() {
        l0.c_2.logDebug(TAG, "** will exec sarBtClickFunc **");
        // The click returns at once; any work for START_CALI_SAR_SENSOR happens on the worker
        // thread.
        handler.sendEmptyMessage(START_CALI_SAR_SENSOR);
    }

    /**
     * Needed because sarBtClickFunc is overridden: calling it on the instance would only post
     * another message, while super.sarBtClickFunc() reaches the parent's version.
     */
    private void parentSarBtClickFunc() {
        super.sarBtClickFunc();
    }
}
