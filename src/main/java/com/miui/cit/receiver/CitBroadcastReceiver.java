/*
 * Launches the test app's main screen when the platform's secret-code broadcast carries one of two
 * accepted codes. onReceive takes the code from the host of the broadcast's data URI and, on a
 * match, starts an activity by a custom action inside a fixed package. isAppRunning is a
 * standalone static helper that checks running process names and shares no state with onReceive.
 */
package com.miui.cit.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import l0.LogUtil;

public class CitBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = CitBroadcastReceiver.class.getSimpleName();
    private Context mContext;
    private static final String CIT_MAGIC_NUMBER = "64663";
    private static final String CIT_MAGIC_NUMBER_LEGANCY = "6484";

    /**
     * Walks the running-process list and returns true at the first process whose name equals str
     * exactly, case included; returns false when none match.
     */
    public static boolean isAppRunning(Context context, String str) {
        // 通过调用ActivityManager 的getRunningAppProcesses()方法获得系统里所有正在运行的进程
        // 获得ActivityManager
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (int i = 0; i < procList.size(); i++) {
            // 通过ActivityManager.RunningAppProcessInfo获得所有正在运行进程的信息
            ActivityManager.RunningAppProcessInfo appProcessInfo = procList.get(i);
            // 进程的名称
            String processName = appProcessInfo.processName;
            if (processName.equals(str)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;

        String action = intent.getAction();
        LogUtil.verbose(TAG, "new Cit ,onReceive:" + action);

        // Broadcasts with any other action are only logged.
        if ("android.provider.Telephony.SECRET_CODE".equals(action)) {
            Intent result = new Intent(Intent.ACTION_MAIN);

            String host = intent.getData().getHost();
            if (CIT_MAGIC_NUMBER.equals(host) || CIT_MAGIC_NUMBER_LEGANCY.equals(host)) {
                LogUtil.verbose(TAG, " Receive  CIT_MAGIC_NUMBER : " + host);
                // A receiver's context is not an activity, so NEW_TASK is needed for startActivity
                // to succeed from here.
                result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.setAction("com.miui.cit.MAGIC_NUMBER");
                result.setPackage("com.miui.cit");
                context.startActivity(result);
            }
        }
    }
}
