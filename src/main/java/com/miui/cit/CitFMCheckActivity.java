/*
 * Drives an FM receive test on engineering builds by running root commands: hcitool commands on
 * hci0 tune and stop the radio and set its volume, and a native audio test program plays the
 * sound. onCreate checks the build and that both tools exist, then turns Bluetooth on if needed
 * and keeps the two start buttons disabled until the Bluetooth receiver sees STATE_ON. A start
 * click chains startFM, startAudio, useHeadset and setVolume with fixed sleeps between them.
 * mFMStarted is set only when every step succeeds, and it gates the stop button, the volume keys
 * and the stop call in onDestroy.
 */
package com.miui.cit;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class CitFMCheckActivity extends CitBaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to every CitUtils.rootExecProgram call in this class.
     */
    private final String TAG = CitFMCheckActivity.class.getSimpleName();

    private final String HCITOOL_PATH = "/system/xbin/hcitool";

    private final String AUDIO_TEST_PATH = "/system/bin/mm-audio-native-test";

    private final String AUDIO_TEST_FILE = "/data/audio_test";

    /**
     * Eight volume levels chosen by mVolume; dispatchKeyEvent clamps the index to 0..7, and the
     * starting index 5 selects "0xc0".
     */
    private final String[] VOLUMES = {"0x20", "0x40", "0x60", "0x80", "0xa0",
            "0xc0", "0xe0", "0xff"};

    private Button mBtnStartFM1;

    private Button mBtnStartFM2;

    private Button mBtnStopFM;

    private Button mButtonPass;

    /**
     * True only after a start sequence fully succeeded and until stopFM succeeds; refreshUI,
     * dispatchKeyEvent and onDestroy read it.
     */
    private boolean mFMStarted;

    /**
     * Handle of the launched audio test program, kept so stopFM can destroy it; null when none is
     * held.
     */
    private Process mAudioTestProcess;

    private int mVolume;

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_fm_check;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBtnStartFM1 = (Button) findViewById(R.id.fm_start1);
        mBtnStartFM1.setOnClickListener(this);
        mBtnStartFM2 = (Button) findViewById(R.id.fm_start2);
        mBtnStartFM2.setOnClickListener(this);
        mBtnStopFM = (Button) findViewById(R.id.fm_stop);
        mBtnStopFM.setOnClickListener(this);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        // The pass button is enabled only after startFM succeeds in onClick.
        mButtonPass.setEnabled(false);
        mFMStarted = false;
        mAudioTestProcess = null;
        mVolume = 5;

        // Because mFMStarted is false here, refreshUI enables both start buttons; the branches
        // below then override them for the build, support and Bluetooth state.
        refreshUI();
        // On other builds the activity shows a notice and closes at once, so none of the Bluetooth
        // setup below runs.
        if (!CitUtils.isEngBuild()) {
            Toast.makeText(this, R.string.cit_not_available, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            if (isSupportFM()) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                // Registered only on this branch; onDestroy repeats the same isEngBuild and
                // isSupportFM checks, so it unregisters only when this registration happened.
                registerReceiver(mReceiver, filter);
                // enable() returns before Bluetooth is on, so the start buttons stay disabled
                // until mReceiver gets STATE_ON.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                    mBtnStartFM1.setEnabled(false);
                    mBtnStartFM2.setEnabled(false);
                } else {
                    mBtnStartFM1.setEnabled(true);
                    mBtnStartFM2.setEnabled(true);
                }
                Toast.makeText(this, R.string.cit_fm_open_bluetooth,
                        Toast.LENGTH_SHORT).show();
            } else {
                mBtnStartFM1.setEnabled(false);
                mBtnStartFM2.setEnabled(false);
                Toast.makeText(this, R.string.cit_fm_not_supported,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when both the hcitool binary and the audio test binary exist.
     */
    private boolean isSupportFM() {
        boolean result = true;
        File file = new File(HCITOOL_PATH);
        if (!file.exists()) {
            result = false;
        } else {
            file = new File(AUDIO_TEST_PATH);
            if (!file.exists()) {
                result = false;
            }
        }

        return result;
    }

    private void refreshUI() {
        if (mFMStarted) {
            mBtnStartFM1.setEnabled(false);
            mBtnStartFM2.setEnabled(false);
            mBtnStopFM.setEnabled(true);
        } else {
            mBtnStartFM1.setEnabled(true);
            mBtnStartFM2.setEnabled(true);
            mBtnStopFM.setEnabled(false);
        }
    }

    /**
     * Only a change to STATE_ON re-enables the start buttons; other states leave them as they are.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    mBtnStartFM1.setEnabled(true);
                    mBtnStartFM2.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops a running FM session first, then turns Bluetooth off and unregisters the receiver
        // under the same condition used for registering it in onCreate.
        if (CitUtils.isEngBuild()) {
            if (mFMStarted) {
                stopFM();
            }
            if (isSupportFM()) {
                BluetoothAdapter.getDefaultAdapter().disable();
                unregisterReceiver(mReceiver);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (!CitUtils.isEngBuild()) {
            Toast.makeText(this, R.string.cit_not_available, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            switch (v.getId()) {
            case R.id.fm_start1:
            case R.id.fm_start2:
                try {
                    // fm_start1 tunes 88500 and fm_start2 tunes 107900; startFM turns the value
                    // into the bytes of its tuning command.
                    int frequency = v.getId() == R.id.fm_start1 ? 88500 : 107900;
                    // FM start
                    if (startFM(frequency)) {
                        // The pass button is enabled as soon as tuning succeeds, even if the audio
                        // or headset step then fails.
                        mButtonPass.setEnabled(true);
                        // These sleeps run in the click handler on the UI thread, about six
                        // seconds in total for a full start.
                        Thread.sleep(500);
                        // Start audio
                        if (startAudio()) {
                            Thread.sleep(500);
                            // Use headset
                            if (useHeadset()) {
                                Thread.sleep(5000);
                                // Applies the current volume level, "0xc0" on a first start, and
                                // only then marks FM as started.
                                setVolume(VOLUMES[mVolume]);
                                mFMStarted = true;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep leaves mFMStarted false, so refreshUI below keeps the
                    // start buttons enabled.
                    e.printStackTrace();
                }
                break;
            case R.id.fm_stop:
                // If the stop command throws, mFMStarted stays true and the stop button stays
                // enabled for another try.
                if (stopFM()) {
                    mFMStarted = false;
                }
                break;

            default:
                break;
            }
            refreshUI();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are consumed only while FM runs; other keys, and every key while stopped, go
        // to the default dispatch.
        if (mFMStarted) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                // Clamps at the top: at index 7 another up press keeps 7 and sends "0xff" again.
                ++mVolume;
                if (mVolume >= VOLUMES.length) {
                    mVolume = VOLUMES.length - 1;
                }
                setVolume(VOLUMES[mVolume]);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Clamps at the bottom: at index 0 another down press keeps 0 and sends "0x20"
                // again.
                --mVolume;
                if (mVolume < 0) {
                    mVolume = 0;
                }
                setVolume(VOLUMES[mVolume]);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private boolean startFM(int frequency) {
        boolean result = true;
        // Subtracts 64000 and splits the hex digits: 88500 gives 24500, "5fb4", so hexHigher is
        // "b4" and hexLower "5f"; 107900 gives "ab7c", "7c" and "ab". Two or fewer digits leave
        // hexLower at "00".
        String hex = Integer.toHexString(frequency - 64000);
        hex = hex.replaceAll("0x", "");

        String hexLower = "00";
        String hexHigher;
        if (hex.length() > 2) {
            hexHigher = hex.substring(hex.length() - 2, hex.length());
            hexLower = hex.substring(0, hex.length() - 2);
        } else {
            hexHigher = hex;
        }

        String[] cmd1 = { HCITOOL_PATH, "-i", "hci0", "cmd", "3f", "15", "00",
                "00", "01" };
        String[] cmd2 = { HCITOOL_PATH, "-i", "hci0", "cmd", "3f", "15", "05",
                "00", "1c", "00" };
        // cmd3 carries the tuning value with the last two hex digits first, then the leading
        // digits.
        String[] cmd3 = { HCITOOL_PATH, "-i", "hci0", "cmd", "3f", "15", "0a",
                "00", hexHigher, hexLower };
        String[] cmd4 = { HCITOOL_PATH, "-i", "hci0", "cmd", "3f", "15", "09",
                "00", "01" };

        // The four commands run in order; an exception skips the rest and makes the method return
        // false.
        try {
            CitUtils.rootExecProgram(TAG, cmd1, true);
            CitUtils.rootExecProgram(TAG, cmd2, true);
            CitUtils.rootExecProgram(TAG, cmd3, true);
            CitUtils.rootExecProgram(TAG, cmd4, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Failures are only printed, so callers cannot tell whether the volume was applied.
     */
    private void setVolume(String volume) {
        String[] cmd = { HCITOOL_PATH, "-i", "hci0", "cmd", "3f", "15",
                "f8", "00", volume };
        try {
            CitUtils.rootExecProgram(TAG, cmd, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes AUDIO_TEST_FILE, then launches the audio test program and keeps its Process for
     * stopFM; returns false if either command throws.
     */
    private boolean startAudio() {
        boolean result = true;
        String[] cmd1 = { "/system/bin/rm", "-r", AUDIO_TEST_FILE };
        String[] cmd2 = { AUDIO_TEST_PATH };
        try {
            CitUtils.rootExecProgram(TAG, cmd1, true);
            mAudioTestProcess = CitUtils.rootExecProgram(TAG, cmd2, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private boolean useHeadset() {
        boolean result = true;
        // The whole list, including ">" and AUDIO_TEST_FILE, goes to rootExecProgram as separate
        // argument strings.
        String[] cmd = { "echo", "\"devctl -cmd=enable_dev -dev_id=8\"", ">",
                AUDIO_TEST_FILE };
        try {
            CitUtils.rootExecProgram(TAG, cmd, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Sends the stop command, then destroys the held audio test process if any; if the command
     * throws, the process is not destroyed and false is returned.
     */
    private boolean stopFM() {
        boolean result = true;
        String[] cmd = { HCITOOL_PATH, "-i", "hci0", "cmd", "3f", "15", "00",
                "00", "00" };

        try {
            CitUtils.rootExecProgram(TAG, cmd, true);
            if (mAudioTestProcess != null) {
                mAudioTestProcess.destroy();
                mAudioTestProcess = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public String getClassName() {
        return CitFMCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_fm_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_fm_check_summary);
    }
}
