/*
 * Runnable that dispatches on a selector to one screen action. For each case, target and arg are
 * cast to that screen's activity and payload types, so a mismatched pair throws
 * ClassCastException. The cases that touch views must be handed to the UI thread.
 */
package n;

import android.os.Handler;

import com.miui.cit.hardware.CitVersionCheckActivity;

/**
 * A small task of a test screen, chosen by its selector and run by the thread it is handed to
 * (a worker thread or the UI thread):
 * 12: CitVersionCheckActivity reads the eSE (blocking) and then tells its main-thread handler
 * (arg) to show the result.
 * Other selectors belong to other screens; add their case here.
 */
public class ScreenTask implements Runnable {
    private final int mSelector;
    private final Object mTarget;
    private final Object mArg;

    public ScreenTask(int selector, Object target, Object arg) {
        mSelector = selector;
        mTarget = target;
        mArg = arg;
    }

    @Override
    public void run() {
        switch (mSelector) {
            case 12:
                ((CitVersionCheckActivity) mTarget).getEseInfo();
                ((Handler) mArg).sendEmptyMessage(12);
                break;
            case 4:
                // CitFanHardwareCheck: shows the check tip (arg).
                ((com.miui.cit.auxiliary.CitFanHardwareCheck) mTarget).curStatusTv.setText((String) mArg);
                break;
            case 5: {
                // CitGnssPathLossToolTest: shows the path-loss rows (arg: list of name/pathLoss maps).
                com.miui.cit.auxiliary.CitGnssPathLossToolTest act = (com.miui.cit.auxiliary.CitGnssPathLossToolTest) mTarget;
                // Each run builds a fresh adapter that replaces the previous one; the name and
                // pathLoss keys feed text1 and text2 of each row.
                act.sAdapter = new android.widget.SimpleAdapter(act, (java.util.List) mArg,
                        android.R.layout.simple_list_item_2, new String[]{"name", "pathLoss"},
                        new int[]{android.R.id.text1, android.R.id.text2});
                act.pathLossTv.setAdapter(act.sAdapter);
                break;
            }
            case 7: {
                // CitUWBHardwareCheck: the RF test's antenna configuration was refused (arg: the
                // result), so the current check shows its failure.
                com.miui.cit.auxiliary.uwb.CitUWBHardwareCheck check = (com.miui.cit.auxiliary.uwb.CitUWBHardwareCheck) mTarget;
                (check.curCheckItem == 2 ? check.mTra2tv : check.mTra1tv)
                        .setText("TRA" + check.curCheckItem + " check failed: " + mArg);
                break;
            }
            // Unknown selectors do nothing.
            default:
                break;
        }
    }
}
