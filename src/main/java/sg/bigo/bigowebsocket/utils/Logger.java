/*
 * Thin static wrappers that tag every message with LOG_TAG and forward it to one of two logging
 * backends; the comment above logTrace gives which backend each method uses.
 */
package sg.bigo.bigowebsocket.utils;

import app.log.LogFacade;

public class Logger {

	static final String LOG_TAG = "bigo-websocket";

	/**
	 * logTrace, logInfo, logWarn, logError and the exception variants go to LogFacade; logVerbose,
	 * logDebug and logErrorWithCause go to app.log.Logger.
	 */
	public static void logTrace(String text) {
		// Trace output is written at debug level on LogFacade.
		LogFacade.debug(LOG_TAG, text);
	}

	public static void logVerbose(String text) {
		app.log.Logger.verbose(LOG_TAG, text);
	}

	public static void logInfo(String text) {
		LogFacade.info(LOG_TAG, text);
	}

	public static void logWarn(String text) {
		LogFacade.warn(LOG_TAG, text);
	}

	public static void logError(String text) {
		LogFacade.error(LOG_TAG, text);
	}

	public static void logDebug(String text) {
		app.log.Logger.debug(LOG_TAG, text);
	}

	public static void logErrorWithException(String text, Exception e) {
		LogFacade.error(LOG_TAG, text, e);
	}

	public static void logErrorWithCause(String text, Throwable e) {
		// The throwable is forwarded at debug level, not error level.
		app.log.Logger.debug(LOG_TAG, text, e);
	}

	public static void logWarnWithException(String text, Exception e) {
		LogFacade.warn(LOG_TAG, text, e);
	}


}
