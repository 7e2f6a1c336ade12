/*
 * Checks the music player through private fields read by reflection: whether it plays, which track
 * it holds, and how it responds to the sound button, the music button, pausing and new launches.
 * The sound setting is expected to outlive the activity: a launch after turning sound off starts
 * silent, and one after turning it back on plays.
 */
package com.ixnoza.loveglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Looks only at fields declared by the object's own runtime class, not its superclasses, and
     * throws if the name is absent.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static MediaPlayer player(MainActivity activity) throws Exception {
        // Reads the activity's soundManager first, then that object's player field.
        return (MediaPlayer) field(field(activity, "soundManager"), "player");
    }

    static boolean playing(MainActivity activity) throws Exception {
        MediaPlayer player = player(activity);
        // A null player counts as silent; turning the sound off sets the player to null, as the
        // next test asserts.
        return player != null && player.isPlaying();
    }

    @Test
    public void soundButtonTurnsMusicOffAndOnAcrossLaunches() throws Exception {
        ActivityController<MainActivity> first = AppHost.start();
        assertTrue(playing(first.get()));
        first.get().findViewById(R.id.soundButton).performClick();
        assertNull(player(first.get()));
        assertEquals(R.drawable.ic_sound_off,
                shadowOf(((android.widget.ImageButton) first.get().findViewById(R.id.soundButton)).getDrawable()).getCreatedFromResId());
        // The first activity is fully torn down before the second launch, so only the saved sound
        // setting links them.
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = AppHost.start();
        assertFalse("the next launch starts silent", playing(second.get()));
        second.get().findViewById(R.id.musicButton).performClick();
        assertFalse("the next track stays silent", playing(second.get()));
        second.get().findViewById(R.id.soundButton).performClick();
        assertTrue(playing(second.get()));
        second.pause().stop().destroy();

        // The third launch plays again because the second turned sound back on.
        assertTrue(playing(AppHost.start().get()));
    }

    @Test
    public void musicButtonChangesTrackAndWraps() throws Exception {
        MainActivity activity = AppHost.start().get();
        // Tracks are told apart by the player's data source; a second press on the music button
        // must bring back the first one.
        String firstTrack = shadowOf(player(activity)).getDataSource().toString();
        activity.findViewById(R.id.musicButton).performClick();
        assertTrue(playing(activity));
        assertNotEquals(firstTrack, shadowOf(player(activity)).getDataSource().toString());
        activity.findViewById(R.id.musicButton).performClick();
        assertEquals(firstTrack, shadowOf(player(activity)).getDataSource().toString());
    }

    @Test
    public void musicStopsInTheBackgroundAndComesBack() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        controller.pause();
        assertFalse(playing(controller.get()));
        controller.resume();
        assertTrue(playing(controller.get()));

        controller.get().findViewById(R.id.soundButton).performClick();
        // With sound off, a pause followed by a resume must not restart the music.
        controller.pause().resume();
        assertFalse("music off stays off on return", playing(controller.get()));
    }
}
