/*
 * Runs a basic-information check on the satellite modem. Three AT commands are sent one by one
 * through SatelliteHelper, their replies and the IMEI3 system property are collected in resultSb,
 * and the result goes to a UiRunnable on the UI thread. onCreate starts a worker HandlerThread,
 * builds a handler on its looper and queues message 1000. execCmd sleeps between commands and
 * posts its UI work through runOnUiThread, so it does not need the UI thread itself. While
 * isChecking is set, back presses are ignored and onPause marks the test failed and stops it;
 * hasStopRequest stops onDestroy from stopping a test again after execCmd has already stopped it.
 */
package com.miui.cit.hardware.SateliteComHardwareForO1;

import a0.SatelliteHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import androidx.appcompat.app.SatHandler;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.util.Arrays;
import java.util.List;

import l0.CitLogUtil;

import n.UiRunnable;

public class CitSateliteCommunicationBasicInfoActivity extends CitBaseActivity {
    private final String TAG = CitSateliteCommunicationBasicInfoActivity.class.getName();

    private Handler mSatHandler;
    private HandlerThread workHandler = new HandlerThread("workerHandler");

    public StringBuilder resultSb;
    /**
     * Starts true and is only ever cleared, when any command gives a null or empty reply; nothing
     * here sets it back to true.
     */
    public boolean basicInfoReadRes = true;
    private boolean hasStopRequest = false;

    /**
     * Commands run in list order, so their replies appear in resultSb in this same order.
     */
    private List rxPrepareCmdist = Arrays.asList("AT+CGMR", "AT^BBICBDID?", "AT^CPID?");

    private boolean isChecking = false;

    @Override
    public String getClassName() {
        return CitSateliteCommunicationBasicInfoActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.str_sc_communication_basic_info);
    }

    @Override
    public String getSummary(Context context) {
        return CitApplication.getApp().getString(R.string.str_sc_communication_basic_info_summay);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.str_sc_communication_basic_info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CitLogUtil.log(TAG, "** onCreate **");
        resultSb = new StringBuilder();

        mTestPanelTextView.setText(2131689685);
        workHandler.start();
        mSatHandler = new SatHandler(this, workHandler.getLooper(), 26);
        mSatHandler.sendEmptyMessage(1000);

        setPassButtonEnable(false);
    }

    public final void execCmd(){
        isChecking = true;

        for (int i = 0; i < rxPrepareCmdist.size(); i++) {
            String cmdStr = (String) rxPrepareCmdist.get(i);

                String exeResult = SatelliteHelper.INSTANCE.sendAtCommand(cmdStr);
                CitLogUtil.log(TAG , "** cmd: " + cmdStr + " , exec result: "+exeResult);
                // A null reply fails the check but is still appended below, where StringBuilder
                // writes it as the text "null".
                if (null == exeResult || exeResult.isEmpty()){
                    basicInfoReadRes = false;
                }

                resultSb.append(exeResult).append("\n\n");
            // The 300 ms pause after each command means three commands take at least 900 ms, on
            // top of the modem time.
            sleepFun(300);
        }

        // Falls back to an empty string when the property is unset, so the line still reads
        // "IMEI3: ".
        String imei3 = CitLogUtil.getSystemProperty("ro.vendor.ril.imeitt", "");
        resultSb.append("IMEI3: ").append(imei3);
        CitLogUtil.log(TAG , "resultSb:" + resultSb.toString());

        runOnUiThread(new UiRunnable(13, this, imei3));

        SatelliteHelper.INSTANCE.stopTest();

        isChecking = false;
        // Set only after stopTest has run, so that onDestroy skips a second stop.
        hasStopRequest = true;
    }

    private void readBasicInfo() {
    }

    @Override
    public void onResume() {
        super.onResume();
        CitLogUtil.log(TAG, "** onResume **");
        boolean isEnable = SatelliteHelper.INSTANCE.isEnabled();
        CitLogUtil.log(TAG, "** isEnable: " + isEnable );
        if(isEnable){
            CitLogUtil.log(TAG, "should shut satelite commication in system settings " );
            Toast.makeText(getApplicationContext(), R.string.satelite_communication_in_system_setting_shut_first,Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public void onPause() {
        CitLogUtil.log(TAG, " onPause,isChecking " + isChecking );
        // Leaving the screen mid-check counts as a failure: the panel shows "TEST FAIL" and the
        // modem test is stopped.
        if(isChecking){
            mTestPanelTextView.setText("TEST FAIL");
            SatelliteHelper.INSTANCE.stopTest();
            isChecking = false;
        }

        super.onPause();
    }

    private void sleepFun(int time){
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLogUtil.log(TAG, "** onDestroy,isChecking: "+ isChecking );
        // Quitting the looper and then removing queued messages ensures that no pending work for
        // this handler runs after the activity is gone.
        if (workHandler != null) {
            workHandler.quitSafely();
        }
        if (mSatHandler != null) {
            mSatHandler.removeCallbacksAndMessages(null);
        }

        // Stops the test when execCmd never reached its own stopTest call.
        if(!hasStopRequest){
            SatelliteHelper.INSTANCE.stopTest();
            hasStopRequest = true;
        }
    }

    @Override
    public void onBackPressed() {
        CitLogUtil.log(TAG , " onBackPressed,isChecking " + isChecking);
        // Back is swallowed while commands are running.
        if(!isChecking){
            super.onBackPressed();
        }
    }
}
