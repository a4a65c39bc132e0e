/*
 * Writes messages to logcat under one tag, each prefixed with the given class name. Errors are
 * always written, but d writes only when level equals DEBUG, and level starts at RELEASE.
 */
package com.lenovo.nebula2.pad.epg.agent.log;

/**
 * Log将会根据level Level把所需的异常输出到logcat <br>
 * Level可以为DEBUG(1)以及RELEASE(2)，默认情况下是RELEASE<br>
 * Level在debug过程中请自行设置成DEBUG<br>
 * logcat 过滤“EpgAgent”打印log
 * 
 */
public final class Log {
	private static final String TAG = "EpgAgent";

	private static final int DEBUG = 1;

	private static final int RELEASE = 2;

	private static int level = RELEASE;

	public static void d(String className, String message) {
		if (level == DEBUG) {
			android.util.Log.d(TAG, gString(className, message));
		}

	}

	public static void e(String className, String message) {
		android.util.Log.e(TAG, gString(className, message));
	}

	public static void e(String className, String message, Throwable tr) {
		android.util.Log.e(TAG, gString(className, message), tr);
	}

	/**
	 * An empty message yields "" even when a class name is given, and a null class name gives the
	 * message alone; otherwise ("Proxy", "x") gives "Proxy ::::::: x".
	 */
	private static String gString(String className, String message) {

		if (message == null || message.isEmpty()) {
			return "";
		}
		if (className == null || className.isEmpty()) {
			return message;
		}

		StringBuilder sb = new StringBuilder(className);
		return sb.append(" ::::::: ").append(message).toString();
	}

}
