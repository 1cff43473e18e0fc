/*
 * AsyncTask that calls startRse on citAidlBtService when it is non-null and otherwise on
 * citBtService, then toasts success or failure on the UI thread.
 */
package com.miui.cit.auxiliary;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.miui.cit.R;

/** The RSE test of the Bluetooth RSE tool, off the UI thread; the outcome is shown as a toast. */
class ToggleActionTask extends AsyncTask<Void, Void, Boolean> {
    private final CitBluetoothToolRseActivity mActivity;

    ToggleActionTask(CitBluetoothToolRseActivity activity, View view, int requestCode) {
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The AIDL service takes precedence. With neither service set, or on any exception,
            // the result is false.
            if (mActivity.citAidlBtService != null) {
                return mActivity.citAidlBtService.startRse();
            }
            if (mActivity.citBtService != null) {
                return mActivity.citBtService.startRse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        Toast.makeText(mActivity, ok ? R.string.success : R.string.failure, Toast.LENGTH_SHORT).show();
    }
}
