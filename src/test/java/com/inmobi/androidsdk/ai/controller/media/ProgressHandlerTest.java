/*
 * Drives ProgressHandler through a started 10-second media player and a muted
 * MediaPlaybackController, moving the main looper's clock by hand. Each progress report shows up
 * as a log entry under the MediaPlaybackController tag. The test checks one report per elapsed
 * second, the controller's volume following the music stream while the player stays muted, and no
 * reports once the player has paused, even after it starts again.
 */
package com.inmobi.androidsdk.ai.controller.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ProgressHandlerTest {

    static int reports() {
        return ShadowLog.getLogsForTag("MediaPlaybackController").size();
    }

    /**
     * Runs every main-looper message due within the given time; an int argument picks this method
     * over Object.wait(long).
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsEachSecondOnceFollowsTheVolumeAndStopsWithThePlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataSource source = DataSource.toDataSource("ad.mp4");
        // A 10-second clip with no preparation delay, so prepare returns at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("ad.mp4");
        player.prepare();
        player.start();
        MediaPlaybackController controller = new MediaPlaybackController(context, player);
        controller.mute();
        new ProgressHandler(controller).sendEmptyMessage(1001);
        // At 0 ms the first report is due; at 500 ms the next is not; at 1100 ms it is.
        wait(0);
        assertEquals("second 0", 1, reports());
        wait(500);
        assertEquals("no second twice", 1, reports());
        wait(600);
        assertEquals("second 1", 2, reports());

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // One step above the controller's volume; the check reads the stream back, since the audio
        // manager may cap the value at its maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, controller.volume + 1, 0);
        wait(1000);
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), controller.volume);
        assertEquals("muted stays muted", 0f, shadowOf(player).getLeftVolume(), 0f);

        player.pause();
        wait(1000);
        // Counted after a paused second; restarting the player and three more seconds add no
        // report, so polling does not resume with it.
        int stopped = reports();
        player.start();
        wait(3000);
        assertEquals("polling has stopped", stopped, reports());
    }
}
