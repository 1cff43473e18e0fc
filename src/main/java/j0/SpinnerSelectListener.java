/*
 * Records spinner picks on CitRfAntMainActivity: the parent's view id decides which activity field
 * gets the position. The RAT and mode picks are also logged, by looking the position up in the
 * activity's static name arrays.
 */
package j0;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.miui.cit.R;
import com.miui.cit.modem.CitRfAntMainActivity;

/**
 * One listener for the three spinners of the modem RF antenna screen, told apart by view id.
 */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * Same tag as the activity, so these lines appear next to the activity's own log output.
     */
    private static final String TAG = "CitRfAntMainActivity";
    private final CitRfAntMainActivity mActivity;

    public SpinnerSelectListener(CitRfAntMainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.spinner_rat) {
            mActivity.mDRxPRxRatIdx = pos;
            // pos indexes the static array, so the array must hold an entry for every spinner item
            // or this throws.
            Log.d(TAG, "RAT = " + CitRfAntMainActivity.mPRxDRxRATArr[pos]);
        } else if (viewId == R.id.spinner_mode) {
            mActivity.mDRxPRxModeIdx = pos;
            Log.d(TAG, "mode = " + CitRfAntMainActivity.mPRxDRxModeArr[pos]);
        } else if (viewId == R.id.set_antenpos) {
            // Stored without a log line.
            mActivity.mAntPosSetting = pos;
        }
    }

    /**
     * Leaves the last recorded indexes unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
