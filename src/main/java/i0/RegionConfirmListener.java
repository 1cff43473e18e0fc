/*
 * A dialog OK handler that dismisses the dialog and then launches a fixed external activity by
 * explicit package and class name. The vendor string is passed as the fp_vendor extra.
 */
package i0;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK button of the region confirmation before an in-display fingerprint calibration: starts the
 * calibration tool of the fingerprint vendor.
 */
public class RegionConfirmListener implements DialogInterface.OnClickListener {
    private final String mFpVendor;
    private final Context mContext;

    public RegionConfirmListener(String fpVendor, Context context) {
        mFpVendor = fpVendor;
        mContext = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClassName("com.goodix.fingerprint.setting",
                "com.goodix.fingerprint.setting.DualRubberTestActivity");
        intent.putExtra("fp_vendor", mFpVendor);
        // The target package must be installed; otherwise startActivity throws
        // ActivityNotFoundException.
        mContext.startActivity(intent);
    }
}
