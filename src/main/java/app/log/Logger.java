/*
 * Static logger that sends each message down two paths: a LogDispatcher, which receives every call
 * and supplies the return value, and a chunking printer over the xlog singleton, which receives
 * the call only when its level passes the threshold in level. Variants taking a Throwable give the
 * printer the message joined with its stack trace but give the dispatcher the message and
 * Throwable separately. Class initialization builds both paths, which also creates and starts the
 * xlog printer.
 */
package app.log;

import android.util.Log;

import sg.bigo.common.AppContext;

public class Logger
{
	// ==================================
	// private variables
	// ==================================
	private static LogPrinter printer;
	private static LogDispatcher backend;

	/**
	 * Android levels rise from VERBOSE (2) to ERROR (6), so with the default ERROR only error
	 * calls reach the printer; setLevel(Log.DEBUG) admits debug (3 <= 3) but not verbose (3 <= 2
	 * fails).
	 */
	private static int level = Log.ERROR;


	// ==================================
	// class init
	// ==================================
	static {
		Logger.init();
	}


	public static int warn(String tag, String msg)
	{
		// The printer's result is ignored; callers only see the dispatcher's.
		if (Logger.level <= Log.WARN)
			Logger.printer.warn(tag, msg);
		return Logger.backend.println(Log.WARN, tag, msg, null);
	}


	public static int verbose(String tag, String msg)
	{
		if (Logger.level <= Log.VERBOSE)
			Logger.printer.verbose(tag, msg);
		return Logger.backend.println(Log.VERBOSE, tag, msg, null);
	}


	public static int info(String tag, String msg)
	{
		if (Logger.level <= Log.INFO)
			Logger.printer.info(tag, msg);
		return Logger.backend.println(Log.INFO, tag, msg, null);
	}


	private static void init()
	{
		Logger.backend = new LogDispatcher();
		if ( ! AppContext.isEnabled()) {
			Logger.backend.addSink(AndroidLogSink.getInstance());
			Logger.backend.addSink(AndroidLogSink.getInstance());
		}

		Logger.printer = new ChunkingPrinter(XlogPrinter.getInstance());
	}


	@Deprecated
	public static void setLevel(int level)
	{
		Logger.level = level;
	}


	public static int debug(String tag, String msg)
	{
		if (Logger.level <= Log.DEBUG)
			Logger.printer.debug(tag, msg);
		return Logger.backend.println(Log.DEBUG, tag, msg, null);
	}


	public static int warn(String tag, String msg, Throwable tr)
	{
		if (Logger.level <= Log.WARN)
			Logger.printer.warn(tag, LogDispatcher.formatWithStack(msg, tr));
		return Logger.backend.println(Log.WARN, tag, msg, tr);
	}


	public static int verbose(String tag, String msg, Throwable tr)
	{
		if (Logger.level <= Log.VERBOSE)
			Logger.printer.verbose(tag, LogDispatcher.formatWithStack(msg, tr));
		return Logger.backend.println(Log.VERBOSE, tag, msg, tr);
	}


	public static int info(String tag, String msg, Throwable tr)
	{
		if (Logger.level <= Log.INFO)
			Logger.printer.info(tag, LogDispatcher.formatWithStack(msg, tr));
		return Logger.backend.println(Log.INFO, tag, msg, tr);
	}


	public static int debug(String tag, String msg, Throwable tr)
	{
		if (Logger.level <= Log.DEBUG)
			Logger.printer.debug(tag, LogDispatcher.formatWithStack(msg, tr));
		return Logger.backend.println(Log.DEBUG, tag, msg, tr);
	}


	public static int error(String tag, String msg)
	{
		if (Logger.level <= Log.ERROR)
			Logger.printer.error(tag, msg);
		return Logger.backend.println(Log.ERROR, tag, msg, null);
	}


	public static void flush()
	{
		// Flushes the dispatcher first, then the xlog printer through the chunking wrapper.
		Logger.backend.flush();
		Logger.printer.flush();
	}


	public static int error(String tag, String msg, Throwable tr)
	{
		if (Logger.level <= Log.ERROR)
			Logger.printer.error(tag, LogDispatcher.formatWithStack(msg, tr));
		return Logger.backend.println(Log.ERROR, tag, msg, tr);
	}
}
