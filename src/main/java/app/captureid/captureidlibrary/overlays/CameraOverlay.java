/*
 * Holds the camera preview inside the overlay's root view and can swap in a preview view supplied
 * from elsewhere. onCreateView finds the layout's preview view; createPreview detaches the current
 * preview, moves the new view from its old parent into the parent the old one left, and gives it
 * the layout's id; closeInstance detaches the preview.
 */
package app.captureid.captureidlibrary.overlays;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.captureid.captureidlibrary.R;

/**
 * CameraOverlay is a fragment that hosts the camera preview view.
 */
public class CameraOverlay extends Overlay {
    //========================================
    // Variables
    //========================================
    //----------------------------------------
    // Constants
    //----------------------------------------
    public static final String TAG = CameraOverlay.class.getSimpleName();
    //----------------------------------------
    // Fields
    //----------------------------------------
    public View previewView;
    //========================================
    // Methods
    //========================================
    //----------------------------------------
    // Public Methods
    //----------------------------------------
    @Override
    public void closeInstance() {
        // Detaching leaves previewView set, so a later createPreview finds it parentless and does
        // nothing.
        detachPreview();
    }

    public void createPreview(View previewTexture) {
        ViewGroup parent = detachPreview();
        // The swap happens only when the current preview had a parent; otherwise the new view is
        // neither stored nor added.
        if(parent != null) {
            try {
                // A view must leave its old parent before addView accepts it; a parentless view
                // makes removeView throw inside this try.
                ViewGroup previewParent = (ViewGroup)previewTexture.getParent();
                previewParent.removeView(previewTexture);
            }
            catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }

            previewView = previewTexture;
            // The layout's preview id moves to the new view, so lookups by sv_preview find it.
            previewView.setId(R.id.sv_preview);

            tryPresentPreview(previewView, parent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = this.getActivity();
        _rootview = (ViewGroup)inflater.inflate(R.layout.preview_overlay, this._parent);
        _rootview.setBackgroundColor(Color.TRANSPARENT);

        // previewView is first assigned here; before this, detachPreview returns null.
        previewView = _rootview.findViewById(R.id.sv_preview);
        previewView.setBackgroundColor(Color.BLACK);
        return _rootview;
    }

    public void setPreviewListener(PreviewEventListener previewListener) {
    }

    @Override
    public void updateView() {
    }

    /**
     * Removes the preview view from its parent and returns that parent, or null if there was none.
     */
    public final ViewGroup detachPreview() {
        ViewGroup parent = null;
        if(previewView != null) {
            parent = (ViewGroup)previewView.getParent();
            if(parent != null) {
                parent.removeView(previewView);
            }
        }
        return(parent);
    }

    //----------------------------------------
    // Private Methods
    //----------------------------------------
    private void tryPresentPreview(View previewView, ViewGroup parent) {
        // addView appends the preview as the last child, so it draws above siblings already in
        // that parent.
        parent.addView(previewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //========================================
    // Events
    //========================================
    //----------------------------------------
    // Public Events
    //----------------------------------------
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
