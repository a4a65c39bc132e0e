/*
 * Stand-in for the play-address resolver of the video SDK the apps were built with (not served
 * by any registry). parse fetches the clip's url from the content server, which answers with
 * a JSON object holding the clip's stream addresses under the keys low, normal, medium, high
 * and ultra (any may be missing or null). The device data given to init is sent as the
 * User-Agent of these requests.
 */
package com.ismartv.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.ismartv.bean.ClipInfo;

public final class AccessProxy {

	private static final String TAG = "AccessProxy";
	private static final int TIMEOUT_MS = 15 * 1000;
	private static final String DEFAULT_AGENT = "AccessProxy";

	private static volatile String sAgent = DEFAULT_AGENT;

	private AccessProxy() {
	}

	/** Records the device that the following requests come from. */
	public static void init(String deviceType, String deviceVersion, String serialNumber) {
		sAgent = DEFAULT_AGENT + " (" + deviceType + "; " + deviceVersion + "; "
				+ serialNumber + ")";
	}

	/** Forgets the device given to init. */
	public static void destroy() {
		sAgent = DEFAULT_AGENT;
	}

	/**
	 * The stream addresses of the clip at url, or null when they cannot be had (no answer,
	 * an error status, a body that is not the JSON object, or no address at all). Blocks:
	 * call it off the main thread. A non-empty token is sent as the header "token".
	 */
	public static ClipInfo parse(String url, String token, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestProperty("User-Agent", sAgent);
			if (token != null && token.length() > 0) {
				conn.setRequestProperty("token", token);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "clip " + url + " answered " + conn.getResponseCode());
				return null;
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));
			String low = address(json, "low");
			String normal = address(json, "normal");
			String medium = address(json, "medium");
			String high = address(json, "high");
			String ultra = address(json, "ultra");
			if (low == null && normal == null && medium == null && high == null
					&& ultra == null) {
				return null;
			}
			return new ClipInfo(low, normal, medium, high, ultra);
		} catch (IOException e) {
			Log.w(TAG, "clip " + url + ": " + e);
		} catch (JSONException e) {
			Log.w(TAG, "clip " + url + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	private static String address(JSONObject json, String key) {
		if (json.isNull(key)) {
			return null;
		}
		String value = json.optString(key);
		return value.length() == 0 ? null : value;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
