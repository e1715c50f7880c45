package app.captureid.captureidlibrary.overlays;

import app.captureid.scan.callbacks.overlay.DataOverlaySetDataTask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Fragment over the camera preview that shows HTML data in a web view.
 */
public class DataOverlay extends Overlay {
    public static final String TAG = DataOverlay.class.getSimpleName();

    public WebView webView;

    public static WebView getWebView(DataOverlay overlay) {
        return overlay.webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = this.getActivity();
        // The web view is the overlay's entire root view.
        webView = new WebView(_activity);
        // Transparent so the camera preview shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        _rootview = webView;
        return webView;
    }

    /**
     * Shows the given HTML; it is loaded on the UI thread.
     */
    public void setData(String html) {
        // Needs _activity, which onCreateView sets, so it must not run before the view exists.
        _activity.runOnUiThread(new DataOverlaySetDataTask(this, html));
    }

    @Override
    public void updateView() {
    }
}
