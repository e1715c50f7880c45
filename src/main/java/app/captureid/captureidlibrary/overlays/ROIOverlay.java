/*
 * Gives the overlay a transparent, empty FrameLayout built in code as its root. updateView does
 * nothing, and touch, scaling and gestures come from the base Overlay.
 */
package app.captureid.captureidlibrary.overlays;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment over the camera preview that holds the region of interest.
 */
public class ROIOverlay extends Overlay {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = this.getActivity();
        _rootview = new FrameLayout(_activity);
        _rootview.setBackgroundColor(Color.TRANSPARENT);
        return _rootview;
    }

    @Override
    public void updateView() {
    }
}
