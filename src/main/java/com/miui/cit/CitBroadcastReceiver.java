/*
 * Handles secret-code broadcasts and picks an action from the host of the intent's data URI. One
 * pair of hosts opens CitLauncherActivity, other hosts toggle system properties or write a log
 * file, and unknown hosts are ignored. Slow work goes to asyncExecute, which runs it on a
 * background AsyncTask and then shows, on the main thread, a toast that names m_logFileName. The
 * log-writing branches set m_logFileName before they queue their work, so the background runnable
 * and the completion toast both read the same path from that shared field.
 */
package com.miui.cit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class CitBroadcastReceiver extends BroadcastReceiver {

    /**
     * This tag is also passed to CitUtils.rootExecProgram by every root command in this class.
     */
    private static final String TAG = CitBroadcastReceiver.class.getSimpleName();

    /**
     * Holds the path of the log written by the latest bugreport or theme-drm request. The
     * property-toggling branches leave it unchanged.
     */
    private String m_logFileName = "";
    /**
     * Kept from onReceive so that the toasts inside the anonymous runnables and in onPostExecute
     * can reach a Context.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // Only the secret-code action is handled, and any other action has no effect. getData() is
        // read without a check in every branch, so the intent must carry a data URI whose host is
        // the code.
        if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
            Intent intentCitLauncher = new Intent(Intent.ACTION_MAIN);
            // Both host values start the same launcher. FLAG_ACTIVITY_NEW_TASK is needed because
            // the receiver's Context is not an Activity.
            if("64663".equals(intent.getData().getHost())
                    || "6484".equals(intent.getData().getHost())) {
                Log.d(TAG,"CIT_MAGIC_NUMBER -->");
                intentCitLauncher.setClass(context, CitLauncherActivity.class);
                intentCitLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentCitLauncher);
            } else if ("284".equals(intent.getData().getHost())) {
                Log.d(TAG,"BUGREPORT_MAGIC_NUMBER -->");
                // The field is set before the task is queued, because the runnable and
                // onPostExecute read it later, outside this call.
                m_logFileName = CitUtils.getLogFilePath("bugreport") + ".zip";
                // This toast appears at once on the main thread, while the dump itself runs in the
                // background.
                Toast.makeText(mContext, mContext.getString(R.string.cit_tool_log_toast_generate_bugreport), Toast.LENGTH_LONG).show();
                asyncExecute(new Runnable() {
                    @Override
                    public void run() {
                        // dumpBugreport writes to the zip path, and then chmod 666 runs through
                        // rootExecProgram so that every user can read and write the file. A chmod
                        // failure is swallowed, so the completion toast still appears.
                        CitUtils.dumpBugreport(m_logFileName);
                        try {
                            CitUtils.rootExecProgram(TAG, new String[]{"chmod", "666", m_logFileName}, true);
                        } catch (IOException e) {

                        } catch (InterruptedException e2) {

                        }
                    }
                });

            } else if ("995995".equals(intent.getData().getHost())) {
                Log.d(TAG,"MLOG_MAGIC_NUMBER -->");

                // The property is read on the main thread to choose a direction, and the switch to
                // the opposite value runs in the background. If the property is missing it counts
                // as "false", so the first request starts logging.
                if (TextUtils.equals(SystemProperties.get("diag_mdlog.enable", "false"), "true")) {
                    Toast.makeText(mContext, "Stop to dump modem's log from /sdcard/diag_logs", Toast.LENGTH_LONG).show();
                    asyncExecute(new Runnable() {
                        public void run() {
                            try {
                                CitUtils.rootExecProgram(TAG, new String[]{"setprop", "diag_mdlog.enable", "false"}, true);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }

                    });
                } else {
                     Toast.makeText(mContext, "Start to dump modem's log to /sdcard/diag_logs", Toast.LENGTH_LONG).show();
                     asyncExecute(new Runnable() {
                         @Override
                         public void run() {
                             try {
                                 CitUtils.rootExecProgram(TAG, new String[]{"setprop", "diag_mdlog.enable", "true"}, true);
                             } catch (InterruptedException e) {
                                 e.printStackTrace();
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                         }
                     });
                }
            } else if ("717717".equals(intent.getData().getHost())) {
                Log.d(TAG,"DIAG_MAGIC_NUMBER -->");

                // Only the exact value "mass_storage,adb" switches to "diag,adb". Any other value,
                // unset included, switches back to "mass_storage,adb", so repeated requests
                // alternate between the two.
                if (TextUtils.equals(SystemProperties.get("persist.sys.usb.config"), "mass_storage,adb")) {
                    Toast.makeText(mContext, "Diag USB port enable", Toast.LENGTH_LONG).show();
                    asyncExecute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CitUtils.rootExecProgram(TAG, new String[]{"setprop", "persist.sys.usb.config", "diag,adb"}, false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(mContext, "Diag USB port diable", Toast.LENGTH_LONG).show();
                    asyncExecute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CitUtils.rootExecProgram(TAG, new String[]{"setprop", "persist.sys.usb.config", "mass_storage,adb"}, false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if ("376".equals(intent.getData().getHost())) {
                Log.d(TAG,"THEME_DRM_MAGIC_NUMBER -->");
                // The log name is set even when drm.log is absent. In that case nothing is queued
                // and no toast appears.
                m_logFileName = CitUtils.getLogFilePath("theme-drm") + ".log";
                File f = new File("/data/system/drm.log");
                // The existence check runs on the calling thread, and the dump and chmod happen
                // only when the source log exists.
                if (f.exists()) {
                    asyncExecute(new Runnable() {
                        @Override
                        public void run() {
                            CitUtils.dumpThemeDrmLog(m_logFileName);
                            try {
                                CitUtils.rootExecProgram(TAG, new String[]{"chmod", "666", m_logFileName}, true);
                            } catch (IOException e) {

                            } catch (InterruptedException e2) {

                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * A new AsyncTask is built on every call, because an AsyncTask can be executed only once.
     * doInBackground runs r off the main thread, and onPostExecute then formats cit_tool_log_toast
     * with whatever m_logFileName holds at that moment.
     */
    private void asyncExecute(final Runnable r) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                r.run();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                Toast.makeText(mContext, mContext.getString(
                        R.string.cit_tool_log_toast, m_logFileName), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}
