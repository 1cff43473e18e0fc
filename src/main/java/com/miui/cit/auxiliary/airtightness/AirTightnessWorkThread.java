/*
 * The thread drains mActivity.dataQueue and appends one flushed line per sample to mLogFile, which
 * must be set before start. The static handleWorkMessage takes the activity and a message code. It
 * judges the leak from the pressures the activity tracks and drives the meter link, touching views
 * only through runOnUiThread.
 */
package com.miui.cit.auxiliary.airtightness;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import l0.c_2;

/**
 * Air tightness check. As a thread: writes each queued pressure sample as "time,pressure" to the
 * run's log file until interrupted. handleWorkMessage runs the check's work-thread messages.
 */
public class AirTightnessWorkThread extends Thread {
    private static final String TAG = "CitAirTightnessCheck";
    private final CitAirTightnessCheck mActivity;
    String mLogFilePath;
    File mLogFile;

    AirTightnessWorkThread(CitAirTightnessCheck activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // Append mode keeps lines from earlier runs in the same file, and try-with-resources
        // closes the writer however the loop ends.
        try (FileWriter writer = new FileWriter(mLogFile, true)) {
            while (!isInterrupted()) {
                // take blocks until a sample is queued. An interrupt during the wait ends the
                // thread through InterruptedException, since isInterrupted is checked only between
                // samples.
                AirPressureSample sample = (AirPressureSample) mActivity.dataQueue.take();
                writer.write(sample.timeStamp + "," + sample.pressure + "\n");
                writer.flush();
            }
        } catch (InterruptedException e) {
            c_2.logDebug(TAG, "log thread stopped");
        } catch (IOException e) {
            c_2.logError(TAG, "cannot write " + mLogFilePath + ": " + e);
        }
    }

    /**
     * The check's work-thread messages. 1001: the pressure stopped falling (or 20 s passed), so the
     * check is judged: a fall below pressure_diff_threshold_config is a critical leak; otherwise the
     * share of the fall won back is compared with middle_pressure_threshold_config (middle leak) and
     * macro_pressure_threshold_config (micro leak); less is good. The verdict waits for Finish.
     * 1002 / 1003: meter connected / lost. 1004: meter ready, streaming is asked for ("aa").
     * 1005: one meter value (text, hPa).
     */
    public static void handleWorkMessage(CitAirTightnessCheck act, int what, Object obj) {
        switch (what) {
            case 1001: {
                if (!act.isChecking) {
                    return;
                }
                // Example: base 1000, minimum 940 and current 955 give a drop of 60 and a back of
                // 15, a ratio of 0.25 for the threshold tests.
                float drop = act.mBaseAirPressure - act.mMinAirPressure;
                float back = act.mCurAirPressure - act.mMinAirPressure;
                int res;
                // The first matching test wins, so a ratio at or above the middle threshold is
                // never reported as micro.
                if (drop < act.presureeDiffThreshold) {
                    res = act.CRITICAL_LEAK;
                } else if (back / drop >= act.mMiddleLeakPressureThreshold) {
                    res = act.MIDDLE_LEAK;
                } else if (back / drop >= act.mMacroLeakPressureThreshold) {
                    res = act.MICRO_LEAK;
                } else {
                    res = act.GOOD;
                }
                act.savedRes = res;
                // Verdict codes index this array and GOOD is coloured as PASS, so GOOD,
                // MICRO_LEAK, MIDDLE_LEAK and CRITICAL_LEAK must be 0 to 3 in that order.
                String[] names = {"PASS", "FAIL: micro leak", "FAIL: middle leak", "FAIL: critical leak"};
                act.resShow = names[res] + String.format(" (fall %.1f Pa, back %.1f Pa)", drop, back);
                SpannableStringBuilder sb = new SpannableStringBuilder(act.resShow);
                // Only the verdict words are coloured, green for GOOD and red otherwise; the
                // numbers stay in the default colour.
                sb.setSpan(new ForegroundColorSpan(res == act.GOOD ? Color.GREEN : Color.RED), 0,
                        names[res].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                act.checResSpanSb = sb;
                act.runOnUiThread(() -> act.mFinishBt.setEnabled(true));
                break;
            }
            case CitAirTightnessCheck.MSG_BT_STATE_CONN:
                act.changeTgBtStat(true);
                act.runOnUiThread(() -> act.findViewById(com.miui.cit.R.id.data_input_check).setEnabled(true));
                break;
            case CitAirTightnessCheck.MSG_BT_STATE_DISCONN:
                act.changeTgBtStat(false);
                break;
            case CitAirTightnessCheck.MSG_BT_SEND_READY:
                act.writeDataToBLE(com.miui.cit.utils.CitUtils.hex2Bytes("aa"));
                break;
            case CitAirTightnessCheck.MSG_BT_READ_PRESSURE_DATA:
                if (obj instanceof byte[]) {
                    try {
                        // The meter value arrives as ASCII text; e.g. the bytes of " 1013.2" parse
                        // to 1013.2. Text that is not a number is logged and dropped.
                        float hpa = Float.parseFloat(new String((byte[]) obj, StandardCharsets.US_ASCII).trim());
                        // The time stamp is taken on arrival, in milliseconds, unlike sensor
                        // readings, which carry their own event time stamp.
                        act.runOnUiThread(() -> act.processAirPresureData(hpa, System.currentTimeMillis()));
                    } catch (NumberFormatException e) {
                        c_2.logError(TAG, "bad meter value");
                    }
                }
                break;
            default:
                break;
        }
    }
}
