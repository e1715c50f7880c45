/*
 * Exposes static logging methods that take a tag and a message, some also taking a Throwable. Only
 * ferror produces output, passing its arguments to android.util.Log.e. Every other method has an
 * empty body and returns without effect, whatever debugLevel holds.
 */
package com.quasavex.internal;

import android.util.Log;

public class Debug {
	public static int debugLevel = 4;


	public static void verbose(String tag, String text) {
	}


	public static void verbose(String tag, String text, Throwable t) {
	}


	public static void debug(String tag, String text) {
	}



	public static void debug(String tag, String text, Throwable t) {
	}


	public static void info(String tag, String text) {
	}


	public static void info(String tag, String text, Throwable t) {
	}


	public static void warn(String tag, String text) {
	}


	public static void warn(String tag, String text, Throwable t) {
	}


	public static void error(String tag, String text) {
	}


	public static void error(String tag, String text, Throwable t) {
	}

	/**
	 * Writes at error priority; unlike error, this call actually reaches Log.e.
	 */
	public static void ferror(String tag, String text) {
		Log.e(tag, text);
	}

	public static void largeLog(String tag, String content) {
	}
}
