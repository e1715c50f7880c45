/*
 * Plays one video Uri at a time inside a FrameLayout that inflates a layout with a SurfaceView
 * plus retry and submit views, and forwards player and click events to an optional
 * EasyVideoCallback. setSource releases any previous MediaPlayer, builds a new one and prepares it
 * asynchronously, so onPrepared or onError arrives later. The SurfaceHolder from surfaceCreated is
 * kept in a field, so a player created before or after the surface exists gets the display. While
 * playing, a main-thread Runnable reports position and duration every 100 ms and stops on its own
 * once playback stops. Pause, release, completion and error each cancel it. start and pause use
 * the player directly, so setSource must run first.
 */
package lordenex;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * A view that plays a video source with MediaPlayer and fires each {@link EasyVideoCallback} and
 * {@link EasyVideoProgressCallback} event at its moment.
 */
public class LordeNex extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    /** How often the progress callback hears the position while the video plays. */
    private static final int UPDATE_INTERVAL = 100;

    /**
     * Bound to the main looper, so progress reports run on the UI thread whatever thread calls
     * start, and removeCallbacks can cancel a pending repost.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while a player exists and is playing, so the loop ends by itself on the
     * first tick after playback stops. A 5 second clip gets about 50 reports at 100 ms each.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (progressCallback != null) {
                    progressCallback.onVideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };
    private MediaPlayer player;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; a MediaPlayer given a null
     * display plays only the audio track.
     */
    private SurfaceHolder display;
    private Uri source;
    private EasyVideoCallback callback;
    private EasyVideoProgressCallback progressCallback;

    public LordeNex(Context context) {
        this(context, null);
    }

    public LordeNex(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true for attachToRoot makes the inflated views children of this FrameLayout,
        // which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.lordenex_player, this, true);
        SurfaceView surface = findViewById(R.id.lordenex_surface);
        surface.getHolder().addCallback(this);
        // The click listeners read the callback field when clicked rather than capturing it, so
        // setCallback can be called after construction and still take effect.
        surface.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickVideoFrame(this);
            }
        });
        findViewById(R.id.lordenex_retry).setOnClickListener(v -> {
            if (callback != null) {
                callback.onRetry(this, source);
            }
        });
        findViewById(R.id.lordenex_submit).setOnClickListener(v -> {
            if (callback != null) {
                callback.onSubmit(this, source);
            }
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(EasyVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public Uri getSource() {
        return source;
    }

    /** Prepares the source; onPrepared follows when it is ready, onError when it can't be read. */
    public void setSource(Uri source) {
        // The Uri is stored before anything can fail, so getSource and the retry and submit
        // callbacks report the new source even when preparation errors.
        this.source = source;
        // Cancels the progress loop and frees the previous player before the field is overwritten;
        // otherwise the old player would keep running and holding its resources.
        release();
        player = new MediaPlayer();
        // May pass a null display if the surface is not ready yet; surfaceCreated attaches it
        // later.
        player.setDisplay(display);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        if (callback != null) {
            callback.onPreparing(this);
        }
        // Failures from setDataSource or prepareAsync are passed to onError instead of being
        // thrown. The new player stays in the field, unprepared.
        try {
            player.setDataSource(getContext(), source);
            // Returns at once; readiness is reported later through onPrepared, or failure through
            // onError.
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    public void start() {
        player.start();
        if (callback != null) {
            callback.onStarted(this);
        }
        // Removing before posting keeps repeated start calls from running two loops, which would
        // double the report rate.
        handler.removeCallbacks(progressUpdater);
        // A plain post gives one report right away, and the runnable then repeats every 100 ms.
        handler.post(progressUpdater);
    }

    public void pause() {
        player.pause();
        handler.removeCallbacks(progressUpdater);
        if (callback != null) {
            callback.onPaused(this);
        }
    }

    public boolean isPlaying() {
        // The null check lets this be called before setSource or after release without throwing.
        return player != null && player.isPlaying();
    }

    /**
     * Nulling the field makes later calls do nothing but cancel the progress loop, so release may
     * be called repeatedly, as setSource does.
     */
    public void release() {
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (callback != null) {
            callback.onPrepared(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handler.removeCallbacks(progressUpdater);
        if (progressCallback != null) {
            // Reports the duration as the position, so the progress callback ends at exactly 100%
            // even though the last periodic tick may have fallen up to 100 ms short.
            progressCallback.onVideoProgressUpdate(mediaPlayer.getDuration(), mediaPlayer.getDuration());
        }
        if (callback != null) {
            callback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        handler.removeCallbacks(progressUpdater);
        if (callback != null) {
            // The MediaPlayer error codes are kept only in the message text, for example "Playback
            // failed (1, -1004)".
            callback.onError(this, new Exception("Playback failed (" + what + ", " + extra + ")"));
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion afterwards.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later by setSource receives this surface.
        display = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a player created after this point is not handed the destroyed surface, and
        // the current player is detached from it.
        display = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
