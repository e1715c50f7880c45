/*
 * Handles a released Back key on the attached view with the fragment's own back handling. Any
 * other key passes through unhandled.
 */
package app.captureid.internal;

import android.view.KeyEvent;
import android.view.View;

import app.captureid.captureidlibrary.BaseFragment;

public class BackKeyListener implements View.OnKeyListener {
  public final BaseFragment baseFragment;

  public BackKeyListener(final BaseFragment baseFragment) {
    this.baseFragment = baseFragment;
  }

  @Override
  public boolean onKey (final View view, final int keyCode, final KeyEvent keyEvent) {
    // Only ACTION_UP matches, so one press calls onBackPressed once and not on both down and up.
    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
      return baseFragment.onBackPressed();
    }

    return false;
  }
}
