package lordenex;

import android.net.Uri;

/** An interface for events fired by {@link LordeNex}. */
public interface EasyVideoCallback {
    void onStarted(LordeNex player);
    void onPaused(LordeNex player);
    void onPreparing(LordeNex player);
    /** Fired when the player is ready. */
    void onPrepared(LordeNex player);
    /**
     * Receives only a buffered percentage, with no player reference.
     */
    void onBuffering(int percent);
    /** Fired when the player encounters an error. */
    void onError(LordeNex player, Exception e);
    /**
     * Carries the source to reload after a failed attempt.
     */
    void onRetry(LordeNex player, Uri source);
    /**
     * Carries the source the user chose to play.
     */
    void onSubmit(LordeNex player, Uri source);
    void onCompletion(LordeNex player);
    void onClickVideoFrame(LordeNex player);
}
