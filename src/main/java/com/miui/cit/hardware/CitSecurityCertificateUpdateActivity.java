/*
 * Runs a key-provisioning check that needs a service handle and a server reply. The button's
 * listener first obtains the handle from c1.b_2.a() through mtd_initService, caching it in
 * mtd_hidl. It then calls DownloadKeydata_widevine on a background thread and posts the verdict to
 * the main thread through handler. Pass and Fail both start disabled, so neither can be chosen
 * until the button has been tapped and an outcome is known.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;

public class CitSecurityCertificateUpdateActivity extends CitBaseActivity {
    private static final String TAG = "Cit_SecurityCertificate";
    Button mBtn;
    /**
     * Cached across taps; mtd_initService fetches it only while it is still null.
     */
    c1.b_2 mtd_hidl = null;
    String fid = "";
    String type = "widevine";
    String widevine_prepare_data = "";
    /**
     * Result of the last mtd_initService call: 0 when the handle is available, -1 when the fetch
     * returned null, -2 when it threw.
     */
    int ret = 0;
    int widevine_version = 0;
    boolean state = false;
    public boolean lock = false;
    public Object handlerLock = new Object();
    /**
     * Bound to the main looper, so verdicts posted from the download thread run on the UI thread
     * and may touch buttons.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = (Button) findViewById(2131230940);
        this.mBtn = button;
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        this.mBtn.setOnClickListener(new f_2(this, 2));
    }

    /**
     * Sends the three values as query parameters of a POST with no body and concatenates the reply
     * lines without separators. It returns the string "null" both for a non-200 status, since the
     * initial value is kept, and for an IOException. A reply shorter than 4 characters is only
     * logged and still returned, so the caller counts it as success. A literal reply of "null"
     * counts as failure.
     */
    final String DownloadKeydata_widevine(String keyType, String deviceFid, String clientData) {
        String response = "null";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://keyserver.example/api/v4/anonymous/device/externalkey?keyType="
                    + keyType + "&fid=" + deviceFid + "&clientData=" + clientData).openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                response = builder.toString();
                if (response.length() < 4) {
                    Log.e(TAG, "Invalid json struct from server");
                }
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return "null";
        }
    }

    /**
     * Returns 0 once mtd_hidl holds a handle, including on later taps without refetching. It
     * returns -1 when the fetch yields null and -2 when it throws one of the two caught
     * exceptions. Any other runtime exception propagates to the click listener.
     */
    final int mtd_initService() {
        try {
            if (this.mtd_hidl == null) {
                this.mtd_hidl = c1.b_2.a();
                if (this.mtd_hidl == null) {
                    Log.e(TAG, "mService is null, mtdservice-hidl can't bind");
                    return -1;
                }
                Log.i(TAG, "get mtService success!" + this.mtd_hidl);
            }
            return 0;
        } catch (NoSuchElementException | RemoteException e) {
            Log.e(TAG, "Mtdservice hidl-hal is not exist " + this.mtd_hidl);
            return -2;
        }
    }

    @Override
    public int getSubContentView() {
        return 2131427419;
    }

    @Override
    public String getClassName() {
        return CitSecurityCertificateUpdateActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689747);
    }

    @Override
    public String getSummary(Context ctx) {
        return ctx.getString(2131689744);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689747);
    }

    /**
     * Always reports result code 1 with itemName set to TAG, whatever the download outcome.
     */
    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", TAG);
        setResult(1, intent);
        finish();
    }

    /**
     * Click of the update button: binds the mtdservice HAL the key provisioning needs; when it
     * cannot be bound the item cannot run, so only Fail is offered. Once it is bound the key data
     * is downloaded off the main thread, and the reply ("null" on any failure) decides between
     * Pass and Fail.
     */
    static class f_2 implements View.OnClickListener {
        private final CitSecurityCertificateUpdateActivity mActivity;
        /**
         * Only written to the log on each tap.
         */
        private final int mWhich;

        f_2(CitSecurityCertificateUpdateActivity activity, int which) {
            mActivity = activity;
            mWhich = which;
        }

        @Override
        public void onClick(View v) {
            mActivity.ret = mActivity.mtd_initService();
            Log.i(TAG, "mtd_initService: " + mActivity.ret + " (" + mWhich + ")");
            if (mActivity.ret != 0) {
                mActivity.setFailButtonEnable(true);
                return;
            }
            // The download runs on a new thread because Android rejects network access on the main
            // thread with NetworkOnMainThreadException.
            new Thread(() -> {
                String reply = mActivity.DownloadKeydata_widevine(mActivity.type, mActivity.fid,
                        mActivity.widevine_prepare_data);
                // Set on the download thread and read in the runnable posted to the main looper,
                // which then enables exactly one of Pass or Fail.
                mActivity.state = !"null".equals(reply);
                mActivity.handler.post(() -> {
                    if (mActivity.state) {
                        mActivity.setPassButtonEnable(true);
                    } else {
                        mActivity.setFailButtonEnable(true);
                    }
                });
            }).start();
        }
    }
}
