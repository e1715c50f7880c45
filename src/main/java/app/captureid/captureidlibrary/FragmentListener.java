package app.captureid.captureidlibrary;

import android.app.Fragment;

/**
 * Interface that must be implemented by any objects who want to listen for
 * changes to the UI fragments.
 */
public interface FragmentListener {
    /**
     * Fragment UI event methods
     */
    enum FragmentEvents {
        /**
         * Each constant matches one callback below: OPENED to onFragmentOpened, CLOSED to
         * onFragmentClosed, CLOSING to onFragmentClosing, and REDRAW to onFragmentRedraw.
         */
        FRAGMENT_OPENED,
        FRAGMENT_CLOSED,
        FRAGMENT_CLOSING,
        FRAGMENT_REDRAW
    }

    /**
     * Called whenever a fragment is opened.
     *
     * @param which - The instance of the fragment that was opened.
     */
    void onFragmentOpened(Fragment which);

    /**
     * Called whenever a fragment is closed.
     *
     * @param which - The instance of the fragment that was closed.
     */
    void onFragmentClosed(Fragment which);

    /**
     * Called whenever a fragment is closing.
     *
     * @param which - The instance of the fragment that is closing.
     */
    void onFragmentClosing(Fragment which);

    /**
     * Called whenever a fragment needs to be redrawn.
     *
     * @param which - The instance of the fragment that requires redrawing.
     */
    void onFragmentRedraw(Fragment which);
}
