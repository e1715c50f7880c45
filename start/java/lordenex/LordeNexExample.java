/*
 * Plays a video source through a LordeNex view and prints each callback, using Robolectric's
 * MediaPlayer shadow in place of real playback. The source is first given media info in the
 * shadow. Advancing the main looper's clock then carries the player through preparation, where
 * onPrepared starts playback. Further clock advances let progress and completion happen, with
 * taps, pause and start, and a submit click in between, and the player is released at the end.
 */
package lordenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Plays a source in a LordeNex under Robolectric, whose MediaPlayer shadow is the device, and prints
 * each event in order. Run: mvn -B test -Dtest=LordeNexExample
 */
@RunWith(RobolectricTestRunner.class)
public class LordeNexExample {

    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file need not exist, because the shadow is given media info for this source below.
        Uri source = Uri.parse("file:///sdcard/Movies/intro.mp4");
        // The device's copy of the video: two seconds long, ready after a quarter of a second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, source),
                new ShadowMediaPlayer.MediaInfo(2000, 250));

        LordeNex player = new LordeNex(activity);
        // Putting the player in the activity's view tree lets the findViewById lookups below reach
        // its child views.
        activity.setContentView(player);
        player.setProgressCallback((position, duration) -> System.out.println("progress " + position + "/" + duration));
        player.setCallback(new EasyVideoCallback() {
            public void onStarted(LordeNex p) { System.out.println("started"); }
            public void onPaused(LordeNex p) { System.out.println("paused"); }
            public void onPreparing(LordeNex p) { System.out.println("preparing " + p.getSource()); }
            // Playback begins here, with no explicit start call from the test.
            public void onPrepared(LordeNex p) { System.out.println("prepared"); p.start(); }
            public void onBuffering(int percent) { System.out.println("buffering " + percent + "%"); }
            public void onError(LordeNex p, Exception e) { System.out.println("error " + e); }
            public void onRetry(LordeNex p, Uri s) { System.out.println("retry " + s); }
            public void onSubmit(LordeNex p, Uri s) { System.out.println("submit " + s); }
            public void onCompletion(LordeNex p) { System.out.println("completion"); }
            public void onClickVideoFrame(LordeNex p) { System.out.println("tap on the video"); }
        });
        player.setSource(source);
        // Advances the virtual clock by 1000 ms, well past the 250 ms preparation, so preparing,
        // prepared, started and early progress all print here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        player.findViewById(R.id.lordenex_surface).performClick();
        // Pausing and restarting with no clock advance between them shows both callbacks back to
        // back.
        player.pause();
        player.start();
        // Another 2000 ms is enough for the two-second media to play to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        player.findViewById(R.id.lordenex_submit).performClick();
        // Releases the player once the run is over.
        player.release();
    }
}
