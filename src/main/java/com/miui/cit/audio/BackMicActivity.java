/*
 * Tests the back microphone in two phases. With no headset it records from the MIC source and
 * moves a dashboard needle with the live volume. Plugging a headset stops recording and loops the
 * recorded file back through playback, with flags making repeated plug events start playback only
 * once. The pass button starts disabled and is enabled on unplug only after some volume reading
 * has gone above 25.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

/**
 * Back microphone recording test.
 */

public class BackMicActivity extends BaseAudioRecordActivity implements OnHeadsetListener,
    CitAudioRecord.OnVolumeValueListener {

  private static final String TAG = BackMicActivity.class.getSimpleName();
  private static String AUDIO_FILE_NAME = "back_mic_test.pcm";

  /**
   * True while playback runs after a plug, so duplicate plug events do not restart the track.
   */
  private boolean mIsHeadsetAndStartudioTrack = false;
  private boolean mIsHeadset;
  private boolean mIsMicPass;
  /**
   * Set on the first plug and never cleared, so after any plug an unplug no longer restarts
   * recording.
   */
  private boolean mIsFirstPlug = false;

  private DashboardView mAudioPointV;
  private TextView mMicCheckTipTv;
  private TextView mMicVolumeTipTv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initAudioTrack();
    initAudioRecord();

    mMicCheckTipTv = (TextView) findViewById(R.id.mic_check_tip_tv);
    mAudioPointV = (DashboardView) findViewById(R.id.audio_pointer_v);
    // mRecordThread exists only because initAudioRecord ran above, so the listener has to be set
    // after it.
    mRecordThread.setOnVolumeListener(this);
    mMicVolumeTipTv = (TextView) findViewById(R.id.mic_volueme_tip_tv);

    setPassButtonEnable(false);

  }

  @Override
  public String getClassName() {
    return BackMicActivity.class.getName();
  }

  public static String getTitle(Context context) {
    return context.getString(R.string.test_back_mic);
  }

  @Override
  public String description() {
    return CitApplication.getApp().getString(R.string.test_back_mic);
  }

  @Override
  protected String getSummary(Context context) {
    return getString(R.string.test_back_mic);
  }

  @Override
  protected int getSubContentView() {
    return R.layout.activity_main_mic;
  }

  @Override
  protected void onResume() {
    super.onResume();
    HeadsetListenerManager.get(this).register(this);

    // Stores the headset state and tests it in one step. With a headset already in, recording is
    // not started here.
    if (mIsHeadset = CitUtils.isPlugHeadset(this)) {
      mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
    } else {
      startRecord();
      mMicCheckTipTv.setText(R.string.back_mic_check_record_tip);
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering first keeps headset callbacks from touching the recorder and track that
    // release frees next.
    HeadsetListenerManager.get(this).unregister(this);

    release();
  }

  @Override
  protected int getAudioSource() {
    return MediaRecorder.AudioSource.MIC;
  }

  @Override
  protected String getMicType() {
    return "back_ns";
  }

  @Override
  protected String getRecordFileName() {
    return AUDIO_FILE_NAME;
  }

  @Override
  protected int playMode() {
    return AudioManager.MODE_NORMAL;
  }

  @Override
  protected boolean speakerPhoneOn() {
    return true;
  }

  @Override
  protected int getStreamType() {
    return AudioManager.STREAM_MUSIC;
  }

  @Override
  public void onHeadsetPlug() {
    Logger.t(TAG).i("onHeadsetPlug");
    mMicCheckTipTv.setText(R.string.headset_plug_check_tip);
    if (!mIsHeadsetAndStartudioTrack) {
      // Recording stops before playback starts, and the track loops the same file name the
      // recorder writes.
      releaseRecord();
      startTrack();
      mIsFirstPlug = true;
      mIsHeadsetAndStartudioTrack = true;
    }
  }

  @Override
  public void onHeadsetUnplug() {
    Logger.t(TAG).i("onHeadsetUnplug");
    Log.d(TAG, "mIsFirstPlug = " + mIsFirstPlug);

    mMicCheckTipTv.setText(R.string.back_mic_check_record_tip);
    releaseTrack();
    mIsHeadsetAndStartudioTrack = false;
    if (!mIsFirstPlug) {
      startRecord();
    }
    // mIsMicPass is never reset, so one loud reading earlier keeps the button enabled on every
    // later unplug.
    if (mIsMicPass) {
      setPassButtonEnable(true);
    } else {
      setPassButtonEnable(false);
    }
  }

  @Override
  public void onVolumeValue(final double value) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mAudioPointV.setRealTimeValue((int) value);

        // A value above 25.0, such as 30.2, turns the tip green and marks the mic as passed. The
        // needle gets the value truncated to an int.
        if (value > 25.0) {
          mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
          mMicVolumeTipTv.setTextColor(getResources().getColor(R.color.green));
          mIsMicPass = true;
        }
      }
    });
  }
}
