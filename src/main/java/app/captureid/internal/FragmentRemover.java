/*
 * Tears down the base fragment. It empties the root view and detaches it from its parent, removes
 * the wrapped fragment from the activity, then closes the instance and notifies listeners with
 * FRAGMENT_CLOSED.
 */
package app.captureid.internal;

import android.app.Fragment;
import android.view.ViewGroup;

import app.captureid.captureidlibrary.BaseFragment;
import app.captureid.captureidlibrary.FragmentListener;

public class FragmentRemover implements Runnable {
  public final BaseFragment baseFragment;
  public final Fragment fragment;

  public FragmentRemover(final BaseFragment baseFragment, final Fragment fragment) {
    this.baseFragment = baseFragment;
    this.fragment = fragment;
  }

  @Override
  public void run () {
    // A null root view skips the view cleanup, but the fragment is still removed.
    if (baseFragment._rootview != null) {
      baseFragment._rootview.removeAllViews();

      if (baseFragment._rootview.getParent() != null) {
        ((ViewGroup) baseFragment._rootview.getParent()).removeView(baseFragment._rootview);
      }
    }

    baseFragment._activity.getFragmentManager().beginTransaction().remove(fragment).commit();

    baseFragment.closeInstance();

    // Listeners hear FRAGMENT_CLOSED only after the removal is committed and closeInstance has
    // run.
    baseFragment.notifyListeners(FragmentListener.FragmentEvents.FRAGMENT_CLOSED);
  }
}
