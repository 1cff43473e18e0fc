/*
 * Runs a background check of the hall sensors listed in a configuration table and passes each one
 * only after it has been seen to change to both near and far. init builds one record per JSON
 * entry, and enable starts a thread that walks the list using the shared pass counter. Each watch
 * routine polls or listens for status until its sensor passes or the exit flag is set.
 * HallSensorInfo.updateStatus keeps a bit mask of the transitions seen. The HallChangeReceiver is
 * told of every change and, once the counter reaches the list size, that all sensors passed.
 */
package com.miui.cit.sensor;

import android.os.SystemClock;

import com.miui.cit.exception.ReadNodeFailException;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.HallTestView;
import com.xiaomi.sensor.Calibrate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HallSensorTestHelper {
    private static final String TAG = "HallSensorTestHelper";
    /**
     * Default used when a keyboard entry asks for command mode without giving
     * keyboard_hall_cmd_path_config; it is later split at the last '>' into the value to write and
     * the node path.
     */
    private static final String KEYBOARD_HALL_CMD = "echo 1 > sys/class/nanodev/nanodev0/_version176x";
    private static final String KEYBOARD_HALL_PATH = "/sys/bus/platform/devices/soc:xiaomi_keyboard/xiaomi_keyboard_conn_status";
    /**
     * Filled in by watchKeyboardHallSensorCMD from the parsed command, together with the next
     * field; no other method sets them.
     */
    private String mKeyboardHallCmd = "";
    private String mKeyboardHallPath = "";
    Thread mLoopThread;
    /**
     * disable sets this on the calling thread and every watch loop polls it on the worker thread,
     * so it must be volatile for the loops to see the change.
     */
    volatile boolean mIsExit = false;
    List<HallSensorInfo> mHallSensorInfoList = new ArrayList<>();
    /**
     * Serves as both the index of the sensor under test and the number of sensors passed; the
     * worker advances it while getCurCount and setCurCount read or move it from other threads.
     */
    AtomicInteger mCurPassCount;
    private HallChangeReceiver mHallChangeReceiver;

    public HallSensorTestHelper(HallChangeReceiver receiver) {
        this.mHallChangeReceiver = receiver;
        mCurPassCount = new AtomicInteger(0);
    }

    /**
     * An entry missing x, y or type (or grep for a pencil entry) throws JSONException and is
     * skipped after a stack trace. Types other than the three names are ignored, so the list keeps
     * config order minus those entries.
     */
    public void init(ConfigManager.ConfigTable item) {
        List<JSONObject> sensorArray = item.getList("hall_sensors", new ArrayList<>(), JSONObject.class);
        for (JSONObject sensorInfo : sensorArray) {
            try {
                int x = sensorInfo.getInt("x"), y = sensorInfo.getInt("y");
                String type = sensorInfo.getString("type");
                if ("pencil_hall".equals(type)) {
                    String grep = sensorInfo.getString("grep");
                    mHallSensorInfoList.add(new PencilSensorInfo(type, x, y, grep));
                } else if ("main_hall".equals(type)) {
                    mHallSensorInfoList.add(new HallSensorInfo(type, x, y));
                } else if ("keyboard_hall".equals(type)) {
                    boolean keyboardHallStatFlag = sensorInfo.optBoolean("keyboard_hall_cmd_flag", false);
                    CitLog.d(TAG, "keyboard_hall  -> keyboard_hall_cmd_flag = " + keyboardHallStatFlag);
                    String keyboardHallStatPath;
                    // The flag decides how the path string is read later: as an echo-style command
                    // when true, as a plain status node path when false.
                    if (keyboardHallStatFlag) {
                        keyboardHallStatPath = sensorInfo.optString("keyboard_hall_cmd_path_config", KEYBOARD_HALL_CMD);
                        CitLog.d(TAG, "** keyboard_hall_cmd_path_config: " + keyboardHallStatPath);
                    } else {
                        keyboardHallStatPath = sensorInfo.optString("keyboard_hall_status_path_config", KEYBOARD_HALL_PATH);
                        CitLog.d(TAG, "** keyboard_hall_status_path_config: " + keyboardHallStatPath);
                    }
                    mHallSensorInfoList.add(new KeyboardHallSensorInfo(type, x, y, keyboardHallStatPath, keyboardHallStatFlag));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call makes a new thread and clears the exit flag, but the list and pass counter are not
     * reset, so a second enable resumes from the current count.
     */
    public void enable() {
        mIsExit = false;
        mLoopThread = new Thread(this::startWatch);
        mLoopThread.start();
    }

    /**
     * The interrupt alone does not end the watch loops, which only poll mIsExit; setting the flag
     * is what makes them and startWatch return. Does nothing if enable was never called.
     */
    public void disable() {
        if (mLoopThread != null) {
            mLoopThread.interrupt();
            mLoopThread = null;
            mIsExit = true;
        }
    }

    /**
     * Sensors are tested strictly in list order because the counter picks the current one. A
     * watcher that returns without a pass, for example after a failed read, leaves the counter
     * unchanged, so that sensor is logged as failed and watched again. With an empty list the loop
     * is skipped and allPassed fires at once.
     */
    void startWatch() {
        int preCount = 0, len = mHallSensorInfoList.size();
        while ((preCount = mCurPassCount.get()) < len) {
            HallSensorInfo curHall = mHallSensorInfoList.get(preCount);
            if ("main_hall".equals(curHall.type)) {
                watchMainHallSensor(curHall);
            } else if ("pencil_hall".equals(curHall.type)) {
                watchPencilHallSensor(curHall);
            } else if ("keyboard_hall".equals(curHall.type)) {
                // the flag selects writing a command to the node instead of reading a status file
                KeyboardHallSensorInfo curkHall = (KeyboardHallSensorInfo) curHall;
                if (curkHall.keyboardHallStatFlag) {
                    watchKeyboardHallSensorCMD(curHall);
                } else {
                    watchKeyboardHallSensor(curHall);
                }
            }
            if (mIsExit) {
                return;
            }
            // An unchanged counter means the watcher returned without its sensor passing.
            if (preCount == mCurPassCount.get()) {
                CitLog.e(TAG, "the hall sensor number : " + preCount + ", type : " + mHallSensorInfoList.get(preCount).type + " test failed !");
            }
        }
        if (mCurPassCount.get() == mHallSensorInfoList.size()) {
            mHallChangeReceiver.allPassed();
        }
    }

    /**
     * With the default command "echo 1 > sys/class/nanodev/nanodev0/_version176x",
     * lastIndexOf('>') is 7, so the value written is substring(4, 7), which is " 1 ", and the path
     * is the trimmed text after '>'. The command must contain '>' at index 4 or later.
     */
    private void watchKeyboardHallSensorCMD(HallSensorInfo hallSensorInfo) {
        if (!(hallSensorInfo instanceof KeyboardHallSensorInfo)) {
            return;
        }
        KeyboardHallSensorInfo mHallSensorInfo = (KeyboardHallSensorInfo) hallSensorInfo;
        CitLog.d(TAG, "start watch " + "keyboard hall sensor CMD");
        long preTime = SystemClock.elapsedRealtime();
        //parse hall_status_path , get node path and read cmd
        String keyboardHallStatCMD = mHallSensorInfo.keyboardHallStatPath;
        int lastindex = keyboardHallStatCMD.lastIndexOf('>');
        mKeyboardHallCmd = keyboardHallStatCMD.substring(4, lastindex);
        mKeyboardHallPath = keyboardHallStatCMD.substring(lastindex + 1).trim();
        CitLog.d(TAG, "mKeyboardHallCmd -> " + mKeyboardHallCmd + " ,mKeyboardHallPath -> " + mKeyboardHallPath);
        // Polls about every 200 ms by yielding until the interval has passed. A failed write is
        // only logged and the read is still tried, and any read error just waits for the next
        // round.
        while (!mIsExit) {
            if (preTime + 200 > SystemClock.elapsedRealtime()) {
                Thread.yield();
                continue;
            }
            // send cmd
            try {
                CitUtils.writeSysNodeInfo(mKeyboardHallPath, mKeyboardHallCmd);
            } catch (Exception e) {
                e.printStackTrace();
                CitLog.e(TAG, "watchKeyboardHallSensorCMD write to " + mKeyboardHallPath + " is failed ! ");
            }
            try {
                String KeyboardHallConfig = CitUtils.readFileNode(mKeyboardHallPath);

                CitLog.d(TAG, "readFileNode(" + mKeyboardHallPath + ")--> " + KeyboardHallConfig);
                // In this mode "Connected=[1]" means near; text holding neither marker leaves the
                // status unchanged.
                if (KeyboardHallConfig.contains("Connected=[1]")) {
                    CitLog.d(TAG, "Keyboard hall near");
                    hallSensorInfo.updateStatus(HallSensorInfo.HALL_NEAR);
                } else if (KeyboardHallConfig.contains("Connected=[0]")) {
                    CitLog.d(TAG, "Keyboard hall far");
                    hallSensorInfo.updateStatus(HallSensorInfo.HALL_FAR);
                }
                if (hallSensorInfo.isChange()) {
                    CitLog.d(TAG, "keyboard hall is changed");
                    // preStatus already holds the reading just passed to updateStatus, so the
                    // receiver gets the new status.
                    mHallChangeReceiver.hallChanged(mCurPassCount.get(), hallSensorInfo.preStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hallSensorInfo.isPass) {
                mCurPassCount.incrementAndGet();
                break;
            }
            preTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Reads the status node about every 200 ms. A ReadNodeFailException returns without a pass, so
     * startWatch logs a failure and enters this method again.
     */
    private void watchKeyboardHallSensor(HallSensorInfo hallSensorInfo) {
        if (!(hallSensorInfo instanceof KeyboardHallSensorInfo)) {
            return;
        }
        KeyboardHallSensorInfo mHallSensorInfo = (KeyboardHallSensorInfo) hallSensorInfo;
        CitLog.d(TAG, "start watch " + "keyboard hall sensor");
        long preTime = SystemClock.elapsedRealtime();
        while (!mIsExit) {
            if (preTime + 200 > SystemClock.elapsedRealtime()) {
                Thread.yield();
                continue;
            }
            try {
                String rs = CitUtils.readSysNodeInfo(mHallSensorInfo.keyboardHallStatPath);
                CitLog.d(TAG, "read the keyboard hall node val : " + rs);
                // Here a value containing "1" means far and "0" means near, checked in that order,
                // so "10" counts as far.
                if (rs.contains("1")) {
                    CitLog.d(TAG, "keyboard hall far");
                    hallSensorInfo.updateStatus(HallSensorInfo.HALL_FAR);
                } else if (rs.contains("0")) {
                    CitLog.d(TAG, "keyboard hall near");
                    hallSensorInfo.updateStatus(HallSensorInfo.HALL_NEAR);
                }
                if (hallSensorInfo.isChange()) {
                    CitLog.d(TAG, "keyboard hall is changed");
                    mHallChangeReceiver.hallChanged(mCurPassCount.get(), hallSensorInfo.preStatus);
                }
            } catch (ReadNodeFailException e) {
                e.printStackTrace();
                return;
            }
            if (hallSensorInfo.isPass) {
                mCurPassCount.incrementAndGet();
                break;
            }
            preTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The grep field is used as the node to read, and an empty result is skipped without touching
     * the status.
     */
    private void watchPencilHallSensor(HallSensorInfo hallSensorInfo) {
        if (!(hallSensorInfo instanceof PencilSensorInfo)) {
            return;
        }
        PencilSensorInfo mHallSensorInfo = (PencilSensorInfo) hallSensorInfo;
        CitLog.d(TAG, "start watch " + "pencil hall sensor");
        long preTime = SystemClock.elapsedRealtime();
        while (!mIsExit) {
            if (preTime + 200 > SystemClock.elapsedRealtime()) {
                Thread.yield();
                continue;
            }
            String rs = CitUtils.readFileNode(mHallSensorInfo.grep);
            if (!rs.isEmpty()) {
                CitLog.d(TAG, rs);
                // Near is tested first, so text holding both markers counts as near.
                if (rs.contains(mHallSensorInfo.getPencilHallNearStr())) {
                    CitLog.d(TAG, "pencil hall near");
                    hallSensorInfo.updateStatus(HallSensorInfo.HALL_NEAR);
                } else if (rs.contains(mHallSensorInfo.getPencilHallFarStr())) {
                    CitLog.d(TAG, "pencil hall far");
                    hallSensorInfo.updateStatus(HallSensorInfo.HALL_FAR);
                }
                if (hallSensorInfo.isChange()) {
                    CitLog.d(TAG, "pencil hall is changed");
                    mHallChangeReceiver.hallChanged(mCurPassCount.get(), hallSensorInfo.preStatus);
                }
                if (hallSensorInfo.isPass) {
                    mCurPassCount.incrementAndGet();
                    break;
                }
            }
            preTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * There is no 200 ms wait here; each round takes a status from nativeHallEventListener. The
     * socket is opened with 1 before the loop and closed with 0 after it, including when the exit
     * flag ends the loop.
     */
    private void watchMainHallSensor(HallSensorInfo hallSensorInfo) {
        CitLog.d(TAG, "start watch " + "main hall sensor");
        Calibrate.nativeInitHallSocket(1);
        while (!mIsExit) {
            int sta = Calibrate.nativeHallEventListener();
            CitLog.d(TAG, "get main hall status : " + sta);
            // Statuses 0 and 3 count as far and 1 counts as near; any other value leaves the
            // record unchanged.
            if (sta == 0 || sta == 3) {
                hallSensorInfo.updateStatus(HallSensorInfo.HALL_FAR);
            } else if (sta == 1) {
                hallSensorInfo.updateStatus(HallSensorInfo.HALL_NEAR);
            }
            if (hallSensorInfo.isChange()) {
                CitLog.d(TAG, "main hall is changed");
                mHallChangeReceiver.hallChanged(mCurPassCount.get(), hallSensorInfo.preStatus);
            }
            if (hallSensorInfo.isPass) {
                mCurPassCount.incrementAndGet();
                break;
            }
        }
        Calibrate.nativeInitHallSocket(0);
    }

    public int getCurCount() {
        return mCurPassCount.get();
    }

    /**
     * Moves the worker to another sensor index; the running startWatch picks it up on its next
     * round.
     */
    public void setCurCount(int val) {
        this.mCurPassCount.set(val);
    }

    /**
     * Returns the live list, so callers see status updates as they happen.
     */
    public List<HallSensorInfo> getHallSensorInfoList() {
        return mHallSensorInfoList;
    }

    /**
     * Called on the worker thread; idx is the pass count at that moment, which is the index of the
     * sensor being watched.
     */
    public interface HallChangeReceiver {
        void hallChanged(int idx, int status);

        void allPassed();
    }

    public static class HallSensorInfo implements HallTestView.PointInfo {

        /**
         * Mask of bit 0 (a change to far) and bit 1 (a change to near); both bits must be set for
         * a pass.
         */
        private static final int CHECK_HALL_PASS = 3;
        public static final int HALL_NEAR = 1;
        public static final int HALL_FAR = 0;
        String type;
        int x;
        int y;

        int curStatus;
        /**
         * Stays -1 until the first update, so the first reading sets a baseline without counting
         * as a transition.
         */
        int preStatus = -1;
        boolean isPass;
        private boolean isChange;

        public HallSensorInfo(String type, int x, int y) {
            this.type = type;
            this.x = x;
            this.y = y;
            isPass = false;
            curStatus = 0;
            isChange = false;
        }

        /**
         * Seeds curStatus, so bits already set count toward the pass mask.
         */
        public HallSensorInfo(String type, int x, int y, int curStatus) {
            this.type = type;
            this.x = x;
            this.y = y;
            isPass = false;
            this.curStatus = curStatus;
            isChange = false;
        }

        /**
         * Read and clear: returns whether a change was flagged since the last call and resets the
         * flag, so each change is reported only once.
         */
        public boolean isChange() {
            boolean temp = isChange;
            isChange = false;
            return temp;
        }

        /**
         * Example with readings near, far, near. The first near only sets preStatus to 1, and it
         * is flagged as a change from -1. Far then sets bit 0, giving curStatus 1. The second near
         * sets bit 1, giving curStatus 3, which matches CHECK_HALL_PASS and sets isPass. Repeated
         * equal readings add no bits.
         */
        public void updateStatus(int newStatus) {
            isChange = isChange ? true : (preStatus != newStatus ? true : false);
            // Statuses outside 0..31, the bit positions of an int, have their change flag cleared.
            if (newStatus < 0 || newStatus > 31) {
                CitLog.w(TAG, "get the unSupport status : " + newStatus);
                isChange = false;
            }
            if (newStatus == HALL_FAR) {
                CitLog.d(TAG, "hall_type : " + type + ", status : far");
            } else if (1 == newStatus) {
                CitLog.d(TAG, "hall_type : " + type + ", status : near");
            }
            if (preStatus != -1 && (preStatus != newStatus)) {
                curStatus |= 1 << newStatus;
            }
            preStatus = newStatus;
            if ((curStatus & CHECK_HALL_PASS) == CHECK_HALL_PASS) {
                CitLog.d(TAG, "hall_type : " + type + " check pass");
                isPass = true;
            }
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }
    }

    public static class PencilSensorInfo extends HallSensorInfo {
        /**
         * Substrings looked for in the output of the grep node; they are public and can be
         * changed.
         */
        public String PENCIL_HALL_NEAR_STR = "0";
        public String PENCIL_HALL_FAR_STR = "1";
        String grep;

        public PencilSensorInfo(String type, int x, int y, String grep) {
            super(type, x, y);
            this.grep = grep;
        }

        public String getPencilHallNearStr() {
            return PENCIL_HALL_NEAR_STR;
        }

        public String getPencilHallFarStr() {
            return PENCIL_HALL_FAR_STR;
        }
    }

    public static class KeyboardHallSensorInfo extends HallSensorInfo {
        String keyboardHallStatPath;
        /**
         * True sends watching to watchKeyboardHallSensorCMD, which treats keyboardHallStatPath as
         * an echo-style command instead of a node path.
         */
        boolean keyboardHallStatFlag;

        public KeyboardHallSensorInfo(String type, int x, int y, String hall_status_path, boolean hall_status_flag) {
            super(type, x, y);
            this.keyboardHallStatFlag = hall_status_flag;
            this.keyboardHallStatPath = hall_status_path;
        }
    }

}
