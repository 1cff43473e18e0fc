/*
 * Base class for audio record and playback tests. Subclasses supply the source, mic type, file
 * name, mode, speaker state and stream type, and this class builds a CitAudioRecord and a
 * CitAudioTrack that share that file name. onCreate applies the speaker and mode settings,
 * onResume saves the stream volume and sets it to half of the maximum, and release puts the mode
 * and volume back and frees both workers. Subclasses must call initAudioRecord during onCreate,
 * because onResume uses mRecordThread without a null check.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.miui.cit.view.CitBaseActivity;

public abstract class BaseAudioRecordActivity extends CitBaseActivity {

  private static final String TAG = "CitBaseAudioRecordActivity";
  protected CitAudioTrack mTrackThread;
  protected CitAudioRecord mRecordThread;
  private AudioManager mAudioManager;
  /**
   * Volume saved in onResume and written back in release. It stays 0 until onResume runs.
   */
  private int mOriginVolume;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    // configurations before onCreate, the spk is on or not
    boolean isSpeakerOn = speakerPhoneOn();
    Log.d(TAG, "isSpeakerOn = " + isSpeakerOn);
    mAudioManager.setSpeakerphoneOn(isSpeakerOn);
    // and the stream type is call or music
    int playMode = playMode();
    Log.d(TAG, "playMode = " + playMode);
    mAudioManager.setMode(playMode);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();

    mRecordThread.setAudioRecordMicMode(getMicType());

    int streamType = getStreamType();
    Log.d(TAG, "streamType = " + streamType);

    mOriginVolume = mAudioManager.getStreamVolume(streamType);
    Log.d(TAG, "mOriginVolume = " + mOriginVolume);

    int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
    Log.d(TAG, "maxVolume = " + maxVolume);

    // Uses integer division, so a maximum of 15 gives 7. The final 0 passes no volume UI or sound
    // flags.
    mAudioManager.setStreamVolume(streamType, maxVolume / 2, 0);
  }

  protected void initAudioTrack() {
    Log.d(TAG, "initAudioTrack()");
    mTrackThread = new CitAudioTrack(getStreamType(), this);
    String strRecordFileName = getRecordFileName();
    Log.d(TAG, "strRecordFileName = " + strRecordFileName);
    mTrackThread.setAudioFileName(strRecordFileName);
    // The track loops the same file name the recorder writes, so it replays the recording.
    mTrackThread.setLoop(true);
  }

  protected void initAudioRecord() {
    Log.d(TAG, "initAudioRecord()");
    int audioSource = getAudioSource();
    Log.d(TAG, "audioSource = " + audioSource);
    mRecordThread = new CitAudioRecord(audioSource, this, getMicType());
    mRecordThread.setAudioFileName(getRecordFileName());
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy()");
    release();
  }

  protected void startRecord() {

    if (mRecordThread == null) {
      return;
    }
    mRecordThread.start();

  }

  protected void stopRecord() {
    if (mRecordThread == null) {
      return;
    }
    mRecordThread.stopRecord();
  }

  protected void startTrack() {
    if (mTrackThread == null) {
      return;
    }
    mTrackThread.start();
  }

  protected void stopTrack() {
    if (mTrackThread == null) {
      return;
    }
    mTrackThread.stopTrack();
  }

  protected void releaseRecord() {

    if (mRecordThread != null) {
      mRecordThread.release();
    }
  }

  /**
   * Also deletes the recorder's file, so stopping playback discards the recording.
   */
  protected void releaseTrack() {

    if (mTrackThread != null) {
      mTrackThread.release();
    }

    if (mRecordThread != null) {
      mRecordThread.deleteAudioFile();
    }
  }

  /**
   * Can run twice, for example from BackMicActivity.onPause and then onDestroy. Each run sets the
   * mode back to normal and the volume back to mOriginVolume again.
   */
  protected void release() {

    Log.d(TAG, "release()");
    mAudioManager.setMode(AudioManager.MODE_NORMAL);
    Log.d(TAG, "AudioManager has set the mode to AudioManager.MODE_NORMAL");
    mAudioManager.setStreamVolume(getStreamType(), mOriginVolume, 0);
    Log.d(TAG, "AudioManager has set the stream volume to " + mOriginVolume);

    if (mRecordThread != null) {
      mRecordThread.release();
      mRecordThread.deleteAudioFile();
    }

    if (mTrackThread != null) {
      mTrackThread.release();
    }

  }

  protected abstract int getAudioSource();

  protected abstract String getMicType();

  protected abstract String getRecordFileName();

  protected abstract int playMode();

  protected abstract boolean speakerPhoneOn();

  /**
   * Read in initAudioTrack, onResume and release. The saved volume returns to the same stream only
   * if this gives one value on every call.
   */
  protected abstract int getStreamType();

}
