/*
 * Turns the parent SAR data-check screen into a calibrate-then-collect flow. The button posts a
 * calibrate message to a worker thread. There, channel 0 is calibrated, plus channel 1 when two
 * sensors are configured. The result is shown on the UI thread, and on success a collect message
 * is sent 800 ms later. That message runs the parent's collect routine on the UI thread.
 * calbrateResult is written on the worker thread and read on the UI thread. onDestroy stops the
 * worker and drops any pending messages.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.sensor.CitSarSensorCollectDataCheckActivity;
import com.miui.cit.utils.CitLog;
import com.xiaomi.sensor.Calibrate;

public class CitSarSensorCollectAndCali_2nd extends CitSarSensorCollectDataCheckActivity{
    private static final String TAG = CitSarSensorCollectAndCali_2nd.class.getSimpleName();
    /**
     * The background thread whose looper runs every calibrate and collect message.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * The handler's two message codes: calibrate, then collect.
     */
    private static final int START_CALI_SAR_SENSOR = 1000;
    private static final int START_COLLECT_SAR_SENSOR_DATA = 1001;
    // 校准结果默认失败 ，校准成功后再获取数据
    private boolean calbrateResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.d(TAG, "onCreate");
        // The parent's fake-calibration button is hidden, and the main button is relabelled to
        // start calibration.
        mFakeCaliBt.setVisibility(View.GONE);
        mStartCollectDataBt.setText(R.string.cit_start_calibration);

        if(handlerThread == null) {
            handlerThread = new HandlerThread("workThread");
        }
        // The thread must be started before getLooper, which returns null for a thread that was
        // never started.
        handlerThread.start();
        // Bound to the worker's looper, so handleMessage and the native calibration run off the UI
        // thread.
        handler =  new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CitLog.d(TAG, "** get msg:" + msg.what+",currentThread().getName: " + Thread.currentThread().getName());
                switch (msg.what) {
                    case START_CALI_SAR_SENSOR:
                        // Calibrates channel 0. With two SAR sensors configured, channel 1 is
                        // calibrated too, and both must succeed.
                        calbrateResult = Calibrate.nativeCalibrate(33171015,0);

                        if(mSarNumConfig == 2) {
                            calbrateResult &= Calibrate.nativeCalibrate(33171015,1);
                        }

                        CitLog.d(TAG, "** calbrateResult: " + calbrateResult );
                        // The result is shown on the UI thread.
                        runOnUiThread(() -> {
                            if(calbrateResult) {
                                mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_success));
                                mTvShowCalibrateResult.setTextColor(Color.GREEN);
                                // Sent to the same worker handler, so collection starts 800 ms
                                // after a successful calibration. Nothing is queued after a
                                // failure.
                                handler.sendEmptyMessageDelayed(START_COLLECT_SAR_SENSOR_DATA, 800);
                            } else{
                                mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_fail));
                                mTvShowCalibrateResult.setTextColor(Color.RED);
                            }
                        });
                        break;
                    case START_COLLECT_SAR_SENSOR_DATA:
                        // Calls the parent's collect routine directly, on the UI thread, because
                        // this class overrides sarBtClickFunc to mean "calibrate".
                        runOnUiThread(() -> CitSarSensorCollectAndCali_2nd.super.sarBtClickFunc());
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        CitLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        CitLog.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLog.d(TAG, "onDestroy");
        if (handlerThread!= null) {
            // quitSafely still delivers messages that are already due, but drops delayed ones, so
            // a pending collect does not run after the screen is destroyed.
            handlerThread.quitSafely();
        }
        if (handler != null) {
            // Clears anything still queued on the handler, including the delayed collect message.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void sarBtClickFunc() {
        CitLog.d(TAG, "** will exec sarBtClickFunc **");
        handler.sendEmptyMessage(START_CALI_SAR_SENSOR);
    }

    @Override
    public String getClassName() {
        return CitSarSensorCollectAndCali_2nd.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_sar_sensor_collect_cali_description);
    }

    public static String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_sar_sensor_collect_cali_description);
    }

    @Override
    public String getSummary(Context context) {
        return getString(R.string.sar_sensor_test_summary);
    }

    @Override
    public ConfigManager.ConfigTable getConfigTable() {
        return super.getConfigTable();
    }
}
