/*
 * Runs serial-device commands for factory tests in response to broadcasts, and appends each
 * command and its result code to a text file on external storage. onCreate recreates the result
 * file and registers the receiver. Each broadcast picks one of three operations by which extra it
 * carries, calls the MainActivity held in interphoneImpl, and writes a record. The receiver is
 * unregistered in onDestroy, so broadcasts are handled only between onCreate and onDestroy.
 */
package com.miui.cit.intercomapp;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import atutil.xiaomi.com.intercomapp.MainActivity;

import com.miui.cit.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CitInterphoneTestForFactoryActivity extends Activity {
    private static final String TAG = "CitInterphoneTestForFactoryReceiver";
    private static final String INTERPHONE_RECEIVER_ACTION = "xiaomi.intent.action.interphonetest";
    private static final String TTY_DEVICE_NAME = "/dev/ttyMSM1";
    private static final String EXTRA_KEY_OPEN_AT = "open_at";
    private static final String EXTRA_KEY_CLOSE_AT = "close_at";
    private static final String EXTRA_KEY_EXEC_CMD = "exec_cmd";
    /**
     * Computed once when the class loads, so later changes to external storage do not move the
     * file.
     */
    private static String RESULT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "interphone_test_result.txt";
    private MainActivity interphoneImpl;
    CitInterphoneTestReceiver receiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_interphone_test_for_factory);
        interphoneImpl = new MainActivity();
        receiver = new CitInterphoneTestReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTERPHONE_RECEIVER_ACTION);
        // The factory tool sends these from adb's shell, which holds DUMP; other apps do not.
        registerReceiver(receiver, intentFilter, Manifest.permission.DUMP, null, RECEIVER_EXPORTED);
        if (!createResultFile()) {
            return;
        }
    }
    /**
     * Deletes any earlier file so each launch starts an empty record. The file is made writable
     * for all users, not only the owner. Returns false only when createNewFile throws.
     */
    private boolean createResultFile(){
        File file = new File(RESULT_FILE_PATH);
        if (file.exists()) {
            file.delete();
        }
        try{
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"Create the result file error:"+e.getMessage());
            return false;
        }
        file.setWritable(true,false);
        return true;

    }
    private boolean writeToFile(String content){
        try{
            // Opened in append mode, so each record follows the earlier ones. The file is reopened
            // and closed on every call.
            BufferedWriter fileWriter = new BufferedWriter(new FileWriter(RESULT_FILE_PATH,true));
            fileWriter.write(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"Write operation info to result file error:"+e.getMessage());
            return false;
        }
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class CitInterphoneTestReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Extras are checked in the order open, close, exec, so an intent carrying several
            // runs only the first match. For open_at and close_at, only the extra's presence
            // matters, not its value.
            if (intent.getStringExtra(EXTRA_KEY_OPEN_AT) != null) {
                Log.d(TAG, "Receive the broadcast: Open AT");
                int status = interphoneImpl.implATOpen(TTY_DEVICE_NAME);
                Log.d(TAG, "Result of ATOpen function is: " + String.valueOf(status));
                String content = "Command Info:OPEN AT\n"
                        + "Result Code:" + String.valueOf(status) + "\n";
                writeToFile(content);
            } else if (intent.getStringExtra(EXTRA_KEY_CLOSE_AT) != null) {
                Log.d(TAG, "Receive the broadcast: Close AT");
                interphoneImpl.implATClose();
                Log.d(TAG, "execute close at end");
                String content = "Command Info:CLOSE AT\n"
                        + "Result Code:" + String.valueOf(0) + "\n";
                writeToFile(content);
            } else if (intent.getStringExtra(EXTRA_KEY_EXEC_CMD) != null) {
                String inputCmd = intent.getStringExtra(EXTRA_KEY_EXEC_CMD);
                Log.d(TAG, "Receive the broadcast: exec cmd, the cmd = " + inputCmd);
                // "CMD:REPLY" splits into "CMD" and "REPLY". "A:B:C" gives three parts and "A"
                // gives one, so both are rejected and nothing is written. Because split drops
                // trailing empty strings, "A:" also gives one part.
                String[] cmds = inputCmd.split(":");
                if (cmds.length != 2) {
                    Log.e(TAG, "Wrong cmds");
                    return;
                }

                // The second part gets CRLF appended before it is passed to implATExec. The record
                // at 112 keeps it without the CRLF.
                String replyString = cmds[1] + "\r\n";
                int status = interphoneImpl.implATExec(cmds[0], replyString);
                Log.d(TAG, "Result of ATExec function is: " + String.valueOf(status));
                String content = "Command Info:" + cmds[0] + ":" + cmds[1] + "\n"
                        + "Result Code:" + String.valueOf(status) + "\n";
                writeToFile(content);
            }
        }
    }
}
