/*
 * Gives a manual test screen for voice-path audio and a SAR setting. On creation it switches audio
 * to in-call mode and builds an 8 kHz mono 16-bit streaming AudioTrack sized to the platform
 * minimum. "Receiver on" starts the track and a worker thread that keeps writing a zero-filled
 * buffer until the shared isTestFinished flag is set. "Receiver off" sets that flag, and onDestroy
 * also sets it, restores normal audio mode and releases the track. The SAR buttons write a
 * persistent system property to true or false. The receiver and SAR button pairs each toggle so
 * that only the opposite action stays enabled.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.miui.cit.R;
import com.miui.cit.view.BaseActivity;

public class CitSarAuthenticaTestActivity extends BaseActivity {

    private static final String TAG = "CitSarAuthenticaTestActivity";
    // =================== audio track===============
    protected AudioTrack mAudioTrack;
    private byte mBuffer[];
    private int offsetInBytes = 0;
    private AudioTrackRunnale mTrackRunnable;
    private Thread mThread;
    /**
     * Shared with the worker thread; setting it true ends the write loop after its current write.
     */
    private boolean isTestFinished = false;
    private AudioManager mAudioManager;
    private static final int LOOP_TRACK_MAX_COUNT = 100;
    private static final int SAMPLE_RATE = 8000;
    private static final int MIN_AUDIO_BUFFER_SIZE = 8*1024;
    /**
     * Minimum AudioTrack buffer in bytes for the chosen format, also used as the size of each
     * write.
     */
    private int mRecBufSize;

    private Button mBtnReceiverOn;
    private Button mBtnReceiverOff;
    private Button mBtnSarOn;
    private Button mBtnSarOff;

    private Spinner mSpinnerSetDsi;
    private ArrayAdapter<CharSequence> dsiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the buffer is allocated, because it sets mRecBufSize.
        initAudioTrack();
        setContentView(R.layout.layout_sar_authentation);
        // A freshly allocated array, so every byte written to the track is zero.
        mBuffer = new byte[mRecBufSize];
        Log.d(TAG, "mRecBufSize: " + mRecBufSize);
        // Logs each byte of the buffer, so one log line per buffer byte is produced at startup.
        for (byte mbyte : mBuffer){
            Log.d(TAG, "mbyte: " + mbyte);
        }
        initView();
    }

    private void initView(){
        mBtnReceiverOn = (Button) findViewById(R.id.btn_receiver_on);
        mBtnReceiverOff = (Button) findViewById(R.id.btn_receiver_off);
        mBtnSarOn = (Button) findViewById(R.id.btn_sar_on);
        mBtnSarOff = (Button) findViewById(R.id.btn_sar_off);
        mSpinnerSetDsi = (Spinner) findViewById(R.id.spinner_set_dsi);
        mBtnReceiverOn.setOnClickListener(receiverOnListener);
        mBtnReceiverOff.setOnClickListener(receiverOffListener);
        mBtnSarOn.setOnClickListener(sarOnListener);
        mBtnSarOff.setOnClickListener(sarOffListener);
        // Fills the spinner from the number_dsi string array; the selection listener below does
        // nothing with the choice.
        dsiAdapter = ArrayAdapter.createFromResource(this, R.array.number_dsi, android.R.layout.simple_spinner_item);
        dsiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSetDsi.setAdapter(dsiAdapter);
        mSpinnerSetDsi.setOnItemSelectedListener(dsiSelecterListener);
    }
    private View.OnClickListener receiverOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isTestFinished = false;
            Log.d(TAG, "receiver on button is clicked");
            // Disables "on" and enables "off", so a second worker thread cannot be started by
            // clicking twice.
            initReceiverButton(false);
            startTrack();
        }
    };


    private View.OnClickListener receiverOffListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "receiver off button is clicked");
            initReceiverButton(true);
            isTestFinished = true;
        }
    };

    private View.OnClickListener sarOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "sar on button is clicked");
            // Persisted system property, so the setting outlives this screen.
            SystemProperties.set("persist.radio.sar_sar_sensor","true");
            initSarButton(false);
        }
    };

    private View.OnClickListener sarOffListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "sar off button is clicked");
            SystemProperties.set("persist.radio.sar_sar_sensor","false");
            initSarButton(true);
        }
    };

    private AdapterView.OnItemSelectedListener dsiSelecterListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Passing true re-enables "on" and disables "off", and false does the reverse.
     */
    private void initReceiverButton(boolean flag) {
        mBtnReceiverOn.setEnabled(flag);
        mBtnReceiverOff.setEnabled(!flag);
    }
    private void initSarButton(boolean flag) {
        mBtnSarOn.setEnabled(flag);
        mBtnSarOff.setEnabled(!flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume so a loop started afterwards is not stopped at once.
        isTestFinished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return CitSarAuthenticaTestActivity.class.getName();
    }

    @Override
    public String description() {
        return CitSarAuthenticaTestActivity.class.getName();
    }

    private class AudioTrackRunnale implements Runnable{

        public AudioTrackRunnale() {
        }

        @Override
        public void run() {
            Log.d(TAG, "audio play start...." + Process.myTid());
            while (isTestFinished == false) {
                // Locks on the runnable itself, and startTrack builds a new runnable each time, so
                // this does not serialize with startTrack or stopTrack.
                synchronized (this) {
                    if (mAudioTrack != null) {
                        Log.d(TAG, "AudioTrack.write()");
                        // In stream mode this write blocks until the track accepts the data, which
                        // paces the loop.
                        mAudioTrack.write(mBuffer, 0, mRecBufSize);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the MODE_IN_CALL set in initAudioTrack.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        stopTrack();
    }

    protected void initAudioTrack() {
        Log.d(TAG, "initAudioTrack()");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // In-call mode is set before the track is built on STREAM_VOICE_CALL.
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mRecBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecBufSize,
                AudioTrack.MODE_STREAM);
    }


    public synchronized void startTrack() {
        Log.d(TAG, "start()");
        // If the first track failed to initialize, a replacement is built on STREAM_MUSIC instead
        // of the voice-call stream.
        if(mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED){
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mRecBufSize,
                    AudioTrack.MODE_STREAM);
        }
        Log.d(TAG, "AudioTrack.play()");
        mAudioTrack.play();

        // Each call starts a new thread, which runs until isTestFinished becomes true.
        mTrackRunnable = new AudioTrackRunnale();
        mThread = new Thread(mTrackRunnable);
        mThread.start();
        Log.d(TAG, "start track...");
    }

    public void stopTrack() {
        Log.d(TAG, "stopTrack()");
        isTestFinished = true;
        // Only drops the references; the thread itself ends through the isTestFinished flag set
        // above.
        if (mTrackRunnable != null) {
            mTrackRunnable = null;
            mThread = null;
        }
        // A track that never initialized is neither stopped nor released.
        if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED){
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        Log.d(TAG, "stop track...");
    }
}
