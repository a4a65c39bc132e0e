package com.lenovo.nebula2.pad.epg.agent.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * The device and app data that the agent sends with every request.
 */
public final class SystemInfo {

	/** The system type sent to the server: Android. */
	private static final int SYSTEM_TYPE_ANDROID = 1;

	private SystemInfo() {
	}

	/**
	 * versionCode of the app running as process pid; 0 when it cannot be found.
	 */
	public static int getVersionCode(Context context, int pid) {
		PackageInfo info = getPackageInfo(context, pid);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * versionName of the app running as process pid; "" when it cannot be found.
	 */
	public static String getVersionName(Context context, int pid) {
		PackageInfo info = getPackageInfo(context, pid);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The device's Android id.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** The agent runs on the pad. */
	public static String getDeviceType() {
		return "pad";
	}

	public static int getSystemType() {
		return SYSTEM_TYPE_ANDROID;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Now, in milliseconds since the epoch. */
	public static long getTime() {
		return System.currentTimeMillis();
	}

	/** The pad has no account with the EPG server, so the token is empty. */
	public static String getToken() {
		return "";
	}

	// The package of process pid, or the context's own package when pid is not one of its
	// running processes (outside a binder call pid is this process).
	private static PackageInfo getPackageInfo(Context context, int pid) {
		String pkg = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am
				.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				if (p.pid == pid && p.pkgList != null && p.pkgList.length > 0) {
					pkg = p.pkgList[0];
					break;
				}
			}
		}
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
