/*
 * Runnable that adds the wrapped fragment to the host activity under the base fragment's name. If
 * a fragment with that tag is already present, it shows that fragment instead, so running it twice
 * does not add a duplicate. Failures are only logged.
 */
package app.captureid.internal;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import app.captureid.captureidlibrary.BaseFragment;

public class FragmentAdder implements Runnable {
  public final BaseFragment baseFragment;
  public final Fragment fragment;

  public FragmentAdder(final BaseFragment baseFragment, final Fragment fragment) {
    this.baseFragment = baseFragment;
    this.fragment = fragment;
  }

  @Override
  public void run () {
    try {
      // add fragment the hard way.
      final FragmentManager fragmentManager = baseFragment._activity.getFragmentManager();

      // The tag lookup is what prevents a second add. The fragment it finds may not be the wrapped
      // one, and that found fragment is the one shown.
      android.app.Fragment f = fragmentManager.findFragmentByTag(baseFragment._fragmentname);

      // need to check if fragment already exists
      if (f == null) {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(fragment, baseFragment._fragmentname);
        fragmentTransaction.commit();
      } else {
        fragmentManager.beginTransaction().show(f).commit();
      }
    } catch (Exception e) {
      // Only the exception message is logged, so on failure the fragment may simply not appear.
      Log.d(BaseFragment.TAG, e.getMessage());
    }
  }
}
