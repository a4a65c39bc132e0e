package com.lenovo.nebula2.pad.epg.agent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.nebula2.pad.epg.agent.exceptions.NoConnException;

/**
 * Checks the device's network before the agent makes requests.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void isConnectedOrThrow(Context context) throws NoConnException {
		if (!isConnected(context)) {
			throw new NoConnException();
		}
	}
}
