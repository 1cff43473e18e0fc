/*
 * Drives a two-way radio check. It opens a serial tty through interphoneImpl, then four buttons
 * send AT commands to it, and the two mode buttons also switch audio routing with root tinymix
 * commands. The pass button starts disabled and is enabled only after the tty opened and every
 * button has succeeded at least once. Within the frequency pair and within the mode pair, a
 * success disables the pressed button and enables its partner. A nonzero AT result or a failed
 * routing step shows a message and disables all four buttons and the pass button. onDestroy closes
 * the tty and resets the transmit routing.
 */
package com.miui.cit.intercomapp;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import atutil.xiaomi.com.intercomapp.MainActivity;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class CitInterphoneTestActivity extends CitBaseActivity {
    private static final String TAG = "CitInterphoneTestActivity";
    /**
     * Device node passed to implATOpen.
     */
    private static final String TTY_DEVICE_NAME = "/dev/ttyMSM1";

    private TextView mTvShowOperResult;
    private Button mBtnSet409MHz, mBtnSet430MHz, mBtnSwitchToTransmitMode, mBtnSwitchToReceiveMode;
    /**
     * Created with new rather than started as an activity; only its implATOpen, implATExec and
     * implATClose methods are used here.
     */
    private MainActivity interphoneImpl;
    /**
     * Set in init from the open result together with mIsOpenTtySuccess; chkTty and onDestroy read
     * it.
     */
    private boolean isTtyOpened = false;

    // For record whether all buttons are clicked and the execute is successful
    private boolean mIsOpenTtySuccess;
    private boolean mIsSet409BtnClicked;
    private boolean mIsSet430BtnClicked;
    private boolean mIsSwitch2ReceiveModeBtnClicked;
    private boolean mIsSwitch2TransmitModeBtnClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interphoneImpl = new MainActivity();
        // The pass button stays off until isAllBtnClickedAndExecuteSuccess holds.
        setPassButtonEnable(false);
        init();
    }

    private void init() {
        // After this point the flags only change from false to true, so progress accumulates
        // across clicks.
        mIsOpenTtySuccess = false;
        mIsSet409BtnClicked = false;
        mIsSet430BtnClicked = false;
        mIsSwitch2TransmitModeBtnClicked = false;
        mIsSwitch2ReceiveModeBtnClicked = false;

        mTvShowOperResult = (TextView) findViewById(R.id.tv_oper_result);
        mBtnSet409MHz = (Button) findViewById(R.id.btn_set_409_mhz);
        mBtnSet430MHz = (Button) findViewById(R.id.btn_set_430_mhz);
        mBtnSwitchToTransmitMode = (Button) findViewById(R.id.btn_switch_to_transmit_mode);
        mBtnSwitchToReceiveMode = (Button) findViewById(R.id.btn_switch_to_receive_mode);

        // Rows are used by position: 0 for the first frequency button, 1 for the second, 2 for the
        // receive button and 3 for the transmit button. Each row holds a command name and a full
        // AT line ending in CR LF, and both are passed to implATExec together.
        final String[][] atcmds = {
                {"SETGROUP", "AT+DMOSETGROUP=0,409.85000,409.85000,0,0,3,0\r\n"},
                {"SETGROUP", "AT+DMOSETGROUP=0,430.13750,430.13750,0,0,3,1\r\n"},
                {"TRA", "AT+DMOTRA=0\r\n"},
                {"TRA", "AT+DMOTRA=1\r\n"},
        };

        int ret;
        // Open the tty
        mTvShowOperResult.setInputType(InputType.TYPE_CLASS_PHONE);
        // A negative return means failure; any other value counts as opened.
        ret = interphoneImpl.implATOpen(TTY_DEVICE_NAME);
        if (ret < 0) {
            isTtyOpened = false;
            mIsOpenTtySuccess = false;
            mTvShowOperResult.setText("Open TTY 失败.");
            // With the tty not open, every button is disabled, and chkTty still guards each
            // handler.
            setAllBtnStatus(false);
            setPassButtonEnable(false);
        } else {
            isTtyOpened = true;
            mIsOpenTtySuccess = true;
            mTvShowOperResult.setText("Open TTY 成功.");
        }

        mBtnSet409MHz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strMsg;
                int ret;
                if (!chkTty())
                    return;
                try {
                    ret = interphoneImpl.implATExec(atcmds[0][0], atcmds[0][1]);
                    // A return of 0 is success; any other value is shown as the error code.
                    if (ret == 0) {
                        strMsg = "设置409M成功";
                    } else {
                        strMsg = "设置409M失败:errcode=" + ret;
                    }
                    mTvShowOperResult.setText(strMsg);
                    if (ret != 0) {
                        setAllBtnStatus(false);
                        setPassButtonEnable(false);
                    } else {
                        mIsSet409BtnClicked = true;
                        // Disabling this button and enabling the other frequency button makes the
                        // two alternate.
                        mBtnSet409MHz.setEnabled(false);
                        mBtnSet430MHz.setEnabled(true);
                        if (isAllBtnClickedAndExecuteSuccess()) {
                            setPassButtonEnable(true);
                        }
                    }
                } catch (Exception e) {
                    // An exception from the AT call disables all four buttons but leaves the pass
                    // button unchanged.
                    Log.e(TAG, "Fail to exec AT command: " + atcmds[0], e);
                    mTvShowOperResult.setText("设置409MHZ抛出异常");
                    setAllBtnStatus(false);
                }
            }
        });

        mBtnSet430MHz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strMsg;
                int ret;
                if (!chkTty())
                    return;
                try {
                    ret = interphoneImpl.implATExec(atcmds[1][0], atcmds[1][1]);
                    if (ret == 0) {
                        strMsg = "设置430M成功";
                    } else {
                        strMsg = "设置430M失败:errcode=" + ret;
                    }
                    mTvShowOperResult.setText(strMsg);
                    if (ret != 0) {
                        setAllBtnStatus(false);
                        setPassButtonEnable(false);
                    } else {
                        mIsSet430BtnClicked = true;
                        // Mirror of the first frequency handler: the pair alternates back.
                        mBtnSet409MHz.setEnabled(true);
                        mBtnSet430MHz.setEnabled(false);
                        if (isAllBtnClickedAndExecuteSuccess()) {
                            setPassButtonEnable(true);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Fail to exec AT command: " + atcmds[1], e);
                    mTvShowOperResult.setText("设置430MHZ抛出异常");
                    setAllBtnStatus(false);
                }
            }
        });

        mBtnSwitchToTransmitMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strMsg;
                int ret;
                if (!chkTty())
                    return;
                // Transmit uses row 3, not row 2.
                ret = interphoneImpl.implATExec(atcmds[3][0], atcmds[3][1]);
                if (ret == 0) {
                    // Receive routing is torn down before transmit routing is applied, so the two
                    // paths are not set together. Either step failing ends the run in the same way
                    // as a bad AT result.
                    if (setParasForCloseReceive() == false) {
                        strMsg = "关闭下行失败:执行设置参数命令失败";
                        mTvShowOperResult.setText(strMsg);
                        Log.e(TAG, "Close Receive failed, execute the set receive cmds error!");
                        setAllBtnStatus(false);
                        setPassButtonEnable(false);
                    } else {
                        if (setParasForTransmit() == false) {
                            strMsg = "设置发射模式失败:执行设置参数命令失败";
                            mTvShowOperResult.setText(strMsg);
                            Log.e(TAG, "Set the interphone to transmit mode error, execute the set transmit cmds error!");
                            setAllBtnStatus(false);
                            setPassButtonEnable(false);
                        } else {
                            strMsg = "设置发射模式成功";
                            mTvShowOperResult.setText(strMsg);
                            mIsSwitch2TransmitModeBtnClicked = true;
                            mBtnSwitchToTransmitMode.setEnabled(false);
                            mBtnSwitchToReceiveMode.setEnabled(true);
                            if (isAllBtnClickedAndExecuteSuccess()) {
                                setPassButtonEnable(true);
                            }
                        }
                    }
                } else {
                    strMsg = "设置发射模式失败:errcode=" + ret;
                    mTvShowOperResult.setText(strMsg);
                    Log.e(TAG, "Set the interphone to transmit mode error, the error code = " + ret);
                    setAllBtnStatus(false);
                    setPassButtonEnable(false);
                }
            }
        });

        mBtnSwitchToReceiveMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strMsg;
                int ret;
                if (!chkTty())
                    return;
                // Receive uses row 2.
                ret = interphoneImpl.implATExec(atcmds[2][0], atcmds[2][1]);
                if (ret == 0) {
                    // Mirror of the transmit handler: transmit routing is cleared first, then
                    // receive routing is set.
                    if (setParasForCloseTransmit() == false) {
                        strMsg = "关闭上行失败:执行设置参数命令失败";
                        mTvShowOperResult.setText(strMsg);
                        Log.e(TAG, "Close Transmit failed, execute the set receive cmds error!");
                        setAllBtnStatus(false);
                        setPassButtonEnable(false);
                    } else {
                        if (setParasForReceive() == false) {
                            strMsg = "设置发射接收失败:执行设置参数命令失败";
                            mTvShowOperResult.setText(strMsg);
                            Log.e(TAG, "Set the interphone to receiver mode error, execute the set receive cmds error!");
                            setAllBtnStatus(false);
                            setPassButtonEnable(false);
                        } else {
                            strMsg = "设置接收模式成功";
                            mTvShowOperResult.setText(strMsg);
                            mIsSwitch2ReceiveModeBtnClicked = true;
                            mBtnSwitchToTransmitMode.setEnabled(true);
                            mBtnSwitchToReceiveMode.setEnabled(false);
                            if (isAllBtnClickedAndExecuteSuccess()) {
                                setPassButtonEnable(true);
                            }
                        }
                    }
                } else {
                    strMsg = "设置接收模式失败:errcode=" + ret;
                    mTvShowOperResult.setText(strMsg);
                    Log.e(TAG, "Set the interphone to receive mode error, the error code = " + ret);
                    setAllBtnStatus(false);
                    setPassButtonEnable(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if the open succeeded. The transmit routing reset runs after implATClose; it
        // only issues tinymix commands and does not use the tty.
        if (isTtyOpened) {
            interphoneImpl.implATClose();
            setParasForCloseTransmit();
        }
    }

    /**
     * Shows a message only when the tty is not open, and returns the flag so each handler can exit
     * early.
     */
    public boolean chkTty() {
        String strMsg;
        if (!isTtyOpened) {
            strMsg = "TTY没有打开，不能设置";
            mTvShowOperResult.setText(strMsg);
        }
        return isTtyOpened;
    }

    @Override
    public String getClassName() {
        return CitInterphoneTestActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.interphone_test);
    }

    /**
     * Static so a title can be read without an instance.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.interphone_test);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.interphone_test_summary);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.interphone_test_layout;
    }

    /**
     * Runs each row in order as one root program call with the flag true. executedCmd joins the
     * parts with no separators and is used only in the log. The result is logged but not checked,
     * so the method returns false only when an exception is thrown; that stops at the failing row
     * and skips the 50 ms pause.
     */
    private boolean setParasForReceive() {
        String cmds[][] = {
                {"tinymix", "'DEC1 MUX'", "'ADC2'"},
                {"tinymix", "'DEC1 Volume'", "78"},
                {"tinymix", "'ADC2 MUX'", "'INP3'"},
                {"tinymix", "'MultiMedia6 Mixer INT3_MI2S_TX'", "1"},
                {"tinymix", "'TERT_MI2S_RX Audio Mixer MultiMedia6'", "1"},
                {"tinyhostless -D 0 -P 39 -C 39 &"}
        };

        try {
            String cmd[];
            String result = "";
            String executedCmd = "";

            for (int i = 0; i < cmds.length; i++) {
                cmd = cmds[i];
                executedCmd = "";
                for (int j = 0; j < cmd.length; j++) {
                    executedCmd += cmd[j];
                }
                result = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                Log.d(TAG, "The execute cmd is: " + executedCmd + "\n" + "The result is: " + result);
            }
            SystemClock.sleep(50);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same loop as setParasForReceive. The last row of each set-up table is a single string
     * holding the whole hostless command with a trailing &, unlike the tinymix rows, which are
     * split into parts.
     */
    private boolean setParasForTransmit() {
        String cmds[][] = {
                {"tinymix", "'MultiMedia6 Mixer INT3_MI2S_TX'", "1"},
                {"tinymix", "'INT0_MI2S_RX Audio Mixer MultiMedia6'", "1"},
                {"tinymix", "'DEC1 MUX'", "'DMIC3'"},
                {"tinymix", "'RX1 MIX1 INP1'", "RX1"},
                {"tinymix", "'RDAC2 MUX'", "RX1"},
                {"tinymix", "'EAR_S'", "'Switch'"},
                {"tinymix", "'DEC1 Volume'", "110"},
                {"tinymix", "'Interphone Switch'", "'Enable'"},
                {"tinyhostless -D 0 -P 39 -C 39 &"}
        };

        try {
            String cmd[];
            String result = "";
            String executedCmd = "";

            for (int i = 0; i < cmds.length; i++) {
                cmd = cmds[i];
                executedCmd = "";
                for (int j = 0; j < cmd.length; j++) {
                    executedCmd += cmd[j];
                }

                result = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                Log.d(TAG, "The execute cmd is: " + executedCmd + "\n" + "The result is: " + result);
            }
            SystemClock.sleep(50);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sets the controls that setParasForReceive changed back to 'ZERO' or 0. DEC1 Volume is
     * rewritten with the same 78, and there is no row matching the hostless command.
     */
    private boolean setParasForCloseReceive() {
        String cmds[][] = {
                {"tinymix", "'DEC1 MUX'", "'ZERO'"},
                {"tinymix", "'DEC1 Volume'", "78"},
                {"tinymix", "'ADC2 MUX'", "'ZERO'"},
                {"tinymix", "'MultiMedia6 Mixer INT3_MI2S_TX'", "0"},
                {"tinymix", "'TERT_MI2S_RX Audio Mixer MultiMedia6'", "0"},
        };

        try {
            String cmd[];
            String result = "";
            String executedCmd = "";

            for (int i = 0; i < cmds.length; i++) {
                cmd = cmds[i];
                executedCmd = "";
                for (int j = 0; j < cmd.length; j++) {
                    executedCmd += cmd[j];
                }

                result = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                Log.d(TAG, "The execute cmd is: " + executedCmd + "\n" + "The result is: " + result);
            }
            SystemClock.sleep(50);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Counterpart of setParasForTransmit, ending with the interphone switch disabled; onDestroy
     * also calls it.
     */
    private boolean setParasForCloseTransmit() {
        String cmds[][] = {
                {"tinymix", "'MultiMedia6 Mixer INT3_MI2S_TX'", "0"},
                {"tinymix", "'INT0_MI2S_RX Audio Mixer MultiMedia6'", "0"},
                {"tinymix", "'DEC1 MUX'", "'ZERO'"},
                {"tinymix", "'RX1 MIX1 INP1'", "'ZERO'"},
                {"tinymix", "'RDAC2 MUX'", "'ZERO'"},
                {"tinymix", "'EAR_S'", "'ZERO'"},
                {"tinymix", "'DEC1 Volume'", "110"},
                {"tinymix", "'Interphone Switch'", "'Disable'"}
        };

        try {
            String cmd[];
            String result = "";
            String executedCmd = "";
            for (int i = 0; i < cmds.length; i++) {
                cmd = cmds[i];
                executedCmd = "";
                for (int j = 0; j < cmd.length; j++) {
                    executedCmd += cmd[j];
                }

                result = CitUtils.rootExecProgramWithReturn(TAG, cmd, true);
                Log.d(TAG, "The execute cmd is: " + executedCmd + "\n" + "The result is: " + result);
            }
            SystemClock.sleep(50);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Used on every failure path; nothing in this class re-enables the buttons after a failure.
     */
    private void setAllBtnStatus(boolean isEnabled) {
        mBtnSet409MHz.setEnabled(isEnabled);
        mBtnSet430MHz.setEnabled(isEnabled);
        mBtnSwitchToReceiveMode.setEnabled(isEnabled);
        mBtnSwitchToTransmitMode.setEnabled(isEnabled);
    }

    /**
     * All five flags must be true. Flags only turn true and failures disable the buttons, so this
     * first holds on the click of the last button to succeed. Example: clicking 409, 430,
     * transmit, then receive enables the pass button on the receive click.
     */
    private boolean isAllBtnClickedAndExecuteSuccess() {
        return (mIsOpenTtySuccess && mIsSet409BtnClicked && mIsSet430BtnClicked && mIsSwitch2ReceiveModeBtnClicked && mIsSwitch2TransmitModeBtnClicked);
    }
}
