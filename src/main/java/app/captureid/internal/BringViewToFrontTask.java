package app.captureid.internal;

import app.captureid.captureidlibrary.DecoderFragment;

/**
 * Implementation to bring the parent view to the front of the ui
 *
 */
public class BringViewToFrontTask implements Runnable{

	/**
	 * Posted as a task so the parent view is raised on the thread that runs it.
	 */
	public final DecoderFragment fragment;
	
	public BringViewToFrontTask(final DecoderFragment df) {
		fragment = df;
	}

	@Override
	public void run() {
		fragment._parentView.bringToFront();
	}

}
