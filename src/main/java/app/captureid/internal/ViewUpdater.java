/*
 * Runnable that calls the base fragment's updateView when it runs, so a view refresh can be posted
 * as a task.
 */
package app.captureid.internal;

import app.captureid.captureidlibrary.BaseFragment;

public class ViewUpdater implements Runnable {
  public final BaseFragment baseFragment;

  public ViewUpdater(final BaseFragment baseFragment) {
    this.baseFragment = baseFragment;
  }

  @Override
  public void run () {
    baseFragment.updateView();
  }
}
