/*
 * Checks that an SD card can be mounted, with the pass button enabled once external storage
 * reports mounted. One button mounts or unmounts the volume through the mount service, depending
 * on the current state. initResources sets the first text, label and pass state from the storage
 * state, then registers a receiver for mounted and unmounted broadcasts, which onDestroy
 * unregisters. The receiver only ever enables the pass button, so after a pass it stays enabled
 * even through a later unmount.
 */
package com.miui.cit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CitSdCardPluginDetectActivity extends CitBaseActivity {
    protected BroadcastReceiver mReceiver;
    protected TextView mSdTextView;
    protected Button mButtonPass;
    protected Button mMountButton;
    private IMountService mMountService = null;

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_sd_check;
    }

    @Override
    protected void initResources() {
        super.initResources();
        mSdTextView = (TextView) findViewById(R.id.cit_sd_text);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mMountButton = (Button) findViewById(R.id.cit_sd_mount);
        mMountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the live storage state rather than the button label, so even
                // a stale label toggles the real state.
                if (!isSdCardAvailable()) {
                    mountSdCard();
                } else {
                    unmountSdCard();
                }
            }
        });
        if (isSdCardAvailable()) {
            mSdTextView.setText(R.string.cit_sd_mount_sucess);
            mMountButton.setText(R.string.cit_sd_unmount);
            mButtonPass.setEnabled(true);
        } else {
            mSdTextView.setText(R.string.cit_sd_plugged_out);
            mMountButton.setText(R.string.cit_sd_mount);
            mButtonPass.setEnabled(false);
        }

        mReceiver = new SdCardPlugInReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI for the volume, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
    }

    protected void refreshSdButton() {
        // The label names what the next click will do: unmount while mounted, mount otherwise.
        mMountButton.setText(isSdCardAvailable() ? R.string.cit_sd_unmount : R.string.cit_sd_mount);
    }

    private void unmountSdCard() {
        IMountService mountService = getMountService();
        final String extStoragePath = Environment.getExternalStorageDirectory().toString();
        try {
            // The binder call only sends the request. The new state reaches the screen later
            // through the receiver, and only a RemoteException is shown as a failure here.
            mountService.unmountVolume(extStoragePath, true, false);
        } catch (RemoteException e) {
            mSdTextView.setText(R.string.cit_sd_fail);
        }
    }

    private void mountSdCard() {
        IMountService mountService = getMountService();
        final String extStoragePath = Environment.getExternalStorageDirectory().toString();
        try {
            // As with unmounting, success shows up later through the mounted broadcast, not here.
            mountService.mountVolume(extStoragePath);
        } catch (RemoteException e) {
            mSdTextView.setText(R.string.cit_sd_fail);
        }
    }

    /**
     * Looks up the mount service by name once and caches it. If the lookup fails it logs and
     * returns null, and the next call tries again.
     */
    private IMountService getMountService() {
        if (mMountService == null) {
            IBinder service = ServiceManager.getService("mount");
            if (service != null) {
                mMountService = IMountService.Stub.asInterface(service);
            } else {
                Log.e(getClassName(), "Can't get mount service");
            }
        }
        return mMountService;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initResources has assigned the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    protected boolean isSdCardAvailable() {
        // Only the exact MEDIA_MOUNTED state counts, so read-only, shared, checking or removed
        // storage all read as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private class SdCardPlugInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // Each broadcast is checked against the current storage state, so an event that is
                // already out of date changes nothing.
                if (isSdCardAvailable()) {
                    refreshSdButton();
                    mButtonPass.setEnabled(true);
                    mSdTextView.setText(R.string.cit_sd_mount_sucess);
                }
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                // On unmount only the label and text change, and the pass state is left as it was.
                if (!isSdCardAvailable()) {
                    refreshSdButton();
                    mSdTextView.setText(R.string.cit_sd_plugged_out);
                }
            }
        }
    }

    @Override
    public String getClassName() {
        return CitSdCardPluginDetectActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_sd_plugin_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_sd_plugin_check_summary);
    }
}
