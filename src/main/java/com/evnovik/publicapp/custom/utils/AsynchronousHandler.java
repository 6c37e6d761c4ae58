/*
 * Lazily creates one background HandlerThread and hands out a Handler bound to its looper, so
 * posted Runnables run in order off the main thread. The first call to handlerUserThread starts
 * the thread, and later calls reuse it.
 */
package com.evnovik.publicapp.custom.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 此类为异步线程
 */
public class AsynchronousHandler {

	/**
	 * 获取全局后台线程的Handler，首次调用时创建线程
	 */
	public static final Handler handlerUserThread() {
		if (wGHandlerUserThread == null) {
			wHandlerThread = new HandlerThread("WtMkGlobalThreadHandler");
			wHandlerThread.start();
			wUserLooper = wHandlerThread.getLooper();
			wGHandlerUserThread = new Handler(wUserLooper);
		}
		return wGHandlerUserThread;
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		try {
			super.finalize();
			wUserLooper.quit();
		} catch (Throwable e) {
		}
	}

	private static HandlerThread wHandlerThread = null;

	private static Handler wGHandlerUserThread = null;

	private static Looper wUserLooper = null;
}
