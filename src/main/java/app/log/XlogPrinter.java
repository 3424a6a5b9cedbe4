/*
 * Singleton printer that writes log messages into the native xlog library from one background
 * thread. When the native calls are usable, each level method wraps the message in a pooled
 * LogEvent carrying an xlog level 0 to 4 and offers it to a queue, which run drains in order,
 * writing and recycling each event. getInstance runs setup, which loads libraries, opens the file
 * appender and starts the thread, before publishing the printer.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import sg.bigo.common.AppContext;
import sg.bigo.common.NativeLibLoader;
import sg.bigo.common.ProcessUtils;

class XlogPrinter implements LogPrinter, Runnable
{

	private static volatile XlogPrinter instance;
	/**
	 * Translates Android level constants to xlog levels for openAppender; INFO (4) becomes 2.
	 */
	private static final SparseIntArray LEVEL_MAP = new SparseIntArray();

	// Xlog log levels
	static {
		XlogPrinter.LEVEL_MAP.put(Log.VERBOSE, 0);
		XlogPrinter.LEVEL_MAP.put(Log.DEBUG, 1);
		XlogPrinter.LEVEL_MAP.put(Log.INFO, 2);
		XlogPrinter.LEVEL_MAP.put(Log.WARN, 3);
		XlogPrinter.LEVEL_MAP.put(Log.ERROR, 4);
	}


	@SuppressWarnings({"FieldCanBeLocal", "MismatchedReadAndWriteOfArray"})
    private Thread thread;
	/**
	 * Unbounded, so offer never blocks or rejects; the XLOG_QUEUE thread is its only reader.
	 */
	private LinkedBlockingQueue<LogEvent> queue;

	private static volatile boolean enabled = true;

	private int level = Log.VERBOSE;

	/**
	 * initFailed is set after the first probe whatever its result, so probing happens at most
	 * once; initialized records whether a probe succeeded.
	 */
	private static volatile boolean initFailed = false;
	private static volatile boolean initialized = false;
	private static final Object LOCK = new Object();


	private XlogPrinter()
	{
		this.queue = new LinkedBlockingQueue<>();
	}


	private void setup()
	{
		int level;
		// The threshold is DEBUG only when AppContext reports debug and not enabled; otherwise
		// INFO.
		if (!AppContext.isEnabled() && AppContext.isDebug()) {
			level = Log.DEBUG;
		} else {
			level = Log.INFO;
		}

		// Before Lollipop nothing here catches an error from initLogger, so it leaves setup and
		// getInstance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			this.initLogger(AppContext.getContext(), level);
		} else {
			try {
				this.initLogger(AppContext.getContext(), level);
			} catch (UnsatisfiedLinkError e) {
				// On a link error, loads both libraries through ReLinker and retries once; a
				// second failure is only logged.
				try {
					com.getkeepsafe.relinker.ReLinker.loadLibrary(AppContext.getContext(), "c++_shared");
					com.getkeepsafe.relinker.ReLinker.loadLibrary(AppContext.getContext(), "bigoxlog");
					this.initLogger(AppContext.getContext(), level);
				} catch (Throwable fe) {
					android.util.Log.e("LogConfig", android.util.Log.getStackTraceString(fe));
				}
			}
		}

		// The queue thread starts whether or not native setup succeeded.
		this.thread = new Thread(this, "XLOG_QUEUE");
		this.thread.start();
	}


	static XlogPrinter getInstance()
	{
		// Double-checked locking: the volatile field is assigned only after setup finishes, so no
		// thread sees a printer whose thread has not started.
		if (XlogPrinter.instance == null) {
			synchronized(XlogPrinter.class) {
				if (XlogPrinter.instance == null) {
					XlogPrinter printer = new XlogPrinter();
					printer.setup();
					XlogPrinter.instance = printer;
				}
			}
		}
		return XlogPrinter.instance;
	}


	private void initLogger(Context context, int level)
	{
		if (context == null)
			return;

		NativeLibLoader.load("c++_shared");
		NativeLibLoader.load("bigoxlog");

		XlogPrinter.enabled = true;

		String mainProc = ProcessUtils.getCurrentProcessName();
		String procName = XlogPrinter.processName();

		int mode = 0;
		String logDir = context.getExternalFilesDir(null) + File.separator + "xlog";
		String cacheDir = context.getFilesDir() + File.separator + "xlog";
		String logName = procName;
		// A process name with a colon suffix appends that suffix: app name app and process
		// com.example:push give app_push.
		if (mainProc.indexOf(":") != -1)
			logName += "_" + mainProc.substring(mainProc.indexOf(":") + 1);

		this.openAppender(level, mode, cacheDir, logDir, logName);

		setConsoleEnabled(false);
		com.tencent.mars.xlog.Log.setLogImp(new Xlog());
	}


	@Override
    public void flush()
	{
		if (XlogPrinter.enabled && XlogPrinter.isReady())
			com.tencent.mars.xlog.Log.appenderFlush(true);
	}


	// queued events carry xlog levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
	@Override
	public void run()
	{
		while (true) {
			LogEvent event = null;
			try {
				event = this.queue.take();
				switch (event.level) {
					case 0:
						com.tencent.mars.xlog.Log.v(event.tag, event.message);
						break;
					case 1:
						com.tencent.mars.xlog.Log.d(event.tag, event.message);
						break;
					case 2:
						com.tencent.mars.xlog.Log.i(event.tag, event.message);
						break;
					case 3:
						com.tencent.mars.xlog.Log.w(event.tag, event.message);
						break;
					case 4:
						com.tencent.mars.xlog.Log.e(event.tag, event.message);
						break;
					default:
						throw new RuntimeException("invalid event:" + event.level + "," + event.tag + "," + event.message);
				}
			} catch(InterruptedException ex) {
				ex.printStackTrace();
			} finally {
				// Each taken event returns to the pool after its write, even if the write throws;
				// event is still null only when take was interrupted.
				if (event != null) {
					event.recycle();
				}
			}
		}
	}


	@Override
	public int warn(String tag, String msg) {
		// Returning 1 means queued, not yet written; the write happens later on the queue thread.
		if (XlogPrinter.enabled && XlogPrinter.isReady()) {
			this.enqueue(3, tag, msg);
			return 1;
		}
		return 0;
	}


	@Override
	public int info(String tag, String msg) {
		if (XlogPrinter.enabled && XlogPrinter.isReady()) {
			this.enqueue(2, tag, msg);
			return 1;
		}
		return 0;
	}


    private static String processName()
	{
		String procName = AppContext.getAppName();
		if (TextUtils.isEmpty(procName)) {
			procName = "";
		}
		return procName;
	}


	/**
	 * Loads stlport_shared and bigoxlog, then calls every xlog level; any Throwable yields false.
	 */
	private static boolean checkNativeLibs()
	{
		try {
			NativeLibLoader.load("stlport_shared");
			NativeLibLoader.load("bigoxlog");

			com.tencent.mars.xlog.Log.i("t", "t");
			com.tencent.mars.xlog.Log.v("t", "t");
			com.tencent.mars.xlog.Log.w("t", "t");
			com.tencent.mars.xlog.Log.e("t", "t");
			com.tencent.mars.xlog.Log.d("t", "t");
			com.tencent.mars.xlog.Log.f("t", "t");

			return true;
        } catch (Throwable t) {
            return false;
        }
	}


	@Override
	public int debug(String tag, String msg)
	{
		if (XlogPrinter.enabled && XlogPrinter.isReady()) {
			this.enqueue(1, tag, msg);
			return 1;
		}
		return 0;
	}


	@Override
	public int verbose(String tag, String msg)
	{
		if (XlogPrinter.enabled && XlogPrinter.isReady()) {
			this.enqueue(0, tag, msg);
			return 1;
		}
		return 0;
	}


	private void setConsoleEnabled(boolean enabled)
	{
		// The parameter shadows the static field, so the qualified name reads the global switch.
		if (XlogPrinter.enabled && XlogPrinter.isReady())
			Xlog.setConsoleLogOpen(enabled);
	}


	private void openAppender(int level, int mode, String cache, String path, String name)
	{
		// Levels outside VERBOSE..ERROR, such as ASSERT (7), or native calls not yet ready, are
		// reported through error and leave the appender unopened.
		if (level < Log.VERBOSE || level > Log.ERROR || !XlogPrinter.enabled || !XlogPrinter.isReady()) {
			this.error("yysdk", "invalid log level->" + level);
			return;
		}

		Log.i("yysdk", "set log level->" + level);
		this.level = level;

		Xlog.appenderOpen(XlogPrinter.LEVEL_MAP.get(level), mode, cache, path, name, 0);
	}


	@Override
	public int error(String tag, String msg)
	{
		if (XlogPrinter.enabled && XlogPrinter.isReady()) {
			this.enqueue(4, tag, msg);
			return 1;
		}
		return 0;
	}


	// probes the native xlog methods once and remembers whether they work
	private static boolean isReady()
	{
		// The first caller, under LOCK, tries each native call; if one throws, checkNativeLibs
		// retries after loading libraries. Later calls skip straight to the cached initialized.
		if (!XlogPrinter.initFailed) {
			synchronized (XlogPrinter.LOCK) {
				if (!XlogPrinter.initFailed) {
					try {
						com.tencent.mars.xlog.Log.i("t", "t");
						com.tencent.mars.xlog.Log.v("t", "t");
						com.tencent.mars.xlog.Log.w("t", "t");
						com.tencent.mars.xlog.Log.e("t", "t");
						com.tencent.mars.xlog.Log.d("t", "t");
						com.tencent.mars.xlog.Log.f("t", "t");
						XlogPrinter.initialized = true;
					} catch (Throwable t) {
						try {
							if (XlogPrinter.checkNativeLibs())
								XlogPrinter.initialized = true;
						} catch (Throwable t2) {
							XlogPrinter.initFailed = true;
							throw t2;
						}
					}
					XlogPrinter.initFailed = true;
				}
			}
		}
		return XlogPrinter.initialized;
	}


	private void enqueue(int level,String tag, String message)
	{
		// The event now belongs to the queue; the consumer thread recycles it, so the caller keeps
		// no reference.
		LogEvent event = LogEvent.obtain(level, tag, message);
		this.queue.offer(event);
	}
}
