/*
 * Plays music.mp3 from the root of external storage through the speakerphone as a manual audio
 * test. Playback starts on resume and again when the panel text is tapped. One MediaPlayer lives
 * in mMediaPlayer. It is released and nulled when playback completes, when setup fails or on
 * pause, and each of those paths turns the speakerphone off, so a null player means nothing is
 * playing and a new one may be built.
 */
package com.miui.cit;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

public class CitPlaySdCardMp3Activity extends CitBaseActivity {
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap replays the file, but playMp3 does nothing while a track is still playing.
        mTestPanelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMp3();
            }
        });
        mMediaPlayer = null;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMp3();
    }

    @Override
    protected void onPause() {
        // The speakerphone is switched off here only when a player exists; the completion and
        // failure paths have already switched it off themselves.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioManager.setSpeakerphoneOn(false);
        }
        super.onPause();
    }

    private void playMp3() {
        // A new player is built only when none exists or the current one is not playing, so taps
        // during playback are ignored.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            try {
                // The speaker is turned on before the source is checked; if the file is missing
                // the catch switches it back off.
                mAudioManager.setSpeakerphoneOn(true);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/music.mp3");
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing and nulling on completion lets the next tap or resume build a
                        // fresh player.
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        mAudioManager.setSpeakerphoneOn(false);
                    }
                });
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mTestPanelTextView.setText(R.string.cit_playing_sd_mp3);
            } catch (Exception e) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                mAudioManager.setSpeakerphoneOn(false);
                mTestPanelTextView.setText(R.string.cit_sd_mp3_not_existed);
            }
        }
    }

    @Override
    public String getClassName() {
        return CitPlaySdCardMp3Activity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_play_sd_mp3_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_play_sd_mp3_summary);
    }
}
