/*
 * Dialog button handler that only dismisses the dialog, whichever button fired.
 */
package i0;

import android.content.DialogInterface;

/**
 * Cancel button of a confirmation dialog: closes it.
 */
public class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
