/*
 * Polls a media player's music-stream volume and playback position when a 1001 message arrives,
 * then posts the same message again one second later for as long as the player asks for progress
 * tracking. A volume change is copied into the player, and its current mute or unmute state is
 * applied again. Progress is reported only when the whole-second position changes.
 */
package com.inmobi.androidsdk.ai.controller.media;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that polls the player's volume and playback progress once a second.
 */
class ProgressHandler extends Handler{
    /**
     * A weak reference lets the player be collected while messages are still queued; if it is
     * gone, the message goes to the base class.
     */
    private final WeakReference playerRef;
    
    public ProgressHandler(MediaPlaybackController player) {
        playerRef = new WeakReference(player);
    }
    
    @Override
    public void handleMessage(Message msg) {
        MediaPlaybackController player = (MediaPlaybackController) playerRef.get();
        boolean propagateMessage = true;
        if (player != null) {
            switch (msg.what) {
                case 1001:
                    if (player.shouldTrackProgress()) {
                        synchronized (MediaPlaybackController.class) {
                            int curVolume = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (curVolume != player.volume) {
                                player.volume = curVolume;
                                player.savedVolume = player.volume;
                                // Re-applying the current mute state keeps muting in force after
                                // the volume changes.
                                if (player.muted) {
                                    player.mute();
                                } else {
                                    player.unMute();
                                }
                            }
                        }
                        int seconds = Math.
                                round(player.getCurrentPosition() / 1000);
                        int duration = Math.
                                round(player.getDuration() / 1000);
                        // This fires once per new second, not on every poll.
                        if (player.lastReportedSecond != seconds) {
                            player.fireProgressUpdate(seconds, duration);
                            player.lastReportedSecond = seconds;
                        }
                        // poll again in one second
                        sendEmptyMessageDelayed(1001, 1000);
                    } else {
                        // No delayed message is posted here, so polling stops until a new 1001
                        // message is sent.
                        propagateMessage = false;
                    }
                    break;
            }
        }
        if (propagateMessage)
            super.handleMessage(msg);
    }

}
