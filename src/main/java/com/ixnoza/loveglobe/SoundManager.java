package com.ixnoza.loveglobe;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's music, looping the current track of R.array.tracks. musicPrefs.isMusicOn() is
 * the stored music switch.
 */
public class SoundManager {

    private final Context context;
    private final MusicPrefs musicPrefs;
    private final String[] tracks;
    private int track = 0;
    private MediaPlayer player = null;

    public SoundManager(Context context, MusicPrefs musicPrefs) {
        this.context = context;
        this.musicPrefs = musicPrefs;
        this.tracks = context.getResources().getStringArray(R.array.tracks);
    }

    /**
     * Plays the current track. changeSound calls it before it stores the switch, so it does not
     * read the switch.
     */
    public void turnOn() {
        if (player == null) {
            int id = context.getResources().getIdentifier(tracks[track], "raw", context.getPackageName());
            player = MediaPlayer.create(context, id);
            player.setLooping(true);
        }
        player.start();
    }

    public void turnOff() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void nextTrack() {
        turnOff();
        track = (track + 1) % tracks.length;
        if (musicPrefs.isMusicOn()) {
            turnOn();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * onResume calls this on every start too, so the music begins here when it is on.
     */
    public void resume() {
        if (musicPrefs.isMusicOn()) {
            turnOn();
        }
    }
}
