/*
 * Drives each satellite test as a chain of messages on a worker looper: what 1001 prepares, 1000
 * measures, and some steps post their own follow-ups with delays. The selector decides which
 * screen type the activity is cast to, so a mismatched pair throws ClassCastException on the first
 * message. Finishing paths set hasFinished or isChecking, stop the module, store the result for
 * auto test and post view updates through runOnUiThread, because views may only be touched on the
 * UI thread.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.miui.cit.hardware.SatComHardWare.CitSatCommunicationChipDetectionActivity;
import com.miui.cit.hardware.SatComHardWare.CitSatCommunicationRXTestActivity;
import com.miui.cit.hardware.SatComHardWare.CitSatCommunicationTXTestActivity;
import com.miui.cit.hardware.SateliteComHardwareForO1.CitSateliteCommunicationBasicInfoActivity;
import com.miui.cit.hardware.SateliteComHardwareForO1.CitSateliteCommunicationSIMCheckActivity;
import com.miui.cit.hardware.SateliteComHardwareForO1.CitSateliteCommunicationTXTestO1Activity;

import a0.SatelliteHelper;
import l0.c_2;

/**
 * Worker-looper handler of the satellite test screens, chosen by the selector:
 * 23 chip detection, 24 RX, 25 TX, 26 O1 basic info, 27 O1 SIM check, 28 O1 TX.
 * Each step that talks to the module runs here, off the UI thread; the verdict is shown on the
 * UI thread, and in auto test the screen's autoTestFinish() reports it (FINISH_TEST_CMD 1003).
 */
public class SatHandler extends Handler {
    private static final String TAG = "SatHandler";
    /**
     * Test-mode commands of the O1 module: start, transmit, and the transmit-power query, which
     * answers e.g. "^PDPOWER:250".
     */
    private static final String O1_TX_START_CMD = "AT^PDTEST=1";
    private static final String O1_TX_MODE_CMD = "AT^PDTX=1";
    private static final String O1_TX_POWER_QUERY = "AT^PDPOWER?";
    /** Satellite check of the SIM card in a slot (0 or 1): the module answers OK when it passes. */
    private static final String O1_SIM_TEST_CMD = "AT^SATSIMTEST=";
    /**
     * Limits TX reads: with repeatCount starting at 0, failures on reads 1 and 2 retry, and a
     * failure on read 3 stands.
     */
    private static final int TX_MAX_READS = 3;

    private final Activity mActivity;
    /**
     * Fixed for the handler's lifetime, and it must match the type of the activity passed with it.
     */
    private final int mWhich;

    public SatHandler(Activity activity, Looper looper, int which) {
        super(looper);
        mActivity = activity;
        mWhich = which;
    }

    @Override
    public void handleMessage(Message msg) {
        // An unknown selector ignores every message.
        switch (mWhich) {
            case 23:
                handleChip((CitSatCommunicationChipDetectionActivity) mActivity, msg.what);
                break;
            case 24:
                handleRx((CitSatCommunicationRXTestActivity) mActivity, msg.what);
                break;
            case 25:
                handleTx((CitSatCommunicationTXTestActivity) mActivity, msg.what);
                break;
            case 26:
                // Only what 1000 is handled for basic info; other messages are dropped.
                if (msg.what == 1000) {
                    ((CitSateliteCommunicationBasicInfoActivity) mActivity).execCmd();
                }
                break;
            case 27:
                handleSim((CitSateliteCommunicationSIMCheckActivity) mActivity, msg.what);
                break;
            case 28:
                handleTxO1((CitSateliteCommunicationTXTestO1Activity) mActivity, msg.what);
                break;
            default:
                break;
        }
    }

    /**
     * This blocks the worker looper, not the UI; an interrupt is printed and the wait just ends
     * early.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Powers the protocol stack down after a finished test. */
    private void closeProtocol() {
        // Two calls on the shared a0.a_2.a object, in this order; each finishing path makes them
        // after the verdict is computed.
        a0.a_2.a.l();
        a0.a_2.a.b(mActivity.getApplicationContext());
    }

    private void handleChip(CitSatCommunicationChipDetectionActivity a, int what) {
        if (what == 1001) {
            // The HWID query is optional: it is skipped when the screen has no command, and its
            // reply is only logged.
            if (!TextUtils.isEmpty(a.mHWIDcmd)) {
                c_2.logDebug(TAG, "hwid cmd result: " + a0.a_2.a.i(a.mHWIDcmd));
            }
            // After a short pause, the detection step is queued on this same handler, so it runs
            // after any messages already waiting.
            sleep(200);
            sendEmptyMessage(1000);
        } else if (what == 1000) {
            a.startChipDetection();
            // Both DSPVER and RFIC must pass.
            boolean pass = a.isDSPVERPass && a.isRFICPass;
            a.hasFinished = true;
            closeProtocol();
            a.runOnUiThread(() -> {
                a.mTipTextView.setText("DSPVER: " + (a.isDSPVERPass ? "PASS" : "FAIL")
                        + "\nRFIC: " + (a.isRFICPass ? "PASS" : "FAIL"));
                // Runs inside the UI lambda on the captured local; message 1003 is sent only when
                // the screen's handler exists.
                showVerdict(a, pass, a.mAutoTestMode);
            });
            a.mAutoTestResult = pass;
        }
    }

    private void handleRx(CitSatCommunicationRXTestActivity a, int what) {
        if (what == 1001) {
            a.execPrepareCmd();
        } else if (what == 1000) {
            a.execAGC();
            boolean pass = a.isPass;
            a.hasFinished = true;
            closeProtocol();
            a.mAutoTestResult = pass;
            a.runOnUiThread(() -> {
                a.mTipTextView.setText(pass ? "PASS" : "FAIL");
                showVerdict(a, pass, a.mAutoTestMode);
            });
        }
    }

    private void handleTx(CitSatCommunicationTXTestActivity a, int what) {
        if (what == 1001) {
            a.execPrepareCmd();
        } else if (what == 1000) {
            double power = a.getPowerVal();
            // A configured two-value range wins: with range {30, 36}, a power of 31.5 passes. Any
            // other length, or no range, uses 34 ± 5, so 31.5 still passes but 28.9 fails.
            if (a.mPowerRange != null && a.mPowerRange.length == 2) {
                a.isPass = a.mPowerRange[0] <= power && power <= a.mPowerRange[1];
            } else {
                a.isPass = Math.abs(34 - power) <= 5;
            }
            // a failed reading is tried again a few times before the verdict
            if (!a.isPass && ++a.repeatCount < TX_MAX_READS) {
                // Re-queues step 1000 a second later rather than sleeping, so the looper stays
                // free in between.
                sendEmptyMessageDelayed(1000, 1000);
                return;
            }
            // Copied into an effectively final local so the UI lambda can capture it.
            boolean pass = a.isPass;
            a.hasFinished = true;
            closeProtocol();
            a.mAutoTestResult = pass;
            a.runOnUiThread(() -> {
                a.mTipTextView.setText("TX power: " + power + "\n" + (pass ? "PASS" : "FAIL"));
                showVerdict(a, pass, a.mAutoTestMode);
            });
        }
    }

    /**
     * Shared by chip, RX and TX: the fail button is always enabled, and the pass button only on a
     * passing verdict.
     */
    private static void showVerdict(com.miui.cit.view.CitBaseActivity a, boolean pass, boolean auto) {
        a.setPassButtonEnable(pass);
        a.setFailButtonEnable(true);
        if (auto && a.mHandler != null) {
            a.mHandler.sendEmptyMessage(1003);
        }
    }

    private void handleSim(CitSateliteCommunicationSIMCheckActivity a, int what) {
        // Only 1000 and 1001 are slot requests; any other what is ignored.
        if (what != 1000 && what != 1001) {
            return;
        }
        // The message code picks the slot: 1000 gives slot 0 (SIM 1) and 1001 gives slot 1 (SIM
        // 2), sent as AT^SATSIMTEST=0 or AT^SATSIMTEST=1.
        int slot = what - 1000;
        a.isChecking = true;
        String reply = SatelliteHelper.INSTANCE.sendAtCommand(O1_SIM_TEST_CMD + slot);
        c_2.logDebug(TAG, "sim " + (slot + 1) + " satellite check: " + reply);
        // A null reply fails, and any reply containing OK anywhere passes.
        boolean pass = reply != null && reply.contains("OK");
        // Test mode is stopped before the UI update, whatever the result.
        SatelliteHelper.INSTANCE.stopTest();
        a.isChecking = false;
        a.runOnUiThread(() -> {
            if (slot == 0) {
                a.hasSIM1Pass = pass;
                a.sim1ResTv.setText(pass ? "PASS" : "FAIL");
                // A passed slot disables its button; a failed slot keeps it enabled for another
                // try.
                a.sim1CheckBt.setEnabled(!pass);
            } else {
                a.hasSIM2Pass = pass;
                a.sim2ResTv.setText(pass ? "PASS" : "FAIL");
                a.sim2CheckBt.setEnabled(!pass);
            }
            // Called after either slot changes, so the screen can combine both flags.
            a.checkPass();
        });
    }

    private void handleTxO1(CitSateliteCommunicationTXTestO1Activity a, int what) {
        // The steps chain themselves: 1000 starts test mode, 1001 turns on transmit 300 ms later,
        // 1002 reads the power 2 s after that, then 1003 stops the test; each reply is appended to
        // resultSb.
        switch (what) {
            case 1000:
                a.isChecking = true;
                // A null reply is appended as the text null, as StringBuilder.append does.
                a.resultSb.append(SatelliteHelper.INSTANCE.sendAtCommand(O1_TX_START_CMD)).append("\n");
                sendEmptyMessageDelayed(1001, 300);
                break;
            case 1001:
                a.resultSb.append(SatelliteHelper.INSTANCE.sendAtCommand(O1_TX_MODE_CMD)).append("\n");
                sendEmptyMessageDelayed(1002, 2000);
                break;
            case 1002: {
                String reply = SatelliteHelper.INSTANCE.sendAtCommand(O1_TX_POWER_QUERY);
                // A reply of ^PDPOWER:250 followed by OK becomes ^PDPOWER:250; a null reply
                // becomes empty text, and checkPass receives it as is.
                String power = reply == null ? "" : reply.replace("OK", "").trim();
                boolean pass = a.checkPass(power);
                a.resultSb.append(power).append("\n").append(pass ? "TEST PASS" : "TEST FAIL");
                a.runOnUiThread(() -> {
                    a.mTestPanelTextView.setText(a.resultSb.toString());
                    a.setPassButtonEnable(pass);
                });
                // Queues the stop step so test mode ends once the result is posted.
                sendEmptyMessage(1003);
                break;
            }
            case 1003:
                SatelliteHelper.INSTANCE.stopTest();
                a.isChecking = false;
                break;
            default:
                break;
        }
    }
}
