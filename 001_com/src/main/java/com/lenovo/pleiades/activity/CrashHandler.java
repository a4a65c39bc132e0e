package com.lenovo.pleiades.activity;

import android.content.Context;
import android.util.Log;

/**
 * Handles uncaught exceptions of the process: logs the crash, then hands it on to the handler
 * that was installed before (the system's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs this handler for the whole process. A second call keeps the first previous
	 * handler, so the crash is not handed to this handler again.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " of "
				+ mContext.getPackageName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
