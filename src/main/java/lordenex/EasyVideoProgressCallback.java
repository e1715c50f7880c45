package lordenex;

/**
 * Position and duration arrive as ints in the same unit.
 */
public interface EasyVideoProgressCallback {
    /** Fired when the playback progress is updated. */
    void onVideoProgressUpdate(int position, int duration);
}
