/*
 * Runs the same playback test as the plain SD-card MP3 screen, adding the audio parameter
 * hifi_mode=true before playback. It sets hifi_mode=false again whenever the player is torn down:
 * on completion, on a failed start, and in onDestroy. Playback starts in onResume and when the
 * test panel is tapped, always reading /data/music.mp3 at the music stream's maximum volume.
 * Nothing here stops playback on pause; the player lives until it completes or the activity is
 * destroyed.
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

public class CitPlaySdCardMp3HIFIActivity extends CitBaseActivity {
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mTestPanelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitPlaySdCardMp3HIFIActivity.this.playMp3();
            }
        });
        this.mMediaPlayer = null;
        // "audio" is the value of Context.AUDIO_SERVICE.
        this.mAudioManager = (AudioManager) getSystemService("audio");
    }

    @Override
    protected void onDestroy() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        // hifi_mode is reset here only while a player is still held, because the completion and
        // failure paths reset it themselves.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            this.mAudioManager.setParameters("hifi_mode=false");
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMp3();
    }

    private void playMp3() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        // Starts only when no player exists or the current one is not playing. A finished player
        // has already been nulled by the completion listener.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            try {
                // Stream 3 is AudioManager.STREAM_MUSIC. Multiplying by 1.0f keeps the maximum, so
                // 15 stays 15.
                int testVolume = (int) (this.mAudioManager.getStreamMaxVolume(3) * 1.0f);
                this.mAudioManager.setStreamVolume(3, testVolume, 0);
                // Set before the player is created so the mode already applies when playback
                // starts. Every teardown path below resets it to false.
                this.mAudioManager.setParameters("hifi_mode=true");
                this.mMediaPlayer = new MediaPlayer();
                this.mMediaPlayer.setDataSource("/data/music.mp3");
                this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        CitPlaySdCardMp3HIFIActivity.this.mMediaPlayer.stop();
                        CitPlaySdCardMp3HIFIActivity.this.mMediaPlayer.release();
                        CitPlaySdCardMp3HIFIActivity.this.mMediaPlayer = null;
                        CitPlaySdCardMp3HIFIActivity.this.mAudioManager.setParameters("hifi_mode=false");
                    }
                });
                this.mMediaPlayer.prepare();
                this.mMediaPlayer.start();
                this.mTestPanelTextView.setText(R.string.cit_playing_sd_mp3);
            } catch (Exception e) {
                if (this.mMediaPlayer != null) {
                    this.mMediaPlayer.release();
                    this.mMediaPlayer = null;
                }
                this.mAudioManager.setParameters("hifi_mode=false");
                this.mTestPanelTextView.setText(R.string.cit_sd_mp3_not_existed);
            }
        }
    }

    @Override
    public String getClassName() {
        return CitPlaySdCardMp3HIFIActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_play_sd_mp3_hifi_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_play_sd_mp3_hifi_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_play_sd_mp3_hifi_summary);
    }
}
