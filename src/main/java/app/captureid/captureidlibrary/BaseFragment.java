/*
 * Base for fragments that open, update and close themselves by posting FragmentAdder, ViewUpdater
 * and FragmentRemover runnables to the owning activity's UI thread, and that report lifecycle
 * events to registered FragmentListener objects. The _activity field must be set before open,
 * update, close or getRotation is called, since each of them dereferences it. A view given through
 * setView and a parent given through addToView are only stored here for subclasses and helpers to
 * use. Once the view exists, onViewCreated installs the back-key listener and fires
 * FRAGMENT_OPENED. Close fires FRAGMENT_CLOSING before the removal is queued.
 */
package app.captureid.captureidlibrary;

import app.captureid.internal.FragmentAdder;
import app.captureid.internal.FragmentRemover;
import app.captureid.internal.ViewUpdater;
import app.captureid.internal.BackKeyListener;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();
    public Activity _activity;
    public String _fragmentname;
    /**
     * Created on the first add and set back to null when the last listener is removed, so null
     * means there are no listeners.
     */
    public ArrayList<FragmentListener> _listeners = null;
    public LinearLayout _background;
    public ViewGroup _parent;
    public ViewGroup _rootview;
    public ViewGroup _parentView = null;
    public View _providedView = null;
    public int _rotation;
    public GestureDetector _gesture = null;
    public VelocityTracker _velocity = null;
    public ScaleGestureDetector _scale = null;
    /**
     * Starts as portrait and is replaced from the configuration in onConfigurationChanged.
     */
    public int _orientation = Configuration.ORIENTATION_PORTRAIT;
    public int _viewScaledTouchSlop;
    public long _startclick;

    public View.OnKeyListener keyListener;

    public BaseFragment() {
        // Each instance gets its own listener that refers back to this fragment; onViewCreated
        // attaches it to the fragment's view.
        keyListener = new BackKeyListener(this);
    }

    public void addFragmentListener(FragmentListener listener){
        if (_listeners == null)
            _listeners = new ArrayList<>();

        // Duplicates are not checked, so a listener added twice is notified twice for each event.
        _listeners.add(listener);
    }

    public void addToView(ViewGroup parent)
    {
        _parentView = parent;
    }

    public boolean handleClick(View view, float y, float x) {
        return true;
    }
    public void close()
    {
        // Listeners hear FRAGMENT_CLOSING at once on the calling thread; the removal itself runs
        // later on the UI thread.
        notifyListeners(FragmentListener.FragmentEvents.FRAGMENT_CLOSING);
        _activity.runOnUiThread(new FragmentRemover(this,this));

    }

    public abstract void closeInstance();

    public void update() {
        // Queues a ViewUpdater on the activity's UI thread instead of redrawing on the caller's
        // thread.
        _activity.runOnUiThread(new ViewUpdater(this));
    }

    public abstract void updateView();

    public ViewGroup getRootView() {
        return _rootview;
    }

    public void open(){
        _activity.runOnUiThread(new FragmentAdder(this,this));
    }

    public boolean onBackPressed(){//返回按钮是否被接管
        return false;
    }

    public void removeFragementListener(FragmentListener listener){
        if (_listeners != null) {
            // remove drops only the first equal entry, so a listener added twice stays registered
            // once.
            _listeners.remove(listener);
            if (_listeners.size() == 0)
                _listeners = null;
        }
    }

    public void setView(View view){
        _providedView = view;
    }

    public void notifyListeners(FragmentListener.FragmentEvents fragmentEvent){
        if (_listeners == null)
            return;

        // A copy, so a listener may remove itself while it is told.
        ArrayList<FragmentListener> listeners = new ArrayList<>(_listeners);
        try {

            // Each event maps to exactly one callback. A listener that throws stops delivery to
            // the listeners after it in the copy, and the exception does not reach the caller.
            switch (fragmentEvent){
                case FRAGMENT_OPENED:

                    for(FragmentListener listener : listeners)
                        listener.onFragmentOpened(this);

                    break;
                case FRAGMENT_CLOSING:

                    for(FragmentListener listener : listeners)
                        listener.onFragmentClosing(this);

                    break;
                case FRAGMENT_CLOSED:

                    for(FragmentListener listener : listeners)
                        listener.onFragmentClosed(this);

                    break;
                case FRAGMENT_REDRAW:
                    for(FragmentListener listener : listeners)
                        listener.onFragmentRedraw(this);

                    break;
            }

        }catch (Exception e){}


    }

    public int getRotation() {
        WindowManager wm = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
        // Returns ROTATION_0 when no window service comes back. Otherwise it returns the default
        // display's rotation, which is one of the Surface.ROTATION_0, 90, 180 or 270 constants.
        return (wm == null) ? Surface.ROTATION_0 :  wm.getDefaultDisplay().getRotation();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration){
        super.onConfigurationChanged(configuration);

        // Rotation is read from the display because the configuration reports orientation but not
        // rotation.
        _rotation = getRotation();
        _orientation = configuration.orientation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnKeyListener(keyListener);
        // Listeners are told FRAGMENT_OPENED only once the view exists, not when open() queues the
        // add.
        notifyListeners(FragmentListener.FragmentEvents.FRAGMENT_OPENED);
    }

    @Override
    public void onAttachFragment(Fragment childFragment){
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
