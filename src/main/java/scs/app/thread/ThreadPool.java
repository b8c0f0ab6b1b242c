/*
 * Shared static executor for background work, plus a helper that posts work to the main thread.
 * The pool has Config.MAX_THREAD_NUM threads, so extra tasks wait in its queue until a thread is
 * free.
 */
package scs.app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import scs.app.config.Config;

/**
 * 线程池：后台任务交给固定大小的线程池执行，界面更新交给主线程执行
 */
public class ThreadPool {

	// 固定数量的工作线程
	private static final ExecutorService pool = Executors
			.newFixedThreadPool(Config.MAX_THREAD_NUM);

	/**
	 * 在线程池中执行任务
	 */
	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	/**
	 * 在主线程(UI线程)中执行任务
	 */
	public static void post(Runnable runnable) {
		// Creates a new Handler on the main looper for each call; the runnable runs later on the
		// UI thread, even when post is called from that thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
