/*
 * Runs a UWB secure element binding test: a button press posts TRRIGER to a handler on a worker
 * thread, binding messages go out through UwbManager as vendor UCI messages, and
 * handleUciNotification judges reply bytes and posts either the next step, SUCCESS or FAIL to the
 * same handler. curStep tells handleUciNotification which step a reply belongs to, so it must hold
 * UWB_SE_BINDING or UWB_SE_BINDING_CHECK when a reply is judged. The handler, the vendor callback
 * and the starting UWB state are set up in onCreate only when the system returns a UwbManager.
 */
package com.miui.cit.auxiliary.uwb;

import android.os.Bundle;
import android.os.HandlerThread;
import android.uwb.UwbManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class CitUWB_SEBinding extends CitBaseActivity implements View.OnClickListener {
    static final String TAG = CitUWB_SEBinding.class.getSimpleName();
    /**
     * Message codes posted to mHandler; UWB_SE_BINDING and UWB_SE_BINDING_CHECK also serve as the
     * values of curStep.
     */
    static final int DISABLE_UWB = 1002;
    static final int ENABLE_UWB = 1001;
    static final int FAIL = 1009;
    static final int RESET_UWB_BINDING_STATE = 1006;
    static final int SET_PROP_FALSE = 1005;
    static final int SET_PROP_TRUE = 1004;
    static final int SUCCESS = 1010;
    static final int TRRIGER = 1003;
    static final int UWB_SE_BINDING = 1007;
    static final int UWB_SE_BINDING_CHECK = 1008;
    TextView textView;
    UwbManager uwbManager;
    UwbManager.UwbOemExtensionCallback uwbOemExtensionCallback;
    private UwbManager.UwbVendorUciCallback uwbVendorUciCallback;
    private Button mStartBt;

    private HandlerThread mHandlerThread;
    private int TIME_OUT_TOTAL = 15000;
    private boolean isUWBEnable = false;
    /**
     * UWB enabled state read in onCreate before the test changes anything; it stays false when no
     * UwbManager is available.
     */
    boolean mUWBOriginStatus = false;
    /**
     * Group and opcode ids sent with both binding messages; resetUWBBindingStatus sends 0 for both
     * instead.
     */
    private int gid = 0xb;
    private int oid = 0xb;
    /**
     * Step whose reply handleUciNotification expects; any other value makes it post nothing for a
     * reply.
     */
    int curStep = 0;

    @Override
    public String getClassName() {
        return CitUWB_SEBinding.class.getName();
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_uwb_sebinding;
    }

    @Override
    public void onClick(View view) {
        // Disabling the button before posting TRRIGER keeps a second press from queueing another
        // run.
        if (view.getId() == R.id.uwb_se_binding_start_bt) {
            l0.c_2.logDebug(TAG, "will  start se binding action");
            textView.setText("start binding,please wait");
            mStartBt.setEnabled(false);
            mHandler.sendEmptyMessage(TRRIGER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartBt = findViewById(R.id.uwb_se_binding_start_bt);
        mStartBt.setOnClickListener(this);

        textView = findViewById(R.id.uwb_se_binding_result_textv);
        mHandlerThread = new HandlerThread("worker thread");
        mHandlerThread.start();
        setPassFailBtnVisiblity(false);


        uwbManager = getApplicationContext().getSystemService(UwbManager.class);
        // Without a UwbManager the reflection block only logs the declared method names of
        // android.uwb.UwbManager, flagging any containing isUwbEnabled; nothing is invoked, and no
        // handler or callback is created here.
        if (uwbManager == null) {
            l0.c_2.logError(TAG, "uwbManager == null");

            Class<?> aClazz;
            try {
                //反射 UwbManager 通过getDeclaredMethods 获取所有方法
                aClazz = Class.forName("android.uwb.UwbManager");
                Method[] methods = aClazz.getDeclaredMethods();
                l0.c_2.logDebug(TAG, "wgx getDeclaredMethods size: " + methods.length);
                for (Method method : methods) {
                    method.setAccessible(true);
                    l0.c_2.logDebug(TAG, "方法: " + method.getName());
                    if (method.getName().contains("isUwbEnabled")) {
                        l0.c_2.logDebug(TAG, "找到相关方法: " + method.getName());
                    }
                }

            } catch (SecurityException e) {
                l0.c_2.logError(TAG, "!! error,SecurityException: " + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                l0.c_2.logError(TAG, "!! error,Exception: " + e.toString());
                e.printStackTrace();
            }

        } else {
            l0.c_2.logError(TAG, "uwbManager != null");
            mUWBOriginStatus = uwbManager.isUwbEnabled();
            l0.c_2.logDebug(TAG, "onCreate,mUWBOriginStatus: " + mUWBOriginStatus);
            // The handler is built on the worker looper, so messages posted to it are handled off
            // the UI thread.
            mHandler = new UwbWorkHandler(this, mHandlerThread.getLooper(), 1);

            uwbVendorUciCallback = new SEBindingUciCallback(this);
            uwbOemExtensionCallback = new SEBindingOemExtensionCallback(this);
            // The vendor callback is given its own single-thread executor, separate from both the
            // UI thread and the handler thread; onDestroy unregisters it.
            uwbManager.registerUwbVendorUciCallback(Executors.newSingleThreadExecutor(), uwbVendorUciCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering, quitting the looper and then clearing pending messages releases what
        // onCreate set up; quitSafely still lets messages that are already due run.
        if (uwbManager != null) {
            uwbManager.unregisterUwbVendorUciCallback(uwbVendorUciCallback);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.ufpassbleTitle);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.ufpassbleTitle);
    }

    /**
     * Writes the same value, for example "true" or "false", to both vendor UWB log properties, so
     * this method switches the two together.
     */
    final void setProp(String str) {
        //adb shell setprop persist.vendor.qti.uwb.snooplog true/false
        //adb shell setprop persist.vendor.qti.uwb.dumpenhlogs true/false
        l0.c_2.setProperty("persist.vendor.qti.uwb.snooplog", str);
        l0.c_2.setProperty("persist.vendor.qti.uwb.dumpenhlogs", str);
    }

    final void seBinding() {
        // The returned status is only logged; curStep and mHandler are left unchanged.
        int sendVendorUciMessage = uwbManager.sendVendorUciMessage(gid, oid, new byte[]{8, 8});
        l0.c_2.logDebug(TAG, "get result from sendVendorUciMessage: " + sendVendorUciMessage);
    }

    final void checkSEBindingRes() {
        int sendVendorUciMessage = uwbManager.sendVendorUciMessage(gid, oid, new byte[]{8, 2, 2});
        l0.c_2.logDebug(TAG, "get result from sendVendorUciMessage: " + sendVendorUciMessage);
    }

    final void resetUWBBindingStatus() {
        // Sends group 0, opcode 0 and a single zero byte rather than gid and oid; like the other
        // senders, it posts nothing.
        int sendVendorUciMessage = uwbManager.sendVendorUciMessage(0, 0, new byte[]{0});
        l0.c_2.logDebug(TAG, "get result from sendVendorUciMessage: " + sendVendorUciMessage);
    }

    final void handleUciNotification(byte[] bArr) {

        boolean z;
        // Turns the bytes into a comma list without spaces: {1, -2, 0} gives "[1, -2, 0]" and then
        // "1,-2,0"; signed bytes keep their minus sign.
        String replace = Arrays.toString(bArr).substring(1, Arrays.toString(bArr).length() - 1).trim().replace(" ", "");
        l0.c_2.logDebug(TAG, "handleUciNotification,load bytes str val:" + replace);
        if (curStep == UWB_SE_BINDING) {
            // The third field is the status and "0" is taken as success. A reply shorter than
            // three bytes counts as failure.
            String[] fields = replace.split(",");
            // For example, a reply {1, 5, 0} splits into 1, 5, 0, so z is true and the check is
            // posted after 200 ms; {1, 5} has only two fields and posts FAIL.
            z = fields.length > 2 && fields[2].equals("0");
            l0.c_2.logDebug(TAG, "UWB_SE_BINDING,res:" + z);
            if (z) {
                //表明绑定成功,发出查询绑定结果的消息
                mHandler.sendEmptyMessageDelayed(UWB_SE_BINDING_CHECK, 200);
            } else {
                //表明绑定失败
                mHandler.sendEmptyMessage(FAIL);
            }
        } else if (curStep == UWB_SE_BINDING_CHECK) {
            // Passes only on an exact match of all eight values; a reply with an extra trailing
            // byte or a different value at any position fails.
            z = replace.equals("8,2,0,2,0,0,0,0");
            l0.c_2.logDebug(TAG, "UWB_SE_BINDING_CHECK,res:" + z);
            if (z) {
                l0.c_2.logDebug(TAG, "UWB SE binding success");
                mHandler.sendEmptyMessage(SUCCESS);
            } else {
                mHandler.sendEmptyMessage(FAIL);
            }
        }
    }
}
