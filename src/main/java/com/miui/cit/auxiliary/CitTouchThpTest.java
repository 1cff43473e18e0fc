/*
 * Switches the touch controller between two modes by writing "0" or "1" to a sysfs node, and shows
 * which mode is active. initUI starts a worker HandlerThread and posts InitRunnable, which reads
 * the node, forces "1" if the value is neither mode, and messages ProcHandler on the main looper.
 * A tap sets touchValue on the UI thread and posts ModeRunnable to write and reread the node. The
 * resulting MSG_WRITE_VALUE message restores the buttons. touchValue is shared by both threads and
 * is the only record of the current mode.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.lang.ref.WeakReference;

public class CitTouchThpTest extends CitBaseActivity implements View.OnClickListener {
    static final String TAG = CitTouchThpTest.class.getSimpleName();
    private static final String TOUCH_MODE_PATH = "/sys/class/touch/touch_dev/enable_touch_raw";
    private static final String TOUCH_VALUE = "touch_value";
    private static final String IS_THP = "is_thp";

    TextView tv_touch_tips;
    Button btn_touch_fw;
    Button btn_touch_thp;

    private static final int MSG_WRITE_VALUE = 10003;
    private static final int MSG_READ_VALUE = 10004;

    private HandlerThread mHandlerThread;

    public Handler mWorkHandler;



    /**
     * Current mode as text: "-1" until the first read, then whatever the node returned; onClick
     * lets either button write from "-1".
     */
    String touchValue = "-1";

    /*ProcHandler is used to serialize the internal message processing, done on UI thread*/
    Handler mProcHandler = new ProcHandler(this, Looper.getMainLooper(), 13);

    @Override
    public String getClassName() {
        return "CitTouchThpTest";
    }

    @Override
    public String getDescription() {
        return getString(R.string.cit_description_thp_test);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_item_thp_test);
    }

    @Override
    public int getSubContentView() {
        return R.layout.thp_test;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.thp_test_summary);
    }

    @Override
    public void initResources() {
        super.initResources();
        initUI();
        setSummaryTvVisibility(true);

    }

    /**
     * Callers compare the result only with "0" and "1", so any other text counts as neither mode.
     */
    public String getTouchValue() {
        String value = CitUtils.readFileNode(TOUCH_MODE_PATH);
        return value;
    }


    public void initUI() {
        btn_touch_fw = findViewById(R.id.touch_fw);
        btn_touch_thp = findViewById(R.id.touch_thp);
        tv_touch_tips = findViewById(R.id.touch_tips_tv);

        btn_touch_thp.setText(getString(R.string.cit_touch_mode_thp));
        btn_touch_fw.setText(getString(R.string.cit_touch_mode_fw));

        btn_touch_fw.setOnClickListener(new ModeClickListener(0));
        btn_touch_thp.setOnClickListener(new ModeClickListener(1));
        // Both buttons stay hidden until the first read is done and showModeResult makes them
        // visible.
        btn_touch_fw.setVisibility(View.GONE);
        btn_touch_thp.setVisibility(View.GONE);

        setPassButtonEnable(false);
        // Node reads and writes run on this worker thread; results reach the UI thread only as
        // messages to mProcHandler.
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        mWorkHandler.post(new InitRunnable(0));
    }

    class InitRunnable implements Runnable {
        private int mType;

        InitRunnable(int type){
            mType=type;
        }

        @Override
        public void run() {
            touchValue = getTouchValue();
            CitHelper.v(TAG, "read value before:" + System.currentTimeMillis());
            // Any value other than "0" or "1" is overwritten with "1" and read back once. The
            // reread is not checked again, so showModeResult decides Pass from whatever it
            // returned.
            if (!touchValue.equals("1") && !touchValue.equals("0")) {
                String mode = "1";
                CitHelper.v(TAG, "touch mode is null or invalid,force to " + mode);
                CitUtils.writeFileNode(TOUCH_MODE_PATH, mode);
                touchValue = getTouchValue();
            }
            CitHelper.v(TAG, "read value:" + System.currentTimeMillis());

            // Local copy because onDestroy sets mProcHandler to null on the UI thread; a null
            // handler means the screen is gone, and the result is dropped.
            Handler procHandler = mProcHandler;
            if (procHandler != null) {
                procHandler.sendEmptyMessage(MSG_READ_VALUE);
            }

        }

    }

    class ModeRunnable implements Runnable {
        boolean enforce;

        /**
         * num is not stored: run writes touchValue, which modeClick sets to num just before
         * posting this runnable.
         */
        ModeRunnable(String num, boolean enforce) {
            this.enforce = enforce;
        }

        @Override
        public void run() {
            CitUtils.writeFileNode(TOUCH_MODE_PATH, touchValue);
            touchValue = getTouchValue();
            CitHelper.v(TAG, "** will showModeResult:" + System.currentTimeMillis());

            Handler procHandler = mProcHandler;
            if (procHandler != null) {
                // enforce travels in Message.obj as a boxed Boolean and tells handleMessage which
                // button modeClick disabled.
                procHandler.sendMessage(procHandler.obtainMessage(MSG_WRITE_VALUE, enforce));
            }



        }

    }


    /**
     * enforce true comes from the thp button and disables the fw button too. Together with
     * onClick's own disable, both buttons are off until MSG_WRITE_VALUE arrives; enforce false
     * mirrors this for the thp button.
     */
    public void modeClick(String num, boolean enforce) {
        CitHelper.v(TAG, " ** write before:" + System.currentTimeMillis());

        if (enforce) {
            btn_touch_fw.setEnabled(false);
            btn_touch_fw.setBackgroundResource(R.drawable.round_background_disable);
        } else {
            btn_touch_thp.setEnabled(false);
            btn_touch_thp.setBackgroundResource(R.drawable.round_background_disable);
        }
        tv_touch_tips.setVisibility(View.VISIBLE);
        // Must be set before posting, because ModeRunnable writes touchValue rather than its own
        // argument.
        touchValue = num;
        mWorkHandler.post(new ModeRunnable(num, enforce));

    }

    class ModeClickListener implements View.OnClickListener {

        /**
         * mType is stored, but the click is handed straight to the activity's onClick, which picks
         * the mode from the view id.
         */
        private int mType;//0 for FW
        ModeClickListener(int type){
            mType=type;
        }

        @Override
        public void onClick(View v) {
            CitTouchThpTest.this.onClick(v);
        }

    }

    class ProcHandler extends Handler {
        /**
         * The weak reference lets a message that arrives after the activity has been collected be
         * dropped by the null check below.
         */
        WeakReference<CitTouchThpTest> mThis;

        ProcHandler(CitTouchThpTest h, Looper l, int msgSize) {
            super(l);
            mThis = new WeakReference<CitTouchThpTest>(h);
        }

        @Override
        public void handleMessage(Message m) {
            CitTouchThpTest c = mThis.get();
            if (c == null) return;
            c.handleMessage(m);
        }
    }

    void handleMessage(Message m) {
        switch (m.what) {
            case MSG_READ_VALUE:
                showModeResult();
                break;
            case MSG_WRITE_VALUE:
                tv_touch_tips.setVisibility(View.INVISIBLE);
                boolean enforce = (boolean)m.obj;
                showModeResult();
                // This runs after showModeResult and overrides it for one button: the button
                // modeClick disabled ends enabled with the normal background, whatever mode was
                // read back.
                if (enforce) {
                    btn_touch_fw.setEnabled(true);
                    btn_touch_fw.setBackgroundResource(R.drawable.round_background_normal);
                } else {
                    btn_touch_thp.setEnabled(true);
                    btn_touch_thp.setBackgroundResource(R.drawable.round_background_normal);
                }
                break;
            default:
                break;
        }
    }

    void showModeResult() {
        btn_touch_fw.setVisibility(View.VISIBLE);
        btn_touch_thp.setVisibility(View.VISIBLE);
        // Pass follows the mode the node reads back; a node that gives neither mode keeps it off.
        setPassButtonEnable(touchValue.equals("1") || touchValue.equals("0"));
        // "0" marks fw as selected. Every other value, including "-1" or an unexpected readback,
        // marks thp as selected and leaves only fw clickable.
        if (touchValue.equals("0")) {
            btn_touch_fw.setBackgroundResource(R.drawable.round_background_select);
            btn_touch_thp.setBackgroundResource(R.drawable.round_background_normal);
            btn_touch_fw.setEnabled(false);
            btn_touch_thp.setEnabled(true);
        } else {
            btn_touch_fw.setBackgroundResource(R.drawable.round_background_normal);
            btn_touch_thp.setBackgroundResource(R.drawable.round_background_select);
            btn_touch_fw.setEnabled(true);
            btn_touch_thp.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker looper is quit before its handler is cleared; removeCallbacksAndMessages
        // drops a queued read or write that has not started.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        mProcHandler.removeCallbacksAndMessages(null);
        // The runnables' null check looks for this null field, so a write that finishes after
        // destroy sends nothing.
        mProcHandler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touch_thp:
                setPassButtonEnable(false);
                btn_touch_thp.setBackgroundResource(R.drawable.round_background_select);
                btn_touch_thp.setEnabled(false);
                // Writes "1" only from "0" or the unread "-1". When the mode is already "1", the
                // button is restored and nothing is written, while Pass stays off from the call
                // above.
                if (touchValue.equals("0") || touchValue.equals("-1")) {
                    modeClick("1", true);
                } else {
                    btn_touch_thp.setBackgroundResource(R.drawable.round_background_normal);
                    btn_touch_thp.setEnabled(true);
                }
                break;
            case R.id.touch_fw:
                setPassButtonEnable(false);
                btn_touch_fw.setBackgroundResource(R.drawable.round_background_select);
                btn_touch_fw.setEnabled(false);
                // Mirror of the thp case: writes "0" from "1" or "-1", and passes enforce false so
                // modeClick disables the thp button.
                if (touchValue.equals("1") || touchValue.equals("-1")) {
                    modeClick("0", false);
                } else {
                    btn_touch_fw.setBackgroundResource(R.drawable.round_background_normal);
                    btn_touch_fw.setEnabled(true);
                }
                break;
            default:
                break;

        }
    }
}
