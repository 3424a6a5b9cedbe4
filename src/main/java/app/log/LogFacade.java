/*
 * Static entry point that forwards every call, with its Android log level and optional Throwable,
 * to one LogDispatcher and returns the dispatcher's result. The static initializer builds the
 * dispatcher; the Android log sink is registered only when AppContext reports not enabled, while
 * the xlog printer is always added.
 */
package app.log;

import android.util.Log;

import sg.bigo.common.AppContext;

public class LogFacade
{

	// ==================================
	// private variables
	// ==================================
	private static LogDispatcher backend;


	static {
		LogFacade.init();
	}

	public static int warn(String tag, String msg)
	{
		return backend.println(Log.WARN, tag, msg, null);
	}


	public static int info(String tag, String msg)
	{
		return backend.println(Log.INFO, tag, msg, null);
	}


	static void init()
	{
		// Calling init again replaces the dispatcher, dropping the sinks added before.
		backend = new LogDispatcher();
		if ( ! AppContext.isEnabled()) {
			backend.addSink(AndroidLogSink.getInstance());
			backend.addSink(AndroidLogSink.getInstance());
		}
		backend.addSink(XlogPrinter.getInstance());
	}

	public static int debug(String tag, String msg)
	{
		return backend.println(Log.DEBUG, tag, msg, null);
	}


	public static int warn(String tag, String msg, Throwable tr)
	{
		return backend.println(Log.WARN, tag, msg, tr);
	}


	public static int error(String tag, String msg, Throwable tr)
	{
		return backend.println(Log.ERROR, tag, msg, tr);
	}


	public static void flush()
	{
		backend.flush();
	}


	public static int info(String tag, String msg, Throwable tr)
	{
		return backend.println(Log.INFO, tag, msg, tr);
	}


	public static int error(String tag, String msg)
	{
		return backend.println(Log.ERROR, tag, msg, null);
	}
}
