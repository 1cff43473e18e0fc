/*
 * A main-thread handler for modem RF antenna messages. Codes 1 to 3 are only logged. Code 4 marks
 * the modem reset as done: it re-enables the test button, refreshes the views and closes the
 * progress dialog.
 */
package f0;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.miui.cit.modem.CitRfAntMainActivity;

/**
 * Main-thread handler of the modem RF antenna screen: NV setting, NV sync and modem restart are
 * not supported (logged only); MSG_MODEM_RESET_DONE re-enables the test button, refreshes the views
 * and dismisses the progress dialog.
 */
public class RfAntHandler extends Handler {
    private static final String TAG = "CitRfAntMainActivity";
    private final CitRfAntMainActivity mActivity;
    private final int mId;

    public RfAntHandler(CitRfAntMainActivity activity, int id) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mId = id;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Log.d(TAG, "Message MSG_MODEM_SET_NV_CONFIG is not support now");
                break;
            case 2:
                Log.d(TAG, "Message MSG_MODEM_WAIT_NV_SYNC is not support now");
                break;
            case 3:
                Log.d(TAG, "Message MSG_MODEM_RESET_START is not support now");
                break;
            case 4:
                Log.d(TAG, "Message MSG_MODEM_RESET_DONE");
                // Because this handler runs on the main looper, the activity's views can be
                // touched directly here.
                mActivity.mDRxPRxTestBtn.setEnabled(true);
                mActivity.refreshPrxDrxViews();
                if (mActivity.mProgressDialog != null) {
                    mActivity.mProgressDialog.dismiss();
                    // Clearing the field means a repeated done message skips the dismiss, thanks
                    // to the null check above.
                    mActivity.mProgressDialog = null;
                }
                break;
            default:
                break;
        }
    }
}
