/*
 * Asks the user whether to enable GPU maximum frequency and stores the answer in a vendor system
 * property. A single dialog opens on creation; confirming sets the property to "true", while the
 * cancel button or cancelling the dialog sets it to "false", and each path then finishes the
 * activity.
 */
package com.miui.cit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemProperties;

import com.miui.cit.CitLog;
import com.miui.cit.R;

public class GPUMaxfreqActivity extends Activity {
    private static final String TAG = "GPUMaxfreqActivity ";
    /**
     * Vendor property key that holds the choice as the string "true" or "false".
     */
    public static final String GPU_MAXFREQ_ENABLE = "vendor.perf.gpu_maxfreq.enable";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this).setTitle(R.string.gpu_maxfreq_title)
                .setMessage(R.string.allow_gpu_maxfreq_summary)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.screen_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SystemProperties.set(GPU_MAXFREQ_ENABLE, "true");
                        CitLog.d(TAG, "GPU maxfreq enabled");
                        finish();
                    }
                })
                .setNegativeButton(R.string.screen_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SystemProperties.set(GPU_MAXFREQ_ENABLE, "false");
                        CitLog.d(TAG, "GPU maxfreq disabled");
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                          SystemProperties.set(GPU_MAXFREQ_ENABLE, "false");
                          CitLog.d(TAG, "GPU maxfreq disabled");
                          finish();
                   }
                })
                .show();
    }

}
