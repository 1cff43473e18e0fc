/*
 * Runs a speaker test that plays two bundled voice clips through each configured speaker in turn,
 * then lets the operator record pass or fail. onCreate reads the speaker parameter strings from
 * the current config table, builds the on-screen list and starts a worker thread. On that thread
 * WorkHandler makes the AudioManager mode and speakerphone calls. onResume raises the stream to
 * its maximum, sets master_balance to 0 and builds the MediaPlayer, and each clip completion
 * routes the next clip to the next parameter through AudioManager.setParameters. onPause undoes
 * the speakerphone, mode, parameter and balance changes, while the headset callbacks stop and
 * restart playback.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CitIntegrationSpeakerTestActivity extends CitBaseActivity implements OnHeadsetListener {

    static final String TAG = CitIntegrationSpeakerTestActivity.class.getSimpleName();

    /**
     * Message codes for WorkHandler: INIT_AUDIO applies playMode and speakerPhoneOn, RESET_AUDIO
     * returns the mode to normal, and SPEAKER_AUDIO turns the speakerphone off.
     */
    private static final int INIT_AUDIO = 1001;
    private static final int RESET_AUDIO = 1002;
    private static final int SPEAKER_AUDIO = 1003;
    /**
     * Sent to AudioManager in onPause so the routing chosen by the last speaker parameter does not
     * outlive the test.
     */
    private static final String DEFAULT_AUDIO_PARAMETER = "speaker_number=default";
    /**
     * Static map from a speaker parameter string to a string resource id, filled by paraseJson and
     * read by setHighlightSpeaker; being static it is shared by every instance and is cleared on
     * each parse.
     */
    private static HashMap mAudioParamStringMap = new HashMap();

    private RelativeLayout mRelativeLayout;
    private TextView mTestView;
    private boolean mIsStop;
    private boolean isZhLanguage;

    /**
     * Speaker parameter strings passed one at a time to AudioManager.setParameters;
     * mCurrentPlaying indexes it, mAudioParamLen is its length and the modulus of the rotation,
     * and mCurrentNum flips between 1 and 2 to pick the next clip.
     */
    String[] mAudioParamArray;
    int mCurrentPlaying;
    int mCurrentNum;
    int mAudioParamLen;

    private int mVoiceId;
    private int mVoiceId1;
    private int mVoiceId2;
    private HandlerThread workThread;
    private Handler workHandler;
    protected MediaPlayer mMediaPlayer;
    private float mDefaultMasterBalance;
    private boolean mAutoTestResult = false;
    private boolean mAutoTestMode = true;
    String mTestItemName = "TEST_INTEGRATIONSPEAKER";
    private String mAudioParam;
    protected int mOriginVolume = -1;
    protected boolean mIsPlugHead;
    protected AudioManager mAudioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigManager configManager = AutoTestConfigManager.getInstance();
        ConfigTable itemConfig = configManager.getCurConfigTable();
        // Without a config table the test is reported unavailable, and onCreate returns before the
        // views and the worker thread are created.
        if (itemConfig == null) {
            Logger.y(TAG, "** get configTable is null,pls check json file **");
            autoTestNotAvailable(mTestItemName);
            return;
        }
        List<JSONObject> paramList = itemConfig.getList("speaker_type_and_string_params", new ArrayList<>(), JSONObject.class);
        mAudioParam = itemConfig.getString("speaker_type_params", "");
        Logger.v(TAG, " ** onCreate ** mAudioParam = " + mAudioParam);
        // Splits on commas and drops the whitespace around them, so "a, b ,c" gives three entries;
        // an empty string yields one empty entry, which is the one-entry case the JSON list below
        // can replace.
        mAudioParamArray = mAudioParam.split("\\s*,\\s*");
        mAudioParamLen = mAudioParamArray.length;
        Logger.v(TAG, "mAudioParamLen = " + mAudioParamLen);
        // With one parameter and a non-empty JSON list, the array and its length are replaced by
        // the list, so the title count and the rotation below follow the list size instead.
        if (mAudioParamLen == 1 && !paramList.isEmpty()) {
            paraseJson(paramList);
        }
        isZhLanguage = isZh();
        mIsPlugHead = CitUtils.isPlugHeadset(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cit_container);
        // The panel title shows the speaker count after any JSON replacement.
        String title = String.format(getResources().getString(R.string.audio_spker_panel_title), mAudioParamLen);
        mTestPanelTextView.setText(title);
        mTestPanelTextView.setTranslationY(-500);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTestView = new TextView(this);
        mTestView.setTextSize(18);
        mRelativeLayout.addView(mTestView, params);
        // The worker thread handles the AudioManager mode and speakerphone calls in send order;
        // INIT_AUDIO is queued only here, once per activity, not on each resume.
        workThread = new HandlerThread("work");
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());
        workHandler.sendEmptyMessage(INIT_AUDIO);
    }

    /**
     * Mode handed to AudioManager.setMode by INIT_AUDIO; 0 is AudioManager.MODE_NORMAL. Being
     * public and non-final, it can be overridden by a subclass, as can speakerPhoneOn.
     */
    public int playMode() {
        return 0;
    }

    public boolean speakerPhoneOn() {
        return true;
    }

    /**
     * True for a language code ending in zh, such as zh itself, which makes initMediaPlayer pick
     * the cn voice clips.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        }

        return false;
    }

    /**
     * Called on every resume: it restarts the rotation at the first speaker, disables the result
     * buttons until a full round has played, and builds a new player for the first clip routed
     * through the first parameter. prepareAsync returns at once, and preparedListener starts
     * playback when the player is ready.
     */
    private void initMediaPlayer() {
        mCurrentPlaying = 0;
        mCurrentNum = 1;
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setHighlightSpeaker(mCurrentPlaying);
        mVoiceId1 = isZhLanguage ? R.raw.cit_speaker_audio_cn_1 : R.raw.cit_speaker_audio_1;
        mVoiceId2 = isZhLanguage ? R.raw.cit_speaker_audio_cn_2 : R.raw.cit_speaker_audio_2;

        mMediaPlayer = new MediaPlayer();
        AudioAttributes mAudioAttr = new AudioAttributes.Builder()
                .setFlags(256).build();

        mMediaPlayer.setAudioAttributes(mAudioAttr);

        // The descriptor points into the APK; the player reads only the given offset and length,
        // and the descriptor is closed once the data source is set.
        AssetFileDescriptor afd = getResources().openRawResourceFd(mVoiceId1);
        try {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(preparedListener);
            // The first parameter is applied right after prepareAsync, before the prepared
            // callback starts playback.
            String playModeParameter = mAudioParamArray[mCurrentPlaying];
            mAudioManager.setParameters(playModeParameter);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.y(TAG, e.getMessage());
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // move on to the next speaker; the result buttons unlock after the last one has played
                mCurrentPlaying = (mCurrentPlaying + 1) % mAudioParamLen;
                if (mCurrentPlaying == 0) {
                    setPassButtonEnable(true);
                    setFailButtonEnable(true);
                }
                // mCurrentNum goes 1, 2, 1, ...; resetMediaPlayer picks clip 1 for 2 and clip 2
                // for 1, so the clips heard are clip 1, clip 1, clip 2, clip 1, clip 2 and so on.
                mCurrentNum = 3 - mCurrentNum;
                resetMediaPlayer(mCurrentPlaying);
                setHighlightSpeaker(mCurrentPlaying);
            }
        });
    }

    /**
     * Rebuilds mAudioParamArray from the JSON objects, taking speaker_type as the parameter and
     * looking up speaker_string as a string resource name in the app package. mAudioParamLen is
     * updated only after every entry parses; a missing key throws JSONException, which is caught
     * and printed.
     */
    private void paraseJson(List list) {
        int len = list.size();
        Logger.v(TAG, "list json size: " + len);
        mAudioParamStringMap.clear();
        mAudioParamArray = new String[len];
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject resultJson = (JSONObject) list.get(i);
                String speakerType = resultJson.getString("speaker_type");
                String speakerShowStr = resultJson.getString("speaker_string");
                mAudioParamArray[i] = speakerType;
                Context context = CitApplication.getApp();
                int textId = context.getResources().getIdentifier(speakerShowStr, "string", context.getPackageName());
                mAudioParamStringMap.put(speakerType, textId);
                Logger.v(TAG, "speakerType: " + speakerType + ",speakerShowStr: " + speakerShowStr);
            }
            mAudioParamLen = len;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the first play, each resetMediaPlayer call and the re-prepare after a headset
     * unplug; each preparation ends in start.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

    /**
     * Stream whose volume onResume raises to its maximum.
     */
    public int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public String getDescription() {
        String desp = CitApplication.getApp().getString(R.string.audio_spker_panel_description);
        return desp;
    }

    /**
     * In auto test mode the player is released before the activity finishes with the result;
     * otherwise the base class handles the click.
     */
    @Override
    public void onPassClickListener() {
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = true;
            autoTestFinish();
        } else {
            super.onPassClickListener();
        }
    }

    @Override
    public void onFailClickListener() {
        if (mAutoTestMode) {
            mediaPlayRelease();
            mAutoTestResult = false;
            autoTestFinish();
        } else {
            super.onFailClickListener();
        }
    }

    /**
     * Stopping leaves the player in the stopped state; mIsStop records this so that
     * onHeadsetUnplug knows to prepare it again.
     */
    @Override
    public void onHeadsetPlug() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mIsStop = true;
    }

    @Override
    public void onHeadsetUnplug() {
        // Only a player stopped by a plug-in is re-prepared; preparedListener then replays the
        // current clip, and the rotation position is unchanged.
        if (mIsStop) {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mIsStop = false;
                mMediaPlayer.prepareAsync();
            }
        }
    }

    @Override
    public void onResume() {
        Logger.v(TAG, " ** onResume ** ");
        super.onResume();
        int max = mAudioManager.getStreamMaxVolume(getStreamType());
        mAudioManager.setStreamVolume(getStreamType(), max, 0);
        initMediaPlayer();
        // Registered on every resume, as onPause drops it.
        HeadsetListenerManager.get(this).register(this);
        setPassFailBtnVisiblity(true);
        // Removing first keeps a single pending 1004 message, posted again with a 60000 ms delay
        // on each resume.
        mHandler.removeMessages(1004);
        mHandler.sendEmptyMessageDelayed(1004, 60000L);
        // The current master_balance is saved before it is set to 0, and onPause writes the saved
        // value back.
        mDefaultMasterBalance = Settings.System.getFloat(getContentResolver(), "master_balance", 0f);
        Settings.System.putFloat(this.getContentResolver(), "master_balance", 0f);
    }

    @Override
    public void onPause() {
        Logger.v(TAG, " ** onPause ** ");
        super.onPause();
        // Queued before mediaPlayRelease queues RESET_AUDIO, so the worker turns the speakerphone
        // off first and then sets normal mode.
        workHandler.sendEmptyMessage(SPEAKER_AUDIO);
        mediaPlayRelease();
        HeadsetListenerManager.get(this).unregister(this);
        mAudioManager.setParameters(CitIntegrationSpeakerTestActivity.DEFAULT_AUDIO_PARAMETER);
        Settings.System.putFloat(this.getContentResolver(), "master_balance", mDefaultMasterBalance);
    }

    @Override
    public void onStop() {
        Logger.v(TAG, " ** onStop ** ");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.v(TAG, " ** onDestroy ** ");
        super.onDestroy();
        // Pending worker messages are removed before the thread quits.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
    }

    /**
     * Called from the pass and fail handlers and again from onPause; once mMediaPlayer is null,
     * later calls only queue another RESET_AUDIO. It dereferences workHandler, which onDestroy
     * sets to null.
     */
    public void mediaPlayRelease() {
        mIsStop = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        workHandler.sendEmptyMessage(RESET_AUDIO);
    }

    /**
     * Runs on workThread's looper, so mode and speakerphone changes take effect in the order their
     * messages were sent.
     */
    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT_AUDIO) {
                mAudioManager.setMode(playMode());
                mAudioManager.setSpeakerphoneOn(speakerPhoneOn());
            } else if (msg.what == RESET_AUDIO) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            } else if (msg.what == SPEAKER_AUDIO) {
                mAudioManager.setSpeakerphoneOn(false);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Reuses the same player: reset returns it to idle so a new data source can be set; then the
     * chosen clip is prepared and the parameter for playingIndex is applied.
     */
    final void resetMediaPlayer(int playingIndex) {
        mVoiceId = (mCurrentNum == 2) ? mVoiceId1 : mVoiceId2;
        AssetFileDescriptor afd = getResources().openRawResourceFd(mVoiceId);
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(preparedListener);
            String playModeParameter = mAudioParamArray[playingIndex];
            mAudioManager.setParameters(playModeParameter);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.y(TAG, e.getMessage());
        }
    }

    /**
     * Puts every parameter on its own line, using its resource label when the map has one, and
     * colors the line at playingIndex green; with three speakers and index 1, the second line is
     * green.
     */
    final void setHighlightSpeaker(int playingIndex) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < mAudioParamArray.length; i++) {
            String audioParamStr = mAudioParamArray[i];
            // A parameter with no entry in the map, e.g. when the multi-value config path skipped
            // paraseJson, is shown as its raw string.
            Object textId = mAudioParamStringMap.get(audioParamStr);
            String label = (textId != null) ? getString((Integer) textId) : audioParamStr;
            SpannableString ss = new SpannableString(label + "\n");
            if (i == playingIndex)
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(ss);
        }

        mTestView.setText(ssb);
    }

    /**
     * Sets result code 1 for pass and -1 for fail, with the item name as an extra, then finishes;
     * finishing runs onPause, which restores the audio settings.
     */
    @Override
    public void autoTestFinish() {
        Logger.v(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", mTestItemName);
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    /**
     * Reports result code 3 with the item name and finishes.
     */
    @Override
    public void autoTestTimeOut() {
        Logger.v(TAG, "******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", mTestItemName);
        setResult(3, intent);
        finish();
    }
}
