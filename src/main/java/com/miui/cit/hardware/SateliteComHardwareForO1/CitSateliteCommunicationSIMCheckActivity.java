/*
 * Checks both SIM slots for the satellite test. Each slot has a detect button, enabled only when
 * TelephonyManager reports that slot as SIM_STATE_READY and the slot has not already passed.
 * onCreate starts a worker HandlerThread and a handler on its looper. A click re-checks the slot,
 * shows a running text and queues message 1000 for slot 1 or 1001 for slot 2. A SIM_STATE_CHANGED
 * receiver is registered in onResume and removed in onPause, and onResume finishes at once if
 * satellite communication is already on. checkPass enables the pass button only when both pass
 * flags are true.
 */
package com.miui.cit.hardware.SateliteComHardwareForO1;

import a0.SatelliteHelper;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.SatHandler;

import b0.SimStateReceiver;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import l0.CitLogUtil;

/*
 * test  satelite communication function
 */
public class CitSateliteCommunicationSIMCheckActivity extends CitBaseActivity implements View.OnClickListener{

    public final String TAG = CitSateliteCommunicationSIMCheckActivity.class.getName();

    private Handler mSatHandler;
    private HandlerThread workHandler = new HandlerThread("workerHandler");

    public TextView sim1ResTv;
    public TextView sim2ResTv;
    public Button sim1CheckBt;
    public Button sim2CheckBt;
    /**
     * The pass flags keep a passed slot's button from being enabled again, and checkPass needs
     * both of them.
     */
    public boolean hasSIM1Pass = false;
    public boolean hasSIM2Pass = false;
    public boolean isChecking = false;

    /**
     * Null whenever no receiver is registered; the register and unregister helpers rely on this.
     */
    private SimStateReceiver mSimStateReceiver;

    @Override
    public String getClassName() {
        return CitSateliteCommunicationSIMCheckActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.sim_card_status_test);
    }

    @Override
    public String getSummary(Context context) {
        return CitApplication.getApp().getString(R.string.sc_communication_SIM_test_summary);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.sim_card_status_test);
    }

    @Override
    public int getSubContentView() {
        return R.layout.satelite_communication_sim_check_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLogUtil.log(TAG , "** onCreate **");
        setPassButtonEnable(false);

        workHandler.start();
        mSatHandler = new SatHandler(this, workHandler.getLooper(), 27);

        sim1ResTv = (TextView) findViewById(R.id.sim1_status);
        sim2ResTv = (TextView) findViewById(R.id.sim2_status);

        sim1CheckBt = (Button) findViewById(R.id.sim1_detect_btn);
        sim1CheckBt.setOnClickListener(this);
        // Both buttons stay disabled until checkBtnsState finds a ready SIM in onResume.
        sim1CheckBt.setEnabled(false);

        sim2CheckBt = (Button) findViewById(R.id.sim2_detect_btn);
        sim2CheckBt.setOnClickListener(this);
        sim2CheckBt.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        CitLogUtil.log(TAG , "** onResume **");
        boolean isEnable = SatelliteHelper.INSTANCE.isEnabled();

        CitLogUtil.log(TAG , "** isEnable: " + isEnable );
        // On this path no receiver is registered, and the unregister in onPause is then a no-op
        // because the field is still null.
        if(isEnable){
            CitLogUtil.log(TAG, "should shut satelite commication in system settings " );
            Toast.makeText(getApplicationContext(), R.string.satelite_communication_in_system_setting_shut_first,Toast.LENGTH_LONG).show();
            finish();
        }else{
            registerSimStateReceiver();
            checkBtnsState();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        CitLogUtil.log(TAG , "** " +  "onPause,isChecking: " + isChecking );

        if(isChecking){
            // A check still running when the screen is left is stopped, and the flag is cleared so
            // that back works again.
            SatelliteHelper.INSTANCE.stopTest();// stop check
            isChecking = false;
        }
        unregisterSimStateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            workHandler.quitSafely();
        }
        if (mSatHandler != null) {
            mSatHandler.removeCallbacksAndMessages(null);
        }

    }

    private void registerSimStateReceiver(){
        // The null guard stops a second registration if onResume runs again before onPause.
        if(mSimStateReceiver == null ){
            mSimStateReceiver = new SimStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            registerReceiver(mSimStateReceiver,filter);
        }
    }

    private void unregisterSimStateReceiver(){
        if(mSimStateReceiver != null ){
            // Clearing the field lets the next onResume register a fresh receiver.
            unregisterReceiver(mSimStateReceiver);
            mSimStateReceiver = null;
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.sim1_detect_btn) {
            // The slot is checked again on click, because the SIM may have left the ready state
            // after the button was enabled.
            if(checkSIMState(0)){
                sim1ResTv.setText(R.string.test_being);
                mSatHandler.sendEmptyMessage(1000);
            }else{
                CitLogUtil.log(TAG , " SIM 1 in other state");
                Toast.makeText(this, "SIM 1 not ready", Toast.LENGTH_SHORT).show();
            }
        }else if (view.getId() == R.id.sim2_detect_btn) {
            if(checkSIMState(1)){
                sim2ResTv.setText(R.string.test_being);
                mSatHandler.sendEmptyMessage(1001);
            }else{
                CitLogUtil.log(TAG , " SIM 2 in other state");
                Toast.makeText(this, "SIM 2 not ready", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        CitLogUtil.log(TAG , " onBackPressed,isChecking " + isChecking);
        if(!isChecking){
            super.onBackPressed();
        }
    }

    public final void  checkBtnsState(){
        boolean sim1State = checkSIMState(0);
        // This method only ever enables buttons; a button stays enabled even if its SIM later
        // stops being ready. For example, a ready slot 1 with hasSIM1Pass false gets its button
        // enabled, but once hasSIM1Pass is true the button is left as it is.
        if(sim1State && !hasSIM1Pass){
            sim1CheckBt.setEnabled(true);
            sim1ResTv.setText(R.string.str_sc_communication_test_sim_clickable);
        }

        boolean sim2State = checkSIMState(1);
        if(sim2State && !hasSIM2Pass){
            sim2CheckBt.setEnabled(true);
            sim2ResTv.setText(R.string.str_sc_communication_test_sim_clickable);
        }
    }

    private boolean checkSIMState(int slot){
        TelephonyManager manger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than SIM_STATE_READY counts as not ready, including absent, PIN-locked
        // and unknown.
        int simState = manger.getSimState(slot);
        CitLogUtil.log(TAG, "slotId " + slot + ",SIM_STATE_READY:"+ simState);
        boolean isReady = simState == TelephonyManager.SIM_STATE_READY;
        return isReady;
    }

    public final void checkPass(){
        // Both slots must pass; a single passed slot never enables the pass button.
        if(hasSIM1Pass && hasSIM2Pass){
            setPassButtonEnable(true);
        }
    }
}
