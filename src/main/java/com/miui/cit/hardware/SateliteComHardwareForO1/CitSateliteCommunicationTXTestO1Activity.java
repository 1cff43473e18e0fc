/*
 * Runs a satellite transmit-power test. onCreate starts a worker HandlerThread, builds a handler
 * on its looper and queues START_MODE after 300 ms, with the pass button disabled. START_MODE
 * through CLOSE_MDOE are the message codes 1000 to 1003. checkPass judges a modem reply of the
 * form "^PDPOWER:<n>". While isChecking is set, back presses are ignored and onPause shows "TEST
 * FAIL" and stops the satellite test.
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

import l0.CitLogUtil;

/*
 * test  satelite communication function
 */
public class CitSateliteCommunicationTXTestO1Activity extends CitBaseActivity {

    public final String TAG = "CitSateliteCommunicationTXTestO1Activity";

    private static final int START_MODE = 1000;
    private static final int TX_MODE = 1001;
    private static final int READ_MODE = 1002;
    private static final int CLOSE_MDOE = 1003;

    public Handler mSatHandler;
    private HandlerThread workHandler = new HandlerThread("workerHandler");
    public StringBuilder resultSb = new StringBuilder();



    public boolean isChecking = false;

    @Override
    public String getClassName() {
        return CitSateliteCommunicationTXTestO1Activity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.str_satelite_communication_tx_test);
    }

    @Override
    public String getSummary(Context context) {
        return CitApplication.getApp().getString(R.string.str_satelite_communication_tx_test);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.str_satelite_communication_tx_test);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLogUtil.log(TAG, "** onCreate **");
        mTestPanelTextView.setText(2131689685);

        workHandler.start();
        mSatHandler = new SatHandler(this, workHandler.getLooper(), 28);
        // The first step is delayed 300 ms instead of being sent at once.
        mSatHandler.sendEmptyMessageDelayed(START_MODE, 300);
        setPassButtonEnable(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLogUtil.log(TAG, "** onDestroy **");
        // The looper is quit and queued messages are removed, so that no pending mode step runs
        // after destroy.
        if (workHandler != null) {
            workHandler.quitSafely();
        }
        if (mSatHandler != null) {
            mSatHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onPause() {
        CitLogUtil.log(TAG, " onPause,isChecking " + isChecking );

        if(isChecking){
            mTestPanelTextView.setText("TEST FAIL");
            SatelliteHelper.INSTANCE.stopTest();
            isChecking = false;
        }

        super.onPause();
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
            finish();
        }
    }

    /**
     * The reply must not be null. Every "^PDPOWER:" is removed and the rest must parse as a plain
     * integer, so "^PDPOWER:250" gives 250, while "^PDPOWER: 250" fails to parse because of its
     * space and returns false.
     */
    public final boolean checkPass(String power){
        if(power.contains("^PDPOWER:")){
            String powerV = power.replace("^PDPOWER:","");
            int pdPower;
            try {
                pdPower = Integer.parseInt(powerV);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // The accepted range is 200 to 320 inclusive, so 200 and 320 pass while 199 and 321
            // fail.
            if(pdPower < 200 || pdPower > 320){
                return false;
            }else{
                return true;
            }
        }else{
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        CitLogUtil.log(TAG , " onBackPressed,isChecking " + isChecking);
        // Back is ignored while a test is running.
        if(!isChecking){
            super.onBackPressed();
        }
    }

}
