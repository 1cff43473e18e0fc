/*
 * Plays /data/music.mp3 through the speakerphone at full music-stream volume whenever the screen
 * resumes or the test panel is tapped. playMp3 builds a new MediaPlayer on each start. The
 * completion listener and onPause both stop and release it, null the field and turn the
 * speakerphone off, which lets the next playMp3 call start over. If the file cannot be opened or
 * prepared, the panel shows the not-found text instead.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitPlaySdCardMp3Activity extends CitBaseActivity {
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTestPanelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMp3();
            }
        });
        mMediaPlayer = null;
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMp3();
    }

    @Override
    protected void onPause() {
        // Cleanup runs only while a player exists; after natural completion the listener has
        // already done it.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioManager.setSpeakerphoneOn(false);
        }
        super.onPause();
    }

    private void playMp3() {
        // A player that finished was already nulled by the completion listener, so only one still
        // playing blocks a restart.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return; // Don't start a new one if we are already playing one
        }
        try {
            mAudioManager.setSpeakerphoneOn(true);
            float testVolumePercent = 1f;
            // Scales the stream maximum by the percentage. At 1f a maximum of 15 stays 15; the int
            // cast would truncate any fraction at lower percentages.
            int testVolume = (int)
                (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * testVolumePercent);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, testVolume, 0);
            mMediaPlayer  = new MediaPlayer();
            mMediaPlayer.setDataSource("/data/music.mp3");
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    CitPlaySdCardMp3Activity.this.mMediaPlayer.stop();
                    CitPlaySdCardMp3Activity.this.mMediaPlayer.release();
                    CitPlaySdCardMp3Activity.this.mMediaPlayer = null;
                    mAudioManager.setSpeakerphoneOn(false);
                }
            });
            // If setDataSource or prepare throws, for example on a missing file, control goes to
            // the catch block. It releases the half-built player and turns the speakerphone back
            // off.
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

    @Override
    public String getClassName() {
        return CitPlaySdCardMp3Activity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_play_sd_mp3_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_play_sd_mp3_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_play_sd_mp3_summary);
    }
}
