/*
 * Runs Runnables on one of two dedicated Android HandlerThreads, one for background work and one
 * for socket logic, picked by TaskType. Each thread and its Handler sit in a nested holder class
 * whose static initializer starts the thread the first time that holder is touched, so a thread
 * that is never used is never started. Immediate, delayed and cancel calls for a type all go
 * through the same Handler, so cancel only removes tasks still queued there.
 */
package sg.bigo.bigowebsocket.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundExecutor {

	/**
	 * Class-holder idiom: the JVM runs this static block once, thread-safely, on first access to
	 * handler.
	 */
	private static class WorkerThreadHolder {
		private static HandlerThread thread;
		private static Handler handler;

		static {
			thread = new HandlerThread("Bigo-WebSocket Worker-Thread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	private static class NetThreadHolder {
		private static HandlerThread thread;
		private static Handler handler;

		static {
			thread = new HandlerThread("Bigo-WebSocket Net-Thread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	//1. 背景任务;2:Socket逻辑任务。
	public enum TaskType {
		BACKGROUND,
		NETWORK
	}

	/**
	 * @param delayMills task执行的延迟时间
	 * @param type       :1. 背景任务;2:Socket逻辑任务。
	 */
	public static void executeDelayed(TaskType type, Runnable task, long delayMills) {
		// Any type other than NETWORK, including BACKGROUND, goes to the worker thread; the task
		// runs no earlier than delayMills from now.
		if (type == TaskType.NETWORK) {
			NetThreadHolder.handler.postDelayed(task, delayMills);
		} else {
			WorkerThreadHolder.handler.postDelayed(task, delayMills);
		}
	}

	/**
	 * 实时执行任务
	 *
	 * @param type :1. 背景任务;2:Socket逻辑任务。
	 */
	public static void execute(TaskType type, Runnable task) {
		if (type == TaskType.NETWORK) {
			// A caller already on the net thread runs the task inline at once instead of queueing
			// it behind pending tasks.
			if (Looper.myLooper() == NetThreadHolder.handler.getLooper()) {
				task.run();
			} else {
				NetThreadHolder.handler.post(task);
			}
		} else {
			// Same inline shortcut for the worker thread.
			if (Looper.myLooper() == WorkerThreadHolder.handler.getLooper()) {
				task.run();
			} else {
				WorkerThreadHolder.handler.post(task);
			}
		}
	}

	/**
	 * 移除正处于等待执行的任务(已经执行过的不受影响)
	 *
	 * @param type :1. 背景任务;2:Socket逻辑任务。
	 */

	public static void cancel(TaskType type, Runnable task) {
		if (type == TaskType.NETWORK) {
			NetThreadHolder.handler.removeCallbacks(task);
		} else {
			WorkerThreadHolder.handler.removeCallbacks(task);
		}
	}

}
