/*
 * Wraps a MediaPlayer: mute zeroes player volume, unMute sets it full, and progress updates only
 * go to the log.
 */
package com.inmobi.androidsdk.ai.controller.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Stand-in for the ad SDK's media controller, with only what ProgressHandler uses: a
 * MediaPlayer, the music stream's volume from AudioManager, and the mute state.
 */
public class MediaPlaybackController {

    final MediaPlayer player;
    final AudioManager audioManager;
    int volume;
    int savedVolume;
    boolean muted = false;
    int lastReportedSecond = -1;

    public MediaPlaybackController(Context context, MediaPlayer player) {
        this.player = player;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.savedVolume = volume;
    }

    boolean shouldTrackProgress() {
        return player.isPlaying();
    }

    int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    int getDuration() {
        return player.getDuration();
    }

    void mute() {
        muted = true;
        player.setVolume(0f, 0f);
    }

    void unMute() {
        muted = false;
        player.setVolume(1f, 1f);
    }

    void fireProgressUpdate(int seconds, int duration) {
        Log.i("MediaPlaybackController", "progress " + seconds + " of " + duration + " s");
    }
}
