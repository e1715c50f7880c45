/*
 * Tests the LordeNex video view against Robolectric's fake MediaPlayer, recording each callback as
 * text in events so the order can be compared. Every test builds a plain activity, registers a
 * clip that lasts 1000 ms and needs 100 ms to prepare, and attaches both callbacks. Time moves
 * only when idle advances the main looper clock. Private state is read through ReflectionHelpers
 * by the field names player and mSurfaceHolder.
 */
package lordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LordeNexTest {
    /**
     * Every callback appends here in arrival order, with progress written as position/duration.
     */
    private final List<String> events = new ArrayList<>();
    private final Uri video = Uri.parse("file:///sdcard/clip.mp4");
    private Activity activity;
    private LordeNex player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow will play this source as 1000 ms long, ready 100 ms after preparation starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(1000, 100));
        player = new LordeNex(activity);
        player.setProgressCallback((position, duration) -> events.add("progress " + position + "/" + duration));
        player.setCallback(new EasyVideoCallback() {
            public void onStarted(LordeNex p) { events.add("started"); }
            public void onPaused(LordeNex p) { events.add("paused"); }
            public void onPreparing(LordeNex p) { events.add("preparing"); }
            public void onPrepared(LordeNex p) { events.add("prepared"); }
            public void onBuffering(int percent) { events.add("buffering " + percent); }
            public void onError(LordeNex p, Exception e) { events.add("error"); }
            public void onRetry(LordeNex p, Uri source) { events.add("retry " + source); }
            public void onSubmit(LordeNex p, Uri source) { events.add("submit " + source); }
            public void onCompletion(LordeNex p) { events.add("completion"); }
            public void onClickVideoFrame(LordeNex p) { events.add("tap"); }
        });
    }

    /**
     * Advances the main looper's fake clock by millis and runs every task due in that span.
     * Without it, no preparation, progress or completion happens.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsThroughWithProgressToCompletion() {
        // The view's own surface holder is handed over directly, because no real surface is ever
        // created.
        SurfaceHolder display = ((SurfaceView) player.findViewById(R.id.lordenex_surface)).getHolder();
        player.surfaceCreated(display);
        player.setSource(video);
        // setSource only starts preparing, and prepared waits until the clock passes the 100 ms
        // delay.
        assertEquals(List.of("preparing"), events);
        // 150 ms covers the 100 ms preparation delay.
        idle(150);
        player.start();
        // 1200 ms runs past the 1000 ms clip, so the first tick reports 0/1000, a later one
        // reports 500/1000, and completion is the last event.
        idle(1200);
        assertEquals(List.of("preparing", "prepared", "started", "progress 0/1000"), events.subList(0, 4));
        assertTrue(events.contains("progress 500/1000"));
        assertEquals("completion", events.get(events.size() - 1));
        player.setSource(video);
        // A second setSource keeps using the holder handed over earlier, read back from the
        // MediaPlayer inside the player field.
        assertSame(display, ReflectionHelpers.getField(ReflectionHelpers.getField(player, "player"), "mSurfaceHolder"));
    }

    @Test
    public void pauseStopsProgressUntilResumed() {
        player.setSource(video);
        idle(150);
        player.start();
        idle(250);
        player.pause();
        // This counts every event up to and including paused, and the next 500 ms must add no
        // progress ticks.
        int heard = events.size();
        idle(500);
        assertEquals(heard, events.size());
        assertEquals("paused", events.get(heard - 1));
        player.start();
        // Resuming reports started synchronously, before any idle.
        assertEquals("started", events.get(heard));
        assertTrue(player.isPlaying());
    }

    @Test
    public void bufferingReportsItsPercent() {
        player.setSource(video);
        idle(150);
        // The shadow has no buffering of its own: the player hears it as MediaPlayer tells it.
        player.onBufferingUpdate(ReflectionHelpers.getField(player, "player"), 40);
        // The percent is passed through unchanged.
        assertEquals("buffering 40", events.get(events.size() - 1));
    }

    @Test
    public void failingSourceGivesErrorThenRetryAndSubmitCarryIt() {
        Uri broken = Uri.parse("file:///sdcard/broken.mp4");
        // Any setSource of this URI now throws the IOException, so preparing is followed straight
        // by error, with no prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, broken), new IOException("unreadable"));
        player.setSource(broken);
        assertEquals(List.of("preparing", "error"), events);
        // The retry and submit buttons report the source that failed.
        player.findViewById(R.id.lordenex_retry).performClick();
        player.findViewById(R.id.lordenex_submit).performClick();
        assertEquals(List.of("preparing", "error", "retry " + broken, "submit " + broken), events);
    }

    @Test
    public void playbackErrorIsReported() {
        player.setSource(video);
        idle(150);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
        // Errors after preparation also reach the callback, through MediaPlayer's error listener.
        shadowOf(mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("error", events.get(events.size() - 1));
    }

    @Test
    public void tapOnTheVideoIsHeard() {
        // A tap on the surface is heard even with no source set, and it is the only event.
        player.findViewById(R.id.lordenex_surface).performClick();
        assertEquals(List.of("tap"), events);
    }
}
