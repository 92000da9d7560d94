package com.lorvoria.editlive.util;

import com.lorvoria.editlive.util.core.LoggingManager;

/**
 * Static entry points that forward to LoggingManager. The class cannot be instantiated.
 */
public final class LoggingUtils {
	private LoggingUtils() {}

	/**
	 * This turns on our logging.
	 */
	public static void enableDebugging() {

		LoggingManager.enableDebugging();
	}

	/**
	 * Sets the debugging log levels for our logging
	 *
	 * @param debugLevel The debug level (e.g. "debug", "info" etc)
	 */
	public static void setDebugLevel(String debugLevel) {
		LoggingManager.setDebugLevel(debugLevel);
	}

}
